/*
 * Manages faction villages stored as chunk keys in each faction's villageParcels list, whose first
 * entry is the town hall's chunk. Placing a TownHall founds a village, and breaking it clears the
 * parcel list. buyHall sells the hall block from the faction bank, vclaim adds or removes
 * edge-adjacent parcels priced by parcelPrice, and attack sets a deadline that lifts PvP
 * protection on a target village. register installs a damage filter and a block-use filter; both
 * call villageAt to block player-versus-player damage and forbidden placements inside villages.
 */
package fr.lanrario.pala.core;

import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.events.PalaFactionProtect;
import fr.lanrario.pala.ironchest.IronChestBlock;
import fr.lanrario.pala.machine.PalaChestBlock;
import fr.lanrario.pala.network.PalaPopup;

import java.util.ArrayList;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.HopperBlock;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Villages de faction. Un hôtel de ville posé par chef/co-chef
 * fonde le village sur son chunk (la première parcelle) ; /f vclaim achète des
 * parcelles adjacentes au prix croissant. Une attaque (200 000 $) ouvre le
 * PvP du village visé pendant 30 min. Le stockage, l'obsidienne vanilla,
 * le slime pad et les enclumes y sont interdits.
 */
public final class PalaVillage {

    private PalaVillage() {
    }

    /** Faction dont le village contient le chunk de cette position, ou null. */
    public static PalaFactions.Faction villageAt(ServerLevel level, BlockPos pos) {
        // Uses the same chunk key as claims and scans every faction in order, returning the first
        // one whose parcels contain the key.
        String key = PalaFactionProtect.key(level, pos);
        for (String n : PalaFactions.get().names()) {
            PalaFactions.Faction f = PalaFactions.get().byName(n);
            if (f != null && f.villageParcels != null && f.villageParcels.contains(key)) {
                return f;
            }
        }
        return null;
    }

    /** 10 000 $ pour la 1re parcelle, +8%/parcelle, plafonné à 500 000 $. */
    public static double parcelPrice(int index) {
        // index 0 costs 10 000; index 10 gives 10 000 × 1.08^10 ≈ 21 589. Index 50 gives about 469
        // 000, and index 51 gives about 506 600, which is capped to 500 000.
        return Math.min(500_000D, 10_000D * Math.pow(1.08, index));
    }

    public static class TownHall extends Block {

        /** True while a refused placement is being removed, so the village is kept. */
        private static boolean rejecting;

        public TownHall(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        public void setPlacedBy(Level level, BlockPos pos, BlockState state,
                LivingEntity placer, ItemStack stack) {
            super.setPlacedBy(level, pos, state, placer, stack);
            // Client-side placements and placements not made by a player change nothing.
            if (!(level instanceof ServerLevel server) || !(placer instanceof ServerPlayer sp)) {
                return;
            }
            PalaFactions fa = PalaFactions.get();
            PalaFactions.Faction f = fa.byMember(sp.getUUID().toString());
            String key = PalaFactionProtect.key(server, pos);
            PalaFactions.Faction owner = fa.byClaim(key);
            // Refused when the placer has no faction or is not an officer, when the chunk is
            // claimed by another faction, when the faction already has a village, or when the
            // chunk is in the warzone.
            if (f == null || !PalaFactions.isOfficer(f, sp.getUUID().toString())
                    || (owner != null && owner != f)
                    || (f.villageParcels != null && !f.villageParcels.isEmpty())
                    || PalaWarzone.chunkInWarzone(sp)) {
                // Removing the rejected block runs affectNeighborsAfterRemoval. Without this flag,
                // a refused hall placed in an existing village's hall chunk would dissolve that
                // village. The finally block resets the flag even if setBlock throws.
                rejecting = true;
                try {
                    level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                } finally {
                    rejecting = false;
                }
                // The hall item is dropped at the position, so the refused placement costs
                // nothing.
                Block.popResource(level, pos, new ItemStack(this));
                PalaPopup.send(sp, "§cHôtel de ville : chef ou co-chef, hors claim étranger"
                        + " et warzone, un seul par faction.");
                return;
            }
            // A faction that has never had a village may hold a null list.
            if (f.villageParcels == null) {
                f.villageParcels = new ArrayList<>();
            }
            f.villageParcels.add(key);
            // A chunk the faction already claims stays in its claims list once; only an unclaimed
            // chunk is added.
            if (owner == null) {
                f.claims.add(key);
            }
            fa.markDirty();
            PalaPopup.send(sp, "§6Village de " + f.name + " fondé ! /f vclaim pour l'agrandir.");
        }

        @Override
        protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level,
                BlockPos pos, boolean moved) {
            super.affectNeighborsAfterRemoval(state, level, pos, moved);
            if (rejecting) {
                return;
            }
            // Casser l'hôtel dissout le village (les claims des parcelles restent).
            String key = PalaFactionProtect.key(level, pos);
            for (String n : PalaFactions.get().names()) {
                PalaFactions.Faction f = PalaFactions.get().byName(n);
                if (f != null && f.villageParcels != null && !f.villageParcels.isEmpty()
                        && f.villageParcels.get(0).equals(key)) {
                    // Only the parcel list is cleared; the chunks remain in the faction's claims.
                    f.villageParcels.clear();
                    PalaFactions.get().markDirty();
                }
            }
        }
    }

    /** 150 000 $ en banque → l'hôtel de ville va dans l'inventaire. */
    public static void buyHall(ServerPlayer sp) {
        PalaFactions.Faction f = PalaFactions.get().byMember(sp.getUUID().toString());
        // The officer check and the 150 000 bank balance are both required before anything is
        // deducted.
        if (f == null || !PalaFactions.isOfficer(f, sp.getUUID().toString()) || f.bank < 150_000D) {
            PalaPopup.send(sp, "§cChef ou co-chef, 150 000 $ en banque requis.");
            return;
        }
        f.bank -= 150_000D;
        PalaFactions.get().markDirty();
        sp.getInventory().placeItemBackInInventory(new ItemStack(PalaBlocks.TOWN_HALL),
                Prediction.SERVER_ONLY);
        PalaPopup.send(sp, "§6Hôtel de ville acheté : posez-le à l'emplacement du village.");
    }

    /** Achat d'une parcelle adjacente au tarif progressif, ou retrait d'une parcelle. */
    public static void vclaim(ServerPlayer sp, boolean claim) {
        PalaFactions fa = PalaFactions.get();
        PalaFactions.Faction f = fa.byMember(sp.getUUID().toString());
        if (f == null || !PalaFactions.isOfficer(f, sp.getUUID().toString())
                || f.villageParcels == null || f.villageParcels.isEmpty()) {
            PalaPopup.send(sp, "§cChef ou co-chef d'une faction avec un hôtel de ville requis.");
            return;
        }
        // The parcel is the chunk the player is standing in, not the chunk they are looking at.
        String key = PalaFactionProtect.key(sp.level(), sp.blockPosition());
        if (!claim) {
            // The first parcel is the hall chunk and cannot be removed this way.
            if (!f.villageParcels.contains(key) || f.villageParcels.get(0).equals(key)) {
                PalaPopup.send(sp, "§cCe chunk n'est pas une parcelle retirable (l'hôtel de ville reste).");
                return;
            }
            f.villageParcels.remove(key);
            // Removing a parcel also unclaims it.
            f.claims.remove(key);
            fa.markDirty();
            PalaPopup.send(sp, "§7Parcelle retirée.");
            return;
        }
        // byClaim also matches the faction's own claims, so a chunk it already owns cannot become
        // a parcel. The village is limited to 100 parcels.
        if (fa.byClaim(key) != null || PalaWarzone.chunkInWarzone(sp) || f.villageParcels.size() >= 100) {
            PalaPopup.send(sp, "§cChunk déjà revendiqué, en warzone, ou 100 parcelles atteintes.");
            return;
        }
        // An arithmetic shift by 4 floors toward negative infinity, so x = -1 gives chunk -1, and
        // x = 17 gives chunk 1.
        int cx = sp.blockPosition().getX() >> 4;
        int cz = sp.blockPosition().getZ() >> 4;
        String dim = sp.level().dimension().identifier().toString();
        // Keys are built as dimension:x:z for the four edge neighbours; a neighbour touching only
        // at a corner does not count.
        boolean touches = f.villageParcels.contains(dim + ":" + (cx + 1) + ":" + cz)
                || f.villageParcels.contains(dim + ":" + (cx - 1) + ":" + cz)
                || f.villageParcels.contains(dim + ":" + cx + ":" + (cz + 1))
                || f.villageParcels.contains(dim + ":" + cx + ":" + (cz - 1));
        if (!touches) {
            PalaPopup.send(sp, "§cUne parcelle doit toucher le village.");
            return;
        }
        // size-1 skips the free hall parcel: with only the hall (size 1), the first bought parcel
        // costs parcelPrice(0) = 10 000.
        double price = parcelPrice(f.villageParcels.size() - 1);
        if (f.bank < price) {
            // The cast truncates the fraction for display only; the full double is deducted.
            PalaPopup.send(sp, "§cBanque insuffisante : " + (long) price + " $.");
            return;
        }
        f.bank -= price;
        f.villageParcels.add(key);
        f.claims.add(key);
        fa.markDirty();
        PalaPopup.send(sp, "§6Parcelle achetée (" + (long) price + " $).");
    }

    /** Attaque payante (200 000 $) → PvP 30 min dans le village visé. */
    public static void attack(ServerPlayer sp, String target) {
        PalaFactions fa = PalaFactions.get();
        PalaFactions.Faction f = fa.byMember(sp.getUUID().toString());
        PalaFactions.Faction t = fa.byName(target);
        if (f == null || !PalaFactions.isOfficer(f, sp.getUUID().toString())
                || t == null || t == f || t.villageParcels == null || t.villageParcels.isEmpty()) {
            PalaPopup.send(sp, "§cChef ou co-chef ; la faction visée doit avoir un village.");
            return;
        }
        if (f.bank < 200_000D) {
            PalaPopup.send(sp, "§c200 000 $ en banque requis.");
            return;
        }
        f.bank -= 200_000D;
        // 30 × 60 × 1000 = 1 800 000 ms from now; this overwrites any earlier deadline instead of
        // extending it.
        t.villageAttackUntil = System.currentTimeMillis() + 30L * 60L * 1000L;
        fa.markDirty();
        // The message is broadcast to every online player.
        sp.level().getServer().getPlayerList().broadcastSystemMessage(
                Component.literal("§c[Village] " + f.name + " attaque le village de " + t.name
                        + " : PvP ouvert 30 min !"), false);
    }

    /** Blocs interdits dans les villages : stockage, obsidienne vanilla, slime pad, enclumes. */
    private static boolean forbidden(Block b) {
        // Storage is detected by block class, plus any block registered under the storagedrawers
        // namespace.
        boolean storage = b instanceof ChestBlock || b instanceof BarrelBlock
                || b instanceof ShulkerBoxBlock || b instanceof HopperBlock
                || b instanceof DispenserBlock || b instanceof PalaChestBlock
                || b instanceof IronChestBlock
                || BuiltInRegistries.BLOCK
                        .getKey(b).getNamespace().equals("storagedrawers");
        return storage || b == Blocks.OBSIDIAN || b == PalaBlocks.SLIME_PAD
                || b.defaultBlockState().is(BlockTags.ANVIL);
    }

    public static void register() {
        // PvP bloqué dans un village, sauf pendant une attaque de ce village.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
            // Only damage from one player to another is filtered; any other damage is allowed.
            if (!(entity instanceof ServerPlayer victim)
                    || !(source.getEntity() instanceof ServerPlayer)) {
                return true;
            }
            // The cast to Level lets the pattern bind a ServerLevel.
            if (!((Level) victim.level() instanceof ServerLevel sl)) {
                return true;
            }
            PalaFactions.Faction v = villageAt(sl, victim.blockPosition());
            Entity attacker = source.getEntity();
            PalaFactions.Faction va = attacker instanceof ServerPlayer ap
                    ? villageAt(sl, ap.blockPosition()) : null;
            long now = System.currentTimeMillis();
            // Damage is allowed only if both the victim and the attacker are outside villages or
            // inside a village whose attack deadline is still ahead. For example, an attacker
            // outside any village hitting a victim in a protected village is blocked.
            return (v == null || v.villageAttackUntil > now)
                    && (va == null || va.villageAttackUntil > now);
        });

        // Pose de stockage, obsidienne vanilla, slime pad ou enclume interdite en village.
        UseBlockCallback.EVENT.register((player, world, hand, hit) -> {
            if (!(world instanceof ServerLevel sl)) {
                return InteractionResult.PASS;
            }
            ItemStack item = player.getItemInHand(hand);
            String id = BuiltInRegistries.ITEM
                    .getKey(item.getItem()).getPath();
            // Storage items are matched by item-id text: anything containing chest (but not
            // chestplate), barrel or shulker.
            boolean storageItem = id.contains("chest") && !id.contains("chestplate") || id.contains("barrel")
                    || id.contains("shulker");
            // Items that are neither block items nor storage-named are never filtered.
            if (!(item.getItem() instanceof BlockItem) && !storageItem) {
                return InteractionResult.PASS;
            }
            // A replaceable clicked block is replaced in place; otherwise the block lands on the
            // clicked face.
            BlockPos at = sl.getBlockState(hit.getBlockPos()).canBeReplaced()
                    ? hit.getBlockPos() : hit.getBlockPos().relative(hit.getDirection());
            if (villageAt(sl, at) == null) {
                return InteractionResult.PASS;
            }
            // When storageItem is false, the check above guarantees a BlockItem, so the cast only
            // runs for block items.
            if (storageItem || forbidden(((BlockItem) item.getItem()).getBlock())) {
                if (player instanceof ServerPlayer sp) {
                    PalaPopup.send(sp, "§cInterdit dans un village : stockage, obsidienne"
                            + " vanilla, slime pad, enclume.");
                }
                // FAIL cancels the use, so the block is not placed.
                return InteractionResult.FAIL;
            }
            return InteractionResult.PASS;
        });
    }
}

/*
 * Drives a machine block whose block entity wakes once every 20 game ticks. Each time, it
 * recomputes a tier from the infused obsidian frames in the surrounding 7x3x7 box. It then counts
 * seconds until a period set by the tier and the speed cartridges. When the period elapses, it
 * rolls loot for every vanilla spawner's mob in the same box and pushes the items into the
 * container below, dropping any leftovers above. Cartridges sit in a five-slot container shown
 * through the vanilla hopper menu, saved together with the second counter.
 */
package fr.lanrario.pala.machine;

import fr.lanrario.pala.PalaBlockEntities;
import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.PalaItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Contrôleur de spawners : entouré d'au moins 4 obsidiennes infusées (rayon 3,
 * hauteur ±1), il récolte le loot des spawners vanilla de cette zone dans le
 * conteneur sous lui, à une cadence fixée par le palier. Des cartouches dans la
 * machine l'accélèrent, ajoutent un tirage de loot ou le remplacent par des
 * boules de slime ; la cartouche de modificateur augmente le nombre pris en compte.
 */
public class PalaSpawnerControllerBlock extends Block implements EntityBlock {

    public PalaSpawnerControllerBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new Entity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Client levels get no ticker, so harvesting runs only on the server.
        if (!(level instanceof ServerLevel)) return null;
        return (lvl, pos, st, be) -> {
            // Calling second only when game time is a multiple of 20 means progress counts
            // seconds.
            if (be instanceof Entity e && lvl.getGameTime() % 20L == 0L)
                e.second((ServerLevel) lvl, pos);
        };
    }

    // clic → l'interface des cartouches (réutilise le menu du hopper vanilla)
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof Entity controller) {
            int tier = tier((ServerLevel) level, pos);
            // The hopper menu uses the five-slot container directly, and the title shows the tier
            // computed at this moment.
            player.openMenu(new net.minecraft.world.SimpleMenuProvider(
                    (id, inv, p) -> new net.minecraft.world.inventory.HopperMenu(id, inv, controller.upgrades),
                    net.minecraft.network.chat.Component.literal("Contrôleur de spawners (palier " + tier + ")")));
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Palier selon les cadres entourant le contrôleur (diamant 1, améthyste 2, titane 3, paladium 4) :
     * le plus haut palier atteint par au moins 4 cadres de ce palier ou au-dessus.
     */
    static int tier(ServerLevel level, BlockPos pos) {
        // Indexed by tier 1 to 4; index 0 stays unused, and the scanned box includes the
        // controller's own position.
        int[] counts = new int[5];
        for (BlockPos p : BlockPos.betweenClosed(pos.offset(-3, -1, -3), pos.offset(3, 1, 3))) {
            var s = level.getBlockState(p);
            if (s.is(PalaBlocks.INFUSED_OBSIDIAN_PALADIUM)) counts[4]++;
            else if (s.is(PalaBlocks.INFUSED_OBSIDIAN_TITANE)) counts[3]++;
            else if (s.is(PalaBlocks.INFUSED_OBSIDIAN_AMETHYST)) counts[2]++;
            else if (s.is(PalaBlocks.INFUSED_OBSIDIAN_DIAMOND)) counts[1]++;
        }
        // Frames of higher tiers also count toward lower tiers, e.g. 3 paladium plus 1 amethyst:
        // tier 4 totals 3, tier 3 totals 3, tier 2 totals 4, giving tier 2.
        int atLeast = 0;
        for (int t = 4; t >= 1; t--) {
            atLeast += counts[t];
            if (atLeast >= 4) return t;
        }
        // Fewer than four frames in total yields 0, which leaves the machine idle.
        return 0;
    }

    public static class Entity extends BlockEntity {

        final net.minecraft.world.SimpleContainer upgrades = new net.minecraft.world.SimpleContainer(5) {
            @Override
            public boolean stillValid(Player player) {
                // Ties menu validity to this block entity, so the menu closes when the player is
                // too far away or the block is gone.
                return Container.stillValidBlockEntity(Entity.this, player);
            }
        };
        /**
         * Seconds elapsed since the last harvest; saved so a reload does not reset the cycle.
         */
        int progress;

        public Entity(BlockPos pos, BlockState state) {
            super(PalaBlockEntities.SPAWNER_CONTROLLER, pos, state);
            // Any cartridge change marks the block entity dirty so the contents get saved.
            upgrades.addListener(c -> setChanged());
        }

        /** Nombre de cartouches de ce type prises en compte, dans la limite du total et par type. */
        private int count(net.minecraft.world.item.Item item) {
            boolean unlocked = false;
            for (int i = 0; i < upgrades.getContainerSize(); i++)
                unlocked |= upgrades.getItem(i).is(PalaItems.MORE_UPGRADE_MODIFIER);
            int cap = unlocked ? 3 : 2;     // effets de cartouches cumulés max
            int perType = unlocked ? 2 : 1; // par catégorie de cartouche
            java.util.Map<net.minecraft.world.item.Item, Integer> taken = new java.util.HashMap<>();
            int total = 0;
            // Slots are read in order and earlier cartridges fill the cap first, e.g. unlocked
            // with slot 0 holding 3 speed and slot 1 holding 2 loot gives speed 2 (per-type limit)
            // and loot 1 (cap 3).
            for (int i = 0; i < upgrades.getContainerSize() && total < cap; i++) {
                var st = upgrades.getItem(i);
                if (!(st.is(PalaItems.SPAWNER_SPEED_UPGRADE) || st.is(PalaItems.SPAWNER_LOOT_UPGRADE)
                        || st.is(PalaItems.SPAWNER_SLIME_UPGRADE))) continue;
                int k = 0;
                while (k < st.getCount() && total < cap && taken.getOrDefault(st.getItem(), 0) < perType) {
                    taken.merge(st.getItem(), 1, Integer::sum); total++; k++;
                }
            }
            // The modifier and any other item yield 0.
            return taken.getOrDefault(item, 0);
        }

        void second(ServerLevel level, BlockPos pos) {
            int tier = tier(level, pos);
            // With no valid frame the counter does not advance.
            if (tier == 0) return;
            // E.g. tier 2 with 2 speed cartridges gives 40/2×0.8 = 16 seconds; a period is never
            // shorter than 5.
            double seconds = 40.0 / tier * (1.0 - 0.10 * count(PalaItems.SPAWNER_SPEED_UPGRADE));
            // The cast truncates, e.g. tier 3 without cartridges gives 13.33, so the period is 13.
            int period = (int) Math.max(5, seconds);
            if (++progress < period) return;
            progress = 0;

            // Per harvest, each loot cartridge adds 10% chance of a second roll, and each slime
            // cartridge adds 5% chance per roll of slime balls replacing the loot.
            double extraLoot = 0.10 * count(PalaItems.SPAWNER_LOOT_UPGRADE);
            double slime = 0.05 * count(PalaItems.SPAWNER_SLIME_UPGRADE);
            // May be null when nothing below holds items; everything then drops above the
            // controller.
            var hopper = net.minecraft.world.level.block.entity.HopperBlockEntity.getContainerAt(level, pos.below());
            for (BlockPos p : BlockPos.betweenClosed(pos.offset(-3, -1, -3), pos.offset(3, 1, 3))) {
                if (!level.getBlockState(p).is(Blocks.SPAWNER)
                        || !(level.getBlockEntity(p) instanceof SpawnerBlockEntity spawner)) continue;
                // The spawner's preview entity serves as the loot source; spawners without a
                // configured mob are skipped.
                var mob = spawner.getSpawner().getOrCreateDisplayEntity(level, p.immutable());
                if (mob == null) continue;
                int rolls = 1 + (level.getRandom().nextDouble() < extraLoot ? 1 : 0);
                for (int r = 0; r < rolls; r++) {
                    List<ItemStack> drops = level.getRandom().nextDouble() < slime
                            ? List.of(new ItemStack(net.minecraft.world.item.Items.SLIME_BALL,
                                    1 + level.getRandom().nextInt(2)))
                            : loot(level, mob, p);
                    for (ItemStack drop : drops) {
                        ItemStack rest = hopper == null ? drop
                                : net.minecraft.world.level.block.entity.HopperBlockEntity.addItem(null, hopper, drop, net.minecraft.core.Direction.UP);
                        if (!rest.isEmpty()) Block.popResource(level, pos.above(), rest); // conteneur plein → par terre
                    }
                }
            }
            // Saves the reset counter.
            setChanged();
        }

        /** Loot de la table par défaut du mob. */
        private static List<ItemStack> loot(ServerLevel level, net.minecraft.world.entity.Entity mob, BlockPos at) {
            var key = mob.getType().getDefaultLootTable();
            // Mob types without a default loot table give no drops.
            if (key.isEmpty()) return List.of();
            net.minecraft.world.level.storage.loot.LootTable table =
                    level.getServer().reloadableRegistries().getLootTable(key.get());
            // Only the entity, the spawner centre and a generic damage source are supplied; no
            // attacking player is given.
            var params = new net.minecraft.world.level.storage.loot.LootParams.Builder(level)
                    .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.THIS_ENTITY, mob)
                    .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.ORIGIN, net.minecraft.world.phys.Vec3.atCenterOf(at))
                    .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.DAMAGE_SOURCE, level.damageSources().generic())
                    .create(net.minecraft.world.level.storage.loot.parameters.LootContextParamSets.ENTITY);
            return table.getRandomItems(params);
        }

        @Override
        public void preRemoveSideEffects(BlockPos pos, BlockState state) {
            // Cartridges spill into the world when the controller is removed.
            if (level != null) Containers.dropContents(level, pos, upgrades);
            super.preRemoveSideEffects(pos, state);
        }

        @Override
        protected void saveAdditional(net.minecraft.world.level.storage.ValueOutput output) {
            super.saveAdditional(output);
            // The keys Items and Progress must match those read in loadAdditional, where missing
            // data falls back to an empty container and 0.
            upgrades.storeAsItemList(output.list("Items", ItemStack.CODEC));
            output.putInt("Progress", progress);
        }

        @Override
        protected void loadAdditional(net.minecraft.world.level.storage.ValueInput input) {
            super.loadAdditional(input);
            upgrades.fromItemList(input.listOrEmpty("Items", ItemStack.CODEC));
            progress = input.getIntOr("Progress", 0);
        }
    }
}

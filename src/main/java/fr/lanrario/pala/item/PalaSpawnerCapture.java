/*
 * Turns a mob spawner into a carried item and back again. When a player breaks a spawner holding
 * the cavern hammer, the registered before-break handler reads the spawner's mob id and spends one
 * empty spawner from the inventory. It then gives a filled spawner that stores the id under MOB in
 * custom data, plus a lore line. FilledSpawner.useOn reads that id back, places a spawner block
 * and sets its entity. The break itself always goes ahead.
 */
package fr.lanrario.pala.item;

import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.network.PalaPopup;

import java.util.List;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;

/** Capture l'âme d'un générateur : un spawner cassé avec la masse des cavernes,
 *  avec un spawner vide dans l'inventaire, donne un spawner rempli ; posé, ce
 *  dernier fait réapparaître le générateur avec cette même âme. */
public final class PalaSpawnerCapture {
    private PalaSpawnerCapture() {}

    /**
     * Custom-data key written by register and read by useOn; both sides must use the same string,
     * or filled items lose their mob.
     */
    private static final String MOB = "pala_spawner_mob";

    /** Spawner rempli d'une âme de générateur, posable. */
    public static class FilledSpawner extends Item {

        public FilledSpawner(Item.Properties props) {
            super(props);
        }

        @Override
        public InteractionResult useOn(UseOnContext ctx) {
            // Only the server places the block; on the client this reports success and changes
            // nothing.
            if (!(ctx.getLevel() instanceof ServerLevel level)
                    || !(ctx.getPlayer() instanceof ServerPlayer sp)) return InteractionResult.SUCCESS;
            ItemStack stack = ctx.getItemInHand();
            // A stack with no custom data or no MOB entry gives an empty string, which becomes a
            // null type and so FAIL.
            String mob = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                    .copyTag().getStringOr(MOB, "");
            EntityType<?> type = mob.isEmpty() ? null : BuiltInRegistries.ENTITY_TYPE
                    .getOptional(Identifier.parse(mob)).orElse(null);
            // The spawner goes into the neighbouring cell on the clicked face; clicking the top of
            // a block at y=64 targets y=65.
            BlockPos at = ctx.getClickedPos().relative(ctx.getClickedFace());
            // On failure nothing is placed and the stack is not shrunk.
            if (type == null || !level.getBlockState(at).canBeReplaced()) return InteractionResult.FAIL;
            level.setBlock(at, Blocks.SPAWNER.defaultBlockState(), Block.UPDATE_ALL);
            // The mob is set only if the placed block actually holds a spawner block entity.
            if (level.getBlockEntity(at) instanceof SpawnerBlockEntity spawner) {
                spawner.setEntityId(type, level.getRandom());
                spawner.setChanged();
                // Le joueur voit le spawner actif tout de suite, sans dépendre
                // du rafraîchissement automatique du client.
                level.sendBlockUpdated(at, Blocks.SPAWNER.defaultBlockState(),
                        Blocks.SPAWNER.defaultBlockState(), Block.UPDATE_ALL);
            }
            // Creative players keep the item, so they can place it again.
            if (!sp.isCreative()) stack.shrink(1);
            return InteractionResult.SUCCESS;
        }
    }

    public static void register() {
        // Masse des cavernes + spawner vide → spawner empli de son âme.
        PlayerBlockBreakEvents.BEFORE.register((world, player, pos, state, be) -> {
            // Every branch returns true, so the break is never cancelled; the capture only adds
            // side effects before the spawner breaks.
            if (!(world instanceof ServerLevel level) || !(player instanceof ServerPlayer sp)) return true;
            if (!state.is(Blocks.SPAWNER) || !sp.getMainHandItem().is(PalaItems.CAVERN_HAMMER)) return true;
            if (!(be instanceof SpawnerBlockEntity spawner)) return true;
            int slot = -1;
            // Takes the first empty spawner found in container slot order.
            for (int i = 0; i < sp.getInventory().getContainerSize(); i++) {
                if (sp.getInventory().getItem(i).is(PalaItems.EMPTY_SPAWNER)) { slot = i; break; }
            }
            if (slot < 0) {
                PalaPopup.send(sp, "§cIl faut un spawner vide dans l'inventaire pour capturer l'âme.");
                return true;
            }
            // Reads SpawnData, then entity, then id; a missing level at any step gives an empty
            // string.
            String mob = spawner.getUpdateTag(level.registryAccess())
                    .getCompound("SpawnData")
                    .flatMap(d -> d.getCompound("entity"))
                    .map(e -> e.getStringOr("id", ""))
                    .orElse("");
            if (mob.isEmpty()) {
                PalaPopup.send(sp, "§cCe spawner ne contient aucune âme.");
                return true;
            }
            // The empty spawner is spent only after a mob id is found, so both error paths leave
            // the inventory unchanged.
            sp.getInventory().getItem(slot).shrink(1);
            ItemStack filled = new ItemStack(PalaItems.FILLED_SPAWNER);
            net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
            tag.putString(MOB, mob);
            filled.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            // If the id is not in the entity registry, the lore and message show the raw id string
            // instead of a name.
            String name = BuiltInRegistries.ENTITY_TYPE.getOptional(Identifier.parse(mob))
                    .map(t -> t.getDescription().getString()).orElse(mob);
            filled.set(DataComponents.LORE,
                    new ItemLore(List.of(Component.literal("§7Âme : " + name))));
            sp.getInventory().placeItemBackInInventory(filled, Prediction.SERVER_ONLY);
            // Costs the hammer one point of durability per successful capture.
            sp.getMainHandItem().hurtAndBreak(1, sp, net.minecraft.world.entity.EquipmentSlot.MAINHAND);
            PalaPopup.send(sp, "§aÂme capturée : " + name + ".");
            return true;
        });
    }
}

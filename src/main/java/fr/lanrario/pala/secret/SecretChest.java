/*
 * Secret chest: a full block whose block entity extends SecretBlockEntity, so it keeps a
 * camouflage, and also holds a 27-slot container. Using the block on the server opens a three-row
 * ChestMenu over that container. Each change to the container marks the block entity changed so it
 * gets saved. The items go to an Items list after the inherited data, and they drop at the block's
 * position before the block is removed.
 */
package fr.lanrario.pala.secret;

import fr.lanrario.pala.PalaBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;

/**
 * coffre secret : un bloc plein camouflé qui s'ouvre comme un coffre simple (27 slots, taille
 * déduite du nom).
 */
public class SecretChest extends Block implements EntityBlock {

    public SecretChest(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new Entity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Le menu ne s'ouvre que côté serveur ; son titre est le nom du bloc.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof Entity chest) {
            // The menu works directly on chest.storage, so players who open the same chest share
            // its stacks. The menu title is the block's name.
            player.openMenu(new SimpleMenuProvider(
                    (id, inv, p) -> ChestMenu.threeRows(id, inv, chest.storage), state.getBlock().getName()));
        }
        // SUCCESS is returned on both sides, even when no chest entity is found, so the use is
        // always consumed.
        return InteractionResult.SUCCESS;
    }

    /** le camouflage (hérité) + le contenu du coffre */
    public static class Entity extends SecretBlockEntity {

        final SimpleContainer storage = new SimpleContainer(27) {
            @Override
            public boolean stillValid(Player player) {
                // Container.stillValidBlockEntity closes the menu once the block entity is gone or
                // the player has moved too far away.
                return Container.stillValidBlockEntity(Entity.this, player);
            }

            @Override
            public void setChanged() {
                // Le contenu modifié doit être sauvegardé avec le bloc.
                super.setChanged();
                Entity.this.setChanged();
            }
        };

        public Entity(BlockPos pos, BlockState state) {
            super(PalaBlockEntities.SECRET_CHEST, pos, state);
        }

        @Override
        public void preRemoveSideEffects(BlockPos pos, BlockState state) {
            // Le bloc disparaît : son contenu tombe au sol.
            if (level != null) {
                Containers.dropContents(level, pos, storage);
            }
            super.preRemoveSideEffects(pos, state);
        }

        @Override
        protected void saveAdditional(ValueOutput output) {
            super.saveAdditional(output);
            // The inherited camouflage is written first, then the slots; loadAdditional reads them
            // back in the same order.
            storage.storeAsItemList(output.list("Items", ItemStack.CODEC));
        }

        @Override
        protected void loadAdditional(ValueInput input) {
            super.loadAdditional(input);
            storage.fromItemList(input.listOrEmpty("Items", ItemStack.CODEC));
        }
    }
}

/*
 * Defines the crusher block: it creates a crusher block entity, routes server ticks and gates the
 * crusher menu behind a job level. getTicker returns null on the client, so nothing ticks there.
 * On the server, a block entity of the legacy machine type gets a ticker that replaces it once
 * with a crusher entity. Every other type gets a ticker that forwards to the crusher's own
 * serverTick. Until that swap has happened, a right-click shows a "being updated" popup instead of
 * opening the menu.
 */
package fr.lanrario.pala.machine;

import fr.lanrario.pala.PalaBlockEntities;
import fr.lanrario.pala.core.PalaJobs;
import fr.lanrario.pala.network.PalaPopup;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Le crusher. Verrouillé tant que le joueur n'a pas le fermier niveau {@link #FARMER_LEVEL} ;
 * sinon il ouvre son menu, ses données étant portées par un block entity qui remplace l'ancien
 * block entity machine dès le premier tick.
 */
public class PalaCrusherBlock extends Block implements EntityBlock {
    /**
     * Minimum level in the "fermier" job needed to open the menu; the same value is printed in the
     * locked message.
     */
    public static final int FARMER_LEVEL = 8;

    public PalaCrusherBlock(BlockBehaviour.Properties props) {
        // Hardness 3.5 and blast resistance 10; the block drops only when mined with the correct
        // tool.
        super(props.strength(3.5f, 10f).sound(SoundType.METAL).requiresCorrectToolForDrops());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new PalaCrusherBlockEntity(pos, state); }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        if (!(level instanceof ServerLevel)) return null;
        // A MACHINE type means a legacy entity still sits at this position, so the ticker casts it
        // and runs the one-time migration.
        if (type == PalaBlockEntities.MACHINE) return (lvl, pos, st, be) ->
                migrate((ServerLevel) lvl, pos, st, (PalaMachineBlockEntity) be);
        // Every other type gets a ticker that acts only when the entity really is a crusher and
        // ignores anything else.
        return (lvl, pos, st, be) -> { if (be instanceof PalaCrusherBlockEntity crusher) crusher.serverTick(); };
    }

    /** Migre l'ancien contenu vers le nouveau block entity au premier tick ; ce qui ne rentre pas est jeté au sol. */
    private static void migrate(ServerLevel level, BlockPos pos, BlockState state, PalaMachineBlockEntity old) {
        PalaCrusherBlockEntity crusher = new PalaCrusherBlockEntity(pos, state);
        // migrateFrom shrinks each old stack by what it copied into the crusher's slots, so the
        // loop below drops only the leftovers.
        crusher.migrateFrom(old);
        for (int i = 0; i < old.getContainerSize(); i++) {
            ItemStack rest = old.removeItemNoUpdate(i);
            // Leftovers spawn at the horizontal centre of the block, one block above its base.
            if (!rest.isEmpty()) Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 1D, pos.getZ() + 0.5, rest);
        }
        // The old entity is removed before the crusher is installed, so later ticks at this
        // position reach the crusher branch of getTicker.
        level.removeBlockEntity(pos);
        level.setBlockEntity(crusher);
        // Marks the new entity dirty so the migrated slots and gauges get saved.
        crusher.setChanged();
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The client only reports success; the level check and the menu run on the server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (!(player instanceof ServerPlayer sp)) return InteractionResult.SUCCESS;
        // The level comes from the "fermier" job; for example, level 7 is below 8, so the player
        // gets the locked popup showing 7 and the click returns FAIL.
        int farmer = PalaJobs.levelOf(sp, "fermier");
        if (farmer < FARMER_LEVEL) {
            PalaPopup.send(sp, "§cCrusher verrouillé : fermier niveau " + FARMER_LEVEL + " requis (actuel : " + farmer + ").");
            return InteractionResult.FAIL;
        }
        // If the legacy entity has not been migrated yet, the player is told to retry instead of
        // getting a menu.
        if (level.getBlockEntity(pos) instanceof PalaCrusherBlockEntity crusher) sp.openMenu(crusher);
        else PalaPopup.send(sp, "§eCrusher en cours de mise à jour, réessaie dans un instant.");
        return InteractionResult.SUCCESS;
    }
}

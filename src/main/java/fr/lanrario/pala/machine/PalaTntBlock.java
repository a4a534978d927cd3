package fr.lanrario.pala.machine;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;

/**
 * TNT Pala (big, endium, effect, sponge, wither) : allumée au briquet, à la boule de feu ou par
 * la redstone, elle devient une TNT amorcée qui porte ce bloc et le tag {@code pala_tnt=<kind>} ;
 * PalaPrimedTntMixin lit les deux à l'explosion.
 */
public class PalaTntBlock extends Block {

    private final String kind;

    public PalaTntBlock(String kind, BlockBehaviour.Properties props) {
        super(props);
        this.kind = kind;
    }

    /** Big doubles the vanilla power of 4; the others keep it and add the mixin's extras. */
    public float power() {
        return "big".equals(kind) ? 8.0F : 4.0F;
    }

    private void prime(Level level, BlockPos pos, BlockState state, LivingEntity igniter) {
        PrimedTnt tnt = new PrimedTnt(level, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, igniter);
        tnt.setBlockState(state);
        tnt.addTag("pala_tnt=" + kind);
        level.addFreshEntity(tnt);
        level.playSound(null, tnt.getX(), tnt.getY(), tnt.getZ(), SoundEvents.TNT_PRIMED, SoundSource.BLOCKS, 1.0F, 1.0F);
        level.removeBlock(pos, false);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                          InteractionHand hand, BlockHitResult hit) {
        if (!stack.is(Items.FLINT_AND_STEEL) && !stack.is(Items.FIRE_CHARGE)) return super.useItemOn(stack, state, level, pos, player, hand, hit);
        if (!level.isClientSide()) {
            prime(level, pos, state, player);
            if (stack.is(Items.FLINT_AND_STEEL)) stack.hurtAndBreak(1, player, hand);
            else stack.consume(1, player);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moved) {
        if (!oldState.is(this) && !level.isClientSide() && level.hasNeighborSignal(pos)) prime(level, pos, state, null);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbor, Orientation orientation, boolean moved) {
        if (!level.isClientSide() && level.hasNeighborSignal(pos)) prime(level, pos, state, null);
    }

    /**
     * Éponge à lave : posée, ou à chaque changement voisin, elle vide la lave autour d'elle. On the
     * model of the vanilla sponge, it stays dry and works again.
     */
    public static class LavaSponge extends Block {
        /** A 7x7x7 cube centred on the sponge. */
        private static final int RADIUS = 3;

        public LavaSponge(BlockBehaviour.Properties props) {
            super(props);
        }

        @Override
        protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moved) {
            if (!oldState.is(this)) absorb(level, pos);
        }

        @Override
        protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbor, Orientation orientation, boolean moved) {
            absorb(level, pos);
        }

        private static void absorb(Level level, BlockPos pos) {
            if (level.isClientSide()) return;
            for (BlockPos p : BlockPos.betweenClosed(pos.offset(-RADIUS, -RADIUS, -RADIUS), pos.offset(RADIUS, RADIUS, RADIUS))) {
                // Clients only: no neighbour update, so the sponge is not called back for every
                // block it clears.
                if (level.getFluidState(p).is(FluidTags.LAVA)) level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
        }
    }
}

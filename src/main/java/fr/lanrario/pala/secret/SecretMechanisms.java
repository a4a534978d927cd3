package fr.lanrario.pala.secret;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.ObserverBlock;
import net.minecraft.world.level.block.PoweredBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.WoodType;

/**
 * les mécanismes secrets : bloc de redstone, observateur, capteur de lumière et portillon,
 * camouflés comme les autres blocs secrets. Leur comportement est déduit de leur nom seul.
 */
public final class SecretMechanisms {

    private SecretMechanisms() {}

    /** un bloc de redstone camouflé : toujours alimenté */
    public static class Redstone extends PoweredBlock implements SecretBlocks.Secret {
        public Redstone(BlockBehaviour.Properties properties) {
            super(properties);
        }
    }

    public static class Observer extends ObserverBlock implements SecretBlocks.Secret {
        public Observer(BlockBehaviour.Properties properties) {
            super(properties);
        }
    }

    /**
     * capteur de lumière plein : émet la lumière du ciel au-dessus de lui, moins l'assombrissement
     * (nuit, pluie). Mis à jour toutes les secondes.
     */
    public static class DaylightDetector extends Block implements SecretBlocks.Secret {
        private static final IntegerProperty POWER = BlockStateProperties.POWER;

        public DaylightDetector(BlockBehaviour.Properties properties) {
            super(properties);
            registerDefaultState(stateDefinition.any().setValue(POWER, 0));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(POWER);
        }

        @Override
        protected boolean isSignalSource(BlockState state) {
            return true;
        }

        @Override
        protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
            return state.getValue(POWER);
        }

        @Override
        public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
            // Côté serveur seulement, une fois toutes les 20 ticks.
            if (level.isClientSide()) {
                return null;
            }
            return (lvl, pos, st, be) -> {
                if (lvl.getGameTime() % 20L != 0L) {
                    return;
                }
                // Le bloc est opaque : la lumière du ciel se lit juste au-dessus.
                int power = Mth.clamp(lvl.getBrightness(LightLayer.SKY, pos.above()) - lvl.getSkyDarken(), 0, 15);
                if (power != st.getValue(POWER)) {
                    lvl.setBlock(pos, st.setValue(POWER, power), Block.UPDATE_ALL);
                }
            };
        }
    }

    public static class FenceGate extends FenceGateBlock implements SecretBlocks.Secret {
        public FenceGate(BlockBehaviour.Properties properties) {
            // les propriétés copient le portillon en chêne
            super(WoodType.OAK, properties);
        }
    }
}

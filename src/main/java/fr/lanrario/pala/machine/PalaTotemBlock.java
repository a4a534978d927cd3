/*
 * While it holds paladium ingots, the block gives extra random ticks to growable blocks in a 15 by
 * 15 area once per second. Ingots are added one at a time up to 64. A sneaking use with an empty
 * hand outlines the area in particles, and a plain use shows the fuel. The block entity counts
 * game time on the current ingot and consumes one every 12000 ticks. When the block is removed,
 * ingots not yet started are dropped.
 */
package fr.lanrario.pala.machine;

import fr.lanrario.pala.PalaBlockEntities;
import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.network.PalaPopup;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;

/** Totem de fertilité : accélère la pousse dans un rayon de 7 en consommant du paladium en continu. */
public class PalaTotemBlock extends Block implements EntityBlock {

    /**
     * Horizontal offsets run from -7 to +7, so the area is 15 blocks per side.
     */
    private static final int RADIUS = 7;
    private static final int MAX_FUEL = 64;
    /** Temps de jeu par lingot (10 min). */
    private static final long TICKS_PER_INGOT = 12000L;

    public PalaTotemBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new Entity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker is given on the client, so pulse only runs on the server.
        if (!(level instanceof ServerLevel)) {
            return null;
        }
        return (lvl, pos, st, be) -> {
            // Game time modulo 20 runs the pulse once per second. Every totem pulses on the same
            // tick.
            if (be instanceof Entity totem && lvl.getGameTime() % 20 == 0) {
                totem.pulse((ServerLevel) lvl, pos);
            }
        };
    }

    /** Lingots de paladium successifs pour alimenter plus longtemps. */
    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                          InteractionHand hand, BlockHitResult hit) {
        // Any other item, or sneaking, hands the click on as an empty-hand use.
        if (!stack.is(PalaItems.PALADIUM_INGOT) || player.isShiftKeyDown()) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        if (!level.isClientSide() && player instanceof ServerPlayer sp
                && level.getBlockEntity(pos) instanceof Entity totem) {
            // At 64 the ingot is refused and kept.
            if (totem.fuel >= MAX_FUEL) {
                PalaPopup.send(sp, "§cLe totem est plein (" + MAX_FUEL + " lingots).");
                return InteractionResult.FAIL;
            }
            totem.fuel++;
            totem.setChanged();
            // In creative mode the ingot is not used up.
            if (!sp.getAbilities().instabuild) {
                stack.shrink(1);
            }
            PalaPopup.send(sp, "§aTotem : " + totem.fuel + " / " + MAX_FUEL + " lingots de paladium.");
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        if (!level.isClientSide() && player instanceof ServerPlayer sp
                && level.getBlockEntity(pos) instanceof Entity totem) {
            if (sp.isShiftKeyDown()) {
                // On the server side the level is a ServerLevel, which sendParticles needs.
                showArea((ServerLevel) level, pos);
            } else {
                PalaPopup.send(sp, "§6Totem de fertilité : " + totem.fuel + " / " + MAX_FUEL
                        + " lingots de paladium" + (totem.fuel > 0 ? " (actif)" : " (inactif)"));
            }
        }
        return InteractionResult.SUCCESS;
    }

    /** Affiche brièvement les bords de la zone d'action en particules. */
    private static void showArea(ServerLevel level, BlockPos center) {
        // For each i from -7 to 7, four points are drawn on the square's edges: rows at z = ±7 and
        // columns at x = ±7, all at the totem's height. That makes 60 points of 2 particles each,
        // with the corners drawn twice.
        for (int i = -RADIUS; i <= RADIUS; i++) {
            for (int[] p : new int[][]{{i, -RADIUS}, {i, RADIUS}, {-RADIUS, i}, {RADIUS, i}}) {
                level.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                        center.getX() + p[0] + 0.5, center.getY() + 0.5, center.getZ() + p[1] + 0.5,
                        2, 0.2, 0.3, 0.2, 0.0);
            }
        }
    }

    public static class Entity extends BlockEntity {

        /**
         * Whole ingots left, counting the one being burned.
         */
        int fuel;
        /** Temps de jeu écoulé sur le lingot en cours. */
        long active;

        public Entity(BlockPos pos, BlockState state) {
            super(PalaBlockEntities.TOTEM, pos, state);
        }

        /**
         * Picks 12 random positions per pulse. The x and z offsets fall in -7..7 and the y offset
         * in -1..2, since the upper bound of nextInt is exclusive. Only blocks that both tick
         * randomly and are bonemealable get an extra randomTick.
         */
        void pulse(ServerLevel level, BlockPos center) {
            if (this.fuel <= 0) {
                return;
            }
            RandomSource random = level.getRandom();
            for (int i = 0; i < 12; i++) {
                BlockPos pos = center.offset(
                        random.nextInt(-RADIUS, RADIUS + 1),
                        random.nextInt(-1, 3),
                        random.nextInt(-RADIUS, RADIUS + 1));
                BlockState state = level.getBlockState(pos);
                if (state.isRandomlyTicking() && state.getBlock() instanceof BonemealableBlock) {
                    state.randomTick(level, pos, random);
                }
            }
            // 12000 / 20 = 600 pulses, so one ingot lasts 10 minutes of loaded game time.
            this.active += 20; // 20 ticks de jeu par pulsation (toutes les secondes)
            // The ingot stays in fuel until its full time has run, then active restarts for the
            // next one.
            if (this.active >= TICKS_PER_INGOT) {
                this.active = 0;
                this.fuel--;
            }
            setChanged();
        }

        @Override
        public void preRemoveSideEffects(BlockPos pos, BlockState state) {
            // Le lingot en cours est consommé, pas remboursé.
            int refund = this.active > 0 ? this.fuel - 1 : this.fuel;
            if (this.level != null && refund > 0) {
                Block.popResource(this.level, pos, new ItemStack(PalaItems.PALADIUM_INGOT, refund));
                this.fuel = 0;
            }
            super.preRemoveSideEffects(pos, state);
        }

        @Override
        protected void saveAdditional(ValueOutput output) {
            super.saveAdditional(output);
            // loadAdditional must use the same keys.
            output.putInt("Fuel", this.fuel);
            output.putLong("Active", this.active);
        }

        @Override
        protected void loadAdditional(ValueInput input) {
            super.loadAdditional(input);
            // Missing keys load as an empty, idle totem.
            this.fuel = input.getIntOr("Fuel", 0);
            this.active = input.getLongOr("Active", 0L);
        }
    }
}

/*
 * Grows a crop in which each growth stage is a separate block, moving forward by swapping in the
 * next stage's block. Each random tick first checks that farmland is below, then rolls against a
 * chance built from vanilla-style soil and neighbour scoring, the stage count, the crop's growth
 * time and a global speed multiplier. Bonemeal uses a separate per-crop chance and moves forward
 * the same single stage. When farmland below disappears, a tick scheduled one tick later destroys
 * the block and hands drops to the shared crop drop handler.
 */
package fr.lanrario.pala.machine;

import fr.lanrario.pala.core.PalaConfig;
import fr.lanrario.pala.events.PalaCropDrops;
import fr.lanrario.pala.events.PalaCropEvents;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BonemealSource;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.FarmlandBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Culture à stades (0..maxStage), chaque stade étant un bloc distinct. Temps
 * de pousse et chance de l'engrais sont configurables par culture via la
 * config.
 */
public class PalaCropBlock extends Block implements BonemealableBlock {

    /**
     * Normalises stage counts: with maxStage 7 and a growth time of 1, the factor maxStage / (7 ×
     * time) is 1, so the chance equals the vanilla figure.
     */
    private static final int WHEAT_STAGES = 7;
    /** Lumière minimale pour qu'une culture pousse. */
    public static final int MIN_LIGHT = 9;

    // defaultTime = temps de pousse par défaut ; defaultBonemeal = chance par
    // défaut de l'engrais (0 = engrais sans effet).
    public enum Crop {
        /**
         * Lower time means faster growth. ORANGE_BLUE has a default bonemeal chance of 0, so it
         * ignores bonemeal unless configured.
         */
        FIKUTSI("fikutsi", 2.0, 0.5),
        OKAMI("okami", 4.0, 0.25),
        KIWANO("kiwano", 6.0, 0.1),
        ORANGE_BLUE("orange_blue", 10.0, 0.0);

        public final String key;
        public final double defaultTime;
        public final double defaultBonemeal;

        Crop(String key, double defaultTime, double defaultBonemeal) {
            this.key = key;
            this.defaultTime = defaultTime;
            this.defaultBonemeal = defaultBonemeal;
        }

        /** Valeur configurée si elle est positive, sinon la valeur par défaut. */
        public double growthTime() {
            Double configured = PalaConfig.get().cropGrowthTime.get(key);
            // A missing, zero or negative value falls back to the default, which keeps the divisor
            // in growthChance positive.
            return configured != null && configured > 0.0 ? configured : defaultTime;
        }

        /** Valeur configurée bornée à [0, 1], sinon la valeur par défaut. */
        public double bonemealChance() {
            Double configured = PalaConfig.get().cropBonemealChance.get(key);
            // Out-of-range values are clamped, e.g. 1.5 becomes 1.0 and -0.2 becomes 0.0; only a
            // missing value uses the default.
            return configured != null ? Math.max(0.0, Math.min(1.0, configured)) : defaultBonemeal;
        }
    }

    private final Crop crop;
    private final int stage;
    private final int maxStage;
    /**
     * Computed on first use and reused, because the shape depends only on this block's stage, not
     * on the state or position.
     */
    private VoxelShape shape;

    public PalaCropBlock(Crop crop, int stage, int maxStage, BlockBehaviour.Properties properties) {
        super(properties);
        this.crop = crop;
        this.stage = stage;
        this.maxStage = maxStage;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        if (this.shape == null) {
            // Hauteur croissante avec le stade.
            int height = Math.max(2, Math.round(16.0F * (stage + 1) / (maxStage + 1)));
            this.shape = Block.box(0, 0, 0, 16, Math.min(16, height), 16);
        }
        return this.shape;
    }

    @Override
    protected boolean canBeReplaced(BlockState state, BlockPlaceContext context) {
        // Prevents placing another block from overwriting the crop.
        return false;
    }

    public Crop crop() {
        return crop;
    }

    public int stage() {
        return stage;
    }

    public boolean isMature() {
        return stage >= maxStage;
    }

    @Override
    protected boolean isRandomlyTicking(BlockState state) {
        // Mature stages get no random ticks at all, so growth never needs to check past the last
        // stage.
        return !isMature();
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // The survival check comes first, so a crop left without farmland is removed instead of
        // growing.
        if (!canSurvive(state, level, pos)) {
            uproot(level, pos);
            return;
        }
        // The roll passes when the random double falls below the chance, so a chance of 0 never
        // advances.
        if (isMature() || random.nextDouble() >= growthChance(level, pos)) {
            return;
        }
        advance(level, pos);
    }

    /**
     * Probabilité par random tick = chance vanilla (1/(floor(25/vitesse)+1))
     * × maxStage / (7 × temps de pousse) × multiplicateur global.
     */
    public double growthChance(LevelReader level, BlockPos pos) {
        // Sky-independent raw light below 9 at the crop's position stops growth entirely.
        if (level.getRawBrightness(pos, 0) < MIN_LIGHT) {
            return 0.0;
        }
        float speed = growthSpeed(level, pos);
        // Integer truncation as in vanilla wheat: speed 10 gives (int) 2.5 = 2, so the result is
        // 1/3.
        double vanilla = 1.0 / ((int) (25.0F / speed) + 1);
        double speedMul = Math.max(0.0, PalaConfig.get().cropGrowthSpeed);
        // Example: speed 10, maxStage 7, growth time 2 and multiplier 1 gives 1/3 × 7 / 14 = 1/6
        // per random tick, capped at 1.
        return Math.min(1.0, vanilla * maxStage / (WHEAT_STAGES * crop.growthTime()) * speedMul);
    }

    /** Vitesse de base façon blé vanilla (terre, culture adjacente, croix). */
    float growthSpeed(BlockGetter level, BlockPos pos) {
        float growth = 1.0F;
        BlockPos below = pos.below();
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                // Growth-capable soil scores 1, or 3 when moist; the block under the crop counts
                // fully and the eight around it count a quarter each. A fully moist 3×3 thus gives
                // 1 + 3 + 8 × 0.75 = 10.
                float soil = 0.0F;
                BlockState belowState = level.getBlockState(below.offset(dx, 0, dz));
                if (belowState.is(BlockTags.GROWS_CROPS)) {
                    soil = 1.0F;
                    if (belowState.getValueOrElse(FarmlandBlock.MOISTURE, 0) > 0) {
                        soil = 3.0F;
                    }
                }
                if (dx != 0 || dz != 0) {
                    soil /= 4.0F; // les voisines ne valent qu'un quart
                }
                growth += soil;
            }
        }
        boolean westEast = sameCrop(level, pos.west()) || sameCrop(level, pos.east());
        boolean northSouth = sameCrop(level, pos.north()) || sameCrop(level, pos.south());
        // Same crop on both axes, or else on any diagonal, halves the speed once; the else-if
        // means it is never halved twice.
        if (westEast && northSouth) {
            growth /= 2.0F;
        } else if (sameCrop(level, pos.north().west()) || sameCrop(level, pos.north().east())
                || sameCrop(level, pos.south().west()) || sameCrop(level, pos.south().east())) {
            growth /= 2.0F;
        }
        return growth;
    }

    private boolean sameCrop(BlockGetter level, BlockPos pos) {
        // Only the same Crop type counts as a neighbour; other crop types and vanilla crops do not
        // slow growth.
        return level.getBlockState(pos).getBlock() instanceof PalaCropBlock other && other.crop == crop;
    }

    private void advance(Level level, BlockPos pos) {
        Block next = PalaCropEvents.nextStage(this);
        if (next != null) {
            // Uses a client-only update flag when swapping in the next stage; if nextStage gives
            // no block, the stage stays unchanged.
            level.setBlock(pos, next.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Only vanilla farmland supports the crop.
        return level.getBlockState(pos.below()).is(Blocks.FARMLAND);
    }

    /** Programme un tick de déracinement si le bloc du dessous ne supporte plus la culture. */
    @Override
    protected BlockState updateShape(
            BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
            Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        if (direction == Direction.DOWN && !canSurvive(state, level, pos)) {
            // Removal is deferred by one tick instead of being done inside the shape update.
            ticks.scheduleTick(pos, this, 1);
        }
        return super.updateShape(state, level, ticks, pos, direction, neighborPos, neighborState, random);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Checks again, because the block below may have been restored before the scheduled tick
        // ran.
        if (!canSurvive(state, level, pos)) {
            uproot(level, pos);
        }
    }

    private void uproot(ServerLevel level, BlockPos pos) {
        // Destroys the block without the normal block drops, which PalaCropDrops.drop then
        // provides.
        level.destroyBlock(pos, false, null, 512);
        PalaCropDrops.drop(level, pos, this);
    }

    // ---------------------------------------------------------------- bonemeal

    @Override
    public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state, BonemealSource source) {
        // Mature crops and crops with a chance of 0 refuse bonemeal, so it is not used up on them.
        return !isMature() && crop.bonemealChance() > 0.0;
    }

    @Override
    public boolean isBonemealSuccess(Level level, RandomSource random, BlockPos pos, BlockState state,
            BonemealSource source) {
        // Chance configurable par culture.
        return random.nextDouble() < crop.bonemealChance();
    }

    @Override
    public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state,
            BonemealSource source) {
        // A successful bonemeal moves forward exactly one stage, like a passed random-tick roll.
        advance(level, pos);
    }
}

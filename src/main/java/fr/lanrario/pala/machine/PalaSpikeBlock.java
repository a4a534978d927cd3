package fr.lanrario.pala.machine;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Pics : blessent ce qui les touche, selon le matériau (2 pour le bois à 15 pour le paladium). */
public class PalaSpikeBlock extends Block {

    /**
     * Inset by 1/16 on the sides and top, as the cactus is, so an entity pressed against it stands
     * inside the block cell and entityInside runs.
     */
    private static final VoxelShape SHAPE = Block.box(1, 0, 1, 15, 15, 15);

    private final float damage;

    public PalaSpikeBlock(float damage, BlockBehaviour.Properties props) {
        super(props);
        this.damage = damage;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity, InsideBlockEffectApplier effects, boolean intersects) {
        // Only living entities are hurt, so the drops of what dies on the spikes are kept. The
        // damage cooldown of the victim limits the rate.
        if (level instanceof ServerLevel server && entity instanceof LivingEntity living) {
            living.hurtServer(server, server.damageSources().cactus(), damage);
        }
    }
}

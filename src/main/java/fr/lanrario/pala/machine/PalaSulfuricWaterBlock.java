package fr.lanrario.pala.machine;

import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Eau sulfurique (laissée par l'obsidienne sulfurique) : empoisonne ce qui s'y tient. An acid
 * pool: poison on the model of the POISON trap obsidian.
 */
public class PalaSulfuricWaterBlock extends Block {

    public PalaSulfuricWaterBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity, InsideBlockEffectApplier effects, boolean intersects) {
        // Renewed on every tick spent inside. 50 is a multiple of Poison I's 25-tick period, so
        // the renewed effect still bites (within the damage cooldown); 2.5 s remain after leaving.
        if (!level.isClientSide() && entity instanceof LivingEntity living) {
            living.addEffect(new MobEffectInstance(MobEffects.POISON, 50, 0));
        }
    }
}

/*
 * Gives primed TNT tagged with a pala_tnt kind custom behaviour around vanilla's explode. A HEAD
 * hook sets the power and may replace the blast, and a TAIL hook adds aftermath per kind. Both
 * hooks re-read the kind from the entity's tags, so an untagged entity explodes exactly as vanilla
 * does.
 */
package fr.lanrario.pala.mixin;

import fr.lanrario.pala.machine.PalaTntBlock;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Custom TNT kinds, read from the "pala_tnt=" entity tag: the power comes from
 * the {@link PalaTntBlock}, sponge drains nearby water instead of exploding, and
 * effect/endium/wither add their own effects after the explosion. */
@Mixin(PrimedTnt.class)
public class PalaPrimedTntMixin {
    /**
     * Shadowed so the HEAD hook can overwrite the power that vanilla's explode reads right after
     * it.
     */
    @Shadow private float explosionPower;

    /**
     * Returns the text after the prefix of the first matching tag the tag set yields; for example,
     * pala_tnt=wither gives wither. It returns null when no tag matches.
     */
    private String pala$kind() {
        for (String tag : ((PrimedTnt)(Object)this).entityTags()) {
            if (tag.startsWith("pala_tnt=")) return tag.substring("pala_tnt=".length());
        }
        return null;
    }

    @Inject(method = {"explode"}, at = {@At("HEAD")}, cancellable = true)
    private void pala$before(CallbackInfo ci) {
        String kind = pala$kind();
        if (kind == null) return;
        PrimedTnt self = (PrimedTnt)(Object)this;
        // The power comes from the block the TNT was primed from; a tagged entity whose block
        // state is not a PalaTntBlock keeps its current power.
        if (self.getBlockState().getBlock() instanceof PalaTntBlock pt) {
            this.explosionPower = pt.power();
        }
        // The sponge kind never explodes: it drains a 13x13x13 cube (offsets -6 to 6) and then
        // cancels vanilla's explosion.
        if ("sponge".equals(kind)) {
            if (self.level() instanceof ServerLevel level) {
                BlockPos c = self.blockPosition();
                // betweenClosed reuses one mutable position, which is fine here because each
                // position is used only within its own iteration.
                for (BlockPos pos : BlockPos.betweenClosed(c.offset(-6, -6, -6), c.offset(6, 6, 6))) {
                    BlockState state = level.getBlockState(pos);
                    // Waterlogged blocks keep their block and lose only the water, with full block
                    // updates.
                    if (state.hasProperty(BlockStateProperties.WATERLOGGED) && state.getValue(BlockStateProperties.WATERLOGGED)) {
                        level.setBlock(pos, state.setValue(BlockStateProperties.WATERLOGGED, false), Block.UPDATE_ALL);
                    } else if (!level.getFluidState(pos).isEmpty() && state.getBlock() instanceof LiquidBlock) {
                        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                    }
                }
            }
            // Cancelled whether or not the level is a server level, so no sponge TNT reaches
            // vanilla's explosion.
            ci.cancel();
        }
    }

    /**
     * TAIL is reached only when vanilla's explode ran to its end, so a sponge TNT cancelled at
     * HEAD never gets here.
     */
    @Inject(method = {"explode"}, at = {@At("TAIL")})
    private void pala$after(CallbackInfo ci) {
        String kind = pala$kind();
        if (kind == null) return;
        PrimedTnt self = (PrimedTnt)(Object)this;
        if (!(self.level() instanceof ServerLevel level)) return;
        BlockPos c = self.blockPosition();
        switch (kind) {
            case "effect" -> {
                // Players within 6 blocks of the entity's box get poison for 80 ticks and
                // blindness for 60 ticks, both with amplifier 1, which is level II.
                for (ServerPlayer p : level.getEntitiesOfClass(
                        ServerPlayer.class, self.getBoundingBox().inflate(6.0))) {
                    p.addEffect(new MobEffectInstance(MobEffects.POISON, 80, 1));
                    p.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 60, 1));
                }
            }
            case "endium" -> {
                List<BlockPos> obs = new ArrayList<>();
                for (BlockPos pos : BlockPos.betweenClosed(c.offset(-3, -3, -3), c.offset(3, 3, 3))) {
                    // This keeps only cells within radius 3 (squared distance of at most 9) inside
                    // the 7x7x7 cube. The immutable copy is needed because the iterator mutates
                    // its position.
                    if (pos.distSqr(c) <= 9.0 && level.getBlockState(pos).is(Blocks.OBSIDIAN)) {
                        obs.add(pos.immutable());
                    }
                }
                obs.sort(Comparator.comparingDouble(p -> p.distSqr(c)));
                // The list is sorted nearest-first and capped at ten, and each block breaks with
                // drops. For example, a solid obsidian ball would have 123 matching cells but lose
                // only its ten nearest.
                obs.stream().limit(10).forEach(p -> level.destroyBlock(p, true));
            }
            case "wither" -> {
                // The wither spawns at the TNT's block position and is tagged pala_wither=tnt;
                // spawn can return null, hence the null checks.
                WitherBoss w =
                        EntityTypes.WITHER.spawn(level, c, EntitySpawnReason.EVENT);
                if (w != null) w.addTag("pala_wither=tnt");
                // A second wither spawns three blocks higher when nextDouble falls below 0.01, a
                // 1% chance.
                if (level.getRandom().nextDouble() < 0.01) {
                    WitherBoss w2 =
                            EntityTypes.WITHER.spawn(level, c.above(3), EntitySpawnReason.EVENT);
                    if (w2 != null) w2.addTag("pala_wither=tnt");
                }
            }
            // Any other kind, such as one used only for its block's power, adds nothing after the
            // blast.
            default -> {}
        }
    }
}

/*
 * Makes a block that, when broken on the server, triggers one of twelve effects chosen by the kind
 * given at construction. spawnAfterBreak first runs the inherited drop logic and then switches on
 * that kind. Explosions, mob effects, knockback and clearing Wither targets happen at once. Block
 * placements and the Wither prison go through later, which defers them to the next server tick.
 * forLiving collects the living entities in a cube around the block centre and applies a callback
 * to each one.
 */
package fr.lanrario.pala.machine;

import fr.lanrario.pala.PalaBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Obsidienne magique : une fois cassée, sa propriété s'active. */
public class PalaObsidianBlock extends Block {

    /**
     * Each constant is handled by exactly one case of the switch in spawnAfterBreak.
     */
    public enum Kind { BIG, LAVA, BOOM, MEGA_BOOM, SLIME, POISON, FROZEN, KNOCKBACK, ANTI_AGGRO, SPIKE, SULFURIC, WITHER }

    /**
     * Fixed per block instance, so each variant needs its own registered block.
     */
    private final Kind kind;

    public PalaObsidianBlock(Kind kind, BlockBehaviour.Properties props) {
        super(props);
        this.kind = kind;
    }

    @Override
    protected void spawnAfterBreak(BlockState oldState, ServerLevel level, BlockPos pos, ItemStack tool, boolean dropXp) {
        super.spawnAfterBreak(oldState, level, pos, tool, dropXp);
        // Despite its name, this is the broken block's own position, copied so the deferred
        // lambdas keep a fixed position even if the caller reuses a mutable one.
        BlockPos above = pos.immutable();
        // Centre of the block cube, e.g. (10, 64, -3) gives (10.5, 64.5, -2.5), used as explosion
        // origin and entity-search centre.
        Vec3 centre = Vec3.atCenterOf(above);
        switch (kind) {
            // BIG overwrites whatever occupies the spot on the next tick, unlike LAVA, SPIKE and
            // SULFURIC, which place only into air.
            case BIG -> later(level, () -> level.setBlockAndUpdate(above, Blocks.OBSIDIAN.defaultBlockState()));
            case LAVA -> later(level, () -> { if (level.getBlockState(above).isAir()) level.setBlockAndUpdate(above, Blocks.LAVA.defaultBlockState()); });
            // No source entity, and ExplosionInteraction.NONE deals damage without destroying
            // blocks; MEGA_BOOM doubles the power from 3 to 6.
            case BOOM -> level.explode(null, centre.x, centre.y, centre.z, 3f, Level.ExplosionInteraction.NONE);
            case MEGA_BOOM -> level.explode(null, centre.x, centre.y, centre.z, 6f, Level.ExplosionInteraction.NONE);
            case SLIME -> later(level, () -> {
                RandomSource rng = level.getRandom();
                // Four attempts, each with X and Z offsets from nextInt(-3, 4), i.e. -3..3, at the
                // same height; repeated picks or failed checks can yield fewer than four pads.
                for (int i = 0; i < 4; i++) {
                    BlockPos p = above.offset(rng.nextInt(-3, 4), 0, rng.nextInt(-3, 4));
                    if (level.getBlockState(p).isAir() && level.getBlockState(p.below()).isSolid())
                        level.setBlockAndUpdate(p, PalaBlocks.SLIME_PAD.defaultBlockState());
                }
            });
            // Radius 7 is half the side of a cube, not a sphere; 160 ticks is 8 seconds, and
            // amplifier 1 is Poison II.
            case POISON -> forLiving(level, centre, 7, e -> e.addEffect(new MobEffectInstance(MobEffects.POISON, 160, 1)));
            case FROZEN -> forLiving(level, centre, 5, e -> {
                e.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 80, 6));
                // Math.max keeps a longer freeze already on the entity instead of shortening it.
                e.setTicksFrozen(Math.max(e.getTicksFrozen(), 140));
            });
            case KNOCKBACK -> forLiving(level, centre, 5, e -> {
                // Horizontal direction away from the centre, scaled to 1.5; an entity standing
                // exactly above the centre normalizes a zero vector and gets only the vertical
                // lift.
                Vec3 push = e.position().subtract(centre).multiply(1, 0, 1).normalize().scale(1.5);
                e.setDeltaMovement(push.x, 0.6, push.z);
                // Players move on their own client, so their new velocity is also sent to them
                // directly as a motion packet.
                e.syncVelocity = true;
                if (e instanceof ServerPlayer sp) sp.connection.send(new net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket(sp));
            });
            // Only Wither bosses within 32 blocks of the box around the block lose their target;
            // other mobs keep theirs.
            case ANTI_AGGRO -> {
                for (net.minecraft.world.entity.boss.wither.WitherBoss w :
                        level.getEntitiesOfClass(net.minecraft.world.entity.boss.wither.WitherBoss.class,
                                new net.minecraft.world.phys.AABB(above).inflate(32))) {
                    w.setTarget(null);
                }
            }
            case SPIKE -> later(level, () -> { if (level.getBlockState(above).isAir()) level.setBlockAndUpdate(above, PalaBlocks.IRON_SPIKE.defaultBlockState()); });
            case SULFURIC -> later(level, () -> { if (level.getBlockState(above).isAir()) level.setBlockAndUpdate(above, PalaBlocks.SULFURIC_WATER.defaultBlockState()); });
            case WITHER -> later(level, () -> {
                // Prison d'obsidienne : coque de 5x5 sur 6 de haut autour de ce bloc,
                // hors des claims d'autres factions, puis le Wither est invoqué dedans.
                for (BlockPos p : BlockPos.betweenClosed(above.offset(-2, 0, -2), above.offset(2, 5, 2))) {
                    // Shell cells are the outer ring at X or Z offset 2, plus the floor (offset 0)
                    // and ceiling (offset 5), leaving a hollow 3x3x4 interior where the Wither
                    // spawns.
                    boolean shell = Math.abs(p.getX() - above.getX()) == 2 || Math.abs(p.getZ() - above.getZ()) == 2
                            || p.getY() == above.getY() || p.getY() == above.getY() + 5;
                    var claim = fr.lanrario.pala.core.PalaFactions.get().byClaim(fr.lanrario.pala.events.PalaFactionProtect.key(level, p));
                    var here = fr.lanrario.pala.core.PalaFactions.get().byClaim(fr.lanrario.pala.events.PalaFactionProtect.key(level, above));
                    // Only replaceable blocks are overwritten, and positions claimed by a faction
                    // other than the one owning the centre are skipped, which can leave gaps in
                    // the shell.
                    if (shell && level.getBlockState(p).canBeReplaced() && (claim == null || claim == here)) {
                        level.setBlockAndUpdate(p, PalaBlocks.PRISON_OBSIDIAN.defaultBlockState());
                    }
                }
                // Spawned one block up, inside the hollow; spawn can return null, and the tag is
                // added only on success.
                var wither = EntityTypes.WITHER.spawn(level, above.above(), EntitySpawnReason.EVENT);
                if (wither != null) wither.addTag("pala_wither=obsidian");
            });
        }
    }

    /**
     * Queues the action on the server thread, stamped with the next tick number.
     */
    private static void later(ServerLevel level, Runnable action) {
        level.getServer().schedule(new net.minecraft.server.TickTask(level.getServer().getTickCount() + 1, action));
    }

    /**
     * The degenerate box at the centre inflated by rayon forms a cube of side 2×rayon; every
     * LivingEntity in it, players included, is passed to the callback.
     */
    private static void forLiving(ServerLevel level, Vec3 centre, double rayon, java.util.function.Consumer<LivingEntity> e) {
        for (LivingEntity l : level.getEntitiesOfClass(LivingEntity.class,
                new net.minecraft.world.phys.AABB(centre, centre).inflate(rayon))) {
            e.accept(l);
        }
    }
}

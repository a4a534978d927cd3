package fr.lanrario.pala.item;

import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.network.PalaPopup;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Wither : selle et canne pour le piloter, balise de ciblage pour guider les
 *  withers prédateurs ou suprêmes, trois améliorations (furtive, resistance,
 *  slimy) et pistons renforcés flétris lors de l'invocation. */
public final class PalaWitherRiding {
    private PalaWitherRiding() {}

    private static final Set<WitherBoss> SLIMY =
            Collections.newSetFromMap(new WeakHashMap<>());

    /** Laser de visée : remet une balise de ciblage pour le bloc visé (64 blocs au plus). */
    public static class Laser extends Item {
        public Laser(Item.Properties props) { super(props); }

        /** Vise un bloc et remet une balise portant ses coordonnées ;
         *  recharge de 40 ticks. */
        @Override
        public InteractionResult use(Level level, Player player, InteractionHand hand) {
            if (!(player instanceof ServerPlayer sp)) return InteractionResult.SUCCESS;
            if (sp.getCooldowns().isOnCooldown(sp.getItemInHand(hand)))
                return InteractionResult.FAIL;
            sp.getCooldowns().addCooldown(sp.getItemInHand(hand), 40);
            Vec3 eye = sp.getEyePosition();
            net.minecraft.world.phys.BlockHitResult hit = level.clip(new net.minecraft.world.level.ClipContext(
                    eye, eye.add(sp.getLookAngle().scale(64)),
                    net.minecraft.world.level.ClipContext.Block.OUTLINE,
                    net.minecraft.world.level.ClipContext.Fluid.NONE, sp));
            if (hit.getType() != net.minecraft.world.phys.HitResult.Type.BLOCK) {
                PalaPopup.send(sp, "§cAucune cible à portée (64 blocs).");
                return InteractionResult.FAIL;
            }
            net.minecraft.core.BlockPos pos = hit.getBlockPos();
            net.minecraft.world.item.ItemStack point =
                    new net.minecraft.world.item.ItemStack(fr.lanrario.pala.PalaItems.WITHER_TARGET_POINT);
            var tag = new net.minecraft.nbt.CompoundTag();
            tag.putInt("x", pos.getX()); tag.putInt("y", pos.getY()); tag.putInt("z", pos.getZ());
            point.set(net.minecraft.core.component.DataComponents.CUSTOM_DATA,
                    net.minecraft.world.item.component.CustomData.of(tag));
            point.set(net.minecraft.core.component.DataComponents.LORE,
                    new net.minecraft.world.item.component.ItemLore(java.util.List.of(
                            net.minecraft.network.chat.Component.literal(
                                    "§7Cible : " + pos.getX() + " " + pos.getY() + " " + pos.getZ()))));
            sp.getInventory().placeItemBackInInventory(point,
                    net.minecraft.util.Prediction.SERVER_ONLY);
            PalaPopup.send(sp, "§5Cible verrouillée : balise de ciblage reçue.");
            return InteractionResult.SUCCESS;
        }
    }

    /** Cibles des wither en déplacement auto (vers la zone visée). */
    private static final Map<WitherBoss, net.minecraft.core.BlockPos> TARGETS = new WeakHashMap<>();
    /** Joueur qui a donné l'ordre, par wither guidé (contrôle du claim). */
    private static final Map<WitherBoss, ServerPlayer> CONTROLLERS = new WeakHashMap<>();

    /** Tâches différées : { tick cible, tâche }. */
    private static final java.util.List<Object[]> LATER = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** Pistons surveillés autour d'un wither en cours d'invocation, et ceux
     *  cassés par un joueur pendant ce temps. */
    private static final java.util.Set<net.minecraft.core.BlockPos> WATCHED =
            java.util.concurrent.ConcurrentHashMap.newKeySet();
    private static final java.util.Set<net.minecraft.core.BlockPos> MINED =
            java.util.concurrent.ConcurrentHashMap.newKeySet();

    /**
     * A null controller never passes, so a guided wither without a controller is released.
     */
    private static boolean mayEnter(ServerPlayer controller, ServerLevel level,
                                    net.minecraft.core.BlockPos pos) {
        return controller != null && fr.lanrario.pala.events
                .PalaFactionProtect.canAct(controller, level, pos);
    }

    public static void register() {
        // Only breaks at watched spots are recorded; these are excluded from the vanished count.
        net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents.AFTER.register((w, p, pos, st, be) -> {
            if (WATCHED.contains(pos)) MINED.add(pos.immutable());
        });
        // Tâches différées arrivées à échéance.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Iterates over a copy so tasks that are due can be removed, and new ones added,
            // during the loop; each task is removed before it runs, so it runs once.
            for (Object[] t : new java.util.ArrayList<>(LATER)) {
                if (server.getTickCount() >= (int) t[0]) {
                    LATER.remove(t);
                    ((Runnable) t[1]).run();
                }
            }
        });
        // Pistons autour d'un wither en invocation : si au moins 2 disparaissent
        // sans être cassés par un joueur avant la fin de l'invulnérabilité,
        // 2 pistons renforcés flétris tombent. Les pistons posés ensuite
        // n'entrent pas dans la surveillance.
        ServerEntityEvents.ENTITY_LOAD.register((entity, level) -> {
            if (!(entity instanceof WitherBoss w)) return;
            // Seule la phase d'invocation (invulnérabilité) compte.
            if (w.getInvulnerableTicks() <= 0) return;
            // Une seule fois par boss, même si l'entité est rechargée.
            if (!w.addTag("pala_piston_checked")) return;
            // The scan box spans -5..5, -3..5, -5..5 around the boss, 11 × 9 × 11 = 1089
            // positions.
            java.util.List<net.minecraft.core.BlockPos> pistons = new java.util.ArrayList<>();
            for (net.minecraft.core.BlockPos p : net.minecraft.core.BlockPos.betweenClosed(
                    w.blockPosition().offset(-5, -3, -5), w.blockPosition().offset(5, 5, 5))) {
                var st = level.getBlockState(p);
                if (st.is(net.minecraft.world.level.block.Blocks.PISTON)
                        || st.is(net.minecraft.world.level.block.Blocks.STICKY_PISTON))
                    pistons.add(p.immutable());
            }
            // With fewer than two pistons the gone >= 2 drop can never happen.
            if (pistons.size() < 2) return; // rien à surveiller
            WATCHED.addAll(pistons);
            net.minecraft.server.MinecraftServer server = level.getServer();
            // Deadline is now plus the remaining invulnerable ticks plus 5; for example, 220 ticks
            // left at tick 1000 runs the check at tick 1225.
            LATER.add(new Object[]{
                    server.getTickCount() + w.getInvulnerableTicks() + 5,
                    (Runnable) () -> {
                        int gone = 0;
                        for (net.minecraft.core.BlockPos p : pistons) {
                            var st = level.getBlockState(p);
                            boolean still = st.is(net.minecraft.world.level.block.Blocks.PISTON)
                                    || st.is(net.minecraft.world.level.block.Blocks.STICKY_PISTON);
                            // MINED.remove both tests and clears the record, so a piston broken by
                            // a player is not counted as gone.
                            if (!MINED.remove(p) && !still) gone++;
                            // Watching stops for every recorded spot whether or not it counted.
                            WATCHED.remove(p);
                        }
                        // Always exactly two items, dropped at the first two scanned piston spots,
                        // which need not be the ones that vanished.
                        if (gone >= 2)
                            for (int i = 0; i < Math.min(2, gone); i++)
                                net.minecraft.world.level.block.Block.popResource(level, pistons.get(i),
                                        new net.minecraft.world.item.ItemStack(
                                                fr.lanrario.pala.PalaItems.WITHERED_REINFORCED_PISTON));
                    }
            });
        });
        // Re-enregistrement des wither déjà dotés au rechargement du chunk.
        ServerEntityEvents.ENTITY_LOAD.register((entity, level) -> {
            // The upgrade tag persists with the entity but the weak set does not, so reloads put
            // slimy withers back in it.
            if (entity instanceof WitherBoss w && w.entityTags().contains("pala_wither_slimy"))
                SLIMY.add(w);
        });
        // ── Améliorations et balise (clic droit sur un wither) ─────────────
        net.fabricmc.fabric.api.event.player.UseEntityCallback.EVENT.register((p, w, h, e, r) -> {
            // Main hand only, so one click is not handled a second time for the off hand.
            if (w.isClientSide() || h != InteractionHand.MAIN_HAND)
                return InteractionResult.PASS;
            if (!(e instanceof WitherBoss wither) || !(p instanceof ServerPlayer sp))
                return InteractionResult.PASS;
            var held = sp.getMainHandItem();
            // Les withers prédateurs ou suprêmes se guident avec la balise de ciblage.
            if (held.is(fr.lanrario.pala.PalaItems.WITHER_TARGET_POINT)) {
                var tag = held.getOrDefault(net.minecraft.core.component.DataComponents.CUSTOM_DATA,
                        net.minecraft.world.item.component.CustomData.EMPTY).copyTag();
                boolean guided = wither.entityTags().contains("pala_wither=predator")
                        || wither.entityTags().contains("pala_wither=supreme");
                // A beacon without stored coordinates is refused just like an unguided wither.
                if (!guided || !tag.contains("x")) {
                    PalaPopup.send(sp, "§cLa balise guide seulement un wither prédateur ou suprême.");
                    return InteractionResult.FAIL;
                }
                // Replaces any earlier target; a missing y or z reads as 0.
                TARGETS.put(wither, new net.minecraft.core.BlockPos(
                        tag.getIntOr("x", 0), tag.getIntOr("y", 0), tag.getIntOr("z", 0)));
                // The player who last gave the order becomes the one whose claim rights decide the
                // route.
                CONTROLLERS.put(wither, sp);
                // The beacon is consumed even in creative, unlike the upgrades.
                held.shrink(1);
                PalaPopup.send(sp, "§5Le wither se met en route vers la balise.");
                return InteractionResult.SUCCESS;
            }
            String up = held.is(fr.lanrario.pala.PalaItems.FURTIVE_WITHER_UPGRADE) ? "furtive"
                    : held.is(fr.lanrario.pala.PalaItems.RESISTANCE_WITHER_UPGRADE) ? "resistance"
                    : held.is(fr.lanrario.pala.PalaItems.SLIMY_WITHER_UPGRADE) ? "slimy" : null;
            if (up == null) return InteractionResult.PASS;
            // addTag returns false when the tag is already present, so each upgrade applies once
            // per wither.
            if (!wither.addTag("pala_wither_" + up)) {
                PalaPopup.send(sp, "§cCe wither a déjà cette amélioration.");
                return InteractionResult.FAIL;
            }
            if (up.equals("slimy")) SLIMY.add(wither);
            if (up.equals("furtive")) wither.setSilent(true);
            if (!sp.isCreative()) held.shrink(1);
            PalaPopup.send(sp, "§5Amélioration " + up + " appliquée au wither.");
            return InteractionResult.SUCCESS;
        });
        // ── Pose de la selle (clic droit avec la selle en main) ────────────
        net.fabricmc.fabric.api.event.player.UseEntityCallback.EVENT.register((p, w, h, e, r) -> {
            if (!w.isClientSide() && h == InteractionHand.MAIN_HAND
                    && e instanceof WitherBoss wither && p instanceof ServerPlayer sp
                    && sp.getMainHandItem().is(fr.lanrario.pala.PalaItems.WITHER_SADDLE)) {
                // The saddle is consumed only if mounting succeeded; success is returned either
                // way.
                if (sp.startRiding(wither, true, false)) {
                    if (!sp.isCreative()) sp.getMainHandItem().shrink(1);
                    PalaPopup.send(sp, "§5Vous chevauchez le wither (canne à pêche de wither pour le guider).");
                }
                return InteractionResult.SUCCESS;
            }
            return InteractionResult.PASS;
        });

        // ── Tick : amélioration slimy (rayon de 2 blocs), guidage + pilotage à la canne
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Slimy seulement TOUS les 10 ticks (2 Hz) ; le guidage chaque tick.
            if (server.getTickCount() % 10 == 0) {
            // Dead or removed withers are pruned here rather than relying on garbage collection of
            // the weak set.
            SLIMY.removeIf(w -> !w.isAlive() || w.isRemoved());
            for (WitherBoss w : new java.util.ArrayList<>(SLIMY)) {
                ServerLevel level = (ServerLevel) w.level();
                // The box spans -2..2, -2..3, -2..2 around the boss, 5 × 6 × 5 = 150 positions.
                for (net.minecraft.core.BlockPos p : net.minecraft.core.BlockPos.betweenClosed(
                        w.blockPosition().offset(-2, -2, -2),
                        w.blockPosition().offset(2, 3, 2))) {
                    var st = level.getBlockState(p);
                    // Blocs et coussins de slime hors claim : détruits, et
                    // chacun soigne le wither.
                    if ((st.is(net.minecraft.world.level.block.Blocks.SLIME_BLOCK)
                            || st.is(fr.lanrario.pala.PalaBlocks.SLIME_PAD))
                            && fr.lanrario.pala.core.PalaFactions.get()
                                .byClaim(fr.lanrario.pala.events.PalaFactionProtect.key(level, p)) == null) {
                        // false: destroyed slime gives no drops.
                        level.destroyBlock(p, false);
                        w.heal(20f); // 10 cœurs par bloc
                    }
                }
            }
            } // fin du bloc 2 Hz (slimy)
            // Déplacement auto du wither vers la cible verrouillée, relâché à
            // destination, à sa mort ou si le contrôleur ne peut pas agir sur
            // la zone suivante.
            for (var e2 : new java.util.ArrayList<>(TARGETS.entrySet())) {
                WitherBoss w = e2.getKey();
                Vec3 to = Vec3.atCenterOf(e2.getValue()).subtract(w.position());
                ServerLevel lvl = (ServerLevel) w.level();
                ServerPlayer ctl = CONTROLLERS.get(w);
                // Guidance ends within 2 blocks of the target centre, on death, or when the spot 3
                // blocks ahead on each horizontal axis is off-limits; for example, to = (10, y,
                // -4) probes offset (3, 0, -3).
                if (!w.isAlive() || to.length() < 2.0
                        || !mayEnter(ctl, lvl, w.blockPosition().offset(
                                (int) Math.signum(to.x) * 3, 0, (int) Math.signum(to.z) * 3))) {
                    TARGETS.remove(w);
                    CONTROLLERS.remove(w);
                    continue;
                }
                // Dropping the attack target keeps the AI from steering away; speed is 0.5 blocks
                // per tick toward the target.
                w.setTarget(null);
                w.setDeltaMovement(to.normalize().scale(0.5));
            }
            for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                var vehicle = p.getVehicle();
                if (!(vehicle instanceof WitherBoss wither)) continue;
                // Water ejects the rider whether or not a rod is held.
                if (wither.isInWater()) {
                    wither.ejectPassengers();
                    PalaPopup.send(p, "§cLa selle du wither a disparu dans l'eau.");
                    continue;
                }
                // The rod works from either hand.
                if (!p.getMainHandItem().is(PalaItems.WITHER_FISHING_ROD)
                        && !p.getOffhandItem().is(PalaItems.WITHER_FISHING_ROD)) continue;
                Vec3 look = p.getLookAngle().scale(0.6);
                // Conduite refusée dans un claim non autorisé : le wither
                // s'arrête net au bord.
                if (!mayEnter(p, p.level(),
                        net.minecraft.core.BlockPos.containing(wither.position().add(look.scale(5.0))))) {
                    wither.setDeltaMovement(Vec3.ZERO);
                    continue;
                }
                wither.setTarget(null);
                wither.setDeltaMovement(look);
                // The wither's yaw follows the rider's.
                wither.setYRot(p.getYRot());
            }
        });
    }
}

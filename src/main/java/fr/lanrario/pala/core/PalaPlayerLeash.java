/*
 * Lets players lead other players with leads. Using a lead on a player records them in LEASHED
 * under the holder. Using a fence moves every player that holder leads into TIED, fixed at a knot
 * on that fence. Each server tick checks these leashes: it pulls each target back toward its
 * anchor and breaks or frees leashes that go out of range or are escaped. It then sends a snapshot
 * to clients, but only when the snapshot has changed. Couple leashes, tracked in COUPLE, never
 * break or escape and instead recall the target. A target is in at most one of LEASHED or TIED,
 * because leashing needs neither and every move between them removes the old entry.
 */
package fr.lanrario.pala.core;

import fr.lanrario.pala.network.LeashPayload;
import fr.lanrario.pala.network.PalaPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Leashable;
import net.minecraft.world.entity.decoration.LeashFenceKnotEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.LeadItem;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Mise en laisse de joueurs : clic droit avec une laisse sur un joueur, puis clic droit sur une
 * clôture pour l'attacher à un poteau. Hors couple, rester accroupi 3 s libère de la laisse ;
 * en couple, seul /couple unleash ou le propriétaire la détache.
 */
public final class PalaPlayerLeash {

    /**
     * Non-couple targets move freely within this distance of the anchor; pull only pushes once
     * they are farther away.
     */
    private static final double SLACK = 4.0;
    /**
     * Distance past which a non-couple leash breaks, read through breakFor for hand leashes and
     * posts alike.
     */
    private static final double BREAK = 12.0;
    /** En couple, la laisse se tend à ce rayon. */
    private static final double COUPLE_RADIUS = 7.0;
    /**
     * Couple dead zone: holdCouple does nothing until the target is farther than 7.0 + 0.35 = 7.35
     * blocks.
     */
    private static final double COUPLE_PULL_MARGIN = 0.35;
    /**
     * Au-delà de ce rayon, en couple, le joueur est téléporté sur le cercle de la laisse au lieu
     * d'être seulement tiré par sa vélocité.
     */
    private static final double COUPLE_SNAP = 8.5;
    /**
     * Au-delà de cette distance, ou dans une autre dimension, le joueur en couple est ramené
     * directement auprès de son ancre.
     */
    private static final double COUPLE_RECALL = 16.0;
    /**
     * Consecutive sneaking ticks needed to escape; the popup shows 60 / 20 = 3 seconds.
     */
    private static final int ESCAPE_TICKS = 60;

    /**
     * Leashed target UUID mapped to the holder UUID.
     */
    private static final Map<UUID, UUID> LEASHED = new HashMap<>();
    /**
     * Target UUID mapped to the fence post it is tied to.
     */
    private static final Map<UUID, Post> TIED = new HashMap<>();
    /**
     * Running count of consecutive sneaking ticks per target, used by escaped.
     */
    private static final Map<UUID, Integer> SNEAK = new HashMap<>();
    /**
     * Targets whose current leash, in hand or on a post, is a couple leash; tick prunes ids that
     * are in neither map.
     */
    private static final Set<UUID> COUPLE = new HashSet<>();
    /**
     * Last snapshot sent to clients; starts empty, so sync sends nothing while no one is leashed.
     */
    private static Map<UUID, LeashPayload.Anchor> sent = Map.of();

    /**
     * Fence post a target is tied to, with its level and the player who tied it, who alone can
     * take the lead back.
     */
    private record Post(ServerLevel level, BlockPos pos, UUID tiedBy) {
        /**
         * Middle of the fence block, used as the pull anchor and as the spot where leads are
         * dropped.
         */
        Vec3 center() {
            return new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
        }
    }

    private PalaPlayerLeash() {
    }

    /**
     * Installs the entity-use, block-use, tick, join and disconnect hooks; nothing runs until this
     * is called.
     */
    public static void register() {
        UseEntityCallback.EVENT.register(
                (player, world, hand, entity, hit) -> {
                    // Only server-side main-hand uses by a real server player count, and only
                    // while the config enables player leashes.
                    if (world.isClientSide() || hand != InteractionHand.MAIN_HAND
                            || !(player instanceof ServerPlayer holder) || !PalaConfig.get().playerLeashEnabled) {
                        return InteractionResult.PASS;
                    }
                    // Clicking a knot is handled by untie, so a holder can take back players they
                    // tied there.
                    if (entity instanceof LeashFenceKnotEntity knot) {
                        return untie(holder, knot);
                    }
                    if (!(entity instanceof ServerPlayer target)) {
                        return InteractionResult.PASS;
                    }
                    // Clicking a player you already lead frees them and puts the lead back in your
                    // inventory.
                    if (holder.getUUID().equals(LEASHED.get(target.getUUID()))) {
                        release(target.level().getServer(), target.getUUID(), true);
                        return InteractionResult.SUCCESS;
                    }
                    ItemStack held = holder.getItemInHand(hand);
                    // Needs a lead in hand and a target that is not in creative or spectator, not
                    // caged, not already leashed or tied, and not yourself; otherwise the click
                    // passes to vanilla handling.
                    if (!held.is(Items.LEAD) || target.isCreative() || target.isSpectator()
                            || PalaCage.isCaged(target.getUUID())
                            || LEASHED.containsKey(target.getUUID())
                            || TIED.containsKey(target.getUUID()) || target == holder) {
                        return InteractionResult.PASS;
                    }
                    // Creative holders keep their lead; release later only gives a lead back to
                    // non-creative holders.
                    if (!holder.isCreative()) {
                        held.shrink(1);
                    }
                    LEASHED.put(target.getUUID(), holder.getUUID());
                    // Couple status is fixed when the leash is made, and tick keeps it only while
                    // PalaCouple still reports the couple.
                    boolean couple = PalaCouple.isCouple(holder.getUUID(), target.getUUID());
                    if (couple) {
                        COUPLE.add(target.getUUID());
                    } else {
                        COUPLE.remove(target.getUUID());
                    }
                    // Clears any leftover sneak count so the escape timer restarts from zero.
                    SNEAK.remove(target.getUUID());
                    target.level().playSound(null, target.getX(), target.getY(), target.getZ(),
                            SoundEvents.LEAD_TIED, SoundSource.PLAYERS, 1.0F, 1.0F);
                    if (couple) {
                        PalaPopup.send(target, "§d" + holder.getName().getString()
                                + " §7te tient en laisse.");
                        target.sendSystemMessage(Component.literal("§d[Laisse] §7")
                                .append(Component.literal("§a[Me détacher]").withStyle(s -> s
                                        .withClickEvent(new ClickEvent.RunCommand(
                                                "/couple unleash"))
                                        .withHoverEvent(new HoverEvent.ShowText(
                                                Component.literal("§7Te détacher de la laisse"))))));
                        PalaPopup.send(holder, "§dTu tiens §f" + target.getName().getString()
                                + " §den laisse (" + (int) COUPLE_RADIUS + " blocs).");
                    } else {
                        PalaPopup.send(target, "§6" + holder.getName().getString() + " §7t'a mis en laisse. "
                                + "§8(accroupi " + ESCAPE_TICKS / 20 + " s pour te libérer)");
                        PalaPopup.send(holder, "§aTu tiens §e" + target.getName().getString() + " §aen laisse.");
                    }
                    return InteractionResult.SUCCESS;
                });

        // Ties every player this holder leads to the clicked fence; this block runs only for
        // fences.
        UseBlockCallback.EVENT.register((player, world, hand, hit) -> {
            if (world.isClientSide() || hand != InteractionHand.MAIN_HAND
                    || !(player instanceof ServerPlayer holder)
                    || !(world instanceof ServerLevel level)
                    || !PalaConfig.get().playerLeashEnabled) {
                return InteractionResult.PASS;
            }
            BlockPos pos = hit.getBlockPos();
            if (!level.getBlockState(pos).is(BlockTags.FENCES)) {
                return InteractionResult.PASS;
            }
            // Collects the targets first, so LEASHED is not changed while it is being iterated.
            List<UUID> held = new ArrayList<>();
            LEASHED.forEach((targetId, holderId) -> {
                if (holderId.equals(holder.getUUID())) {
                    held.add(targetId);
                }
            });
            // A holder who leads no players is passed on, so vanilla fence handling still runs.
            if (held.isEmpty()) {
                return InteractionResult.PASS;
            }

            // One knot serves every target tied here; cleanKnot later removes it only when no post
            // or mob still uses it.
            LeashFenceKnotEntity knot = LeashFenceKnotEntity.getOrCreateKnot(level, pos);
            knot.playPlacementSound();
            // Each target moves from LEASHED into TIED and keeps its COUPLE status, so couple
            // rules carry over to the post.
            for (UUID id : held) {
                LEASHED.remove(id);
                TIED.put(id, new Post(level, pos.immutable(), holder.getUUID()));
                SNEAK.remove(id);
                ServerPlayer target = level.getServer().getPlayerList().getPlayer(id);
                if (target != null) {
                    PalaPopup.send(target, "§7" + holder.getName().getString()
                            + " t'a attaché(e) à un poteau.");
                    PalaPopup.send(holder, "§7Tu as attaché §f" + target.getName().getString() + " §7au poteau.");
                }
            }
            // Also ties any mobs this player leads to the same fence, as a vanilla lead would.
            LeadItem.bindPlayerMobs(holder, level, pos);
            return InteractionResult.SUCCESS;
        });

        ServerTickEvents.END_SERVER_TICK.register(PalaPlayerLeash::tick);
        // sync only sends changes, so a player who joins gets the full current state once here.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            if (ServerPlayNetworking.canSend(handler.getPlayer(), LeashPayload.TYPE)) {
                ServerPlayNetworking.send(handler.getPlayer(), new LeashPayload(snapshot()));
            }
        });
        // On logout, couple leashes survive and non-couple ones are dropped, whether the player is
        // the target or the holder.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            UUID id = handler.getPlayer().getUUID();
            if (LEASHED.containsKey(id) && !COUPLE.contains(id)) {
                release(server, id, false);
            }
            // A non-couple post of the leaving target is undone and its lead dropped at the fence;
            // couple posts stay.
            Post post = COUPLE.contains(id) ? null : TIED.remove(id);
            if (post != null) {
                COUPLE.remove(id);
                dropLead(post.level, post.center());
                cleanKnot(post);
            }
            // For targets this player held, the entry is removed, and a lead item is dropped
            // beside each target still online.
            LEASHED.entrySet().removeIf(e -> {
                if (e.getValue().equals(id) && !COUPLE.contains(e.getKey())) {
                    ServerPlayer target = server.getPlayerList().getPlayer(e.getKey());
                    if (target != null) {
                        dropLead(target.level(), target.position());
                    }
                    return true;
                }
                return false;
            });
        });
    }

    /**
     * Takes back only the posts this clicker tied at this knot and puts those targets back in
     * LEASHED with the clicker as holder. Someone else's couple post blocks the click with FAIL
     * and a popup. Someone else's non-couple post gives PASS, leaving the knot to vanilla
     * handling.
     */
    private static InteractionResult untie(ServerPlayer clicker, LeashFenceKnotEntity knot) {
        BlockPos pos = knot.getPos();
        List<UUID> here = new ArrayList<>();
        boolean blocked = false;
        for (Map.Entry<UUID, Post> e : TIED.entrySet()) {
            Post post = e.getValue();
            // Level is compared by identity, so the same block position in another dimension does
            // not match.
            if (post.level == knot.level() && post.pos.equals(pos)) {
                if (post.tiedBy.equals(clicker.getUUID())) {
                    here.add(e.getKey());
                } else if (COUPLE.contains(e.getKey())) {
                    blocked = true;
                }
            }
        }
        if (here.isEmpty()) {
            if (blocked) {
                PalaPopup.send(clicker, "§7Seul son propriétaire peut la détacher.");
                return InteractionResult.FAIL;
            }
            return InteractionResult.PASS;
        }
        for (UUID id : here) {
            // COUPLE membership is kept, so a couple post turns back into a couple hand leash.
            Post post = TIED.remove(id);
            LEASHED.put(id, clicker.getUUID());
            ServerPlayer target = clicker.level().getServer().getPlayerList().getPlayer(id);
            if (target != null) {
                PalaPopup.send(target, "§7" + clicker.getName().getString() + " a repris ta laisse.");
            }
            // The knot is kept while other posts or leashed mobs still use it.
            cleanKnot(post);
        }
        clicker.level().playSound(null, pos, SoundEvents.LEAD_UNTIED, SoundSource.PLAYERS, 1.0F, 1.0F);
        return InteractionResult.SUCCESS;
    }

    /**
     * Runs once per server tick: prunes COUPLE, enforces each hand leash and then each post, and
     * ends with sync.
     */
    private static void tick(MinecraftServer server) {
        // Fast path when nobody is leashed; it still syncs so clients get the empty map after the
        // last leash ends.
        if (LEASHED.isEmpty() && TIED.isEmpty()) {
            COUPLE.clear();
            sync(server);
            return;
        }
        // Drops couple flags left behind by leashes that ended through any path.
        COUPLE.removeIf(id -> !LEASHED.containsKey(id) && !TIED.containsKey(id));

        // Joueurs tenus en laisse par un autre joueur.
        var lit = LEASHED.entrySet().iterator();
        while (lit.hasNext()) {
            Map.Entry<UUID, UUID> e = lit.next();
            ServerPlayer target = server.getPlayerList().getPlayer(e.getKey());
            ServerPlayer holder = server.getPlayerList().getPlayer(e.getValue());
            // A couple hand leash ends only when the couple no longer exists. While either player
            // is offline, dead or the target spectates, the leash is kept and nothing is enforced.
            // In another dimension or beyond 16 blocks, the target is teleported to the holder;
            // otherwise it is held.
            if (COUPLE.contains(e.getKey())) {
                if (!PalaCouple.isCouple(e.getValue(), e.getKey())) {
                    if (target != null) {
                        dropLead(target.level(), target.position());
                        PalaPopup.send(target, "§7Tu n'es plus en laisse.");
                    }
                    lit.remove();
                    continue;
                }
                if (target == null || holder == null || !target.isAlive() || !holder.isAlive()
                        || target.isSpectator()) {
                    continue;
                }
                if (target.level() != holder.level() || target.distanceTo(holder) > COUPLE_RECALL) {
                    bringBack(target, holder.level(), holder.position(), holder.getName().getString());
                } else {
                    hold(target, holder.position(), target.distanceTo(holder));
                }
                continue;
            }
            // A non-couple hand leash breaks when either player is offline or dead, the target
            // spectates, they are in different levels, or they are more than 12 blocks apart; a
            // lead is then dropped at the target.
            if (target == null || holder == null || target.level() != holder.level()
                    || target.isSpectator() || !target.isAlive() || !holder.isAlive()
                    || target.distanceTo(holder) > breakFor(e.getKey())
                    || COUPLE.contains(e.getKey())
                            && !PalaCouple.isCouple(e.getValue(), e.getKey())) {
                if (target != null) {
                    dropLead(target.level(), target.position());
                    PalaPopup.send(target, "§7La laisse a cassé.");
                }
                SNEAK.remove(e.getKey());
                lit.remove();
                continue;
            }
            // A completed sneak escape drops the lead itself, so only the map entry is removed
            // here.
            if (escaped(target, holder)) {
                lit.remove();
                continue;
            }
            // Within range, the target is pulled toward the holder's current position.
            hold(target, holder.position(), target.distanceTo(holder));
        }

        // Joueurs attachés à un poteau.
        var it = TIED.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Post> e = it.next();
            Post post = e.getValue();
            ServerPlayer target = server.getPlayerList().getPlayer(e.getKey());
            // The post counts as gone once no knot entity exists at its position, for example
            // after the fence is broken.
            boolean knotGone = LeashFenceKnotEntity.getKnot(post.level, post.pos).isEmpty();
            // An offline target gets distance 0; the non-couple check below still breaks the post
            // on the null target.
            double distance = target == null ? 0 : Math.sqrt(target.distanceToSqr(post.center()));
            if (COUPLE.contains(e.getKey())) {
                if (!PalaCouple.isCouple(post.tiedBy, e.getKey())) {
                    if (target != null) {
                        PalaPopup.send(target, "§7Tu n'es plus en laisse.");
                    }
                    dropLead(post.level, post.center());
                    it.remove();
                    cleanKnot(post);
                    continue;
                }
                // When a couple post loses its knot, the leash goes back into the tying player's
                // hand, even if that player is offline, rather than breaking.
                if (knotGone) {
                    it.remove();
                    cleanKnot(post);
                    LEASHED.put(e.getKey(), post.tiedBy);
                    ServerPlayer owner = server.getPlayerList().getPlayer(post.tiedBy);
                    if (owner != null) {
                        PalaPopup.send(owner, "§7Le poteau a disparu : la laisse revient dans ta main.");
                    }
                    continue;
                }
                if (target == null || !target.isAlive() || target.isSpectator()) {
                    continue;
                }
                // Out of range or in another dimension, the target is teleported to a free spot
                // beside the fence.
                if (target.level() != post.level || distance > COUPLE_RECALL) {
                    bringBack(target, post.level, besidePost(post), "au poteau");
                } else {
                    hold(target, post.center(), distance);
                }
                continue;
            }
            // A non-couple post also breaks when the target goes offline or the knot disappears,
            // and cleanKnot then clears the unused knot.
            if (target == null || knotGone || target.level() != post.level
                    || target.isSpectator() || !target.isAlive()
                    || distance > breakFor(e.getKey())
                    || COUPLE.contains(e.getKey())
                            && !PalaCouple.isCouple(post.tiedBy, e.getKey())) {
                if (target != null) {
                    dropLead(target.level(), target.position());
                    PalaPopup.send(target, "§7La laisse a cassé.");
                }
                SNEAK.remove(e.getKey());
                it.remove();
                cleanKnot(post);
                continue;
            }
            // The holder is null, so only the escaping target gets a popup.
            if (escaped(target, null)) {
                it.remove();
                cleanKnot(post);
                continue;
            }
            hold(target, post.center(), distance);
        }
        sync(server);
    }

    /**
     * Builds the client view: each target maps to either a holder anchor or a knot anchor, each
     * flagged with couple status. The two maps never share a target, so no entry overwrites
     * another.
     */
    private static Map<UUID, LeashPayload.Anchor> snapshot() {
        Map<UUID, LeashPayload.Anchor> map = new HashMap<>();
        LEASHED.forEach((target, holder) -> map.put(target, LeashPayload.Anchor.holder(holder,
                COUPLE.contains(target))));
        TIED.forEach((target, post) -> map.put(target, LeashPayload.Anchor.knot(post.pos,
                COUPLE.contains(target))));
        return map;
    }

    /**
     * Sends the snapshot to every player whose client can receive LeashPayload, and only when it
     * differs from the last one sent, so a steady state costs no packets.
     */
    private static void sync(MinecraftServer server) {
        Map<UUID, LeashPayload.Anchor> now = snapshot();
        if (now.equals(sent)) {
            return;
        }
        sent = now;
        LeashPayload payload = new LeashPayload(now);
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (ServerPlayNetworking.canSend(p, LeashPayload.TYPE)) {
                ServerPlayNetworking.send(p, payload);
            }
        }
    }

    /**
     * Picks the couple rules or the plain slack pull based on the target's current COUPLE status.
     */
    private static void hold(ServerPlayer target, Vec3 anchor, double distance) {
        if (COUPLE.contains(target.getUUID())) {
            holdCouple(target, anchor, distance);
        } else {
            pull(target, anchor, distance, SLACK);
        }
    }

    /**
     * Past the 7.35 dead zone: beyond 8.5 blocks the target is first teleported by snap.
     * Otherwise, any outward part of its known motion is cancelled, then an inward pull of
     * min(0.6, (d - 7) * 0.25) is added. For d = 8 that pull is 0.25; from d = 9.4 it stays at
     * 0.6.
     */
    private static void holdCouple(ServerPlayer target, Vec3 anchor, double distance) {
        if (distance <= COUPLE_RADIUS + COUPLE_PULL_MARGIN) {
            return;
        }
        Vec3 dir = anchor.subtract(target.position()).normalize();
        if (distance > COUPLE_SNAP && snap(target, anchor, dir)) {
            return;
        }
        // The velocity is sent to the target's client as a packet only; the server-side velocity
        // is not changed here.
        Vec3 motion = target.getKnownMovement();
        // away is positive when the motion points away from the anchor; adding dir * away then
        // removes exactly that outward part.
        double away = -motion.dot(dir);
        if (away > 0) {
            motion = motion.add(dir.scale(away));
        }
        motion = motion.add(dir.scale(Math.min(0.6, (distance - COUPLE_RADIUS) * 0.25)));
        target.connection.send(new ClientboundSetEntityMotionPacket(target.getId(), motion));
        // Resetting fall distance stops a jerk from the leash from causing fall damage.
        target.fallDistance = 0.0F;
    }

    /**
     * Téléporte le joueur à 6,8 blocs de l'ancre dans l'axe de la laisse ; si la place est occupée,
     * essaie le même rayon à l'horizontale en gardant sa hauteur. Renvoie false si aucune place
     * n'est libre.
     */
    private static boolean snap(ServerPlayer target, Vec3 anchor, Vec3 dir) {
        // dir points from the target toward the anchor, so subtracting dir * (8.5 - 1.7) places
        // the target 6.8 blocks from the anchor on its own side. The current bounding box is moved
        // there to test for collisions.
        Vec3 dest = anchor.subtract(dir.scale(COUPLE_SNAP - 1.7));
        if (!target.level().noCollision(target, target.getBoundingBox().move(dest.subtract(target.position())))) {
            // Fallback uses only the horizontal offset; when the target stands almost straight
            // above or below the anchor there is no direction to use, so snap gives up.
            Vec3 flat = new Vec3(target.getX() - anchor.x, 0.0, target.getZ() - anchor.z);
            if (flat.lengthSqr() < 1.0e-6) {
                return false;
            }
            Vec3 ring = anchor.add(flat.normalize().scale(COUPLE_SNAP - 1.7));
            dest = new Vec3(ring.x, target.getY(), ring.z);
            if (!target.level().noCollision(target, target.getBoundingBox().move(dest.subtract(target.position())))) {
                return false;
            }
        }
        // Rotation is kept so the camera does not turn during the snap.
        target.connection.teleport(dest.x, dest.y, dest.z, target.getYRot(), target.getXRot());
        target.fallDistance = 0.0F;
        return true;
    }

    /** Hors couple, rester accroupi ESCAPE_TICKS ticks d'affilée libère de la laisse. */
    private static boolean escaped(ServerPlayer target, ServerPlayer holder) {
        // The count grows only on ticks where a non-couple target is sneaking; any other tick
        // writes 0, so a single release of sneak restarts the 60-tick count.
        int sneak = !COUPLE.contains(target.getUUID()) && target.isShiftKeyDown()
                ? SNEAK.getOrDefault(target.getUUID(), 0) + 1 : 0;
        SNEAK.put(target.getUUID(), sneak);
        if (sneak < ESCAPE_TICKS) {
            return false;
        }
        // The lead drops where the target stands, and the sneak entry is removed so it does not
        // linger.
        dropLead(target.level(), target.position());
        PalaPopup.send(target, "§aTu t'es libéré de la laisse.");
        if (holder != null) {
            PalaPopup.send(holder, "§e" + target.getName().getString() + " §7s'est libéré.");
        }
        SNEAK.remove(target.getUUID());
        return true;
    }

    /**
     * Pull strength is min(0.5, (d - slack) * 0.12). For example, d = 6 gives 0.24 and d = 9 is
     * capped at 0.5.
     */
    private static void pull(ServerPlayer target, Vec3 anchor, double distance, double slack) {
        if (distance <= slack) {
            return;
        }
        Vec3 pull = anchor.subtract(target.position()).normalize()
                .scale(Math.min(0.5, (distance - slack) * 0.12));
        // Downward pull is clamped to zero so the target is never pulled down. A grounded target
        // gets an extra 0.05 lift so the push is not lost to ground friction.
        target.push(pull.x, Math.max(0.0, pull.y) + (target.onGround() ? 0.05 : 0.0), pull.z);
        // push changes the server-side velocity, and this packet tells the target's client about
        // it.
        target.connection.send(new ClientboundSetEntityMotionPacket(target));
        target.fallDistance = 0.0F;
    }

    /**
     * Removes the knot only when no TIED post still uses the position and no leashable entity
     * within 16 blocks is leashed to it. A null post does nothing.
     */
    private static void cleanKnot(Post post) {
        if (post == null) {
            return;
        }
        for (Post other : TIED.values()) {
            if (other.level == post.level && other.pos.equals(post.pos)) {
                return;
            }
        }
        LeashFenceKnotEntity.getKnot(post.level, post.pos).ifPresent(knot -> {
            List<Entity> mobs = post.level.getEntities((Entity) null, new AABB(post.pos).inflate(16.0),
                    e -> e instanceof Leashable leashable
                            && leashable.getLeashHolder() == knot);
            if (mobs.isEmpty()) {
                knot.discard();
            }
        });
    }

    /**
     * Ends a hand leash. With giveBack, a non-creative holder who is online gets a lead back; if
     * the holder is in creative or offline, no lead is given or dropped. Without giveBack, a lead
     * is dropped at the target. An unknown id only produces the target message and sound.
     */
    private static void release(MinecraftServer server, UUID targetId, boolean giveBack) {
        UUID holderId = LEASHED.remove(targetId);
        COUPLE.remove(targetId);
        SNEAK.remove(targetId);
        ServerPlayer holder = holderId == null ? null : server.getPlayerList().getPlayer(holderId);
        ServerPlayer target = server.getPlayerList().getPlayer(targetId);
        if (giveBack && holder != null && !holder.isCreative()) {
            holder.getInventory().placeItemBackInInventory(
                    new ItemStack(Items.LEAD),
                    Prediction.SERVER_ONLY);
        } else if (target != null && !giveBack) {
            dropLead(target.level(), target.position());
        }
        if (target != null) {
            target.level().playSound(null, target.getX(), target.getY(), target.getZ(),
                    SoundEvents.LEAD_UNTIED, SoundSource.PLAYERS, 1.0F, 1.0F);
            PalaPopup.send(target, "§aTu n'es plus en laisse.");
        }
    }

    /**
     * Ends a post, dropping the lead at the fence instead of returning it, then clears the knot if
     * it is no longer used.
     */
    private static void untiePost(UUID targetId) {
        Post post = TIED.remove(targetId);
        if (post == null) {
            return;
        }
        COUPLE.remove(targetId);
        SNEAK.remove(targetId);
        dropLead(post.level, post.center());
        cleanKnot(post);
        ServerPlayer target = post.level.getServer().getPlayerList().getPlayer(targetId);
        if (target != null) {
            target.level().playSound(null, target.getX(), target.getY(), target.getZ(),
                    SoundEvents.LEAD_UNTIED, SoundSource.PLAYERS, 1.0F, 1.0F);
            PalaPopup.send(target, "§aTu n'es plus en laisse.");
        }
    }

    /**
     * Every target currently gets the same 12-block break distance.
     */
    static double breakFor(UUID target) {
        return BREAK;
    }

    /**
     * Teleports across dimensions if needed and clears velocity. The message keeps a label that
     * starts with "au ", as in "au poteau", and puts "à " before anything else, such as the
     * holder's name.
     */
    private static void bringBack(ServerPlayer target, ServerLevel level, Vec3 pos, String to) {
        target.teleport(new TeleportTransition(level, pos, Vec3.ZERO,
                target.getYRot(), target.getXRot(), TeleportTransition.DO_NOTHING));
        target.fallDistance = 0.0F;
        level.playSound(null, pos.x, pos.y, pos.z, SoundEvents.LEAD_TIED, SoundSource.PLAYERS, 1.0F, 1.0F);
        PalaPopup.send(target, "§dLa laisse te ramène " + (to.startsWith("au ") ? to : "à " + to) + ".");
    }

    /**
     * Returns the first of the four horizontal neighbours where both that block and the one above
     * have no collision shape. If none qualifies, it returns a spot two blocks above the post.
     */
    private static Vec3 besidePost(Post post) {
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            BlockPos p = post.pos.relative(dir);
            if (post.level.getBlockState(p).getCollisionShape(post.level, p).isEmpty()
                    && post.level.getBlockState(p.above()).getCollisionShape(post.level, p.above()).isEmpty()) {
                return Vec3.atBottomCenterOf(p);
            }
        }
        return Vec3.atBottomCenterOf(post.pos.above(2));
    }

    /**
     * Counts only while the target still has a hand leash or a post, not just a leftover couple
     * flag.
     */
    static boolean isCoupleLeashed(UUID target) {
        return COUPLE.contains(target) && (LEASHED.containsKey(target) || TIED.containsKey(target));
    }

    /** Le côté en laisse lui-même se détache (/couple unleash), sans passer par l'autre. */
    public static boolean unleashSelf(ServerPlayer target) {
        // A non-couple target gets false and a popup, so sneaking is their only way out.
        if (!COUPLE.contains(target.getUUID())) {
            PalaPopup.send(target, "§7Tu n'es pas en laisse.");
            return false;
        }
        if (TIED.containsKey(target.getUUID())) {
            // The owner id is read before untiePost removes the post entry.
            UUID ownerId = TIED.get(target.getUUID()).tiedBy();
            untiePost(target.getUUID());
            ServerPlayer owner = target.level().getServer().getPlayerList().getPlayer(ownerId);
            if (owner != null) {
                PalaPopup.send(owner, "§d" + target.getName().getString()
                        + " §7s'est détaché(e) du poteau.");
            }
            return true;
        }
        if (!LEASHED.containsKey(target.getUUID())) {
            PalaPopup.send(target, "§7Tu n'es pas en laisse.");
            return false;
        }
        // A hand leash is released with giveBack, so the lead returns to the holder if they are
        // online and not in creative.
        UUID holderId = LEASHED.get(target.getUUID());
        release(target.level().getServer(), target.getUUID(), true);
        COUPLE.remove(target.getUUID());
        ServerPlayer holder = holderId == null ? null
                : target.level().getServer().getPlayerList().getPlayer(holderId);
        if (holder != null) {
            PalaPopup.send(holder, "§d" + target.getName().getString()
                    + " §7s'est détaché(e) de la laisse.");
        }
        return true;
    }

    /** Libère ce joueur de sa laisse de couple, poteau compris. */
    static void releaseCouple(MinecraftServer server, UUID target) {
        // With a null server the hand leash is left in place; the post path looks up its server
        // through the post's level.
        if (server != null && COUPLE.contains(target) && LEASHED.containsKey(target)) {
            release(server, target, true);
        }
        if (COUPLE.contains(target) && TIED.containsKey(target)) {
            untiePost(target);
        }
        COUPLE.remove(target);
    }

    /**
     * Spawns one lead item half a block above the given spot.
     */
    private static void dropLead(ServerLevel level, Vec3 pos) {
        level.addFreshEntity(new ItemEntity(level, pos.x, pos.y + 0.5, pos.z, new ItemStack(Items.LEAD)));
    }
}

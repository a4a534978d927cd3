package fr.lanrario.pala.core;

import fr.lanrario.pala.network.CarryPayload;
import fr.lanrario.pala.network.PalaPopup;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.protocol.game.ClientboundSetPassengersPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Portage d'un partenaire de couple : clic droit main vide sur lui. Deux
 * façons de le tenir, choisies par qui porte :
 * <ul>
 *   <li><b>sur l'épaule</b> (porteur debout) — décalé sur le côté.</li>
 *   <li><b>dans les bras</b> (porteur accroupi) — devant le porteur.</li>
 * </ul>
 *
 * <p>Monture côté serveur : le porté monte sur le porteur. Si le porteur se
 * téléporte loin ou change de monde, le porté est ramené et remonté. La liste
 * des portés « dans les bras » est envoyée aux clients ({@link CarryPayload}).
 * En combat : refusé.
 */
public final class PalaCarry {

    /** Décalages de la pose, relatifs au porteur. */
    private static final double SHOULDER_SIDE = -0.32;
    private static final double SHOULDER_HEIGHT = 0.8;
    private static final double ARMS_FORWARD = 0.6;
    private static final double ARMS_HEIGHT = 0.4;

    /** Portés en « dans les bras », envoyés à tout le monde pour la pose. */
    private static final Set<UUID> ARMS = new HashSet<>();

    // porté → porteur
    private static final Map<UUID, UUID> CARRIED = new HashMap<>();
    /** Dernière position du porteur : sert à voir ses téléportations. */
    private static final Map<UUID, Spot> LAST = new HashMap<>();

    /** Vrai pendant qu'on fait monter un porté sur son porteur. */
    private static boolean mounting;

    /**
     * The level is kept with the position, so a world change counts as a jump even at the same
     * coordinates.
     */
    private record Spot(ServerLevel level, Vec3 pos) {}

    private PalaCarry() {}

    /** Vrai pendant qu'on monte un porté. */
    public static boolean mounting() { return mounting; }

    /** Vrai si {@code player} est porté par un joueur. */
    public static boolean isCarried(ServerPlayer player) {
        // An entry whose vehicle is no longer a player, for example just dismounted before the
        // next tick, does not count as carried.
        return CARRIED.containsKey(player.getUUID())
                && player.getVehicle() instanceof Player;
    }

    /** Posture « dans les bras » du porté {@code partner}. */
    public static boolean inArms(UUID partner) {
        // ARMS is locked on every access; CARRIED and LAST are not.
        synchronized (ARMS) {
            return ARMS.contains(partner);
        }
    }

    /** Remplace d'un coup la liste des portés « dans les bras ». */
    public static void setArms(Set<UUID> arms) {
        synchronized (ARMS) {
            ARMS.clear();
            ARMS.addAll(arms);
        }
    }

    public static void register() {

        // Clic droit main vide sur un partenaire : on le porte (ou on le repose).
        UseEntityCallback.EVENT.register((player, world, hand, entity, hit) -> {
            // Acts only on the server and for the main hand, so one click is handled once.
            if (world.isClientSide() || hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
            if (!(player instanceof ServerPlayer owner) || !(entity instanceof ServerPlayer partner)) return InteractionResult.PASS;
            if (!owner.getMainHandItem().isEmpty()) return InteractionResult.PASS;
            if (!PalaCouple.isCouple(owner.getUUID(), partner.getUUID())) return InteractionResult.PASS;
            // Un partenaire en cage ne se porte pas.
            if (PalaCage.isCaged(partner.getUUID())) return InteractionResult.PASS;

            // Déjà porté par ce joueur → le clic repose le partenaire.
            if (partner.getVehicle() == owner) {
                // Putting down is checked before combat, crouching and mount checks, so a carried
                // partner can always be set down.
                drop(partner);
                return InteractionResult.SUCCESS;
            }
            if (PalaCombat.inCombat(owner) || PalaCombat.inCombat(partner)) {
                PalaPopup.send(owner, "§cImpossible en combat.");
                return InteractionResult.FAIL;
            }
            // A carrier who is riding or already carrying someone cannot pick up another.
            if (owner.isPassenger() || owner.isVehicle()) return InteractionResult.PASS;
            if (partner.isSpectator() || owner.isSpectator()) return InteractionResult.PASS;

            // Un partenaire accroupi refuse d'être porté.
            if (partner.isShiftKeyDown()) {
                PalaPopup.send(owner, "§7" + partner.getName().getString()
                        + " est accroupie.");
                return InteractionResult.FAIL;
            }
            // Le mode se lit sur qui fait le geste : accroupi = bras, debout = épaule.
            boolean arms = owner.isShiftKeyDown();
            // Le mode est envoyé avant la monture.
            partner.stopRiding();
            // The pose is sent before mounting so clients know it when the passenger appears; on
            // failure it is reset to the shoulder, which removes the partner from ARMS.
            setMode(owner.level().getServer(), partner.getUUID(), arms);
            if (!mount(partner, owner)) {
                setMode(owner.level().getServer(), partner.getUUID(), false);
                return InteractionResult.FAIL;
            }
            // Recorded only after a successful mount. LAST starts at the current spot, so the next
            // tick measures movement from here.
            CARRIED.put(partner.getUUID(), owner.getUUID());
            LAST.put(owner.getUUID(), new Spot(owner.level(), owner.position()));
            // Le porté passe à l'échelle CARRIED.
            PalaBodyScale.update(partner);
            sync(owner);
            String where = arms ? "dans tes bras" : "sur ton épaule";
            PalaPopup.send(owner, "§dTu portes §f" + partner.getName().getString() + " §d" + where + ".");
            PalaPopup.send(partner, "§d" + owner.getName().getString() + " §7te porte "
                    + (arms ? "dans ses bras" : "sur son épaule")
                    + (PalaCouple.consentFree()
                            ? ". §8(lui seul te repose ; /unown pour te libérer)"
                            : ". §8(Shift pour descendre)"));
            return InteractionResult.SUCCESS;
        });

        // Suivi à chaque tick : relâche ou remonte le porté selon le cas.
        ServerTickEvents.END_SERVER_TICK.register(PalaCarry::tick);

        // Un joueur mort est détaché, qu'il porte ou soit porté.
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            if (entity instanceof ServerPlayer dead) onLeave(dead);
        });

        // La liste des bras arrive avec la connexion : sans elle, le nouveau
        // venu verrait tout le monde sur l'épaule jusqu'au prochain portage.
        net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents.JOIN.register(
                (handler, sender, server) -> {
                    synchronized (ARMS) {
                        ServerPlayNetworking.send(handler.getPlayer(),
                                new CarryPayload(Set.copyOf(ARMS)));
                    }
                });
    }

    /** Fait monter le porté sur le porteur, avec le drapeau {@link #mounting()} levé. */
    private static boolean mount(ServerPlayer partner, ServerPlayer owner) {
        mounting = true;
        try {
            // The flag is cleared in finally even if startRiding throws.
            return partner.startRiding(owner, true, true);
        } finally {
            mounting = false;
        }
    }

    /** Informe tous les joueurs de la posture d'un porté. N'envoie que sur
     *  changement. */
    private static void setMode(MinecraftServer server, UUID partner, boolean arms) {
        boolean changed;
        synchronized (ARMS) {
            // add and remove report whether the set changed; nothing is sent when the pose stays
            // the same.
            changed = arms ? ARMS.add(partner) : ARMS.remove(partner);
        }
        // Without a server the set is still updated, but no client is told.
        if (changed && server != null) {
            CarryPayload payload;
            synchronized (ARMS) {
                payload = new CarryPayload(Set.copyOf(ARMS));
            }
            for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                // Only clients that registered the CarryPayload channel receive it.
                if (net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.canSend(
                        p, CarryPayload.TYPE)) {
                    net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.send(p, payload);
                }
            }
        }
    }

    private static void tick(MinecraftServer server) {
        if (CARRIED.isEmpty()) {
            LAST.clear();
            return;
        }
        var it = CARRIED.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            ServerPlayer partner = server.getPlayerList().getPlayer(e.getKey());
            ServerPlayer owner = server.getPlayerList().getPlayer(e.getValue());
            // The carry ends if either player is gone or dead, or they are no longer a couple;
            // dismounting happens only if still riding.
            if (partner == null || owner == null || !partner.isAlive() || !owner.isAlive()
                    || !PalaCouple.isCouple(owner.getUUID(), partner.getUUID())) {
                if (partner != null && owner != null && partner.getVehicle() == owner) {
                    partner.stopRiding();
                    sync(owner);
                }
                it.remove();
                released(server, partner, e.getKey());
                continue;
            }
            // Le porteur a changé de monde ou bougé de plus de 4 blocs depuis le dernier tick.
            Spot last = LAST.get(owner.getUUID());
            // A jump is a world change or more than 4 blocks since the last tick (16 is 4
            // squared). With no previous spot there is no jump.
            boolean ownerJumped = last != null
                    && (last.level() != owner.level()
                        || last.pos().distanceToSqr(owner.position()) > 16.0);
            if (partner.getVehicle() != owner) {
                // In consentFree mode a partner who gets off is always brought back and remounted,
                // so only the carrier can put them down.
                if (ownerJumped || partner.level() != owner.level() || PalaCouple.consentFree()) {
                    // Le porté a été séparé : on le ramène au porteur et on le remonte.
                    partner.teleport(new net.minecraft.world.level.portal.TeleportTransition(
                            owner.level(), owner.position(), net.minecraft.world.phys.Vec3.ZERO,
                            partner.getYRot(), partner.getXRot(),
                            net.minecraft.world.level.portal.TeleportTransition.DO_NOTHING));
                    // If remounting fails, the carry ends here.
                    if (!mount(partner, owner)) {
                        it.remove();
                        released(server, partner, e.getKey());
                        continue;
                    }
                    sync(owner);
                } else {
                    // Le porté est descendu sur place : on le lâche.
                    it.remove();
                    sync(owner);
                    released(server, partner, e.getKey());
                    continue;
                }
            }
            // Refreshed every tick, so the 4-block threshold measures a single tick of movement.
            LAST.put(owner.getUUID(), new Spot(owner.level(), owner.position()));
        }
        // Forgets positions of players who no longer carry anyone.
        LAST.keySet().retainAll(CARRIED.values());
    }

    /** Remet à la normale un porté qu'on lâche. */
    private static void released(MinecraftServer server, ServerPlayer partner, UUID id) {
        setMode(server, id, false);
        if (partner != null) {
            PalaBodyScale.update(partner); // retour à l'échelle normale
        }
    }

    /** Descend {@code partner} du joueur qui le porte. Sans effet sinon. */
    public static void drop(ServerPlayer partner) {
        var vehicle = partner.getVehicle();
        if (!(vehicle instanceof ServerPlayer owner)) return;
        // The entry goes first, so the next tick does not treat the partner as separated and
        // remount them.
        CARRIED.remove(partner.getUUID());
        partner.stopRiding();
        sync(owner);
        released(owner.level().getServer(), partner, partner.getUUID());
    }

    /**
     * Déconnexion / mort : le joueur est détaché de son porteur, et les
     * joueurs qu'il portait sont descendus.
     */
    public static void onLeave(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        // Qu'il soit porté ou porteur, ses entrées disparaissent.
        CARRIED.remove(player.getUUID());
        // The leaving player may be a carrier: every entry that points to them is dropped.
        CARRIED.values().removeIf(player.getUUID()::equals);
        if (player.getVehicle() instanceof ServerPlayer owner) {
            player.stopRiding();
            sync(owner);
        }
        // Runs even if the player was not carried; it only resets pose and scale.
        released(server, player, player.getUUID());
        boolean had = false;
        // Copied because stopRiding changes the passenger list during the loop.
        for (var passenger : java.util.List.copyOf(player.getPassengers())) {
            if (passenger instanceof ServerPlayer carried) {
                carried.stopRiding();
                released(server, carried, carried.getUUID());
                had = true;
            }
        }
        if (had) sync(player);
    }

    /** Renvoie au porteur la liste à jour de ses passagers. */
    private static void sync(ServerPlayer owner) {
        owner.connection.send(new ClientboundSetPassengersPacket(owner));
    }

    /**
     * Returns null unless both entities are players. Worked example: height 1.8 gives shoulder y
     * 1.44 and arms y 0.72, before rotating by the vehicle's yaw.
     */
    public static Vec3 attachment(Entity vehicle, Entity passenger, float height) {
        if (!(vehicle instanceof net.minecraft.world.entity.player.Player) || !(passenger instanceof net.minecraft.world.entity.player.Player))
            return null;
        Vec3 local = inArms(passenger.getUUID())
                ? new Vec3(0.0, height * ARMS_HEIGHT, ARMS_FORWARD)
                : new Vec3(SHOULDER_SIDE, height * SHOULDER_HEIGHT, 0.0);
        // Living vehicles use body yaw, so the pose follows the body rather than the head.
        float yaw = (vehicle instanceof net.minecraft.world.entity.LivingEntity living)
                ? living.yBodyRot : vehicle.getYRot();
        return local.yRot(-yaw * (float) (Math.PI / 180.0));
    }
}

package fr.lanrario.pala.core;

import fr.lanrario.pala.Pala;
import fr.lanrario.pala.network.CombatRulesPayload;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityAttachment;
import net.minecraft.world.entity.EntityAttachments;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.monster.creaking.Creaking;
import net.minecraft.world.entity.monster.cubemob.SulfurCube;
import net.minecraft.world.phys.Vec3;

/**
 * Combat 1.7/1.8 : règles actives (recul, critique au sprint, hitbox) et leurs calculs. Sur
 * serveur dédié, le client reçoit les règles du serveur.
 */
public final class PalaOldCombat {
    private PalaOldCombat() {}

    /** Plafond vertical du recul 1.7 (0.4f en double). */
    private static final double KB_17 = 0.4000000059604645;

    // Règles actives ; écrites par la config locale ou par le serveur.
    private static volatile boolean knockback = true;
    private static volatile boolean sprintCrit = true;
    private static volatile boolean hitbox = true;
    private static volatile float breastScale = 1f;

    public static boolean knockback() { return knockback; }

    public static boolean sprintCrit() { return sprintCrit; }

    public static boolean hitbox() { return hitbox; }

    public static float breastScale() { return breastScale; }

    /** Règles lues de la config locale. */
    public static void fromConfig(PalaConfig config) {
        knockback = config.oldCombatKnockback;
        sprintCrit = config.oldCombatSprintCrit;
        hitbox = config.oldCombatHitbox;
        // The scale is clamped to the range 0 to 3, the same as for values from the server.
        breastScale = (float) Math.max(0, Math.min(3, config.breastScale));
    }

    /** Règles reçues du serveur. */
    public static void fromServer(CombatRulesPayload rules) {
        knockback = rules.knockback();
        sprintCrit = rules.sprintCrit();
        hitbox = rules.hitbox();
        breastScale = Math.max(0, Math.min(3, rules.breastScale()));
    }

    public static CombatRulesPayload rules() {
        return new CombatRulesPayload(knockback, sprintCrit, hitbox, breastScale);
    }

    /**
     * Renvoie les règles à tous les joueurs et recalcule leurs dimensions.
     */
    public static void broadcast(MinecraftServer server) {
        if (server == null) {
            return;
        }
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            send(player);
            // Dimensions are recomputed right away so a hitbox rule change takes effect without
            // waiting for a pose change.
            player.refreshDimensions();
        }
    }

    /**
     * N'envoie les règles qu'à un client qui accepte le paquet ; une erreur est seulement
     * journalisée.
     */
    public static void send(ServerPlayer player) {
        try {
            // Clients that have not registered the payload are skipped instead of being sent an
            // unknown packet.
            if (ServerPlayNetworking.canSend(player, CombatRulesPayload.TYPE)) {
                ServerPlayNetworking.send(player, rules());
            }
        } catch (RuntimeException e) {
            // Une erreur d'envoi ne doit pas interrompre l'appelant.
            Pala.LOGGER.warn("[LanraRio] Règles de combat non envoyées à {} : {}",
                    player.getScoreboardName(), e.toString());
        }
    }

    /**
     * Entités dont le recul vanilla est conservé.
     */
    public static boolean keepsVanillaKnockback(Entity entity) {
        return entity instanceof EnderDragon
                || entity instanceof Creaking
                || entity instanceof SulfurCube;
    }

    /**
     * Recul façon 1.7 : la vitesse actuelle est divisée par deux, puis poussée à l'opposé de
     * (x, z) avec la force donnée ; la vitesse verticale est plafonnée à {@link #KB_17}.
     */
    public static void knockback17(LivingEntity entity, double strength, double x, double z) {
        // Knockback resistance acts as a probability: at 0.6, 60% of hits push nothing at all.
        if (entity.getRandom().nextDouble()
                < entity.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE)) {
            return;
        }
        // Direction nulle : on en tire une au hasard.
        while (x * x + z * z < 0.0001d) {
            x = (Math.random() - Math.random()) * 0.01d;
            z = (Math.random() - Math.random()) * 0.01d;
        }
        double length = Math.sqrt(x * x + z * z);
        Vec3 motion = entity.getDeltaMovement();
        // With strength 0.4, x = 1, z = 0 and no prior motion, mx = -0.4 and my = 0.4, which stays
        // at the cap.
        double mx = motion.x / 2d - x / length * strength;
        double my = motion.y / 2d + strength;
        double mz = motion.z / 2d - z / length * strength;
        if (my > KB_17) {
            my = KB_17;
        }
        entity.setDeltaMovement(mx, my, mz);
        // Synchronise le nouveau mouvement avec les clients.
        entity.syncVelocity = true;
    }

    /**
     * Niveau de recul supplémentaire : au sprint, la force perd 0,5 (min. 0) et gagne un
     * niveau.
     */
    public static double extraLevel(float strength, boolean sprintHit) {
        // Strength 1.0 on a sprint hit gives 0.5 + 1 = 1.5; strength 0.3 gives 0 + 1 = 1.
        double weapon = strength - (sprintHit ? 0.5f : 0f);
        return Math.max(0d, weapon) + (sprintHit ? 1d : 0d);
    }

    // ---- Hitbox 1.7.10 ----

    /**
     * Dimensions accroupies 1.7 : hitbox 0,6 × 1,8, yeux à 1,54.
     */
    public static EntityDimensions crouching17() {
        return Holder.CROUCHING_17;
    }

    /**
     * The holder class builds the dimensions only on the first call to crouching17().
     */
    private static final class Holder {
        static final EntityDimensions CROUCHING_17 =
                EntityDimensions.scalable(0.6f, 1.8f)
                        .withEyeHeight(1.54f)
                        .withAttachments(EntityAttachments.builder()
                                .attach(EntityAttachment.VEHICLE, Avatar.DEFAULT_VEHICLE_ATTACHMENT));
    }
}

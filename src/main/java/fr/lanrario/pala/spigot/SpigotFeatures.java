package fr.lanrario.pala.spigot;

import fr.lanrario.pala.core.PalaOldCombat;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Fonctions du portage appelées par les mixins : commandes bloquées, inventaire
 * gardé à la mort, recul personnalisé des coups portés par les joueurs.
 */
public final class SpigotFeatures {

    /** L'attaque en cours d'un joueur, notée au début de {@code Player.attack}. */
    private record Swing(Entity target, boolean sprinting, int invulnerableTime, Vec3 motion) {
    }

    private static final Map<UUID, Swing> SWINGS = new ConcurrentHashMap<>();

    private SpigotFeatures() {
    }

    static void register() {
        // Sans la règle keepInventory, le nouveau joueur repart vide : l'inventaire et
        // l'expérience gardés sont recopiés depuis l'ancien.
        ServerPlayerEvents.COPY_FROM.register((oldPlayer, newPlayer, alive) -> {
            if (alive) {
                return;
            }
            if (keepInventory(oldPlayer, true)) {
                newPlayer.getInventory().replaceWith(oldPlayer.getInventory());
            }
            if (keepInventory(oldPlayer, false)) {
                newPlayer.experienceLevel = oldPlayer.experienceLevel;
                newPlayer.totalExperience = oldPlayer.totalExperience;
                newPlayer.experienceProgress = oldPlayer.experienceProgress;
            }
        });
    }

    // ---- commandes bloquées ------------------------------------------------

    /**
     * La commande d'un joueur est-elle refusée ? Son premier mot (sans « / », avec ou sans
     * espace de noms) est comparé à {@code blocked-commands.list}.
     */
    public static boolean blockCommand(ServerPlayer player, String command) {
        if (!SpigotConfig.getBool("blocked-commands.enabled", true)) {
            return false;
        }
        String line = command.strip();
        if (line.startsWith("/")) {
            line = line.substring(1);
        }
        int space = line.indexOf(' ');
        String word = (space < 0 ? line : line.substring(0, space)).toLowerCase(Locale.ROOT);
        // « minecraft:e » est bloquée comme « e ».
        String bare = word.substring(word.indexOf(':') + 1);
        for (String blocked : SpigotConfig.getStringList("blocked-commands.list")) {
            String b = blocked.strip().toLowerCase(Locale.ROOT);
            if (b.startsWith("/")) {
                b = b.substring(1);
            }
            if (!b.isEmpty() && (b.equals(word) || b.equals(bare))) {
                return true;
            }
        }
        return false;
    }

    // ---- inventaire gardé --------------------------------------------------

    /**
     * Garder l'inventaire ({@code items}) ou l'expérience à la mort, selon
     * {@code keep-inventory.items|xp} et, si la liste n'est pas vide, {@code keep-inventory.worlds}.
     */
    public static boolean keepInventory(Player player, boolean items) {
        // Côté client, rien n'est décidé ici.
        if (!(player instanceof ServerPlayer sp)) {
            return false;
        }
        if (!SpigotConfig.getBool(items ? "keep-inventory.items" : "keep-inventory.xp", false)) {
            return false;
        }
        return SpigotConfig.getStringList("keep-inventory.worlds").isEmpty()
                || SpigotConfig.worldListed("keep-inventory.worlds", sp.level().dimension());
    }

    // ---- recul -------------------------------------------------------------

    /** Recul personnalisé actif ({@code knockback_enabled}). */
    public static boolean knockbackEnabled() {
        return SpigotConfig.getBool("knockback_enabled", true);
    }

    /**
     * Début de l'attaque : le sprint est noté ici, car l'attaque vanilla le coupe
     * avant de rendre la main.
     */
    public static void beforeAttack(Player attacker, Entity target) {
        // Règles du combat 1.7 : recul 1.7 (hors entités au recul vanilla) et critique au sprint.
        boolean old = PalaOldCombat.knockback() && !PalaOldCombat.keepsVanillaKnockback(target);
        if (attacker.level().isClientSide() || !(knockbackEnabled() || old || PalaOldCombat.sprintCrit())
                || !(target instanceof LivingEntity living)) {
            return;
        }
        SWINGS.put(attacker.getUUID(), new Swing(target, attacker.isSprinting(), living.invulnerableTime,
                target.getDeltaMovement()));
        // Le sprint, noté ci-dessus, n'empêche plus le critique vanilla ; son recul est donné en fin d'attaque.
        if (PalaOldCombat.sprintCrit()) {
            attacker.setSprinting(false);
        }
    }

    /**
     * Fin de l'attaque : si le coup a porté en plein (temps d'invulnérabilité relancé), la vitesse
     * de la cible est remplacée par le recul configuré, au sol ou en l'air, majoré en sprint.
     */
    public static void afterAttack(Player attacker, Entity target) {
        Swing swing = SWINGS.remove(attacker.getUUID());
        if (swing == null || swing.target() != target || !(target instanceof LivingEntity living)) {
            return;
        }
        if (living.invulnerableTime <= swing.invulnerableTime()) {
            attacker.setSprinting(swing.sprinting()); // coup sans effet : le sprint reste
            return;
        }
        float yaw = attacker.getYRot() * ((float) Math.PI / 180F);
        Vec3 look = new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));
        if (!knockbackEnabled()) {
            if (PalaOldCombat.knockback() && !PalaOldCombat.keepsVanillaKnockback(target)) {
                // Recul 1.7 : celui du coup, à l'opposé de l'attaquant, puis le niveau du sprint vers son regard.
                target.setDeltaMovement(swing.motion());
                PalaOldCombat.knockback17(living, 0.4, attacker.getX() - target.getX(), attacker.getZ() - target.getZ());
                double level = PalaOldCombat.extraLevel(swing.sprinting() ? 0.5F : 0F, swing.sprinting());
                if (level > 0) {
                    target.push(look.x * level * 0.5, 0.1, look.z * level * 0.5);
                }
            } else if (swing.sprinting() && PalaOldCombat.sprintCrit()) {
                living.knockback(0.5, Math.sin(yaw), -Math.cos(yaw)); // recul vanilla du sprint, retiré au début
            }
            return;
        }
        boolean ground = target.onGround();
        double h = SpigotConfig.getDouble(ground ? "ground_horizontal_multiplier" : "air_horizontal_multiplier", 0.42);
        double v = SpigotConfig.getDouble(ground ? "ground_vertical_multiplier" : "air_vertical_multiplier", 0.30);
        // Direction : de l'attaquant vers la cible ; en sprint, mêlée au regard de l'attaquant
        // selon sprint_yaw_factor (lecture déduite du nom de la clé).
        Vec3 away = new Vec3(target.getX() - attacker.getX(), 0, target.getZ() - attacker.getZ());
        Vec3 dir = away.lengthSqr() < 1.0E-6 ? look : away.normalize();
        if (swing.sprinting()) {
            h *= SpigotConfig.getDouble("sprint_multiplier_horizontal", 2.0);
            v *= SpigotConfig.getDouble("sprint_multiplier_vertical", 1.3);
            double f = SpigotConfig.getDouble("sprint_yaw_factor", 0.5);
            Vec3 mixed = dir.scale(1 - f).add(look.scale(f));
            dir = mixed.lengthSqr() < 1.0E-6 ? look : mixed.normalize();
        }
        Vec3 velocity = new Vec3(dir.x * h, v, dir.z * h);
        if (target instanceof ServerPlayer player) {
            launch(player, velocity);
        } else {
            target.setDeltaMovement(velocity);
            target.syncVelocity = true;
        }
    }

    /** Donne cette vitesse au joueur et l'envoie à son client, qui gère son mouvement. */
    public static void launch(ServerPlayer player, Vec3 velocity) {
        player.setDeltaMovement(velocity);
        player.connection.send(new ClientboundSetEntityMotionPacket(player));
    }
}

/*
 * Turns job levels into skill points that players spend across four branches, stored per player in
 * the PalaStorage skills map. Attack and defense become flat attribute modifiers, rebuilt by
 * apply() on join and after every add or reset, while dodge and crit are rolled on each hit in
 * damage events. level() reads the stored map, and totalPoints() and spent() give the free points
 * that add() caps against. summary(), add() and reset() produce the popup text and the stored
 * changes.
 */
package fr.lanrario.pala.core;

import fr.lanrario.pala.network.PalaPopup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Points de compétence : 1 par niveau dans chacun des métiers (total =
 * somme des niveaux ; au level up d'un métier : +1). Branches
 * (max 25) :
 *
 * <ul>
 *   <li>attaque  — +0.25 dégâts/niveau, via l'attribut ATTACK_DAMAGE ;</li>
 *   <li>esquive  — esquive 0.4 %/niveau via {@code ALLOW_DAMAGE} (annule le coup) ;</li>
 *   <li>critique — 0.6 %/niveau (i-frames levées → double frappe réduite 0.5×) ;</li>
 *   <li>défense  — armure +0.5/niveau via l'attribut ARMOR.</li>
 * </ul>
 *
 * Les modificateurs d'attribut sont réappliqués à la connexion
 * (idempotents par identifiant fixe).
 * /competences affiche l'arbre, /competences add <branche> [n] répartit, /competences reset.
 */
public final class PalaSkills {

    /**
     * These strings are the storage map keys and are checked in add(); summary(), apply() and the
     * damage hooks use the same literals.
     */
    public static final List<String> BRANCHES = List.of("attaque", "esquive", "critique", "defense");
    public static final int MAX_PER_BRANCH = 25;

    /**
     * Fixed ids make apply() replace modifiers instead of stacking them, because set() removes the
     * id before adding it again.
     */
    private static final Identifier ATTACK_ID = Identifier.fromNamespaceAndPath("pala", "skill_attack");
    private static final Identifier DEFENSE_ID = Identifier.fromNamespaceAndPath("pala", "skill_defense");

    // Garde anti-boucle : la double frappe critique repasse dans AFTER_DAMAGE.
    private static final ThreadLocal<Boolean> CRITTING = ThreadLocal.withInitial(() -> false);

    private PalaSkills() {
    }

    public static void register() {
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> apply(handler.player));

        // Returning false cancels the hit entirely; the chance is 0.4% per level, so 25 levels
        // give 0.004 × 25 = 10%.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
            if (entity instanceof ServerPlayer player) {
                int dodge = level(player, "esquive");
                if (dodge > 0 && ThreadLocalRandom.current().nextDouble() < dodge * 0.004) {
                    PalaPopup.send(player, "§bEsquive !");
                    return false;
                }
            }
            return true;
        });

        ServerLivingEntityEvents.AFTER_DAMAGE.register((entity, source, base, taken, blocked) -> {
            // Only hits whose source entity is a player are considered; the flag skips the nested
            // bonus hit.
            if (CRITTING.get() || !(source.getEntity() instanceof ServerPlayer attacker)) return;
            // Blocked or zero-damage hits never crit, and hurtServer needs a ServerLevel.
            if (blocked || taken <= 0 || !(entity.level() instanceof ServerLevel level)) return;
            int crit = level(attacker, "critique");
            // The chance is 0.6% per level, so at most 15% at 25 levels; the bonus hit is half the
            // damage actually taken, so a hit of 8 taken adds a hit of base 4.
            if (crit > 0 && entity.isAlive() && ThreadLocalRandom.current().nextDouble() < crit * 0.006) {
                CRITTING.set(true);
                try {
                    // Invulnerability time is cleared so the second hit is not absorbed by the
                    // cooldown from the first.
                    entity.setInvulnerableTime(0);
                    entity.hurtServer(level, source, taken * 0.5f);
                } finally {
                    // Clearing the flag in finally means later hits can still crit even if
                    // hurtServer throws.
                    CRITTING.set(false);
                }
                PalaPopup.send(attacker, "§6Coup critique !");
            }
        });
    }

    // --- Données ---

    public static int level(ServerPlayer player, String branch) {
        Map<String, Integer> skills = PalaStorage.get().data(player.getUUID()).skills;
        // A missing map or a missing branch both count as 0.
        return skills == null ? 0 : skills.getOrDefault(branch, 0);
    }

    public static int totalPoints(ServerPlayer player) {
        int total = 0;
        // One point per job level, summed over PalaJobs.JOBS and recomputed on every call, so the
        // total follows current job levels.
        for (String job : PalaJobs.JOBS) total += PalaJobs.levelOf(player, job);
        return total;
    }

    public static int spent(ServerPlayer player) {
        int spent = 0;
        for (String branch : BRANCHES) spent += level(player, branch);
        return spent;
    }

    // --- Commandes ---

    public static String summary(ServerPlayer player) {
        // The bonuses shown use the same per-level multipliers as apply() and the damage hooks.
        StringBuilder out = new StringBuilder("§6[Arbre de compétence] §7points libres : §e"
                + (totalPoints(player) - spent(player)) + " §7/ " + totalPoints(player)
                + " (1 par niveau de métier)");
        out.append("\n§7Attaque : §e").append(level(player, "attaque"))
                .append(String.format(" §8(+%.2f dégâts)", level(player, "attaque") * 0.25));
        out.append("\n§7Esquive : §e").append(level(player, "esquive"))
                .append(String.format(" §8(%.1f %%)", level(player, "esquive") * 0.4));
        out.append("\n§7Critique : §e").append(level(player, "critique"))
                .append(String.format(" §8(%.1f %%)", level(player, "critique") * 0.6));
        out.append("\n§7Défense : §e").append(level(player, "defense"))
                .append(String.format(" §8(+%.1f armure)", level(player, "defense") * 0.5));
        out.append("\n§8/competences add <branche> [n] — /competences reset");
        return out.toString();
    }

    public static void add(ServerPlayer player, String branch, int amount) {
        if (!BRANCHES.contains(branch)) {
            PalaPopup.send(player, "§cBranche inconnue : " + String.join(", ", BRANCHES));
            return;
        }
        // The grant is the smallest of the request, the free points and the room left in the
        // branch: asking for 10 with 4 free and 22 already in the branch gives room 3, so 3 are
        // granted.
        int free = totalPoints(player) - spent(player);
        int room = MAX_PER_BRANCH - level(player, branch);
        int n = Math.min(amount, Math.min(free, room));
        // When nothing can be granted, the message reports no points if free ≤ 0 and a full branch
        // in every other case.
        if (n <= 0) {
            PalaPopup.send(player, free <= 0 ? "§cPlus de points de compétence (montez vos métiers)."
                    : "§cBranche au maximum (" + MAX_PER_BRANCH + ").");
            return;
        }
        PalaStorage.PlayerData data = PalaStorage.get().data(player.getUUID());
        // The map is created lazily because it can be null for a player who has never spent
        // points.
        if (data.skills == null) data.skills = new HashMap<>();
        data.skills.merge(branch, n, Integer::sum);
        PalaStorage.get().markDirty();
        // Applying again makes the new attack or defense level take effect immediately.
        apply(player);
        PalaPopup.send(player, "§a+" + n + " en " + branch + " (" + level(player, branch) + "/" + MAX_PER_BRANCH + ")");
    }

    public static void reset(ServerPlayer player) {
        PalaStorage.PlayerData data = PalaStorage.get().data(player.getUUID());
        if (data.skills != null) data.skills.clear();
        PalaStorage.get().markDirty();
        // With every level back at 0, set() removes both modifiers and adds none back.
        apply(player);
        PalaPopup.send(player, "§7Arbre de compétence remis à zéro.");
    }

    // --- Application des bonus ---

    public static void apply(ServerPlayer player) {
        set(player, Attributes.ATTACK_DAMAGE, ATTACK_ID, level(player, "attaque") * 0.25);
        set(player, Attributes.ARMOR, DEFENSE_ID, level(player, "defense") * 0.5);
    }

    /**
     * Removes the modifier with this id and re-adds it only for a positive amount, so a zero level
     * leaves no modifier; an entity without the attribute is skipped.
     */
    private static void set(LivingEntity entity, Holder<Attribute> attribute,
                            Identifier id, double amount) {
        AttributeInstance instance = entity.getAttribute(attribute);
        if (instance == null) return;
        instance.removeModifier(id);
        if (amount > 0) {
            instance.addPermanentModifier(
                    new AttributeModifier(id, amount, AttributeModifier.Operation.ADD_VALUE));
        }
    }
}

package fr.lanrario.pala.core;

import fr.lanrario.pala.network.PalaPopup;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.server.level.ServerPlayer;

/**
 * Combat : un coup entre deux joueurs les marque tous les deux « en combat »
 * (déconnexion interdite, commandes restreintes) pendant quelques secondes ; et
 * relations entre factions ({@code /f truce|neutral|enemy}).
 */
public final class PalaCombat {

    /**
     * Durée de la marque après le dernier coup. Aucune autre trace de cette durée : valeur
     * choisie ici.
     */
    private static final long TAG_MS = 15_000L;

    /** Commandes permises en combat (premier mot, sans « / ») : messages seulement. */
    private static final Set<String> ALLOWED = Set.of("msg", "tell", "w", "me", "teammsg", "tm", "fc");

    /** Fin de la marque de combat, par joueur (horloge murale, en ms). */
    private static final Map<UUID, Long> UNTIL = new ConcurrentHashMap<>();

    private PalaCombat() {
    }

    public static void register() {
        // Un coup porté par un joueur (de près ou par projectile) à un autre joueur marque les deux.
        ServerLivingEntityEvents.AFTER_DAMAGE.register((entity, source, baseDamage, damage, blocked) -> {
            if (entity instanceof ServerPlayer victim && source.getEntity() instanceof ServerPlayer attacker
                    && attacker != victim) {
                long until = System.currentTimeMillis() + TAG_MS;
                UNTIL.put(victim.getUUID(), until);
                UNTIL.put(attacker.getUUID(), until);
            }
        });
        // Mort : le combat est fini pour lui.
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            if (entity instanceof ServerPlayer player) {
                UNTIL.remove(player.getUUID());
            }
        });
    }

    public static boolean inCombat(ServerPlayer player) {
        Long until = UNTIL.get(player.getUUID());
        if (until == null) {
            return false;
        }
        if (until <= System.currentTimeMillis()) {
            // Marque expirée : retirée au passage.
            UNTIL.remove(player.getUUID(), until);
            return false;
        }
        return true;
    }

    /** Secondes de combat restantes, arrondies au-dessus ; 0 hors combat. */
    public static long secondsLeft(ServerPlayer player) {
        Long until = UNTIL.get(player.getUUID());
        long left = until == null ? 0 : until - System.currentTimeMillis();
        return left <= 0 ? 0 : (left + 999) / 1000;
    }

    /** La commande (tapée sans « / », arguments compris) reste-t-elle permise en combat ? */
    public static boolean allowed(String command) {
        String line = command.strip();
        int space = line.indexOf(' ');
        String word = (space < 0 ? line : line.substring(0, space)).toLowerCase(Locale.ROOT);
        // « minecraft:msg » vaut « msg ».
        return ALLOWED.contains(word.substring(word.indexOf(':') + 1));
    }

    /**
     * {@code /f truce|neutral|enemy <faction>} : un officier fixe la relation de sa faction
     * envers une autre ; « neutral » efface la relation.
     */
    public static void relation(ServerPlayer player, String kind, String faction) {
        PalaFactions fa = PalaFactions.get();
        String uuid = player.getUUID().toString();
        PalaFactions.Faction own = fa.byMember(uuid);
        if (own == null || !PalaFactions.isOfficer(own, uuid)) {
            PalaPopup.send(player, "§cChef ou co-chef d'une faction requis.");
            return;
        }
        PalaFactions.Faction target = fa.byName(faction);
        if (target == null) {
            PalaPopup.send(player, "§cFaction inconnue.");
            return;
        }
        if (target == own) {
            PalaPopup.send(player, "§cImpossible avec votre propre faction.");
            return;
        }
        // Faction lue par Gson avec « relations: null » : la table est recréée.
        if (own.relations == null) {
            own.relations = new HashMap<>();
        }
        String key = target.name.toLowerCase(Locale.ROOT);
        String label;
        switch (kind) {
            case "truce" -> {
                own.relations.put(key, kind);
                label = "treve";
            }
            case "enemy" -> {
                own.relations.put(key, kind);
                label = "ennemie";
            }
            default -> {
                own.relations.remove(key);
                label = "neutre";
            }
        }
        fa.markDirty();
        PalaPopup.send(player, "§6[Faction] §7Relation avec §e" + target.name + " §7: " + label + ".");
    }
}

package fr.lanrario.pala.events;

import java.time.DayOfWeek;
import java.time.LocalDateTime;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.server.level.ServerPlayer;

/** Règles vanilla Pala :
 *  - LUNDI + SAMEDI 14h–16h : PvP vanilla en warzone, aucune arme Pala ne peut y frapper un joueur
 *  - VENDREDI : pseudo des joueurs en warzone masqué (équipe scoreboard) ;
 *    le casque à capuche le masque en permanence. */
public final class PalaWarzoneVanilla {

    private PalaWarzoneVanilla() {}

    /** Jours vanilla : lundi entier + samedi 14h-16h */
    private static boolean vanillaDay() {
        // Uses the server's local clock and time zone.
        LocalDateTime now = LocalDateTime.now();
        // The Saturday window runs from 14:00 to 15:59, since hour 16 is excluded.
        return now.getDayOfWeek() == DayOfWeek.MONDAY
                || (now.getDayOfWeek() == DayOfWeek.SATURDAY && now.getHour() >= 14 && now.getHour() < 16);
    }

    private static boolean incognitoDay() {
        return LocalDateTime.now().getDayOfWeek() == DayOfWeek.FRIDAY;
    }

    public static void register() {
        // --- incognito : équipe au pseudo masqué ---
        net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Runs once every 20 ticks, about once per second at 20 TPS.
            if (server.getTickCount() % 20 != 0) return; // ~1s
            var board = server.getScoreboard();
            net.minecraft.world.scores.PlayerTeam incognito = board.getPlayerTeam("pala_incognito");
            // The team is created once and reused on later passes.
            if (incognito == null) {
                incognito = board.addPlayerTeam("pala_incognito");
                incognito.setNameTagVisibility(net.minecraft.world.scores.Team.Visibility.NEVER);
            }
            boolean friday = incognitoDay();
            for (var p : server.getPlayerList().getPlayers()) {
                String name = p.getScoreboardName();
                var cur = board.getPlayersTeam(name);
                // vendredi : en warzone ; incognito permanent : casque à capuche
                boolean want = (friday && fr.lanrario.pala.core.PalaWarzone.inWarzone(p))
                        || p.getItemBySlot(net.minecraft.world.entity.EquipmentSlot.HEAD).is(
                        fr.lanrario.pala.PalaItems.HOOD_HELMET);
                // Only players with no team are added, so a player in another team keeps it. Only
                // players in the incognito team are removed from it.
                if (want && cur == null) board.addPlayerToTeam(name, incognito);
                else if (!want && cur == incognito) board.removePlayerFromTeam(name, incognito);
            }
        });

        // --- samedi/lundi : armes Pala inutilisables contre les joueurs en warzone ---
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
            // Checks the direct entity only, so projectiles are not blocked, only player hits in
            // melee range.
            if (!(entity instanceof ServerPlayer) || !(source.getDirectEntity() instanceof ServerPlayer attacker)) return true;
            if (!vanillaDay() || !fr.lanrario.pala.core.PalaWarzone.inWarzone(attacker)) return true;
            var held = attacker.getMainHandItem();
            String ns = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(held.getItem()).getNamespace();
            // Any item in the pala namespace counts, not only weapons. Returning false cancels the
            // damage.
            if (ns.equals("pala")) {
                fr.lanrario.pala.network.PalaPopup.send(attacker,
                        "§cPvP vanilla aujourd'hui en warzone : armes Pala désactivées.");
                return false;
            }
            return true;
        });
    }
}

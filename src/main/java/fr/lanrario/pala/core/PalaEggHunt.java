/*
 * Runs two timed faction contests, both started by an Ender Dragon death. The death listener
 * checks the server's local clock and calls start for the 60-minute egg hunt or startEnd for the
 * 20-minute End event; each one resets the shared static state and sets left. The tick listener
 * then runs once every 20 server ticks: it credits one second to the faction of each online player
 * carrying a dragon egg and counts left down. When left runs out, it pays out prizes through
 * distribute and saves the factions. Chorus breaks are counted only in End mode, and because the
 * state is static, only one event can run at a time.
 */
package fr.lanrario.pala.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.item.Items;

/**
 * Egg Hunt : le mardi et le dimanche entre 19h et 21h, la mort du dragon lance 60 min pendant
 * lesquelles chaque seconde passée avec l'œuf du dragon dans l'inventaire compte pour la
 * faction du joueur. Fin : 3 000 elo réparties au prorata du temps d'œuf.
 *
 * Event End : le vendredi entre 19h et 21h, la mort du dragon lance 20 min où casser du
 * chorus (non posé) rapporte +1 au décompte de la faction ; 3 000 elo au prorata pour le
 * chorus, 3 000 pour l'œuf, et +500 elo au dernier porteur de l'œuf.
 */
public final class PalaEggHunt {
    /**
     * Countdown steps for the egg hunt; one step is taken every 20 ticks, so 3600 steps last 60
     * minutes at the normal tick rate.
     */
    private static final int DURATION = 3600;
    /**
     * Seconds of egg holding per faction, keyed by Faction.name as written rather than lowercased.
     */
    private static final Map<String, Integer> HELD = new HashMap<>();
    private static final Map<String, Integer> CHORUS = new HashMap<>();
    private static boolean endMode = false;
    /**
     * Remaining countdown steps, where -1 means no event; ranking and every listener test it.
     */
    private static int left = -1; // < 0 = pas d'event
    /**
     * Overwritten on each step by the faction of the last egg carrier in player-list order, so the
     * final step decides the +500 bonus.
     */
    private static String lastHolder;

    private PalaEggHunt() {
    }

    /** Event End : 20 min, chorus + dernier porteur. */
    public static void startEnd(net.minecraft.server.MinecraftServer server) {
        HELD.clear();
        lastHolder = null;
        CHORUS.clear();
        endMode = true;
        // 1200 steps, which is 20 minutes.
        left = 20 * 60;
        server.getPlayerList().broadcastSystemMessage(Component.literal(
                "§5[Event End] 20 min : récoltez du chorus et gardez l'œuf du dragon (3 000 elo chacun) !"),
                false);
    }

    public static void start(net.minecraft.server.MinecraftServer server) {
        HELD.clear();
        lastHolder = null;
        CHORUS.clear();
        endMode = false;
        left = DURATION;
        server.getPlayerList().broadcastSystemMessage(Component.literal(
                "§5[Egg Hunt] L'œuf du dragon est en jeu : gardez-le le plus longtemps possible (60 min) !"),
                false);
    }

    /**
     * Uses the server's local time and accepts hours 19 and 20 only, so 21:00 sharp is outside the
     * window.
     */
    private static boolean window() {
        var now = java.time.LocalDateTime.now();
        return (now.getDayOfWeek() == java.time.DayOfWeek.TUESDAY
                || now.getDayOfWeek() == java.time.DayOfWeek.SUNDAY)
                && now.getHour() >= 19 && now.getHour() < 21;
    }

    /**
     * Shows egg time only, highest first; for example, 125 seconds displays as 2 min 5 s. HELD is
     * not cleared when an event ends, so the last results still show, without the remaining time.
     */
    public static String ranking() {
        if (HELD.isEmpty())
            return left < 0 ? "§7Pas d'Egg Hunt en cours (mardi et dimanche à 19h)." : "§7Personne n'a encore tenu l'œuf.";
        List<Map.Entry<String, Integer>> list = new ArrayList<>(HELD.entrySet());
        list.sort((a, b) -> b.getValue() - a.getValue());
        StringBuilder text = new StringBuilder("§5[Egg Hunt]" + (left >= 0 ? " §7(" + left / 60 + " min restantes)" : ""));
        int i = 1;
        for (var e : list)
            text.append("\n§e").append(i++).append(". ").append(e.getKey()).append(" §7").append(e.getValue() / 60)
                    .append(" min ").append(e.getValue() % 60).append(" s");
        return text.toString();
    }

    public static void register() {
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            // A death during a running event is ignored. The Tuesday/Sunday window is checked
            // before the Friday one.
            if (entity instanceof EnderDragon && left < 0 && window()) {
                start(entity.level().getServer());
            } else if (entity instanceof EnderDragon && left < 0
                    && java.time.LocalDateTime.now().getDayOfWeek() == java.time.DayOfWeek.FRIDAY
                    && java.time.LocalDateTime.now().getHour() >= 19
                    && java.time.LocalDateTime.now().getHour() < 21) {
                startEnd(entity.level().getServer());
            }
        });
        PlayerBlockBreakEvents.AFTER.register((world, player, pos, state, be) -> {
            if (!endMode || left < 0) return;
            if (!(world instanceof net.minecraft.server.level.ServerLevel sl)) return;
            // Runs before the chorus check, so consume is called for every block broken during the
            // event.
            if (PalaPlacedBlocks.consume(sl, pos)) return;
            if (!state.is(net.minecraft.world.level.block.Blocks.CHORUS_PLANT)
                    && !state.is(net.minecraft.world.level.block.Blocks.CHORUS_FLOWER)) return;
            PalaFactions.Faction f = PalaFactions.get().byMember(player.getUUID().toString());
            // Players without a faction score nothing.
            if (f != null) CHORUS.merge(f.name, 1, Integer::sum);
        });
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            if (left < 0 || server.getTickCount() % 20 != 0) return;
            for (var p : server.getPlayerList().getPlayers())
                if (p.getInventory().countItem(Items.DRAGON_EGG) > 0) {
                    PalaFactions.Faction f = PalaFactions.get().byMember(p.getUUID().toString());
                    if (f != null) { HELD.merge(f.name, 1, Integer::sum); lastHolder = f.name; }
                }
            // The count is decremented after crediting, so the step that reaches 0 still counts.
            if (--left > 0)
                return;
            // Resetting left first lets the next dragon death start a new event.
            left = -1;
            StringBuilder text = new StringBuilder(endMode ? "§5[Event End] Terminé !" : "§5[Egg Hunt] Terminé !");
            if (endMode) {
                distribute(CHORUS, text, "chorus");
                // byName lowercases the stored name, so it finds the faction under its map key.
                PalaFactions.Faction last = lastHolder == null ? null : PalaFactions.get().byName(lastHolder);
                if (last != null) { last.elo += 500; text.append(" ").append(last.name).append(" +500 elo (dernier porteur)"); }
            }
            lastHolder = null;
            // The egg prize is paid in both modes.
            distribute(HELD, text, "œuf");
            endMode = false;
            PalaFactions.get().markDirty();
            server.getPlayerList().broadcastSystemMessage(Component.literal(text.toString()), false);
        });
    }

    /**
     * Each faction gets round(3000 × score / total); scores of 1 and 2 give 1000 and 2000.
     * Rounding can overshoot: seven equal scores give 429 each, 3003 in all.
     */
    private static void distribute(Map<String, Integer> scores, StringBuilder text, String label) {
        int total = scores.values().stream().mapToInt(Integer::intValue).sum();
        for (var e : scores.entrySet()) {
            PalaFactions.Faction f = PalaFactions.get().byName(e.getKey());
            int elo = total == 0 ? 0 : (int) Math.round(3000.0 * e.getValue() / total);
            // Deleted factions and shares that round to 0 are skipped and not announced.
            if (f != null && elo > 0) {
                f.elo += elo;
                text.append(" ").append(f.name).append(" +").append(elo).append(" elo (").append(label).append(")");
            }
        }
    }
}

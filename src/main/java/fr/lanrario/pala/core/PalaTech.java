/*
 * Tracks two tech tiers per faction that set its claim and member caps, sells tier upgrades out of
 * the faction bank, and pays a weekly league reward. maxClaims and maxMembers read the tier
 * tables. summary and upgrade use the current tier as the index into COST, so going from tier t to
 * t+1 costs COST[t]. league ranks all factions by elo on each call. The tick handler in register
 * reuses it on Mondays to group factions and split a pot between their banks, and the week key
 * kept in PalaConfig stops a repeat payout.
 */
package fr.lanrario.pala.core;

import fr.lanrario.pala.network.PalaPopup;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.level.ServerPlayer;

/**
 * Faction technology trees. Two branches: Defense (raises the max
 * claims cap) and Global (raises the member cap). Upgrades are paid
 * from the faction bank by a leader or co-leader.
 *
 * Every Monday, a weekly pot (2% of total holdings, capped at 50 000)
 * is split between the leagues, which are derived from the factions'
 * elo ranking.
 */
public final class PalaTech {
    private PalaTech() {}

    /**
     * COST has five entries for tiers 0 to 4; tier 5 has no price and counts as the maximum.
     */
    private static final double[] COST = {50_000, 150_000, 500_000, 1_500_000, 5_000_000};
    /**
     * CLAIMS and MEMBERS hold six entries, one per tier 0 to 5, read with the tier clamped to 5.
     */
    private static final int[] CLAIMS = {10, 25, 50, 100, 150, 200};
    private static final int[] MEMBERS = {20, 23, 26, 29, 32, 35};

    public static int maxClaims(PalaFactions.Faction f) {
        // The configured factionMaxClaims is a floor: with a config value of 30 and techDefense 1,
        // max(30, 25) gives 30.
        return Math.max(PalaConfig.get().factionMaxClaims, CLAIMS[Math.min(5, f.techDefense)]);
    }

    public static int maxMembers(PalaFactions.Faction f) {
        return MEMBERS[Math.min(5, f.techGlobal)];
    }

    /** League derived from the elo ranking: top 5% Diamond, next 10% Platinum, next 20% Gold, then Silver, then Bronze. */
    public static String league(PalaFactions.Faction f) {
        // Rebuilds the full faction list on every call, skipping names that no longer resolve.
        java.util.List<PalaFactions.Faction> all = new java.util.ArrayList<>();
        for (String n : PalaFactions.get().names()) {
            PalaFactions.Faction x = PalaFactions.get().byName(n);
            if (x != null) all.add(x);
        }
        // Highest elo comes first; List.sort is stable, so ties keep names() order.
        all.sort((a, b) -> b.elo - a.elo);
        // pos is the 1-based rank divided by the count. With 40 factions, rank 2 gives 0.05
        // (Diamant), rank 6 gives 0.15 (Platine), rank 14 gives 0.35 (Or) and rank 26 gives 0.65
        // (Argent); rank 27 and below are Bronze. Math.max avoids dividing by zero on an empty
        // list.
        double pos = (all.indexOf(f) + 1.0) / Math.max(1, all.size());
        return pos <= 0.05 ? "§bDiamant" : pos <= 0.15 ? "§3Platine" : pos <= 0.35 ? "§6Or"
        : pos <= 0.65 ? "§7Argent" : "§cBronze";
    }

    public static void register() {
        // Weekly league rewards, Monday.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // The check runs every 1200 ticks, about once a minute at 20 ticks per second.
            if (server.getTickCount() % 1200 != 0) return;
            java.time.LocalDate today = java.time.LocalDate.now();
            // The key is the calendar year, "-W", then the ISO week number.
            String week = today.getYear() + "-W"
            + today.get(java.time.temporal.IsoFields.WEEK_OF_WEEK_BASED_YEAR);
            if (today.getDayOfWeek() != java.time.DayOfWeek.MONDAY
            || week.equals(PalaConfig.get().leagueLastWeek)) return;
            // Saving the key before paying means any later pass on the same Monday, even after a
            // restart, stops at the equals check.
            PalaConfig.get().leagueLastWeek = week;
            PalaConfig.save();
            // The pot is 2% of total money, capped: 1 000 000 gives 20 000, and 5 000 000 gives 50
            // 000.
            double pot = Math.min(50_000,
            PalaStorage.get().totalMoney() * 0.02);
            java.util.Map<String, java.util.List<PalaFactions.Faction>> byLeague = new java.util.HashMap<>();
            for (String n : PalaFactions.get().names()) {
                PalaFactions.Faction f = PalaFactions.get().byName(n);
                // Factions under three members get no payout, but they still occupy ranks inside
                // league().
                if (f == null || f.members.size() < 3) continue;
                // substring(2) removes the two-character colour code, so "§6Or" becomes "Or" and
                // matches the share keys.
                byLeague.computeIfAbsent(league(f).substring(2), k -> new java.util.ArrayList<>()).add(f);
            }
            java.util.Map<String, Double> share = java.util.Map.of("Diamant", 0.35, "Platine", 0.25,
            "Or", 0.20, "Argent", 0.12, "Bronze", 0.08);
            byLeague.forEach((name, list) -> {
                // A league's share is split evenly: a 20 000 pot with 4 factions in Or gives 20
                // 000 × 0.20 / 4 = 1 000 each. Leagues with no eligible faction pay out nothing,
                // so less than the announced pot can be paid.
                double each = pot * share.getOrDefault(name, 0.0) / list.size();
                // Each faction's share is floored to a whole amount.
                list.forEach(f -> f.bank += Math.floor(each));
            });
            PalaFactions.get().markDirty();
            server.getPlayerList().broadcastSystemMessage(
            net.minecraft.network.chat.Component.literal(String.format(
            "§6[Ligues] Récompenses de la semaine versées aux banques (%.0f $ au total).", pot)), false);
        });
    }

    public static String summary(PalaFactions.Faction f) {
        return "§6[Technologie] §7Défense " + f.techDefense + "/5 (" + maxClaims(f) + " claims"
        + (f.techDefense < 5 ? ", palier suivant " + (long) COST[f.techDefense] + " $" : "") + ")\n"
        + "§7Globale " + f.techGlobal + "/5 (" + maxMembers(f) + " membres"
        + (f.techGlobal < 5 ? ", palier suivant " + (long) COST[f.techGlobal] + " $" : "") + ")\n"
        + "§7/f tech defense | /f tech global (chef ou co-chef, payé par la banque de faction)";
    }

    public static void upgrade(ServerPlayer player, String branch) {
        PalaFactions.Faction f = PalaFactions.get().byMember(player.getUUID().toString());
        // Only a leader or co-leader of the player's own faction gets past this check.
        if (f == null || !PalaFactions.isOfficer(f, player.getUUID().toString())) {
            PalaPopup.send(player, "§cChef ou co-chef d'une faction requis.");
            return;
        }

        // Any branch string other than "defense" upgrades the Global branch.
        boolean defense = branch.equals("defense");
        int tier = defense ? f.techDefense : f.techGlobal;
        if (tier >= 5) {
            PalaPopup.send(player, "§7Branche déjà au maximum.");
            return;
        }
        // The bank must cover the full price; nothing is paid in part.
        if (f.bank < COST[tier]) {
            PalaPopup.send(player, "§cBanque insuffisante : " + (long) COST[tier] + " $ requis.");
            return;
        }

        // The charge uses the price of the tier before the increment, e.g. tier 0 to 1 costs 50
        // 000.
        f.bank -= COST[tier];
        if (defense) f.techDefense++;
        else f.techGlobal++;
        PalaFactions.get().markDirty();

        PalaPopup.send(player, "§6Technologie " + (defense ? "Défense" : "Globale")
        + " palier " + (tier + 1) + " : "
        + (defense ? maxClaims(f) + " claims." : maxMembers(f) + " membres."));
    }
}

// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.scores;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.numbers.NumberFormat;

public class Scoreboard {
    private final Map<String, Objective> objectives = new LinkedHashMap<>();
    private final Map<DisplaySlot, Objective> displayed = new EnumMap<>(DisplaySlot.class);
    // owner -> (objective -> value)
    private final Map<String, Map<Objective, Integer>> scores = new LinkedHashMap<>();
    private final Map<String, PlayerTeam> teams = new LinkedHashMap<>();
    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();

    public Objective addObjective(String name, Component displayName, NumberFormat numberFormat) {
        if (objectives.containsKey(name)) throw new IllegalArgumentException("An objective with the name '" + name + "' already exists!");
        Objective o = new Objective(this, name, displayName, numberFormat);
        objectives.put(name, o);
        return o;
    }

    public Objective getObjective(String name) { return objectives.get(name); }

    public void setDisplayObjective(DisplaySlot slot, Objective o) {
        if (o == null) displayed.remove(slot); else displayed.put(slot, o);
    }

    public Objective getDisplayObjective(DisplaySlot slot) { return displayed.get(slot); }

    public void setPlayerScore(String owner, Objective o, int value) {
        scores.computeIfAbsent(owner, k -> new LinkedHashMap<>()).put(o, value);
    }

    public Collection<PlayerScoreEntry> listPlayerScores(Objective o) {
        List<PlayerScoreEntry> out = new ArrayList<>();
        scores.forEach((owner, m) -> {
            Integer v = m.get(o);
            // Entries here always carry a null display and a null format override, since scores
            // store only a number, while the game fills both from the stored score.
            if (v != null) out.add(new PlayerScoreEntry(owner, v, null, null));
        });
        return out;
    }

    public PlayerTeam getPlayerTeam(String name) { return teams.get(name); }

    public PlayerTeam addPlayerTeam(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        PlayerTeam t = new PlayerTeam(this, name);
        teams.put(name, t);
        return t;
    }

    public boolean addPlayerToTeam(String player, PlayerTeam team) {
        if (getPlayersTeam(player) != null) removePlayerFromTeam(player);
        teamsByPlayer.put(player, team);
        return team.getPlayers().add(player);
    }

    public boolean removePlayerFromTeam(String player) {
        PlayerTeam t = getPlayersTeam(player);
        if (t == null) return false;
        removePlayerFromTeam(player, t);
        return true;
    }

    public void removePlayerFromTeam(String player, PlayerTeam team) {
        if (getPlayersTeam(player) != team) throw new IllegalStateException("Player is either on another team or not on any team. Cannot remove from team '" + team.getName() + "'.");
        teamsByPlayer.remove(player);
        team.getPlayers().remove(player);
    }

    public PlayerTeam getPlayersTeam(String player) { return teamsByPlayer.get(player); }
}

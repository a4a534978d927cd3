// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class PlayerTeam extends Team {
    private final Scoreboard scoreboard;
    private final String name;
    private final Set<String> players = new LinkedHashSet<>();
    /**
     * No method in this stub sets the prefix or suffix, so both stay empty and getFormattedName
     * adds only the colour; the host's team has setters for both.
     */
    private Component prefix = Component.empty();
    private Component suffix = Component.empty();
    private ChatFormatting color = ChatFormatting.RESET;
    private Visibility nameTagVisibility = Visibility.ALWAYS;

    public PlayerTeam(Scoreboard scoreboard, String name) { this.scoreboard = scoreboard; this.name = name; }

    public Scoreboard getScoreboard() { return scoreboard; }
    @Override public String getName() { return name; }
    @Override public Collection<String> getPlayers() { return players; }
    @Override public Visibility getNameTagVisibility() { return nameTagVisibility; }
    public void setNameTagVisibility(Visibility v) { this.nameTagVisibility = v; }
    @Override public ChatFormatting getColor() { return color; }
    public void setColor(ChatFormatting c) { this.color = c; }

    @Override
    public MutableComponent getFormattedName(Component name) {
        MutableComponent out = Component.empty().append(prefix).append(name).append(suffix);
        if (color != ChatFormatting.RESET) out.withStyle(color);
        return out;
    }

    public static MutableComponent formatNameForTeam(Team team, Component name) {
        return team == null ? name.copy() : team.getFormattedName(name);
    }
}

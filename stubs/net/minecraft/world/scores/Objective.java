// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.numbers.NumberFormat;

public class Objective {
    private final Scoreboard scoreboard;
    private final String name;
    private Component displayName;
    private NumberFormat numberFormat;

    public Objective(Scoreboard scoreboard, String name, Component displayName, NumberFormat numberFormat) {
        this.scoreboard = scoreboard; this.name = name; this.displayName = displayName; this.numberFormat = numberFormat;
    }

    public Scoreboard getScoreboard() { return scoreboard; }
    public String getName() { return name; }
    public Component getDisplayName() { return displayName; }
    public NumberFormat numberFormatOrDefault(NumberFormat fallback) { return numberFormat != null ? numberFormat : fallback; }
}

// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.scores;

import java.util.Collection;

public abstract class Team {
    public abstract String getName();
    public abstract Visibility getNameTagVisibility();
    public abstract Collection<String> getPlayers();
    public abstract net.minecraft.ChatFormatting getColor();
    public abstract net.minecraft.network.chat.MutableComponent getFormattedName(net.minecraft.network.chat.Component name);

    public enum Visibility {
        ALWAYS, NEVER, HIDE_FOR_OTHER_TEAMS, HIDE_FOR_OWN_TEAM
    }
}

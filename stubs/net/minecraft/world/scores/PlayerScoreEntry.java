// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.numbers.NumberFormat;

public record PlayerScoreEntry(String owner, int value, Component display, NumberFormat numberFormatOverride) {
    public boolean isHidden() { return owner.startsWith("#"); }

    public Component ownerName() { return display != null ? display : Component.literal(owner); }

    public MutableComponent formatValue(NumberFormat fallback) {
        NumberFormat f = numberFormatOverride != null ? numberFormatOverride : fallback;
        // If both formats are null, this gives plain digits, where the game would throw.
        return f != null ? f.format(value) : Component.literal(Integer.toString(value));
    }
}

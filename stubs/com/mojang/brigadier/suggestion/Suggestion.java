// Stand-in: the host's class, reduced to what the mod calls.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.context.StringRange;

public record Suggestion(StringRange range, String getText, Message getTooltip) {
    public StringRange getRange() { return range; }
}

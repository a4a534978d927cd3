// Stand-in: the host's class, reduced to what the mod calls.
package com.mojang.brigadier.context;

public record StringRange(int start, int end) {
    public boolean isEmpty() { return start == end; }
    public String get(String s) { return s.substring(start, end); }
}

// Stand-in: the host's class, reduced to what the mod calls.
package net.fabricmc.fabric.api.util;

public enum TriState {
    FALSE, DEFAULT, TRUE;

    public static TriState of(boolean value) { return value ? TRUE : FALSE; }

    public boolean get() { return this == TRUE; }
}

// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.input;

/** key and scancode are SDL scancodes (see InputConstants). */
public record KeyEvent(int key, int scancode, int modifiers) implements InputWithModifiers {
    public boolean isEscape() { return key == 41; }

    public boolean isSelectAll() { return key == 4 && hasControlDown() && !hasShiftDown() && !hasAltDown(); }

    public boolean isCopy() { return key == 6 && hasControlDown() && !hasShiftDown() && !hasAltDown(); }

    public boolean isPaste() { return key == 25 && hasControlDown() && !hasShiftDown() && !hasAltDown(); }

    public boolean isCut() { return key == 27 && hasControlDown() && !hasShiftDown() && !hasAltDown(); }
}

// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.input;

/** Modifier bits follow SDL's key modifiers: shift 0x0003, control 0x00C0, alt 0x0300. */
public interface InputWithModifiers {
    int modifiers();

    default boolean hasShiftDown() { return (modifiers() & 0x0003) != 0; }

    default boolean hasControlDown() { return (modifiers() & 0x00C0) != 0; }

    default boolean hasAltDown() { return (modifiers() & 0x0300) != 0; }
}

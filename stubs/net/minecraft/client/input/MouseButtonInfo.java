// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.input;

/** button uses SDL numbering: 1 left, 2 middle, 3 right. */
public record MouseButtonInfo(int button, int modifiers) implements InputWithModifiers {
}

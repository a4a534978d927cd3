// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.util;

public enum Prediction {
    PREDICTED, SERVER_ONLY
}

// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.flag;

/** The stand-in has no experimental features: every set is the same empty set. */
public final class FeatureFlagSet {
    private static final FeatureFlagSet EMPTY = new FeatureFlagSet();

    private FeatureFlagSet() {}

    public static FeatureFlagSet of() { return EMPTY; }
}

// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.util.valueproviders;

import net.minecraft.util.RandomSource;

public class UniformInt {
    private final int min;
    private final int max;

    private UniformInt(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public static UniformInt of(int min, int max) { return new UniformInt(min, max); }

    public int sample(RandomSource random) { return random.nextIntBetweenInclusive(min, max); }
    public int getMinValue() { return min; }
    public int getMaxValue() { return max; }
}

// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.nbt;

import java.util.Optional;

/** Stand-in: one class for every numeric tag; the boxed number keeps its Java type (Byte, Short, Integer, Long, Float, Double). */
public record NumericTag(Number box) implements Tag {
    @Override public Tag copy() { return this; }
    @Override public Optional<Integer> asInt() { return Optional.of(box.intValue()); }
    @Override public Optional<Double> asDouble() { return Optional.of(box.doubleValue()); }
    @Override public String toString() { return String.valueOf(box); }
}

// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.item.component;

public record FireworkExplosion(Shape shape, java.util.List<Integer> colors, java.util.List<Integer> fadeColors, boolean hasTrail, boolean hasTwinkle) {
    public enum Shape { SMALL_BALL, LARGE_BALL, STAR, CREEPER, BURST }
}

// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

/** Sounds are not played by the stand-in; a sound type keeps its name, volume, pitch and the event ids it names. */
public class SoundType {
    public static final SoundType EMPTY = new SoundType("empty", 0.0F, 1.0F);
    public static final SoundType WOOD = new SoundType("wood", 1.0F, 1.0F);
    public static final SoundType GRASS = new SoundType("grass", 1.0F, 1.0F);
    public static final SoundType STONE = new SoundType("stone", 1.0F, 1.0F);
    public static final SoundType METAL = new SoundType("metal", 1.0F, 1.5F);
    public static final SoundType GLASS = new SoundType("glass", 1.0F, 1.0F);
    public static final SoundType WOOL = new SoundType("wool", 1.0F, 1.0F);
    public static final SoundType CROP = new SoundType("crop", 1.0F, 1.0F);
    public static final SoundType SPONGE = new SoundType("sponge", 1.0F, 1.0F);
    public static final SoundType SLIME_BLOCK = new SoundType("slime_block", 1.0F, 1.0F);
    public static final SoundType NETHERITE_BLOCK = new SoundType("netherite_block", 1.0F, 1.0F);

    private final String name;
    private final float volume;
    private final float pitch;

    public SoundType(String name, float volume, float pitch) {
        this.name = name;
        this.volume = volume;
        this.pitch = pitch;
    }

    public float getVolume() { return volume; }
    /**
     * Ids are built from the name, so glass gives block.glass.place and crop gives
     * block.crop.place, where Minecraft's glass and crop types use the stone place and crop
     * planting sounds.
     */
    public SoundEvent getPlaceSound() { return SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace(this == EMPTY ? "intentionally_empty" : "block." + name + ".place")); }
    public float getPitch() { return pitch; }
    @Override public String toString() { return name; }
}

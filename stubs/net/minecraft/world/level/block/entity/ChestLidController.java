// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.level.block.entity;

/** Lid angle (0 closed, 1 open) moving a tenth per tick towards its target. */
public class ChestLidController {
    private boolean shouldBeOpen;
    private float openness;
    private float oOpenness;

    public void tickLid() {
        oOpenness = openness;
        if (!shouldBeOpen && openness > 0.0F) openness = Math.max(openness - 0.1F, 0.0F);
        else if (shouldBeOpen && openness < 1.0F) openness = Math.min(openness + 0.1F, 1.0F);
    }

    public float getOpenness(float partialTick) { return oOpenness + partialTick * (openness - oOpenness); }

    public void shouldBeOpen(boolean open) { this.shouldBeOpen = open; }
}

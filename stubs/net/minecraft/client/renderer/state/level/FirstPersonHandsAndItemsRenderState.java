// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.renderer.state.level;

import net.minecraft.client.renderer.item.ItemStackRenderState;

public class FirstPersonHandsAndItemsRenderState {
    public boolean isScoping;
    public int useItemRemainingTicks;
    public int mainHandUseDuration;
    public int offHandUseDuration;
    public final ItemStackRenderState mainHandRenderState = new ItemStackRenderState();
    public final ItemStackRenderState offHandRenderState = new ItemStackRenderState();
}

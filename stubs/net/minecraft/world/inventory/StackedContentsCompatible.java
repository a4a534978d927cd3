// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.StackedItemContents;

public interface StackedContentsCompatible {
    void fillStackedContents(StackedItemContents contents);
}

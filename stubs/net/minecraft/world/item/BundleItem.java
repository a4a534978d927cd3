// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.component.BundleContents;

public class BundleItem extends Item {
    public BundleItem(Item.Properties properties) { super(properties); }

    @Override
    public boolean overrideStackedOnOther(ItemStack bundle, Slot slot, ClickAction action, Player player) {
        BundleContents contents = bundle.get(DataComponents.BUNDLE_CONTENTS);
        // Moving one item out into an empty slot happens here on a primary click; Minecraft does
        // that on a secondary click and plays sounds.
        if (contents == null || action != ClickAction.PRIMARY) return false;
        ItemStack other = slot.getItem();
        BundleContents.Mutable m = new BundleContents.Mutable(contents);
        if (other.isEmpty()) {
            ItemStack out = m.removeOne();
            if (out != null) slot.safeInsert(out);
        } else if (other.getItem() != this && slot.allowModification(player)) {
            m.tryInsert(slot.safeTake(other.getCount(), other.getCount(), player));
        }
        bundle.set(DataComponents.BUNDLE_CONTENTS, m.toImmutable());
        return true;
    }

    @Override
    public boolean overrideOtherStackedOnMe(ItemStack bundle, ItemStack other, Slot slot, ClickAction action, Player player, SlotAccess access) {
        BundleContents contents = bundle.get(DataComponents.BUNDLE_CONTENTS);
        // Secondary clicks, which in Minecraft pull one item onto an empty cursor, just return
        // false here.
        if (contents == null || action != ClickAction.PRIMARY || other.isEmpty() || !slot.allowModification(player)) return false;
        BundleContents.Mutable m = new BundleContents.Mutable(contents);
        m.tryInsert(other);
        bundle.set(DataComponents.BUNDLE_CONTENTS, m.toImmutable());
        return true;
    }
}

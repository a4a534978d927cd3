// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.ItemStack;

public final class BundleContents {
    public static final BundleContents EMPTY = new BundleContents(List.of());
    public static final int MAX_WEIGHT = 64;

    private final List<ItemStack> items;

    public BundleContents(List<ItemStack> items) { this.items = items; }

    /**
     * The game also refuses items that cannot fit inside container items; this stub only rejects
     * empty stacks.
     */
    public static boolean canItemBeInBundle(ItemStack stack) { return !stack.isEmpty(); }

    public int size() { return items.size(); }

    public boolean isEmpty() { return items.isEmpty(); }

    public Iterable<ItemStack> itemCopies() { return items.stream().map(ItemStack::copy).toList(); }

    /**
     * This stub uses whole-number weights with 64 per bundle. It gives nested bundles and
     * bee-holding items the plain per-stack weight, where the game weights them differently.
     */
    int weight() {
        int w = 0;
        for (ItemStack s : items) w += s.getCount() * (MAX_WEIGHT / s.getMaxStackSize());
        return w;
    }

    @Override public boolean equals(Object o) { return o instanceof BundleContents b && b.items.size() == items.size() && b.weight() == weight() && itemsMatch(b); }

    private boolean itemsMatch(BundleContents b) {
        for (int i = 0; i < items.size(); i++) if (!ItemStack.matches(items.get(i), b.items.get(i))) return false;
        return true;
    }

    @Override public int hashCode() { return items.size() * 31 + weight(); }

    public static class Mutable {
        private final List<ItemStack> items;

        public Mutable(BundleContents contents) { this.items = new ArrayList<>(contents.items); }

        private int weight() { return new BundleContents(items).weight(); }

        public int tryInsert(ItemStack stack) {
            if (!canItemBeInBundle(stack)) return 0;
            int room = (MAX_WEIGHT - weight()) / (MAX_WEIGHT / stack.getMaxStackSize());
            int n = Math.min(stack.getCount(), room);
            if (n <= 0) return 0;
            ItemStack moved = stack.split(n);
            for (ItemStack s : items) {
                // A merged stack stays where it is here, while the game moves it to the front.
                if (ItemStack.isSameItemSameComponents(s, moved)) { s.grow(moved.getCount()); return n; }
            }
            items.add(0, moved);
            return n;
        }

        public ItemStack removeOne() {
            return items.isEmpty() ? null : items.remove(0);
        }

        public BundleContents toImmutable() { return new BundleContents(List.copyOf(items)); }
    }
}

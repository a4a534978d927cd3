// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import net.minecraft.world.item.ItemStack;

public final class ItemContainerContents {
    public static final ItemContainerContents EMPTY = new ItemContainerContents(List.of());
    public static final Codec<ItemContainerContents> CODEC = Codec.of(c -> {
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < c.items.size(); i++) {
            if (c.items.get(i).isEmpty()) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("slot", i);
            m.put("item", ItemStack.CODEC.toTree(c.items.get(i)));
            out.add(m);
        }
        return out;
    }, t -> {
        List<ItemStack> items = new ArrayList<>();
        for (Object o : Codec.asList(t)) {
            Map<String, Object> m = Codec.asMap(o);
            // The game's codec allows only slots 0 to 255; here a larger slot just grows the list.
            int slot = ((Number) m.get("slot")).intValue();
            while (items.size() <= slot) items.add(ItemStack.EMPTY);
            items.set(slot, ItemStack.CODEC.fromTree(m.get("item")));
        }
        return fromItems(items);
    });

    private final List<ItemStack> items;

    /**
     * Unlike the game's class, which throws IllegalArgumentException for more than 256 stacks,
     * this stub stores a list of any length.
     */
    private ItemContainerContents(List<ItemStack> items) { this.items = items; }

    public static ItemContainerContents fromItems(List<ItemStack> stacks) {
        int last = stacks.size() - 1;
        while (last >= 0 && stacks.get(last).isEmpty()) last--;
        if (last < 0) return EMPTY;
        List<ItemStack> out = new ArrayList<>();
        for (int i = 0; i <= last; i++) out.add(stacks.get(i).copy());
        return new ItemContainerContents(out);
    }

    public Stream<ItemStack> stream() { return items.stream().map(ItemStack::copy); }

    public Stream<ItemStack> itemCopies() { return stream(); }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ItemContainerContents c) || c.items.size() != items.size()) return false;
        for (int i = 0; i < items.size(); i++) if (!ItemStack.matches(items.get(i), c.items.get(i))) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int h = 0;
        for (ItemStack s : items) h = 31 * h + ItemStack.hashItemAndComponents(s) + s.getCount();
        return h;
    }
}

// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.item.enchantment;

import com.mojang.serialization.Codec;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(new LinkedHashMap<>());
    /** {"ns:enchantment": level}; ids missing from the enchantment registry are skipped. */
    public static final Codec<ItemEnchantments> CODEC = Codec.of(e -> {
        Map<String, Object> m = new LinkedHashMap<>();
        e.enchantments.forEach((h, lvl) -> m.put(h.getRegisteredName(), lvl));
        return m;
    }, t -> {
        Mutable out = new Mutable(EMPTY);
        // Levels are not range-checked here: a value above 255 is clamped by set and a value of 0
        // or below drops the entry, whereas the game's codec accepts only levels 1 to 255 and
        // fails on anything else.
        Codec.asMap(t).forEach((k, v) -> RegistryAccess.STANDIN.lookupOrThrow(Registries.ENCHANTMENT)
                .get(ResourceKey.create(Registries.ENCHANTMENT, Identifier.parse(k)))
                .ifPresent(h -> out.set(h, ((Number) v).intValue())));
        return out.toImmutable();
    });

    private final Map<Holder<Enchantment>, Integer> enchantments;

    private ItemEnchantments(Map<Holder<Enchantment>, Integer> enchantments) { this.enchantments = enchantments; }

    private static Holder<Enchantment> find(Map<Holder<Enchantment>, Integer> map, Holder<Enchantment> h) {
        for (Holder<Enchantment> k : map.keySet()) if (k.equals(h) || k.value() == h.value()) return k;
        return null;
    }

    public int getLevel(Holder<Enchantment> enchantment) {
        Holder<Enchantment> k = find(enchantments, enchantment);
        return k == null ? 0 : enchantments.get(k);
    }

    public Set<Holder<Enchantment>> keySet() { return Collections.unmodifiableSet(enchantments.keySet()); }

    public Set<Map.Entry<Holder<Enchantment>, Integer>> entrySet() { return Collections.unmodifiableMap(enchantments).entrySet(); }

    public int size() { return enchantments.size(); }

    public boolean isEmpty() { return enchantments.isEmpty(); }

    @Override public boolean equals(Object o) { return o == this || o instanceof ItemEnchantments e && e.enchantments.equals(enchantments); }

    @Override public int hashCode() { return enchantments.hashCode(); }

    @Override public String toString() { return "ItemEnchantments{" + enchantments + "}"; }

    public static class Mutable {
        private final Map<Holder<Enchantment>, Integer> enchantments;

        public Mutable(ItemEnchantments from) { this.enchantments = new LinkedHashMap<>(from.enchantments); }

        public void set(Holder<Enchantment> enchantment, int level) {
            Holder<Enchantment> k = find(enchantments, enchantment);
            if (k != null) enchantments.remove(k);
            if (level > 0) enchantments.put(enchantment, Math.min(level, 255));
        }

        public void upgrade(Holder<Enchantment> enchantment, int level) {
            if (level > getLevel(enchantment)) set(enchantment, level);
        }

        public void removeIf(Predicate<Holder<Enchantment>> test) { enchantments.keySet().removeIf(test); }

        public int getLevel(Holder<Enchantment> enchantment) {
            Holder<Enchantment> k = find(enchantments, enchantment);
            return k == null ? 0 : enchantments.get(k);
        }

        public Set<Holder<Enchantment>> keySet() { return enchantments.keySet(); }

        public ItemEnchantments toImmutable() { return enchantments.isEmpty() ? EMPTY : new ItemEnchantments(new LinkedHashMap<>(enchantments)); }
    }
}

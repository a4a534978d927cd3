// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.DataFiles;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

/**
 * A data-driven loot table: pools of weighted entries. Supported: rolls and set_count counts as a number or
 * {min,max} (uniform); entry types item / empty / alternatives; conditions random_chance, killed_by_player,
 * survives_explosion, block_state_property and inverted (any other condition fails); functions other than set_count
 * are ignored, a function applies only when its conditions pass.
 */
public class LootTable {
    public static final LootTable EMPTY = new LootTable(Map.of());
    public static final Codec<LootTable> DIRECT_CODEC = Codec.of(t -> t.definition, LootTable::new);
    private static final Map<Identifier, LootTable> LOADED = new ConcurrentHashMap<>();

    private final Object definition;

    private LootTable(Object definition) { this.definition = definition; }

    /** The table in data/<ns>/loot_table/<path>.json on the class path, or EMPTY when there is no such file. */
    public static LootTable load(Identifier id) {
        return LOADED.computeIfAbsent(id, k -> {
            JsonElement json = DataFiles.get("loot_table", k);
            return json == null ? EMPTY : DIRECT_CODEC.parse(JsonOps.INSTANCE, json).getOrThrow();
        });
    }

    public List<ItemStack> getRandomItems(LootParams params) {
        RandomSource random = params.getLevel() != null ? params.getLevel().getRandom() : RandomSource.create();
        return getRandomItems(params, random);
    }

    public List<ItemStack> getRandomItems(LootParams params, RandomSource random) {
        List<ItemStack> out = new ArrayList<>();
        for (Object pool : list(map(definition).get("pools"))) {
            Map<String, Object> p = map(pool);
            if (!conditions(p.get("conditions"), params, random)) continue;
            // Luck is cut to an int before the multiply, unlike the game, which floors bonus_rolls
            // times luck: bonus_rolls 2 with luck 1.5 gives 2 extra rolls here and 3 in the game.
            int rolls = number(p.getOrDefault("rolls", 1), random) + number(p.getOrDefault("bonus_rolls", 0), random) * (int) params.getLuck();
            for (int i = 0; i < rolls; i++) roll(list(p.get("entries")), params, random, out);
        }
        return out;
    }

    private static void roll(List<Object> entries, LootParams params, RandomSource random, List<ItemStack> out) {
        List<Map<String, Object>> usable = new ArrayList<>();
        int total = 0;
        for (Object e : entries) {
            Map<String, Object> entry = resolve(map(e), params, random);
            if (entry == null) continue;
            usable.add(entry);
            // The weight is taken as written, unlike the game, which adds quality times luck to it
            // (floored, never below 0); this stub ignores quality.
            total += Math.max(0, number(entry.getOrDefault("weight", 1), random));
        }
        if (total <= 0) return;
        int pick = random.nextInt(total);
        for (Map<String, Object> entry : usable) {
            pick -= Math.max(0, number(entry.getOrDefault("weight", 1), random));
            if (pick < 0) {
                if (type(entry).equals("item")) addItem(entry, params, random, out);
                return;
            }
        }
    }

    /** The entry that applies (alternatives: its first applicable child), or null. */
    private static Map<String, Object> resolve(Map<String, Object> entry, LootParams params, RandomSource random) {
        if (!conditions(entry.get("conditions"), params, random)) return null;
        if (type(entry).equals("alternatives")) {
            for (Object child : list(entry.get("children"))) {
                Map<String, Object> r = resolve(map(child), params, random);
                if (r != null) return r;
            }
            return null;
        }
        return entry;
    }

    private static void addItem(Map<String, Object> entry, LootParams params, RandomSource random, List<ItemStack> out) {
        Identifier id = Identifier.tryParse(String.valueOf(entry.get("name")));
        Item item = id == null ? null : BuiltInRegistries.ITEM.getOptional(id).orElse(null);
        if (item == null || item == Items.AIR) return;
        int count = 1;
        for (Object f : list(entry.get("functions"))) {
            Map<String, Object> fn = map(f);
            if (!String.valueOf(fn.get("function")).replace("minecraft:", "").equals("set_count")) continue;
            if (!conditions(fn.get("conditions"), params, random)) continue;
            int n = number(fn.get("count"), random);
            count = Boolean.TRUE.equals(fn.get("add")) ? count + n : n;
        }
        while (count > 0) {
            ItemStack stack = new ItemStack(item, 1);
            int n = Math.min(count, stack.getMaxStackSize());
            stack.setCount(n);
            out.add(stack);
            count -= n;
        }
    }

    private static boolean conditions(Object conditions, LootParams params, RandomSource random) {
        for (Object c : list(conditions)) if (!condition(map(c), params, random)) return false;
        return true;
    }

    private static boolean condition(Map<String, Object> c, LootParams params, RandomSource random) {
        return switch (String.valueOf(c.get("condition")).replace("minecraft:", "")) {
            case "random_chance" -> random.nextFloat() < ((Number) c.get("chance")).floatValue();
            case "killed_by_player" -> params.hasParameter(LootContextParams.LAST_DAMAGE_PLAYER);
            // This condition always passes here, unlike the game, where with an explosion radius r
            // given the entry survives only with chance 1/r.
            case "survives_explosion" -> true;
            case "block_state_property" -> blockStateMatches(c, params);
            case "inverted" -> !condition(map(c.get("term")), params, random);
            default -> false;
        };
    }

    /** The broken block is the named one and each listed property has the given value (a missing property fails). */
    private static boolean blockStateMatches(Map<String, Object> c, LootParams params) {
        BlockState state = params.getOptionalParameter(LootContextParams.BLOCK_STATE).orElse(null);
        if (state == null || !BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString().equals(String.valueOf(c.get("block")))) return false;
        for (Map.Entry<String, Object> want : map(c.get("properties")).entrySet()) {
            Property<?> property = state.getBlock().getStateDefinition().getProperty(want.getKey());
            if (property == null || !String.valueOf(want.getValue()).equals(valueName(state, property))) return false;
        }
        return true;
    }

    private static <T extends Comparable<T>> String valueName(BlockState state, Property<T> property) {
        return property.getName(state.getValue(property));
    }

    private static int number(Object value, RandomSource random) {
        if (value instanceof Number n) return n.intValue();
        if (value instanceof Map<?, ?> m) {
            if (m.get("value") instanceof Number n) return n.intValue();
            int min = m.get("min") instanceof Number n ? (int) Math.floor(n.doubleValue()) : 0;
            int max = m.get("max") instanceof Number n ? (int) Math.floor(n.doubleValue()) : min;
            return max <= min ? min : min + random.nextInt(max - min + 1);
        }
        return 0;
    }

    private static String type(Map<String, Object> entry) { return String.valueOf(entry.getOrDefault("type", "minecraft:item")).replace("minecraft:", ""); }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) { return o instanceof Map<?, ?> m ? (Map<String, Object>) m : Map.of(); }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o) { return o instanceof List<?> l ? (List<Object>) l : List.of(); }
}

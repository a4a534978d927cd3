// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.JsonOps;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.fabricmc.fabric.api.resource.conditions.v1.ResourceConditions;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.DataFiles;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/** Built-in vanilla recipes, then data/<ns>/recipe/*.json from the class path (a file replaces a built-in of the same id). */
public class RecipeManager {
    private Map<ResourceKey<Recipe<?>>, RecipeHolder<?>> recipes;

    /**
     * The registries argument is ignored; the game's manager is filled by a data-pack reload
     * instead of reading class-path files.
     */
    public RecipeManager(HolderLookup.Provider registries) {}

    /**
     * Recipes are read once, on first use, and then kept; the game's manager rebuilds its recipes
     * on every resource reload.
     */
    private synchronized Map<ResourceKey<Recipe<?>>, RecipeHolder<?>> recipes() {
        if (recipes == null) {
            Map<ResourceKey<Recipe<?>>, RecipeHolder<?>> map = new LinkedHashMap<>();
            builtIns(map);
            // The game logs a file it cannot parse and skips it; here an exception thrown by parse
            // leaves this method.
            DataFiles.list("recipe").forEach((id, json) -> {
                if (!json.isJsonObject() || !ResourceConditions.objectMatchesConditions(json.getAsJsonObject(), null)) return;
                Recipe<?> r = parse(json.getAsJsonObject());
                if (r != null) put(map, id, r);
            });
            recipes = map;
        }
        return recipes;
    }

    private static void put(Map<ResourceKey<Recipe<?>>, RecipeHolder<?>> map, Identifier id, Recipe<?> recipe) {
        ResourceKey<Recipe<?>> key = ResourceKey.create(Registries.RECIPE, id);
        map.put(key, new RecipeHolder<>(key, recipe));
    }

    private static void builtIns(Map<ResourceKey<Recipe<?>>, RecipeHolder<?>> map) {
        smelt(map, "iron_ingot_from_smelting_raw_iron", Items.RAW_IRON, Items.IRON_INGOT, 0.7F);
        smelt(map, "gold_ingot_from_smelting_raw_gold", Items.RAW_GOLD, Items.GOLD_INGOT, 1.0F);
        smelt(map, "copper_ingot_from_smelting_raw_copper", Items.RAW_COPPER, Items.COPPER_INGOT, 0.7F);
        smelt(map, "iron_ingot_from_smelting_iron_ore", Items.IRON_ORE, Items.IRON_INGOT, 0.7F);
        smelt(map, "gold_ingot_from_smelting_gold_ore", Items.GOLD_ORE, Items.GOLD_INGOT, 1.0F);
        smelt(map, "copper_ingot_from_smelting_copper_ore", Items.COPPER_ORE, Items.COPPER_INGOT, 0.7F);
        smelt(map, "diamond_from_smelting_diamond_ore", Items.DIAMOND_ORE, Items.DIAMOND, 1.0F);
        smelt(map, "emerald_from_smelting_emerald_ore", Items.EMERALD_ORE, Items.EMERALD, 1.0F);
        smelt(map, "coal_from_smelting_coal_ore", Items.COAL_ORE, Items.COAL, 0.1F);
        smelt(map, "stone", Items.COBBLESTONE, Items.STONE, 0.1F);
        put(map, Identifier.withDefaultNamespace("bread"), new ShapedRecipe(3, 1, List.of(Optional.of(Ingredient.of(Items.WHEAT)),
                Optional.of(Ingredient.of(Items.WHEAT)), Optional.of(Ingredient.of(Items.WHEAT))), new ItemStack(Items.BREAD)));
        // Storage blocks: nine of an item fill the 3x3 grid, four the 2x2 one.
        fill(map, "iron_block", 3, Items.IRON_INGOT, Items.IRON_BLOCK);
        fill(map, "gold_block", 3, Items.GOLD_INGOT, Items.GOLD_BLOCK);
        fill(map, "copper_block", 3, Items.COPPER_INGOT, Items.COPPER_BLOCK);
        fill(map, "diamond_block", 3, Items.DIAMOND, Items.DIAMOND_BLOCK);
        fill(map, "emerald_block", 3, Items.EMERALD, Items.EMERALD_BLOCK);
        fill(map, "coal_block", 3, Items.COAL, Items.COAL_BLOCK);
        fill(map, "raw_iron_block", 3, Items.RAW_IRON, Items.RAW_IRON_BLOCK);
        fill(map, "raw_gold_block", 3, Items.RAW_GOLD, Items.RAW_GOLD_BLOCK);
        fill(map, "raw_copper_block", 3, Items.RAW_COPPER, Items.RAW_COPPER_BLOCK);
        fill(map, "slime_block", 3, Items.SLIME_BALL, Items.SLIME_BLOCK);
        fill(map, "hay_block", 3, Items.WHEAT, Items.HAY_BLOCK);
        fill(map, "glowstone", 2, Items.GLOWSTONE_DUST, Items.GLOWSTONE);
        fill(map, "crafting_table", 2, Items.OAK_PLANKS, Items.CRAFTING_TABLE);
    }

    private static void fill(Map<ResourceKey<Recipe<?>>, RecipeHolder<?>> map, String id, int size, Item in, Item out) {
        put(map, Identifier.withDefaultNamespace(id), new ShapedRecipe(size, size, java.util.Collections.nCopies(size * size, Optional.of(Ingredient.of(in))), new ItemStack(out)));
    }

    private static void smelt(Map<ResourceKey<Recipe<?>>, RecipeHolder<?>> map, String id, Item in, Item out, float xp) {
        put(map, Identifier.withDefaultNamespace(id), new SmeltingRecipe(Ingredient.of(in), new ItemStack(out), xp, 200));
    }

    private static Recipe<?> parse(JsonObject json) {
        String type = json.has("type") ? json.get("type").getAsString() : "";
        ItemStack result = json.has("result") ? result(json.get("result")) : ItemStack.EMPTY;
        // Only these three types are built here; any other type gives null and its file is
        // dropped, while the game decodes every registered recipe type.
        switch (Identifier.parse(type).toString()) {
            case "minecraft:smelting": {
                float xp = json.has("experience") ? json.get("experience").getAsFloat() : 0.0F;
                int time = json.has("cookingtime") ? json.get("cookingtime").getAsInt() : 200;
                return new SmeltingRecipe(ingredient(json.get("ingredient")), result, xp, time);
            }
            case "minecraft:crafting_shapeless": {
                List<Ingredient> ings = new ArrayList<>();
                for (JsonElement e : json.getAsJsonArray("ingredients")) ings.add(ingredient(e));
                return new ShapelessRecipe(ings, result);
            }
            case "minecraft:crafting_shaped": {
                JsonArray pattern = json.getAsJsonArray("pattern");
                JsonObject key = json.getAsJsonObject("key");
                int h = pattern.size(), w = 0;
                // Shorter rows are padded with blanks up to the longest one; the game rejects a
                // pattern whose rows differ in width.
                for (JsonElement row : pattern) w = Math.max(w, row.getAsString().length());
                List<Optional<Ingredient>> ings = new ArrayList<>();
                for (JsonElement row : pattern) {
                    String r = row.getAsString();
                    for (int x = 0; x < w; x++) {
                        char c = x < r.length() ? r.charAt(x) : ' ';
                        ings.add(c == ' ' ? Optional.empty() : Optional.of(ingredient(key.get(String.valueOf(c)))));
                    }
                }
                return new ShapedRecipe(w, h, ings, result);
            }
            default:
                return null;
        }
    }

    private static ItemStack result(JsonElement json) {
        if (json instanceof JsonPrimitive p) return new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(p.getAsString())));
        JsonObject o = json.getAsJsonObject().deepCopy();
        // The older item key is taken as id here; the game's result codec reads only id.
        if (!o.has("id") && o.has("item")) o.add("id", o.get("item"));
        o.remove("item");
        return ItemStack.CODEC.parse(JsonOps.INSTANCE, o).getOrThrow();
    }

    /** "id", "#tag", a list of those, or the older {"item": id} / {"tag": id} objects. */
    private static Ingredient ingredient(JsonElement json) {
        if (json.isJsonArray()) {
            List<Item> items = new ArrayList<>();
            for (JsonElement e : json.getAsJsonArray()) items.add(BuiltInRegistries.ITEM.getValue(Identifier.parse(name(e))));
            return Ingredient.of(items.toArray(Item[]::new));
        }
        String s = name(json);
        if (s.startsWith("#")) return Ingredient.of(TagKey.create(Registries.ITEM, Identifier.parse(s.substring(1))));
        return Ingredient.of(BuiltInRegistries.ITEM.getValue(Identifier.parse(s)));
    }

    private static String name(JsonElement e) {
        if (e.isJsonPrimitive()) return e.getAsString();
        JsonObject o = e.getAsJsonObject();
        return o.has("tag") ? "#" + o.get("tag").getAsString() : o.get("item").getAsString();
    }

    public Optional<RecipeHolder<?>> byKey(ResourceKey<Recipe<?>> key) { return Optional.ofNullable(recipes().get(key)); }

    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        return getRecipeFor(type, input, level, (ResourceKey<Recipe<?>>) null);
    }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level, ResourceKey<Recipe<?>> hint) {
        if (input.isEmpty()) return Optional.empty();
        if (hint != null) {
            RecipeHolder<?> h = recipes().get(hint);
            if (h != null && h.value().getType() == type && ((T) h.value()).matches(input, level)) return Optional.of((RecipeHolder<T>) h);
        }
        for (RecipeHolder<?> h : recipes().values()) {
            if (h.value().getType() == type && ((T) h.value()).matches(input, level)) return Optional.of((RecipeHolder<T>) h);
        }
        return Optional.empty();
    }

    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level, RecipeHolder<T> hint) {
        return getRecipeFor(type, input, level, hint == null ? null : hint.id());
    }
}

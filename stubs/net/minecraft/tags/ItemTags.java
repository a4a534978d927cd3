// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.tags;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public final class ItemTags {
    public static final TagKey<Item> IRON_ORES = tag("iron_ores", "iron_ore", "deepslate_iron_ore");
    public static final TagKey<Item> GOLD_ORES = tag("gold_ores", "gold_ore", "deepslate_gold_ore", "nether_gold_ore");
    public static final TagKey<Item> COPPER_ORES = tag("copper_ores", "copper_ore", "deepslate_copper_ore");
    /**
     * Four colours only; in the game this tag holds a harness for each of the sixteen dye colours.
     */
    public static final TagKey<Item> HARNESSES = tag("harnesses", "white_harness", "black_harness", "red_harness", "blue_harness");
    public static final TagKey<Item> COW_FOOD = tag("cow_food", "wheat");
    public static final TagKey<Item> PICKAXES = tag("pickaxes", "wooden_pickaxe", "stone_pickaxe", "iron_pickaxe", "golden_pickaxe", "diamond_pickaxe", "netherite_pickaxe");

    public static final TagKey<Item> AXES = tag("axes", "wooden_axe", "stone_axe", "iron_axe", "golden_axe", "diamond_axe", "netherite_axe");
    public static final TagKey<Item> SWORDS = tag("swords", "wooden_sword", "stone_sword", "iron_sword", "golden_sword", "diamond_sword", "netherite_sword");
    /**
     * Only three planks here; in the game this tag covers every kind of planks.
     */
    public static final TagKey<Item> WOODEN_TOOL_MATERIALS = tag("wooden_tool_materials", "oak_planks", "spruce_planks", "birch_planks");
    public static final TagKey<Item> STONE_TOOL_MATERIALS = tag("stone_tool_materials", "cobblestone", "cobbled_deepslate", "blackstone");
    public static final TagKey<Item> IRON_TOOL_MATERIALS = tag("iron_tool_materials", "iron_ingot");
    public static final TagKey<Item> GOLD_TOOL_MATERIALS = tag("gold_tool_materials", "gold_ingot");
    public static final TagKey<Item> DIAMOND_TOOL_MATERIALS = tag("diamond_tool_materials", "diamond");
    public static final TagKey<Item> NETHERITE_TOOL_MATERIALS = tag("netherite_tool_materials", "netherite_ingot");
    public static final TagKey<Item> REPAIRS_LEATHER_ARMOR = tag("repairs_leather_armor", "leather");
    public static final TagKey<Item> REPAIRS_IRON_ARMOR = tag("repairs_iron_armor", "iron_ingot");
    public static final TagKey<Item> REPAIRS_GOLD_ARMOR = tag("repairs_gold_armor", "gold_ingot");
    public static final TagKey<Item> REPAIRS_DIAMOND_ARMOR = tag("repairs_diamond_armor", "diamond");
    public static final TagKey<Item> REPAIRS_NETHERITE_ARMOR = tag("repairs_netherite_armor", "netherite_ingot");
    public static final TagKey<Item> REPAIRS_TURTLE_HELMET = tag("repairs_turtle_helmet", "turtle_scute");

    private ItemTags() {}

    private static TagKey<Item> tag(String name, String... members) {
        TagKey<Item> key = TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
        MappedRegistry.bindTag(key, members);
        return key;
    }
}

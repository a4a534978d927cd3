// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.tags;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

/** Vanilla members are bound by id: the stand-in has no vanilla data pack. */
public final class BlockTags {
    public static final TagKey<Block> LOGS = tag("logs", "oak_log", "spruce_log", "birch_log", "jungle_log", "acacia_log", "dark_oak_log", "mangrove_log", "cherry_log", "pale_oak_log", "crimson_stem", "warped_stem");
    public static final TagKey<Block> LEAVES = tag("leaves", "oak_leaves", "spruce_leaves", "birch_leaves", "jungle_leaves", "acacia_leaves", "dark_oak_leaves", "mangrove_leaves", "cherry_leaves", "pale_oak_leaves", "azalea_leaves");
    /**
     * Only these ids are bound, so the tag holds fewer blocks than the game's, which also has
     * wooden fences such as cherry_fence.
     */
    public static final TagKey<Block> FENCES = tag("fences", "oak_fence", "spruce_fence", "birch_fence", "jungle_fence", "acacia_fence", "dark_oak_fence", "nether_brick_fence");
    public static final TagKey<Block> ANVIL = tag("anvil", "anvil", "chipped_anvil", "damaged_anvil");
    public static final TagKey<Block> GROWS_CROPS = tag("grows_crops", "farmland");
    public static final TagKey<Block> MINEABLE_WITH_PICKAXE = tag("mineable/pickaxe", "stone", "cobblestone", "deepslate", "andesite", "diorite", "granite", "obsidian", "coal_ore", "iron_ore", "gold_ore", "diamond_ore", "emerald_ore", "redstone_ore", "lapis_ore", "copper_ore", "deepslate_iron_ore", "deepslate_gold_ore", "deepslate_diamond_ore", "netherrack", "end_stone", "iron_block", "gold_block", "diamond_block", "furnace", "anvil", "hopper", "spawner", "end_portal_frame", "mossy_cobblestone", "stone_bricks", "crying_obsidian", "dispenser", "brewing_stand", "cauldron");
    public static final TagKey<Block> MINEABLE_WITH_AXE = tag("mineable/axe", "oak_log", "spruce_log", "birch_log", "jungle_log", "acacia_log", "dark_oak_log", "oak_planks", "spruce_planks", "birch_planks", "chest", "barrel", "crafting_table", "oak_fence", "campfire");
    public static final TagKey<Block> MINEABLE_WITH_SHOVEL = tag("mineable/shovel", "dirt", "grass_block", "sand", "gravel", "clay", "farmland", "soul_sand", "snow_block", "mycelium", "podzol");
    public static final TagKey<Block> MINEABLE_WITH_HOE = tag("mineable/hoe", "hay_block", "oak_leaves", "spruce_leaves", "birch_leaves", "sponge", "target");
    public static final TagKey<Block> DIRT = tag("dirt", "dirt", "grass_block", "podzol", "coarse_dirt", "mycelium", "rooted_dirt", "moss_block", "mud");
    public static final TagKey<Block> CLIMBABLE = tag("climbable", "ladder", "vine", "scaffolding", "twisting_vines", "weeping_vines");
    public static final TagKey<Block> NEEDS_DIAMOND_TOOL = tag("needs_diamond_tool", "obsidian", "crying_obsidian");
    public static final TagKey<Block> NEEDS_IRON_TOOL = tag("needs_iron_tool", "diamond_ore", "gold_ore", "emerald_ore", "redstone_ore", "deepslate_diamond_ore", "deepslate_gold_ore", "diamond_block", "gold_block");
    public static final TagKey<Block> NEEDS_STONE_TOOL = tag("needs_stone_tool", "iron_ore", "copper_ore", "lapis_ore", "deepslate_iron_ore", "iron_block");
    public static final TagKey<Block> INCORRECT_FOR_WOODEN_TOOL = tag("incorrect_for_wooden_tool");
    public static final TagKey<Block> INCORRECT_FOR_STONE_TOOL = tag("incorrect_for_stone_tool");
    public static final TagKey<Block> INCORRECT_FOR_IRON_TOOL = tag("incorrect_for_iron_tool");
    public static final TagKey<Block> INCORRECT_FOR_DIAMOND_TOOL = tag("incorrect_for_diamond_tool");
    public static final TagKey<Block> INCORRECT_FOR_NETHERITE_TOOL = tag("incorrect_for_netherite_tool");

    static {
        MappedRegistry.bindTag(INCORRECT_FOR_WOODEN_TOOL, "#minecraft:needs_diamond_tool", "#minecraft:needs_iron_tool", "#minecraft:needs_stone_tool");
        MappedRegistry.bindTag(INCORRECT_FOR_STONE_TOOL, "#minecraft:needs_diamond_tool", "#minecraft:needs_iron_tool");
        MappedRegistry.bindTag(INCORRECT_FOR_IRON_TOOL, "#minecraft:needs_diamond_tool");
    }

    private BlockTags() {}

    /**
     * Each tag gets exactly the ids listed. A block the game's tag has but the list lacks tests as
     * outside the tag here; deepslate_coal_ore, for example, is mineable with a pickaxe in the
     * game but not in this MINEABLE_WITH_PICKAXE.
     */
    private static TagKey<Block> tag(String name, String... members) {
        TagKey<Block> key = TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
        MappedRegistry.bindTag(key, members);
        return key;
    }
}

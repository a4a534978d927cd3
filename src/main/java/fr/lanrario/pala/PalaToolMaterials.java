/*
 * Defines the tool materials used by the mod's items as static constants, built once when the
 * class is first loaded. Each constant passes a harvest level through incorrectFor, which turns it
 * into a vanilla block tag of blocks that drop nothing when mined with that tool. Each constant
 * also passes a name through repair, which makes an item tag key in the "pala" namespace. The
 * constants hold no mutable state, and the two helpers have no side effects, so nothing depends on
 * the order of calls.
 */
package fr.lanrario.pala;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.level.block.Block;

/**
 * Tool materials of Pala. Each material is built from the tool material record's
 * fields: incorrectBlocksForDrops, durability, speed, attackDamageBonus,
 * enchantmentValue, repairItems.
 */
public final class PalaToolMaterials {

    /**
     * The class only holds static constants, so it cannot be instantiated.
     */
    private PalaToolMaterials() {}

    /** Builds a repair-items tag key for an item. */
    public static TagKey<Item> repair(String path) {
        // This only creates a key. Which items can repair the tool is decided by the tag with this
        // id in the mod's data, and an id with no matching tag gives a key that matches no item.
        return TagKey.create(Registries.ITEM,
                Identifier.fromNamespaceAndPath("pala", path));
    }

    /** The incorrect-for-drops block tag implied by a harvest level (0=wood … 6=netherite). */
    private static TagKey<Block> incorrectFor(int harvestLevel) {
        // Thresholds are checked from the highest down and the first match wins. For example, 5
        // fails >= 6 but passes >= 4, so it gets the diamond tag. Levels 4 and 5 behave the same,
        // and so do 0, 1 and any negative value, which all fall through to the wooden tag. Any
        // value above 6 is treated as netherite.
        if (harvestLevel >= 6) return BlockTags.INCORRECT_FOR_NETHERITE_TOOL;
        if (harvestLevel >= 4) return BlockTags.INCORRECT_FOR_DIAMOND_TOOL;
        if (harvestLevel >= 3) return BlockTags.INCORRECT_FOR_IRON_TOOL;
        if (harvestLevel >= 2) return BlockTags.INCORRECT_FOR_STONE_TOOL;
        return BlockTags.INCORRECT_FOR_WOODEN_TOOL;
    }

    // --- materials -----------------------------------------------------------
    public static final ToolMaterial AMETHYST_AXE = new ToolMaterial(incorrectFor(4), 1999, 7.0F, 0.0F, 12, repair("amethyst_axe_repairs"));
    /**
     * Arguments in order are: incorrect-for-drops tag from the harvest level, durability, mining
     * speed, attack damage bonus, enchantability, then repair tag. Every material here passes 0.0F
     * as the attack bonus, so damage must come from the items themselves.
     */
    public static final ToolMaterial AMETHYST_HAMMER = new ToolMaterial(incorrectFor(3), 1999, 2.0F, 0.0F, 2, repair("amethyst_hammer_repairs"));
    public static final ToolMaterial AMETHYST_PICKAXE = new ToolMaterial(incorrectFor(2), 1999, 6.0F, 0.0F, 7, repair("amethyst_pickaxe_repairs"));
    /**
     * At 400, this is the only durability here between 1 and 1927. Level 3 maps to the iron tag.
     */
    public static final ToolMaterial OBSIDIAN_PICKAXE = new ToolMaterial(incorrectFor(3), 400, 6.5F, 0.0F, 10, repair("obsidian_pickaxe_repairs"));
    public static final ToolMaterial AMETHYST_SHOVEL = new ToolMaterial(incorrectFor(4), 1999, 12.5F, 0.0F, 7, repair("amethyst_shovel_repairs"));
    public static final ToolMaterial AMETHYST_SWORD = new ToolMaterial(incorrectFor(2), 1999, 6.0F, 0.0F, 12, repair("amethyst_sword_repairs"));
    /**
     * The endium axe uses level 6 (netherite tag), while the endium pickaxe, sword and hoe use
     * level 4 (diamond tag).
     */
    public static final ToolMaterial ENDIUM_AXE = new ToolMaterial(incorrectFor(6), 4999, 10.0F, 0.0F, 14, repair("endium_axe_repairs"));
    public static final ToolMaterial ENDIUM_PICKAXE = new ToolMaterial(incorrectFor(4), 4999, 11.0F, 0.0F, 25, repair("endium_pickaxe_repairs"));
    public static final ToolMaterial ENDIUM_SWORD = new ToolMaterial(incorrectFor(4), 4999, 11.0F, 0.0F, 25, repair("endium_sword_repairs"));
    /**
     * All five kisakay materials share level 6, durability 1927, speed 14.0 and enchantability 60,
     * and differ only in their repair tag.
     */
    public static final ToolMaterial KISAKAY_AXE = new ToolMaterial(incorrectFor(6), 1927, 14.0F, 0.0F, 60, repair("kisakay_axe_repairs"));
    public static final ToolMaterial AMETHYST_HOE = new ToolMaterial(incorrectFor(2), 1999, 6.0F, 0.0F, 7, repair("amethyst_hoe_repairs"));
    public static final ToolMaterial TITANE_HOE = new ToolMaterial(incorrectFor(3), 2999, 8.0F, 0.0F, 8, repair("titane_hoe_repairs"));
    public static final ToolMaterial PALADIUM_HOE = new ToolMaterial(incorrectFor(3), 4999, 9.0F, 0.0F, 10, repair("paladium_hoe_repairs"));
    public static final ToolMaterial PALADIUM_GREEN_HOE = new ToolMaterial(incorrectFor(4), 4999, 10.0F, 0.0F, 22, repair("paladium_green_hoe_repairs"));
    public static final ToolMaterial ENDIUM_HOE = new ToolMaterial(incorrectFor(4), 4999, 11.0F, 0.0F, 25, repair("endium_hoe_repairs"));
    public static final ToolMaterial KISAKAY_HOE = new ToolMaterial(incorrectFor(6), 1927, 14.0F, 0.0F, 60, repair("kisakay_hoe_repairs"));
    public static final ToolMaterial KISAKAY_PICKAXE = new ToolMaterial(incorrectFor(6), 1927, 14.0F, 0.0F, 60, repair("kisakay_pickaxe_repairs"));
    public static final ToolMaterial KISAKAY_SHOVEL = new ToolMaterial(incorrectFor(6), 1927, 14.0F, 0.0F, 60, repair("kisakay_shovel_repairs"));
    public static final ToolMaterial KISAKAY_SWORD = new ToolMaterial(incorrectFor(6), 1927, 14.0F, 0.0F, 60, repair("kisakay_sword_repairs"));
    public static final ToolMaterial PALADIUM_AXE = new ToolMaterial(incorrectFor(4), 4999, 13.0F, 0.0F, 16, repair("paladium_axe_repairs"));
    /**
     * Within the paladium green set, the axe and shovel use level 6 (netherite tag), while the
     * pickaxe, sword and hoe use level 4 (diamond tag).
     */
    public static final ToolMaterial PALADIUM_GREEN_AXE = new ToolMaterial(incorrectFor(6), 4999, 11.0F, 0.0F, 13, repair("paladium_green_axe_repairs"));
    public static final ToolMaterial PALADIUM_GREEN_PICKAXE = new ToolMaterial(incorrectFor(4), 4999, 10.0F, 0.0F, 22, repair("paladium_green_pickaxe_repairs"));
    public static final ToolMaterial PALADIUM_GREEN_SHOVEL = new ToolMaterial(incorrectFor(6), 4999, 14.0F, 0.0F, 9, repair("paladium_green_shovel_repairs"));
    public static final ToolMaterial PALADIUM_GREEN_SWORD = new ToolMaterial(incorrectFor(4), 4999, 10.0F, 0.0F, 22, repair("paladium_green_sword_repairs"));
    /**
     * Hammers here have low speeds (2.0 to 4.0) and enchantability 2, whatever their harvest
     * level.
     */
    public static final ToolMaterial PALADIUM_HAMMER = new ToolMaterial(incorrectFor(4), 4999, 4.0F, 0.0F, 2, repair("paladium_hammer_repairs"));
    public static final ToolMaterial PALADIUM_PICKAXE = new ToolMaterial(incorrectFor(3), 4999, 9.0F, 0.0F, 10, repair("paladium_pickaxe_repairs"));
    public static final ToolMaterial PALADIUM_SHOVEL = new ToolMaterial(incorrectFor(6), 4999, 12.0F, 0.0F, 34, repair("paladium_shovel_repairs"));
    public static final ToolMaterial PALADIUM_SWORD = new ToolMaterial(incorrectFor(3), 4999, 9.0F, 0.0F, 20, repair("paladium_sword_repairs"));
    /**
     * Every pickaxe_of_the_god material has durability 1 and level 6 (netherite tag), and each has
     * its own repair tag path. Declarations follow text order, not numeric order, so LEVEL10 comes
     * right after LEVEL1. The level 6 entry is named PICKAXE_OF_THE_GOD_LEVE6, and its repair path
     * matches that name.
     */
    public static final ToolMaterial PICKAXE_OF_THE_GOD = new ToolMaterial(incorrectFor(6), 1, 0.5F, 0.0F, 15, repair("pickaxe_of_the_god_repairs"));
    public static final ToolMaterial PICKAXE_OF_THE_GOD_LEVE6 = new ToolMaterial(incorrectFor(6), 1, 3.8F, 0.0F, 15, repair("pickaxe_of_the_god_leve6_repairs"));
    public static final ToolMaterial PICKAXE_OF_THE_GOD_LEVEL1 = new ToolMaterial(incorrectFor(6), 1, 0.7F, 0.0F, 15, repair("pickaxe_of_the_god_level1_repairs"));
    public static final ToolMaterial PICKAXE_OF_THE_GOD_LEVEL10 = new ToolMaterial(incorrectFor(6), 1, 3.5F, 0.0F, 15, repair("pickaxe_of_the_god_level10_repairs"));
    public static final ToolMaterial PICKAXE_OF_THE_GOD_LEVEL11 = new ToolMaterial(incorrectFor(6), 1, 3.3F, 0.0F, 15, repair("pickaxe_of_the_god_level11_repairs"));
    public static final ToolMaterial PICKAXE_OF_THE_GOD_LEVEL12 = new ToolMaterial(incorrectFor(6), 1, 3.8F, 0.0F, 15, repair("pickaxe_of_the_god_level12_repairs"));
    public static final ToolMaterial PICKAXE_OF_THE_GOD_LEVEL13 = new ToolMaterial(incorrectFor(6), 1, 4.3F, 0.0F, 15, repair("pickaxe_of_the_god_level13_repairs"));
    public static final ToolMaterial PICKAXE_OF_THE_GOD_LEVEL14 = new ToolMaterial(incorrectFor(6), 1, 5.3F, 0.0F, 15, repair("pickaxe_of_the_god_level14_repairs"));
    public static final ToolMaterial PICKAXE_OF_THE_GOD_LEVEL15 = new ToolMaterial(incorrectFor(6), 1, 4.8F, 0.0F, 16, repair("pickaxe_of_the_god_level15_repairs"));
    public static final ToolMaterial PICKAXE_OF_THE_GOD_LEVEL16 = new ToolMaterial(incorrectFor(6), 1, 6.3F, 0.0F, 18, repair("pickaxe_of_the_god_level16_repairs"));
    public static final ToolMaterial PICKAXE_OF_THE_GOD_LEVEL17 = new ToolMaterial(incorrectFor(6), 1, 6.3F, 0.0F, 19, repair("pickaxe_of_the_god_level17_repairs"));
    public static final ToolMaterial PICKAXE_OF_THE_GOD_LEVEL18 = new ToolMaterial(incorrectFor(6), 1, 6.3F, 0.0F, 19, repair("pickaxe_of_the_god_level18_repairs"));
    public static final ToolMaterial PICKAXE_OF_THE_GOD_LEVEL19 = new ToolMaterial(incorrectFor(6), 1, 7.8F, 0.0F, 25, repair("pickaxe_of_the_god_level19_repairs"));
    public static final ToolMaterial PICKAXE_OF_THE_GOD_LEVEL2 = new ToolMaterial(incorrectFor(6), 1, 1.0F, 0.0F, 15, repair("pickaxe_of_the_god_level2_repairs"));
    public static final ToolMaterial PICKAXE_OF_THE_GOD_LEVEL20 = new ToolMaterial(incorrectFor(6), 1, 9.8F, 0.0F, 28, repair("pickaxe_of_the_god_level20_repairs"));
    public static final ToolMaterial PICKAXE_OF_THE_GOD_LEVEL21 = new ToolMaterial(incorrectFor(6), 1, 9.8F, 0.0F, 32, repair("pickaxe_of_the_god_level21_repairs"));
    public static final ToolMaterial PICKAXE_OF_THE_GOD_LEVEL22 = new ToolMaterial(incorrectFor(6), 1, 12.8F, 0.0F, 40, repair("pickaxe_of_the_god_level22_repairs"));
    public static final ToolMaterial PICKAXE_OF_THE_GOD_LEVEL23 = new ToolMaterial(incorrectFor(6), 1, 13.8F, 0.0F, 44, repair("pickaxe_of_the_god_level23_repairs"));
    public static final ToolMaterial PICKAXE_OF_THE_GOD_LEVEL24 = new ToolMaterial(incorrectFor(6), 1, 15.3F, 0.0F, 46, repair("pickaxe_of_the_god_level24_repairs"));
    /**
     * LEVEL25 uses speed 126.8 and enchantability 146, far above the next entry, LEVEL24, at 15.3
     * and 46.
     */
    public static final ToolMaterial PICKAXE_OF_THE_GOD_LEVEL25 = new ToolMaterial(incorrectFor(6), 1, 126.8F, 0.0F, 146, repair("pickaxe_of_the_god_level25_repairs"));
    public static final ToolMaterial PICKAXE_OF_THE_GOD_LEVEL3 = new ToolMaterial(incorrectFor(6), 1, 0.8F, 0.0F, 15, repair("pickaxe_of_the_god_level3_repairs"));
    public static final ToolMaterial PICKAXE_OF_THE_GOD_LEVEL4 = new ToolMaterial(incorrectFor(6), 1, 1.0F, 0.0F, 15, repair("pickaxe_of_the_god_level4_repairs"));
    public static final ToolMaterial PICKAXE_OF_THE_GOD_LEVEL5 = new ToolMaterial(incorrectFor(6), 1, 1.2F, 0.0F, 15, repair("pickaxe_of_the_god_level5_repairs"));
    public static final ToolMaterial PICKAXE_OF_THE_GOD_LEVEL7 = new ToolMaterial(incorrectFor(6), 1, 2.0F, 0.0F, 15, repair("pickaxe_of_the_god_level7_repairs"));
    public static final ToolMaterial PICKAXE_OF_THE_GOD_LEVEL8 = new ToolMaterial(incorrectFor(6), 1, 3.0F, 0.0F, 15, repair("pickaxe_of_the_god_level8_repairs"));
    public static final ToolMaterial PICKAXE_OF_THE_GOD_LEVEL9 = new ToolMaterial(incorrectFor(6), 1, 3.2F, 0.0F, 15, repair("pickaxe_of_the_god_level9_repairs"));
    public static final ToolMaterial TITANE_AXE = new ToolMaterial(incorrectFor(4), 2999, 14.5F, 0.0F, 9, repair("titane_axe_repairs"));
    /**
     * Level 1 falls through every threshold, so this hammer gets the wooden tag, just as a level
     * of 0 would.
     */
    public static final ToolMaterial TITANE_HAMMER = new ToolMaterial(incorrectFor(1), 2999, 2.0F, 0.0F, 2, repair("titane_hammer_repairs"));
    public static final ToolMaterial TITANE_PICKAXE = new ToolMaterial(incorrectFor(2), 2999, 7.0F, 0.0F, 12, repair("titane_pickaxe_repairs"));
    /**
     * Among the titane materials only the shovel uses level 6 (netherite tag). The axe uses 4, the
     * hoe 3, and the pickaxe and sword 2.
     */
    public static final ToolMaterial TITANE_SHOVEL = new ToolMaterial(incorrectFor(6), 2999, 12.0F, 0.0F, 16, repair("titane_shovel_repairs"));
    public static final ToolMaterial TITANE_SWORD = new ToolMaterial(incorrectFor(2), 2999, 7.0F, 0.0F, 14, repair("titane_sword_repairs"));
}

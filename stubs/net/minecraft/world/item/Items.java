// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.item;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.item.equipment.ArmorMaterials;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.level.material.Fluids;

public class Items {
    public static final Item AIR = registerItem("air"); // a plain item in the game too, not a BlockItem
    public static final Item ALLIUM = registerBlock("allium");
    public static final Item ANDESITE = registerBlock("andesite");
    public static final Item AZURE_BLUET = registerBlock("azure_bluet");
    public static final Item BARREL = registerBlock("barrel");
    public static final Item BLUE_ORCHID = registerBlock("blue_orchid");
    public static final Item CALCITE = registerBlock("calcite");
    public static final Item CARVED_PUMPKIN = registerBlock("carved_pumpkin");
    public static final Item CHEST = registerBlock("chest");
    public static final Item COAL_BLOCK = registerBlock("coal_block");
    public static final Item COAL_ORE = registerBlock("coal_ore");
    public static final Item COBBLED_DEEPSLATE = registerBlock("cobbled_deepslate");
    public static final Item COBBLESTONE = registerBlock("cobblestone");
    public static final Item COPPER_BLOCK = registerBlock("copper_block");
    public static final Item COPPER_ORE = registerBlock("copper_ore");
    public static final Item CRAFTING_TABLE = registerBlock("crafting_table");
    public static final Item CORNFLOWER = registerBlock("cornflower");
    public static final Item DANDELION = registerBlock("dandelion");
    public static final Item DIAMOND_BLOCK = registerBlock("diamond_block");
    public static final Item DIAMOND_ORE = registerBlock("diamond_ore");
    public static final Item DIORITE = registerBlock("diorite");
    public static final Item DIRT = registerBlock("dirt");
    public static final Item EMERALD_BLOCK = registerBlock("emerald_block");
    public static final Item EMERALD_ORE = registerBlock("emerald_ore");
    public static final Item ENDER_CHEST = registerBlock("ender_chest");
    public static final Item END_PORTAL_FRAME = registerBlock("end_portal_frame");
    public static final Item END_STONE = registerBlock("end_stone");
    public static final Item GLOWSTONE = registerBlock("glowstone");
    public static final Item GOLD_BLOCK = registerBlock("gold_block");
    public static final Item GOLD_ORE = registerBlock("gold_ore");
    public static final Item GRANITE = registerBlock("granite");
    public static final Item GRASS_BLOCK = registerBlock("grass_block");
    public static final Item GRAVEL = registerBlock("gravel");
    public static final Item HAY_BLOCK = registerBlock("hay_block");
    public static final Item IRON_BLOCK = registerBlock("iron_block");
    public static final Item IRON_ORE = registerBlock("iron_ore");
    public static final Item JUKEBOX = registerBlock("jukebox");
    public static final Item LAPIS_ORE = registerBlock("lapis_ore");
    public static final Item LILY_OF_THE_VALLEY = registerBlock("lily_of_the_valley");
    public static final Item MOSSY_COBBLESTONE = registerBlock("mossy_cobblestone");
    public static final Item NETHER_QUARTZ_ORE = registerBlock("nether_quartz_ore");
    public static final Item OBSIDIAN = registerBlock("obsidian");
    public static final Item OAK_PLANKS = registerBlock("oak_planks");
    public static final Item ORANGE_TULIP = registerBlock("orange_tulip");
    public static final Item OXEYE_DAISY = registerBlock("oxeye_daisy");
    public static final Item PACKED_ICE = registerBlock("packed_ice");
    public static final Item PINK_TULIP = registerBlock("pink_tulip");
    public static final Item POPPY = registerBlock("poppy");
    public static final Item REDSTONE_ORE = registerBlock("redstone_ore");
    public static final Item RAW_COPPER_BLOCK = registerBlock("raw_copper_block");
    public static final Item RAW_GOLD_BLOCK = registerBlock("raw_gold_block");
    public static final Item RAW_IRON_BLOCK = registerBlock("raw_iron_block");
    public static final Item RED_TULIP = registerBlock("red_tulip");
    public static final Item SEA_LANTERN = registerBlock("sea_lantern");
    public static final Item SLIME_BLOCK = registerBlock("slime_block");
    public static final Item STONE = registerBlock("stone");
    public static final Item TNT = registerBlock("tnt");
    public static final Item TUFF = registerBlock("tuff");
    public static final Item WHITE_TULIP = registerBlock("white_tulip");
    public static final Item WITHER_ROSE = registerBlock("wither_rose");
    public static final Item BARRIER = registerBlock("barrier", "barrier", true, new Item.Properties().rarity(Rarity.EPIC));
    public static final Item DRAGON_EGG = registerBlock("dragon_egg", "dragon_egg", true, new Item.Properties().rarity(Rarity.EPIC));
    /**
     * A plain BlockItem here; the game registers the skulls as standing-and-wall block items, so
     * they can also be placed on walls, and makes them wearable on the head.
     */
    public static final Item SKELETON_SKULL = registerBlock("skeleton_skull", "skeleton_skull", true, new Item.Properties().rarity(Rarity.UNCOMMON));
    public static final Item WITHER_SKELETON_SKULL = registerBlock("wither_skeleton_skull", "wither_skeleton_skull", true, new Item.Properties().rarity(Rarity.RARE));
    public static final Item WHEAT_SEEDS = registerBlock("wheat_seeds", "wheat", false, new Item.Properties());
    public static final Item BEETROOT_SEEDS = registerBlock("beetroot_seeds", "beetroots", false, new Item.Properties());
    public static final Item MELON_SEEDS = registerBlock("melon_seeds", "melon_stem", false, new Item.Properties());
    public static final Item PUMPKIN_SEEDS = registerBlock("pumpkin_seeds", "pumpkin_stem", false, new Item.Properties());
    public static final Item NETHER_WART = registerBlock("nether_wart", "nether_wart", false, new Item.Properties());
    public static final Item CARROT = registerBlock("carrot", "carrots", false, new Item.Properties().food(new FoodProperties(3, 3.6F, false)));
    public static final Item POTATO = registerBlock("potato", "potatoes", false, new Item.Properties().food(new FoodProperties(1, 0.6F, false)));
    public static final Item BLAZE_ROD = registerItem("blaze_rod");
    public static final Item COAL = registerItem("coal");
    public static final Item COPPER_INGOT = registerItem("copper_ingot");
    public static final Item DIAMOND = registerItem("diamond");
    public static final Item EMERALD = registerItem("emerald");
    public static final Item ENDER_EYE = registerItem("ender_eye");
    public static final Item FIREWORK_ROCKET = registerItem("firework_rocket");
    public static final Item GLASS_BOTTLE = registerItem("glass_bottle");
    public static final Item GLOWSTONE_DUST = registerItem("glowstone_dust");
    public static final Item GOLD_INGOT = registerItem("gold_ingot");
    public static final Item IRON_INGOT = registerItem("iron_ingot");
    public static final Item LEATHER = registerItem("leather");
    public static final Item NAME_TAG = registerItem("name_tag");
    public static final Item RAW_COPPER = registerItem("raw_copper");
    public static final Item RAW_GOLD = registerItem("raw_gold");
    public static final Item RAW_IRON = registerItem("raw_iron");
    public static final Item SLIME_BALL = registerItem("slime_ball");
    public static final Item STICK = registerItem("stick");
    public static final Item WHEAT = registerItem("wheat");
    public static final Item APPLE = registerItem("apple", new Item.Properties().food(new FoodProperties(4, 2.4F, false)));
    public static final Item BAKED_POTATO = registerItem("baked_potato", new Item.Properties().food(new FoodProperties(5, 6.0F, false)));
    public static final Item BREAD = registerItem("bread", new Item.Properties().food(new FoodProperties(5, 6.0F, false)));
    public static final Item COOKED_COD = registerItem("cooked_cod", new Item.Properties().food(new FoodProperties(5, 6.0F, false)));
    public static final Item COOKIE = registerItem("cookie", new Item.Properties().food(new FoodProperties(2, 0.4F, false)));
    public static final Item GOLDEN_CARROT = registerItem("golden_carrot", new Item.Properties().food(new FoodProperties(6, 14.4F, false)));
    public static final Item ROTTEN_FLESH = registerItem("rotten_flesh", new Item.Properties().food(new FoodProperties(4, 0.8F, false)));
    /**
     * Only food values are set here; the game's golden apples also have a consumable component
     * that grants regeneration and absorption when eaten.
     */
    public static final Item GOLDEN_APPLE = registerItem("golden_apple", new Item.Properties().rarity(Rarity.RARE).food(new FoodProperties(4, 9.6F, true)));
    public static final Item ENCHANTED_GOLDEN_APPLE = registerItem("enchanted_golden_apple", new Item.Properties().rarity(Rarity.EPIC).food(new FoodProperties(4, 9.6F, true)).component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true));
    public static final Item BOOK = registerItem("book", new Item.Properties().enchantable(1));
    public static final Item ENCHANTED_BOOK = registerItem("enchanted_book", new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON).component(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY).component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true));
    public static final Item WRITTEN_BOOK = registerItem("written_book", new Item.Properties().stacksTo(16).component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true));
    public static final Item EXPERIENCE_BOTTLE = registerItem("experience_bottle", new Item.Properties().rarity(Rarity.UNCOMMON).component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true));
    public static final Item NETHER_STAR = registerItem("nether_star", new Item.Properties().rarity(Rarity.UNCOMMON).component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true));
    /**
     * These discs have no jukebox-playable component here, while the game's discs each name the
     * song they play.
     */
    public static final Item MUSIC_DISC_BLOCKS = registerItem("music_disc_blocks", new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON));
    public static final Item MUSIC_DISC_CAT = registerItem("music_disc_cat", new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON));
    public static final Item MUSIC_DISC_CHIRP = registerItem("music_disc_chirp", new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON));
    public static final Item MUSIC_DISC_MALL = registerItem("music_disc_mall", new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON));
    public static final Item MUSIC_DISC_STAL = registerItem("music_disc_stal", new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON));
    /**
     * The three potion items get no potion-contents component here; the game gives them empty
     * potion contents by default and registers them as potion item subclasses.
     */
    public static final Item POTION = registerItem("potion", new Item.Properties().stacksTo(1));
    public static final Item SPLASH_POTION = registerItem("splash_potion", new Item.Properties().stacksTo(1));
    public static final Item LINGERING_POTION = registerItem("lingering_potion", new Item.Properties().stacksTo(1));
    public static final Item BLAZE_POWDER = registerItem("blaze_powder");
    public static final Item SADDLE = registerItem("saddle", new Item.Properties().stacksTo(1));
    /**
     * The spyglass, fire charge, flint and steel, shears, shield, crossbow and trident are plain
     * Item objects here; the game registers each as its own Item subclass that carries its use
     * behavior.
     */
    public static final Item SPYGLASS = registerItem("spyglass", new Item.Properties().stacksTo(1));
    public static final Item GOAT_HORN = registerItem("goat_horn", new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON));
    public static final Item FIRE_CHARGE = registerItem("fire_charge", new Item.Properties());
    public static final Item FLINT_AND_STEEL = registerItem("flint_and_steel", new Item.Properties().durability(64));
    public static final Item SHEARS = registerItem("shears", new Item.Properties().durability(238));
    public static final Item SHIELD = registerItem("shield", new Item.Properties().durability(336));
    public static final Item CROSSBOW = registerItem("crossbow", new Item.Properties().durability(465).enchantable(1));
    public static final Item TRIDENT = registerItem("trident", new Item.Properties().rarity(Rarity.RARE).durability(250).enchantable(1));
    public static final Item BOW = register("bow", BowItem::new, new Item.Properties().durability(384).enchantable(1));
    public static final Item BUNDLE = register("bundle", BundleItem::new, new Item.Properties().stacksTo(1).component(DataComponents.BUNDLE_CONTENTS, BundleContents.EMPTY));
    public static final Item ARROW = register("arrow", ArrowItem::new, new Item.Properties());
    public static final Item LEAD = register("lead", LeadItem::new, new Item.Properties());
    public static final Item BUCKET = register("bucket", p -> new BucketItem(Fluids.EMPTY, p), new Item.Properties().stacksTo(16));
    public static final Item WATER_BUCKET = register("water_bucket", p -> new BucketItem(Fluids.WATER, p), new Item.Properties().craftRemainder(BUCKET).stacksTo(1));
    public static final Item LAVA_BUCKET = register("lava_bucket", p -> new BucketItem(Fluids.LAVA, p), new Item.Properties().craftRemainder(BUCKET).stacksTo(1));
    public static final Item DIAMOND_SWORD = registerItem("diamond_sword", new Item.Properties().sword(ToolMaterial.DIAMOND, 3.0F, -2.4F));
    public static final Item DIAMOND_PICKAXE = registerItem("diamond_pickaxe", new Item.Properties().pickaxe(ToolMaterial.DIAMOND, 1.0F, -2.8F));
    public static final Item DIAMOND_AXE = registerItem("diamond_axe", new Item.Properties().axe(ToolMaterial.DIAMOND, 5.0F, -3.0F));
    public static final Item DIAMOND_HOE = registerItem("diamond_hoe", new Item.Properties().hoe(ToolMaterial.DIAMOND, -3.0F, 0.0F));
    public static final Item TURTLE_HELMET = registerItem("turtle_helmet", new Item.Properties().humanoidArmor(ArmorMaterials.TURTLE_SCUTE, ArmorType.HELMET));
    public static final Item IRON_HELMET = registerItem("iron_helmet", new Item.Properties().humanoidArmor(ArmorMaterials.IRON, ArmorType.HELMET));
    public static final Item IRON_CHESTPLATE = registerItem("iron_chestplate", new Item.Properties().humanoidArmor(ArmorMaterials.IRON, ArmorType.CHESTPLATE));
    public static final Item GOLDEN_HELMET = registerItem("golden_helmet", new Item.Properties().humanoidArmor(ArmorMaterials.GOLD, ArmorType.HELMET));
    public static final Item DIAMOND_HELMET = registerItem("diamond_helmet", new Item.Properties().humanoidArmor(ArmorMaterials.DIAMOND, ArmorType.HELMET));
    public static final Item DIAMOND_CHESTPLATE = registerItem("diamond_chestplate", new Item.Properties().humanoidArmor(ArmorMaterials.DIAMOND, ArmorType.CHESTPLATE));
    public static final Item DIAMOND_LEGGINGS = registerItem("diamond_leggings", new Item.Properties().humanoidArmor(ArmorMaterials.DIAMOND, ArmorType.LEGGINGS));
    public static final Item DIAMOND_BOOTS = registerItem("diamond_boots", new Item.Properties().humanoidArmor(ArmorMaterials.DIAMOND, ArmorType.BOOTS));
    /**
     * Dyes are plain Item objects here; the game registers them as dye items that know their
     * color.
     */
    public static final ColorSet<Item> DYE = ColorSet.of(c -> registerItem(c.getName() + "_dye"));
    public static final ColorSet<Item> STAINED_GLASS_PANE = ColorSet.of(c -> registerBlock(c.getName() + "_stained_glass_pane"));
    public static final ColorSet<Item> HARNESS = ColorSet.of(c -> registerItem(c.getName() + "_harness", new Item.Properties().stacksTo(1)));

    private static Item registerItem(String id) { return registerItem(id, new Item.Properties()); }

    private static Item registerItem(String id, Item.Properties properties) { return register(id, Item::new, properties); }

    private static Item register(String id, Function<Item.Properties, Item> factory, Item.Properties properties) {
        Identifier key = Identifier.withDefaultNamespace(id);
        return Registry.register(BuiltInRegistries.ITEM, key, factory.apply(properties.setId(ResourceKey.create(Registries.ITEM, key))));
    }

    private static Item registerBlock(String id) { return registerBlock(id, id, true, new Item.Properties()); }

    /** A BlockItem when the stand-in's block registry has the block, else a plain item. */
    private static Item registerBlock(String id, String blockId, boolean blockPrefix, Item.Properties properties) {
        Identifier block = Identifier.withDefaultNamespace(blockId);
        if (!BuiltInRegistries.BLOCK.containsKey(block)) return registerItem(id, properties);
        if (blockPrefix) properties.useBlockDescriptionPrefix();
        return register(id, p -> new BlockItem(BuiltInRegistries.BLOCK.getValue(block), p), properties);
    }

    public static final class ColorSet<T extends Item> {
        private final Map<DyeColor, T> items = new EnumMap<>(DyeColor.class);

        static <T extends Item> ColorSet<T> of(Function<DyeColor, T> factory) {
            ColorSet<T> set = new ColorSet<>();
            for (DyeColor c : DyeColor.values()) set.items.put(c, factory.apply(c));
            return set;
        }

        public T pick(DyeColor color) { return items.get(color); }

        public T white() { return pick(DyeColor.WHITE); }
        public T orange() { return pick(DyeColor.ORANGE); }
        public T magenta() { return pick(DyeColor.MAGENTA); }
        public T yellow() { return pick(DyeColor.YELLOW); }
        public T lime() { return pick(DyeColor.LIME); }
        public T pink() { return pick(DyeColor.PINK); }
        public T gray() { return pick(DyeColor.GRAY); }
        public T cyan() { return pick(DyeColor.CYAN); }
        public T purple() { return pick(DyeColor.PURPLE); }
        public T blue() { return pick(DyeColor.BLUE); }
        public T brown() { return pick(DyeColor.BROWN); }
        public T green() { return pick(DyeColor.GREEN); }
        public T red() { return pick(DyeColor.RED); }
        public T black() { return pick(DyeColor.BLACK); }
    }
}

/*
 * Registers the mod's items with the game's built-in item registry while this class initializes,
 * and exposes each registered instance through a public static final field. Each field calls
 * register with a path and a factory. register builds a ResourceKey from that path and hands it to
 * the factory, so the item's Properties can carry it through setId, then stores the result under
 * the same identifier. Static initializers run in textual order, so items are registered in the
 * order they are declared, and a field such as ENDIUM_UPGRADES may only use fields declared above
 * it. godPickaxe supplies a shared factory for the higher pickaxe-of-the-god levels, and
 * registerGodHammers reuses it with three parallel arrays to register one hammer per level.
 */
package fr.lanrario.pala;

import fr.lanrario.pala.core.PalaGolem;
import fr.lanrario.pala.item.AmuletItem;
import fr.lanrario.pala.item.BackpackItem;
import fr.lanrario.pala.item.BuilderWandItem;
import fr.lanrario.pala.item.CallingRoseItem;
import fr.lanrario.pala.item.DollarsStoneItem;
import fr.lanrario.pala.item.EndiumUpgradeItem;
import fr.lanrario.pala.item.FurnacerStoneItem;
import fr.lanrario.pala.item.GodBeefItem;
import fr.lanrario.pala.item.GodElytraItem;
import fr.lanrario.pala.item.GodFireworkItem;
import fr.lanrario.pala.item.GodPickaxeItem;
import fr.lanrario.pala.item.GodSmeltUpgradeItem;
import fr.lanrario.pala.item.GodTotemItem;
import fr.lanrario.pala.item.HeartLocketItem;
import fr.lanrario.pala.item.HunterAmuletItem;
import fr.lanrario.pala.item.ImbueItem;
import fr.lanrario.pala.item.LegendaryStoneItem;
import fr.lanrario.pala.item.LootBoxItem;
import fr.lanrario.pala.item.MagicalToolItem;
import fr.lanrario.pala.item.MagnetItem;
import fr.lanrario.pala.item.MiniGolemItem;
import fr.lanrario.pala.item.PalaArrowItem;
import fr.lanrario.pala.item.PalaBowItem;
import fr.lanrario.pala.item.PalaPillageItems;
import fr.lanrario.pala.item.PalaSpawnerCapture;
import fr.lanrario.pala.item.PalaWitherRiding;
import fr.lanrario.pala.item.PetCageItem;
import fr.lanrario.pala.item.PistolTankItem;
import fr.lanrario.pala.item.PrintingPressItem;
import fr.lanrario.pala.item.RingItem;
import fr.lanrario.pala.item.RuneItem;
import fr.lanrario.pala.item.SeedPlanterItem;
import fr.lanrario.pala.item.SoulStoneItem;
import fr.lanrario.pala.item.UnclaimFinderItem;
import fr.lanrario.pala.item.VoidstoneItem;
import fr.lanrario.pala.item.VoidstoneMinageItem;

import java.util.List;
import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Unit;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.component.Consumables;
import net.minecraft.world.item.component.Fireworks;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.consume_effects.ApplyStatusEffectsConsumeEffect;
import net.minecraft.world.item.equipment.ArmorType;

/**
 * Item registrations of the mod, all under the {@code pala} namespace.
 *
 * <p>{@code Item.Properties.setId(ResourceKey)} is set on every item at
 * construction.
 */
public final class PalaItems {

    /**
     * Private and empty so no instance can be created. The class only holds static fields and
     * helpers, and it is loaded when any of them is first touched, for example through the empty
     * register() at the end.
     */
    private PalaItems() {}

    /**
     * Registers the item built by {@code factory} under {@code pala:<path>}.
     */
    private static Item register(String path, Function<ResourceKey<Item>, Item> factory) {
        // The key and the registry id on the next line are built from the same namespace and path.
        // The id a factory stores with setId therefore matches the id the item is registered
        // under. Building the key first lets the factory apply it to the Properties before it
        // constructs the Item.
        ResourceKey<Item> id = ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("pala", path));
        // factory.apply runs here, so each item object is created at registration time and not
        // earlier. Registry.register returns the value it stored, so the caller's field points at
        // the very instance held by the registry. Paths must be unique within the pala namespace,
        // because the registry rejects a second entry under an existing key. A duplicate would
        // abort class initialization, and no later field would be registered.
        return Registry.register(BuiltInRegistries.ITEM, Identifier.fromNamespaceAndPath("pala", path), factory.apply(id));
    }

    // simple materials & ingots
    public static final Item AMETHYST_INGOT              = register("amethyst_ingot",              id -> new Item(new Item.Properties().setId(id)));
    /**
     * Plain ingredients use default Item.Properties, so they stack to 64 and get only the default
     * components plus the id.
     */
    public static final Item AMETHYST_MIXED_COAL         = register("amethyst_mixed_coal",         id -> new Item(new Item.Properties().setId(id)));
    public static final Item AMETHYST_STICK              = register("amethyst_stick",              id -> new Item(new Item.Properties().setId(id)));
    public static final Item COMPRESSED_AMETHYST         = register("compressed_amethyst",         id -> new Item(new Item.Properties().setId(id)));
    public static final Item COMPRESSED_PALADIUM         = register("compressed_paladium",         id -> new Item(new Item.Properties().setId(id)));
    public static final Item COMPRESSED_TITANE           = register("compressed_titane",           id -> new Item(new Item.Properties().setId(id)));
    public static final Item CREATIVE_MIXED_COAL         = register("creative_mixed_coal",         id -> new Item(new Item.Properties().setId(id)));
    /**
     * EGG_PLANT_FRUIT has no food component, so as registered here it cannot be eaten.
     */
    public static final Item EGG_PLANT_FRUIT             = register("egg_plant_fruit",             id -> new Item(new Item.Properties().setId(id)));
    public static final Item ENDIUM_INGOT                = register("endium_ingot",                id -> new Item(new Item.Properties().setId(id)));
    /**
     * fireResistant means a dropped nugget is not destroyed by fire or lava, the same rule vanilla
     * applies to netherite items.
     */
    public static final Item ENDIUM_NUGGET               = register("endium_nugget",               id -> new Item(new Item.Properties().setId(id).fireResistant()));
    /**
     * stacksTo(1) caps the stack at a single bucket; the item itself is a plain Item with no use
     * logic in this class.
     */
    public static final Item EXTRAPOLATED_BUCKET         = register("extrapolated_bucket",         id -> new Item(new Item.Properties().setId(id).stacksTo(1)));
    public static final Item FIKUTSI_SEEDS               = register("fikutsi_seeds",               id -> new Item(new Item.Properties().setId(id)));
    public static final Item FINDIUM_GEM                 = register("findium_gem",                 id -> new Item(new Item.Properties().setId(id)));
    public static final Item GOLD_MIXED_COAL             = register("gold_mixed_coal",             id -> new Item(new Item.Properties().setId(id)));
    /**
     * HANG_GLIDER is also a plain Item limited to one per stack; nothing in this class gives it
     * gliding behaviour.
     */
    public static final Item HANG_GLIDER                 = register("hang_glider",                 id -> new Item(new Item.Properties().setId(id).stacksTo(1)));

    // excavators
    public static final Item AMETHYST_EXCAVATOR          = register("amethyst_excavator",          id -> new Item(new Item.Properties().setId(id).shovel(PalaToolMaterials.AMETHYST_SHOVEL, 4.0f, -3.0f)));
    /**
     * The excavators use the shovel helper. Its first float is attack damage, added on top of the
     * material's own damage bonus, and its second is an offset to the player's base attack speed
     * of 4.0. With -3.0 an excavator attacks 4.0 - 3.0 = 1.0 time per second. Each excavator
     * passes the same material and the same two numbers as the matching shovel further down, for
     * example titane uses 4.5 and -3.0 on both lines, so each pair differs only by its id.
     */
    public static final Item TITANE_EXCAVATOR            = register("titane_excavator",            id -> new Item(new Item.Properties().setId(id).shovel(PalaToolMaterials.TITANE_SHOVEL,    4.5f, -3.0f)));
    /**
     * Paladium uses 7.0 extra damage, the highest of the three excavators, at the same 1.0 attacks
     * per second.
     */
    public static final Item PALADIUM_EXCAVATOR          = register("paladium_excavator",          id -> new Item(new Item.Properties().setId(id).shovel(PalaToolMaterials.PALADIUM_SHOVEL,   7.0f, -3.0f)));

    // builder wands (tiers)
    public static final Item BUILDER_WAND_AMETHYST       = register("builder_wand_amethyst",       id -> new BuilderWandItem(36,  new Item.Properties().setId(id).stacksTo(1)));
    /**
     * The builder wands differ only in the integer handed to BuilderWandItem and in their id. The
     * integers run 36, 64, 100 and 400 from amethyst to endium, and each wand is limited to one
     * per stack.
     */
    public static final Item BUILDER_WAND_TITANE         = register("builder_wand_titane",         id -> new BuilderWandItem(64,  new Item.Properties().setId(id).stacksTo(1)));
    public static final Item BUILDER_WAND_PALADIUM       = register("builder_wand_paladium",       id -> new BuilderWandItem(100, new Item.Properties().setId(id).stacksTo(1)));
    public static final Item BUILDER_WAND_ENDIUM         = register("builder_wand_endium",         id -> new BuilderWandItem(400, new Item.Properties().setId(id).stacksTo(1)));

    // particle dusts
    public static final Item PARTICLE_IRON               = register("particle_iron",               id -> new Item(new Item.Properties().setId(id)));
    /**
     * The particle dusts are default plain items like the ingots above, six of them from iron to
     * paladium, each stacking to 64.
     */
    public static final Item PARTICLE_GOLD               = register("particle_gold",               id -> new Item(new Item.Properties().setId(id)));
    public static final Item PARTICLE_DIAMOND            = register("particle_diamond",            id -> new Item(new Item.Properties().setId(id)));
    public static final Item PARTICLE_AMETHYST           = register("particle_amethyst",           id -> new Item(new Item.Properties().setId(id)));
    public static final Item PARTICLE_TITANE             = register("particle_titane",             id -> new Item(new Item.Properties().setId(id)));
    public static final Item PARTICLE_PALADIUM           = register("particle_paladium",           id -> new Item(new Item.Properties().setId(id)));

    // misc core items
    public static final Item FORTUNE_MODIFIER            = register("fortune_modifier",            id -> new Item(new Item.Properties().setId(id).stacksTo(16)));
    /**
     * The cobblebreaker upgrades stack to one, while FORTUNE_MODIFIER above stacks to 16. All four
     * are plain Items told apart only by id.
     */
    public static final Item COBBLEBREAKER_AMETHYST_UPGRADE = register("cobblebreaker_amethyst_upgrade", id -> new Item(new Item.Properties().setId(id).stacksTo(1)));
    public static final Item COBBLEBREAKER_TITANE_UPGRADE   = register("cobblebreaker_titane_upgrade",   id -> new Item(new Item.Properties().setId(id).stacksTo(1)));
    public static final Item COBBLEBREAKER_PALADIUM_UPGRADE = register("cobblebreaker_paladium_upgrade", id -> new Item(new Item.Properties().setId(id).stacksTo(1)));
    /**
     * SeedPlanterItem receives an integer: 3 for amethyst, 5 for titane, 7 for paladium, and 13
     * for both paladium green and endium. Those last two pass the same number with the same
     * properties, so they behave identically apart from their id.
     */
    public static final Item AMETHYST_SEEDPLANTER        = register("amethyst_seedplanter",        id -> new SeedPlanterItem(3,  new Item.Properties().setId(id).stacksTo(1)));
    public static final Item TITANE_SEEDPLANTER          = register("titane_seedplanter",          id -> new SeedPlanterItem(5,  new Item.Properties().setId(id).stacksTo(1)));
    public static final Item PALADIUM_SEEDPLANTER        = register("paladium_seedplanter",        id -> new SeedPlanterItem(7,  new Item.Properties().setId(id).stacksTo(1)));
    public static final Item PALADIUM_GREEN_SEEDPLANTER  = register("paladium_green_seedplanter",  id -> new SeedPlanterItem(13, new Item.Properties().setId(id).stacksTo(1)));
    public static final Item ENDIUM_SEEDPLANTER          = register("endium_seedplanter",          id -> new SeedPlanterItem(13, new Item.Properties().setId(id).stacksTo(1)));

    // unclaim finders (tiers 0 to 3)
    public static final Item UNCLAIM_FINDER_GREEN        = register("unclaim_finder_green",        id -> new UnclaimFinderItem(0, new Item.Properties().setId(id).durability(8400)));
    /**
     * The unclaim finders share durability 8400 and differ only in the integer passed to
     * UnclaimFinderItem, 0 for green up to 3 for blue. durability() also sets the maximum stack
     * size to one.
     */
    public static final Item UNCLAIM_FINDER_ORANGE       = register("unclaim_finder_orange",       id -> new UnclaimFinderItem(1, new Item.Properties().setId(id).durability(8400)));
    public static final Item UNCLAIM_FINDER_RED          = register("unclaim_finder_red",          id -> new UnclaimFinderItem(2, new Item.Properties().setId(id).durability(8400)));
    public static final Item UNCLAIM_FINDER_BLUE         = register("unclaim_finder_blue",         id -> new UnclaimFinderItem(3, new Item.Properties().setId(id).durability(8400)));

    /**
     * DIAMOND_STRING is a default plain item. The bow after it gets durability 1500, which also
     * caps its stack at one, and enchantable(22), the enchantability value used when it is
     * enchanted.
     */
    public static final Item DIAMOND_STRING              = register("diamond_string",              id -> new Item(new Item.Properties().setId(id)));
    // Paladium bow
    public static final Item PALADIUM_BOW                = register("paladium_bow", id -> new PalaBowItem(
            new Item.Properties().setId(id).durability(1500).enchantable(22)));

    // bow upgrade items
    public static final Item EMPTY_BOW_MODIFIER   = register("empty_bow_modifier",   id -> new Item(new Item.Properties().setId(id).stacksTo(16)));
    /**
     * The bow modifiers, EMPTY_BOW_MODIFIER above included, are plain Items stacking to 16 and
     * told apart only by id.
     */
    public static final Item BOW_RANGE_MODIFIER   = register("bow_range_modifier",   id -> new Item(new Item.Properties().setId(id).stacksTo(16)));
    public static final Item BOW_SPEED_MODIFIER   = register("bow_speed_modifier",   id -> new Item(new Item.Properties().setId(id).stacksTo(16)));

    // Paladium arrows, each with the effects it carries
    public static final Item SLOWNESS_ARROW = register("slowness_arrow", id -> new PalaArrowItem(
            () -> new MobEffectInstance[] { new MobEffectInstance(MobEffects.SLOWNESS, 900, 1) },
            new Item.Properties().setId(id)));
    /**
     * PalaArrowItem takes a supplier rather than an array, and each call of the lambda returns a
     * new array holding new MobEffectInstance objects. Durations are in ticks at 20 per second and
     * amplifiers start at zero, so WITHER for 80 ticks at amplifier 2 is Wither III for 4 seconds.
     * The slowness arrow above works the same way: 900 ticks at amplifier 1 is Slowness II for 45
     * seconds.
     */
    public static final Item WITHER_ARROW = register("wither_arrow", id -> new PalaArrowItem(
            () -> new MobEffectInstance[] { new MobEffectInstance(MobEffects.WITHER, 80, 2) },
            new Item.Properties().setId(id)));
    /**
     * The supplier returns an empty array, so this arrow carries no status effect; MID_LIFE_ARROW
     * further down does the same.
     */
    public static final Item SWITCH_ARROW = register("switch_arrow", id -> new PalaArrowItem(
            () -> new MobEffectInstance[] { },
            new Item.Properties().setId(id)));
    /**
     * POISON for 80 ticks at amplifier 1 gives Poison II for 4 seconds.
     */
    public static final Item POISON_ARROW = register("poison_arrow", id -> new PalaArrowItem(
            () -> new MobEffectInstance[] { new MobEffectInstance(MobEffects.POISON, 80, 1) },
            new Item.Properties().setId(id)));
    /**
     * The frost arrow returns two instances in one array. SLOWNESS at 400 ticks and amplifier 3 is
     * Slowness IV for 20 seconds, and MINING_FATIGUE at 400 ticks and amplifier 1 is Mining
     * Fatigue II for the same 20 seconds.
     */
    public static final Item FROST_ARROW = register("frost_arrow", id -> new PalaArrowItem(
            () -> new MobEffectInstance[] {
                    new MobEffectInstance(MobEffects.SLOWNESS, 400, 3),
                    new MobEffectInstance(MobEffects.MINING_FATIGUE, 400, 1) },
            new Item.Properties().setId(id)));

    /**
     * Declared apart from the other compressed ingredients but registered the same way, with
     * default properties.
     */
    public static final Item COMPRESSED_ENDIUM           = register("compressed_endium",           id -> new Item(new Item.Properties().setId(id)));

    /**
     * MagicalToolItem gets 256 durability, which also limits it to one per stack.
     */
    public static final Item MAGICAL_TOOL                = register("magical_tool",                id -> new MagicalToolItem(new Item.Properties().setId(id).durability(256)));

    // spawner upgrades
    public static final Item SPAWNER_SLIME_UPGRADE = register("spawner_slime_upgrade", id -> new Item(new Item.Properties().setId(id).stacksTo(4)));
    /**
     * Spawner upgrades stack only to 4, lower than the 16 used by most upgrade items in this
     * class.
     */
    public static final Item SPAWNER_LOOT_UPGRADE  = register("spawner_loot_upgrade",  id -> new Item(new Item.Properties().setId(id).stacksTo(4)));
    public static final Item SPAWNER_SPEED_UPGRADE = register("spawner_speed_upgrade", id -> new Item(new Item.Properties().setId(id).stacksTo(4)));

    // weapon upgrade items
    public static final Item SPEED_MODIFIER     = register("speed_modifier",     id -> new Item(new Item.Properties().setId(id).stacksTo(16)));
    /**
     * The weapon modifiers, from SPEED_MODIFIER above to KNOCKBACK_MODIFIER, are plain Items
     * stacking to 16 and differ only by id.
     */
    public static final Item DAMAGE_MODIFIER    = register("damage_modifier",    id -> new Item(new Item.Properties().setId(id).stacksTo(16)));
    public static final Item SMELT_MODIFIER     = register("smelt_modifier",     id -> new Item(new Item.Properties().setId(id).stacksTo(16)));
    public static final Item FLAME_MODIFIER     = register("flame_modifier",     id -> new Item(new Item.Properties().setId(id).stacksTo(16)));
    public static final Item KNOCKBACK_MODIFIER = register("knockback_modifier", id -> new Item(new Item.Properties().setId(id).stacksTo(16)));

    // pet cage
    public static final Item PET_CAGE                    = register("pet_cage", id -> new PetCageItem(new Item.Properties().setId(id).stacksTo(1)));
    /**
     * Registered right after PET_CAGE; a plain item stacking to 16 like the other modifiers.
     */
    public static final Item MORE_UPGRADE_MODIFIER       = register("more_upgrade_modifier",       id -> new Item(new Item.Properties().setId(id).stacksTo(16)));
    public static final Item COMPRESSED_SPONGE           = register("compressed_sponge",           id -> new Item(new Item.Properties().setId(id)));
    /**
     * A plain Item with durability 64, so it stacks to one and has a damage bar, but no use
     * behaviour is attached in this class.
     */
    public static final Item CHEST_EXPLORER              = register("chest_explorer", id -> new Item(new Item.Properties().setId(id).durability(64)));
    /**
     * The item class is a type nested in PalaPillageItems, and the detector is limited to one per
     * stack.
     */
    public static final Item ONLINE_DETECTOR = register("online_detector", id -> new PalaPillageItems.OnlineDetector(new Item.Properties().setId(id).stacksTo(1)));
    /**
     * Durability 5 gives the stone a maximum damage of 5 and a stack size of one.
     */
    public static final Item AGRO_STONE                  = register("agro_stone", id -> new Item(new Item.Properties().setId(id).durability(5)));
    // wither
    public static final Item WITHER_DUST                 = register("wither_dust",                 id -> new Item(new Item.Properties().setId(id)));
    /**
     * Wither ingredients with default properties.
     */
    public static final Item WITHER_SKULL_FRAGMENT       = register("wither_skull_fragment",       id -> new Item(new Item.Properties().setId(id)));
    // mid-life arrow
    public static final Item MID_LIFE_ARROW              = register("mid_life_arrow",
            id -> new PalaArrowItem(() -> new MobEffectInstance[] {}, new Item.Properties().setId(id)));
    /**
     * PERLINPINPIN_POWDER is a default plain item. MID_LIFE_ARROW just above passes an empty
     * effect array, like SWITCH_ARROW.
     */
    public static final Item PERLINPINPIN_POWDER         = register("perlinpinpin_powder",         id -> new Item(new Item.Properties().setId(id)));
    // hammers
    public static final Item CAVERN_HAMMER               = register("cavern_hammer",               id -> new Item(new Item.Properties().setId(id).durability(256)));
    // spawners
    public static final Item EMPTY_SPAWNER               = register("empty_spawner",               id -> new Item(new Item.Properties().setId(id).stacksTo(16)));
    /**
     * FilledSpawner is nested in PalaSpawnerCapture and limited to one per stack, whereas
     * EMPTY_SPAWNER above is a plain Item stacking to 16.
     */
    public static final Item FILLED_SPAWNER              = register("filled_spawner", id -> new PalaSpawnerCapture.FilledSpawner(new Item.Properties().setId(id).stacksTo(1)));
    // guns
    public static final Item PISTOL_TANK                 = register("pistol_tank",                 id -> new PistolTankItem(new Item.Properties().setId(id).stacksTo(1)));
    /**
     * A GodSmeltUpgradeItem limited to one per stack; PISTOL_TANK above is the only
     * PistolTankItem.
     */
    public static final Item GOD_PICKAXE_AUTO_SMELT      = register("god_pickaxe_auto_smelt",      id -> new GodSmeltUpgradeItem(new Item.Properties().setId(id).stacksTo(1)));
    /**
     * CAMOUFLAGE_PASTE uses default properties and stacks to 64.
     */
    public static final Item CAMOUFLAGE_PASTE            = register("camouflage_paste",            id -> new Item(new Item.Properties().setId(id)));
    /**
     * A helmet built with humanoidArmor from the TRUE_VISION armor material, which makes it
     * equippable in the head slot with that material's armor values.
     */
    public static final Item TRUE_VISION_GOGGLES         = register("true_vision_goggles",         id -> new Item(new Item.Properties().setId(id).durability(165)
            .humanoidArmor(PalaArmorMaterials.TRUE_VISION, ArmorType.HELMET)));
    /**
     * SWITCH_PROBE is a plain Item limited to one per stack.
     */
    public static final Item SWITCH_PROBE                = register("switch_probe",                id -> new Item(new Item.Properties().setId(id).stacksTo(1)));

    // imbuing
    public static final Item FIRE_IMBUE                  = register("fire_imbue",  id -> new ImbueItem("fire",   new Item.Properties().setId(id).stacksTo(16)));
    /**
     * ImbueItem receives a lowercase key, "fire", "wither" or "poison", as its only distinguishing
     * argument; all three imbues stack to 16.
     */
    public static final Item WITHER_IMBUE                = register("wither_imbue", id -> new ImbueItem("wither", new Item.Properties().setId(id).stacksTo(16)));
    public static final Item POISON_IMBUE                = register("poison_imbue", id -> new ImbueItem("poison", new Item.Properties().setId(id).stacksTo(16)));
    // printing press
    public static final Item PRINTING_PRESS              = register("printing_press", id -> new PrintingPressItem(new Item.Properties().setId(id).stacksTo(16)));
    // runes
    public static final Item RUNE                        = register("rune", id -> new RuneItem(new Item.Properties().setId(id).stacksTo(1)));

    // progression crafting materials
    public static final Item EMPOWERED_QUARTZ            = register("empowered_quartz",            id -> new Item(new Item.Properties().setId(id)));
    /**
     * The wither gems are plain Items stacking to 16. The seven of them, from WITHER_GEM to
     * SUPREME_WITHER_GEM, differ only by id.
     */
    public static final Item WITHER_GEM                  = register("wither_gem",                  id -> new Item(new Item.Properties().setId(id).stacksTo(16)));
    public static final Item FUNNY_WITHER_GEM            = register("funny_wither_gem",            id -> new Item(new Item.Properties().setId(id).stacksTo(16)));
    public static final Item BABY_WITHER_GEM             = register("baby_wither_gem",             id -> new Item(new Item.Properties().setId(id).stacksTo(16)));
    public static final Item THIRSTY_WITHER_GEM          = register("thirsty_wither_gem",          id -> new Item(new Item.Properties().setId(id).stacksTo(16)));
    public static final Item PREDATOR_WITHER_GEM         = register("predator_wither_gem",         id -> new Item(new Item.Properties().setId(id).stacksTo(16)));
    public static final Item PASSIVE_WITHER_GEM          = register("passive_wither_gem",          id -> new Item(new Item.Properties().setId(id).stacksTo(16)));
    public static final Item SUPREME_WITHER_GEM          = register("supreme_wither_gem",          id -> new Item(new Item.Properties().setId(id).stacksTo(16)));

    // wither riding
    public static final Item WITHER_SADDLE               = register("wither_saddle",               id -> new Item(new Item.Properties().setId(id).stacksTo(1)));
    // wither fishing rod
    public static final Item WITHER_FISHING_ROD          = register("wither_fishing_rod",          id -> new Item(new Item.Properties().setId(id).stacksTo(1)));
    /**
     * The wither upgrades stack to 16. WITHER_FISHING_ROD above is a plain Item, unlike
     * PALADIUM_FISHING_ROD further down, which is a FishingRodItem. WITHER_SADDLE is likewise a
     * plain single-stack Item.
     */
    public static final Item FURTIVE_WITHER_UPGRADE      = register("furtive_wither_upgrade",      id -> new Item(new Item.Properties().setId(id).stacksTo(16)));
    public static final Item RESISTANCE_WITHER_UPGRADE   = register("resistance_wither_upgrade",   id -> new Item(new Item.Properties().setId(id).stacksTo(16)));
    public static final Item SLIMY_WITHER_UPGRADE        = register("slimy_wither_upgrade",        id -> new Item(new Item.Properties().setId(id).stacksTo(16)));
    /**
     * The laser is a type nested in PalaWitherRiding; WITHER_TARGET_POINT below is a plain Item
     * with the same stack size of one.
     */
    public static final Item WITHER_TARGET_LASER         = register("wither_target_laser", id -> new PalaWitherRiding.Laser(new Item.Properties().setId(id).stacksTo(1)));
    public static final Item WITHER_TARGET_POINT         = register("wither_target_point",         id -> new Item(new Item.Properties().setId(id).stacksTo(1)));
    /**
     * A default ingredient stacking to 64.
     */
    public static final Item WITHERED_REINFORCED_PISTON  = register("withered_reinforced_piston",  id -> new Item(new Item.Properties().setId(id)));

    // amulets
    public static final Item HUNTER_AMULET               = register("hunter_amulet", id -> new HunterAmuletItem(new Item.Properties().setId(id).stacksTo(1)));
    /**
     * AmuletItem takes the properties, then a key starting with pala_, then a display text. The
     * voyance, combat, discretion and daemon amulets use it, while HUNTER_AMULET above has its own
     * class.
     */
    public static final Item VOYANCE_AMULET              = register("voyance_amulet", id -> new AmuletItem(new Item.Properties().setId(id).stacksTo(1), "pala_voyance_amulet", "amulette de voyance"));
    public static final Item COMBAT_AMULET               = register("combat_amulet", id -> new AmuletItem(new Item.Properties().setId(id).stacksTo(1), "pala_combat_amulet", "amulette de combat"));
    /**
     * ARMOR_VEIL_AMULET is a plain Item stacking to 16, unlike the AmuletItem amulets around it,
     * which stack to one.
     */
    public static final Item ARMOR_VEIL_AMULET           = register("armor_veil_amulet",           id -> new Item(new Item.Properties().setId(id).stacksTo(16)));
    public static final Item DISCRETION_AMULET           = register("discretion_amulet", id -> new AmuletItem(new Item.Properties().setId(id).stacksTo(1), "pala_discretion_amulet", "amulette de discrétion"));
    public static final Item DAEMON_AMULET               = register("daemon_amulet", id -> new AmuletItem(new Item.Properties().setId(id).stacksTo(1), "pala_daemon_amulet", "amulette démoniaque"));

    // guardian
    public static final Item GUARDIAN_WHITELIST          = register("guardian_whitelist",          id -> new Item(new Item.Properties().setId(id).stacksTo(1)));
    /**
     * The guardian tools are plain Items limited to one per stack, through stacksTo here and
     * through durability for the hammer.
     */
    public static final Item GUARDIAN_RENAMER            = register("guardian_renamer",            id -> new Item(new Item.Properties().setId(id).stacksTo(1)));
    /**
     * Durability 3 gives the guardian hammer a maximum damage of 3 and one item per stack.
     */
    public static final Item GUARDIAN_HAMMER             = register("guardian_hammer",             id -> new Item(new Item.Properties().setId(id).durability(3)));
    /**
     * MiniGolemItem stacks to 16, unlike the other guardian items.
     */
    public static final Item MINI_GOLEM                  = register("mini_golem",                  id -> new MiniGolemItem(new Item.Properties().setId(id).stacksTo(16)));
    /**
     * The stone's class is nested in PalaGolem from the core package.
     */
    public static final Item GUARDIAN_STONE              = register("guardian_stone", id -> new PalaGolem.StoneItem(new Item.Properties().setId(id).stacksTo(1)));
    public static final Item VOIDSTONE                   = register("voidstone", id -> new VoidstoneItem(new Item.Properties().setId(id).stacksTo(1)));
    public static final Item VOIDSTONE_MINAGE            = register("voidstone_minage", id -> new VoidstoneMinageItem(new Item.Properties().setId(id).stacksTo(1)));
    /**
     * The furnacer stone is fire resistant as well as single-stack, so a dropped one survives fire
     * and lava.
     */
    public static final Item FURNACER_STONE              = register("furnacer_stone", id -> new FurnacerStoneItem(new Item.Properties().setId(id).stacksTo(1).fireResistant()));
    public static final Item DOLLARS_STONE               = register("dollars_stone", id -> new DollarsStoneItem(new Item.Properties().setId(id).stacksTo(1)));
    public static final Item MAGNET                      = register("magnet", id -> new MagnetItem(new Item.Properties().setId(id).stacksTo(1)));
    public static final Item PORTABLE_BACKPACK           = register("portable_backpack", id -> new BackpackItem(new Item.Properties().setId(id).stacksTo(1)));
    /**
     * ENCHANTMENT_GLINT_OVERRIDE set to true makes the item render with the enchantment shimmer
     * even without enchantments. The sticks, god items and full soul stone below use the same
     * component.
     */
    public static final Item CALLING_ROSE                = register("calling_rose", id -> new CallingRoseItem(new Item.Properties().setId(id).stacksTo(1)
            .component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true)));
    public static final Item HEART_LOCKET               = register("heart_locket", id -> new HeartLocketItem(new Item.Properties().setId(id).stacksTo(1)));

    // sticks of ...
    public static final Item HEAL_STICK                  = register("heal_stick",                  id -> new Item(new Item.Properties().setId(id).durability(15).component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true)));
    /**
     * The effect sticks are plain Items with forced glint and small durabilities: 15 for heal and
     * 8 for hyper jump here. jump_stick, speed_stick and strenght_stick also use 15, damage_stick
     * uses 16 and stick_of_god uses 8.
     */
    public static final Item HYPER_JUMP_STICK            = register("hyper_jump_stick",            id -> new Item(new Item.Properties().setId(id).durability(8).component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true)));
    /**
     * KISAKAY_INGOT and the kiwano items that follow use default properties, so the kiwano is not
     * edible as registered.
     */
    public static final Item KISAKAY_INGOT               = register("kisakay_ingot",               id -> new Item(new Item.Properties().setId(id)));
    public static final Item KIWANO                      = register("kiwano",                      id -> new Item(new Item.Properties().setId(id)));
    public static final Item KIWANO_SEEDS                = register("kiwano_seeds",                id -> new Item(new Item.Properties().setId(id)));
    // legendary stones
    public static final Item LEGENDARY_STONE_OF_POWER        = register("legendary_stone_of_power",        id -> new LegendaryStoneItem(LegendaryStoneItem.Kind.POWER,        new Item.Properties().setId(id).stacksTo(1)));
    /**
     * LegendaryStoneItem takes a Kind value as its only varying argument. This field and its path
     * keep the spelling LENGENDARY, so anything that looks the item up must use
     * pala:lengendary_stone_of_teleportation exactly.
     */
    public static final Item LENGENDARY_STONE_OF_TELEPORTATION = register("lengendary_stone_of_teleportation", id -> new LegendaryStoneItem(LegendaryStoneItem.Kind.TELEPORTATION, new Item.Properties().setId(id).stacksTo(1)));
    public static final Item LEGENDARY_STONE_RANDOM          = register("legendary_stone_random",          id -> new LegendaryStoneItem(LegendaryStoneItem.Kind.RANDOM,       new Item.Properties().setId(id).stacksTo(1)));
    public static final Item LEGENDARY_STONE_OF_INVISIBILITY = register("legendary_stone_of_invisibility", id -> new LegendaryStoneItem(LegendaryStoneItem.Kind.INVISIBILITY, new Item.Properties().setId(id).stacksTo(1)));
    public static final Item LEGENDARY_STONE_OF_FORTUNE      = register("legendary_stone_of_fortune",      id -> new LegendaryStoneItem(LegendaryStoneItem.Kind.FORTUNE,      new Item.Properties().setId(id).stacksTo(1)));
    public static final Item LEGENDARY_STONE_OF_JOBS         = register("legendary_stone_of_jobs",         id -> new LegendaryStoneItem(LegendaryStoneItem.Kind.JOBS,         new Item.Properties().setId(id).stacksTo(1)));
    public static final Item LEGENDARY_STONE_OF_CHAOS        = register("legendary_stone_of_chaos",        id -> new LegendaryStoneItem(LegendaryStoneItem.Kind.CHAOS,        new Item.Properties().setId(id).stacksTo(1)));
    /**
     * The fruits and seeds are plain items. Nothing in this class makes the seeds plantable or the
     * fruits edible.
     */
    public static final Item OKAMI_FRUIT                 = register("okami_fruit",                 id -> new Item(new Item.Properties().setId(id)));
    public static final Item OKAMI_SEEDS                 = register("okami_seeds",                 id -> new Item(new Item.Properties().setId(id)));
    public static final Item ORANGE_BLUE_FRUIT           = register("orange_blue_fruit",           id -> new Item(new Item.Properties().setId(id)));
    public static final Item ORANGE_BLUE_SEEDS           = register("orange_blue_seeds",           id -> new Item(new Item.Properties().setId(id)));
    public static final Item PALA_MIXED_COAL             = register("pala_mixed_coal",             id -> new Item(new Item.Properties().setId(id)));
    public static final Item PALADIUM_CORE               = register("paladium_core",               id -> new Item(new Item.Properties().setId(id)));
    public static final Item PALADIUM_GREEN_INGOT        = register("paladium_green_ingot",        id -> new Item(new Item.Properties().setId(id)));
    public static final Item PALADIUM_INGOT              = register("paladium_ingot",              id -> new Item(new Item.Properties().setId(id)));
    public static final Item PALADIUM_STICK              = register("paladium_stick",              id -> new Item(new Item.Properties().setId(id)));
    /**
     * FURNACE_UPGRADE stacks to 16 like the other upgrade items.
     */
    public static final Item FURNACE_UPGRADE= register("furnace_upgrade",  id -> new Item(new Item.Properties().setId(id).stacksTo(16)));
    // sticks of ...
    public static final Item JUMP_STICK= register("jump_stick", id -> new Item(new Item.Properties().setId(id).durability(15).component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true)));
    /**
     * damage_stick is the only stick with durability 16; the others use 15 or 8.
     */
    public static final Item DAMAGE_STICK= register("damage_stick", id -> new Item(new Item.Properties().setId(id).durability(16).component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true)));
    // rings
    public static final Item SMALL_RING= register("small_ring",  id -> new RingItem(false, new Item.Properties().setId(id).durability(400)));
    /**
     * RingItem's boolean is false for the plain rings and true for the endium rings. Small, medium
     * and big rings use durability 400, 1000 and 3200 in both series.
     */
    public static final Item MEDIUM_RING= register("medium_ring",  id -> new RingItem(false, new Item.Properties().setId(id).durability(1000)));
    public static final Item BIG_RING= register("big_ring", id -> new RingItem(false, new Item.Properties().setId(id).durability(3200)));
    public static final Item SMALL_RING_ENDIUM= register("small_ring_endium", id -> new RingItem(true, new Item.Properties().setId(id).durability(400)));
    public static final Item MEDIUM_RING_ENDIUM= register("medium_ring_endium", id -> new RingItem(true, new Item.Properties().setId(id).durability(1000)));
    public static final Item BIG_RING_ENDIUM= register("big_ring_endium", id -> new RingItem(true, new Item.Properties().setId(id).durability(3200)));
    /**
     * speed_stick follows the stick pattern: durability 15 and forced glint.
     */
    public static final Item SPEED_STICK= register("speed_stick",id -> new Item(new Item.Properties().setId(id).durability(15).component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true)));
    public static final Item STICK_OF_GOD= register("stick_of_god",id -> new Item(new Item.Properties().setId(id).durability(8).component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true)));
    /**
     * The field and path keep the spelling strenght_stick, so references to this item must use
     * that id.
     */
    public static final Item STRENGHT_STICK= register("strenght_stick",  id -> new Item(new Item.Properties().setId(id).durability(15).component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true)));
    /**
     * The titane ingredients follow the plain default pattern.
     */
    public static final Item TITANE_INGOT= register("titane_ingot", id -> new Item(new Item.Properties().setId(id)));
    public static final Item TITANE_MIXED_COAL= register("titane_mixed_coal",  id -> new Item(new Item.Properties().setId(id)));
    public static final Item TITANE_STICK= register("titane_stick", id -> new Item(new Item.Properties().setId(id)));
    public static final Item TRIXIUM_GEM= register("trixium_gem",id -> new Item(new Item.Properties().setId(id)));
    /**
     * XP_BERRIES has no food component, so it cannot be eaten as registered here.
     */
    public static final Item XP_BERRIES= register("xp_berries", id -> new Item(new Item.Properties().setId(id)));
    /**
     * durability(5) comes after stacksTo(1) and also sets the stack size to one, so the analyser
     * has a maximum damage of 5 and one item per stack.
     */
    public static final Item CHUNK_ANALYSER= register("chunk_analyser",id -> new Item(new Item.Properties().setId(id).stacksTo(1).durability(5)));

    /**
     * GRAPPIN has durability 255 and one item per stack.
     */
    public static final Item GRAPPIN= register("grappin", id -> new Item(new Item.Properties().setId(id).stacksTo(1).durability(255)));

    /**
     * FISHBOWL is a plain Item limited to one per stack.
     */
    public static final Item FISHBOWL= register("fishbowl",id -> new Item(new Item.Properties().setId(id).stacksTo(1)));
    // candy
    public static final Item CANDY= register("candy",  id -> new Item(new Item.Properties().setId(id)));
    /**
     * The candies, from CANDY above to CANDY_RAINBOW, and JOB_CANDY below have default properties
     * and no food component, so they are not edible as registered.
     */
    public static final Item CANDY_BLUE= register("candy_blue",  id -> new Item(new Item.Properties().setId(id)));
    public static final Item CANDY_GREEN= register("candy_green",  id -> new Item(new Item.Properties().setId(id)));
    public static final Item CANDY_PINK= register("candy_pink",   id -> new Item(new Item.Properties().setId(id)));
    public static final Item CANDY_YELLOW= register("candy_yellow",  id -> new Item(new Item.Properties().setId(id)));
    public static final Item CANDY_RAINBOW= register("candy_rainbow", id -> new Item(new Item.Properties().setId(id)));
    // job
    public static final Item JOB_CANDY= register("job_candy",  id -> new Item(new Item.Properties().setId(id)));
    // patterns & heads
    public static final Item SOCKET_PATTERN= register("socket_pattern",  id -> new Item(new Item.Properties().setId(id)));
    /**
     * The patterns and heads are default plain items. There are ten patterns from SOCKET_PATTERN
     * above to INGOT_PATTERN, then SOCKET and seven heads, all differing only by id.
     */
    public static final Item PICKAXE_PATTERN= register("pickaxe_pattern", id -> new Item(new Item.Properties().setId(id)));
    public static final Item AXE_PATTERN= register("axe_pattern",  id -> new Item(new Item.Properties().setId(id)));
    public static final Item SHOVEL_PATTERN= register("shovel_pattern", id -> new Item(new Item.Properties().setId(id)));
    public static final Item SWORD_PATTERN= register("sword_pattern", id -> new Item(new Item.Properties().setId(id)));
    public static final Item BLOCK_PATTERN= register("block_pattern", id -> new Item(new Item.Properties().setId(id)));
    public static final Item HAMMER_PATTERN= register("hammer_pattern", id -> new Item(new Item.Properties().setId(id)));
    public static final Item BROADSWORD_PATTERN= register("broadsword_pattern", id -> new Item(new Item.Properties().setId(id)));
    public static final Item FASTSWORD_PATTERN= register("fastsword_pattern",  id -> new Item(new Item.Properties().setId(id)));
    public static final Item INGOT_PATTERN= register("ingot_pattern", id -> new Item(new Item.Properties().setId(id)));
    public static final Item SOCKET= register("socket", id -> new Item(new Item.Properties().setId(id)));
    public static final Item PICKAXE_HEAD= register("pickaxe_head", id -> new Item(new Item.Properties().setId(id)));
    public static final Item BROADSWORD_HEAD= register("broadsword_head", id -> new Item(new Item.Properties().setId(id)));
    public static final Item FASTSWORD_HEAD= register("fastsword_head",   id -> new Item(new Item.Properties().setId(id)));
    public static final Item SWORD_HEAD= register("sword_head", id -> new Item(new Item.Properties().setId(id)));
    public static final Item HAMMER_HEAD= register("hammer_head",  id -> new Item(new Item.Properties().setId(id)));
    public static final Item SHOVEL_HEAD= register("shovel_head", id -> new Item(new Item.Properties().setId(id)));
    public static final Item AXE_HEAD= register("axe_head",   id -> new Item(new Item.Properties().setId(id)));
    // pickaxe upgrade
    public static final Item OBSIDIAN_UPGRADE= register("obsidian_upgrade", id -> new Item(new Item.Properties().setId(id).stacksTo(16)));
    /**
     * The orbs, ORB_HEAL to ORB_STRENGTH here and ORB_KNOCKBACK below, are default plain items.
     * OBSIDIAN_UPGRADE above stacks to 16.
     */
    public static final Item ORB_HEAL= register("orb_heal", id -> new Item(new Item.Properties().setId(id)));
    public static final Item ORB_JUMP= register("orb_jump", id -> new Item(new Item.Properties().setId(id)));
    public static final Item ORB_SPEED= register("orb_speed", id -> new Item(new Item.Properties().setId(id)));
    public static final Item ORB_STRENGTH= register("orb_strength", id -> new Item(new Item.Properties().setId(id)));
    // spawner upgrade and more
    public static final Item BROKEN_SPAWNER= register("broken_spawner", id -> new Item(new Item.Properties().setId(id).stacksTo(16)));
    /**
     * BROKEN_SPAWNER above stacks to 16; ORB_KNOCKBACK returns to the plain default pattern.
     */
    public static final Item ORB_KNOCKBACK= register("orb_knockback", id -> new Item(new Item.Properties().setId(id)));
    // apples
    public static final Item PALA_APPLE= register("pala_apple",   id -> new Item(new Item.Properties().setId(id).stacksTo(16).food(
            new FoodProperties(20, 20.0f, true),
            Consumable.builder().onConsume(new ApplyStatusEffectsConsumeEffect(List.of(
                    new MobEffectInstance(MobEffects.REGENERATION, 200, 2),
                    new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 500, 1)))).build())));
    /**
     * PALA_APPLE above attaches both food values and a consumable. It gives 20 nutrition and 20.0
     * saturation and can be eaten when full. It then applies Regeneration III for 10 seconds (200
     * ticks, amplifier 2) and Fire Resistance II for 25 seconds (500 ticks, amplifier 1).
     * COMPRESSED_XP_BERRY here is a default plain item.
     */
    public static final Item COMPRESSED_XP_BERRY= register("compressed_xp_berry", id -> new Item(new Item.Properties().setId(id)));
    /**
     * The two-argument food() sets the food component and replaces the default eating consumable
     * with the built one, which keeps the builder's eating animation. FoodProperties(4, 2.4f,
     * true) means 4 nutrition, 2.4 saturation, and edible at full hunger. Speed for 1200 ticks at
     * amplifier 8 is Speed IX for 60 seconds, and the single-effect constructor applies it with
     * probability 1.
     */
    public static final Item SPEED_APPLE= register("speed_apple",   id -> new Item(new Item.Properties().setId(id).stacksTo(16).food(
            new FoodProperties(4, 2.4f, true),
            Consumable.builder().onConsume(new ApplyStatusEffectsConsumeEffect(
                    new MobEffectInstance(MobEffects.SPEED, 1200, 8))).build())));
    // pickaxe of the god
    public static final Item OBSIDIAN_PICKAXE= register("obsidian_pickaxe", id -> new Item(new Item.Properties().setId(id).pickaxe(PalaToolMaterials.OBSIDIAN_PICKAXE, 1.0f, -2.8f)));
    /**
     * GodBeefItem with FoodProperties(20, 20.0f, false): 20 nutrition and 20.0 saturation, but
     * because the third argument is false it can only be eaten when the player is hungry. The
     * one-argument food() keeps the default eating consumable, so no status effect is attached
     * here. Glint is forced on and the stack is limited to one.
     */
    public static final Item COOKED_BEEF_OF_THE_GOD_LEVEL25= register("cooked_beef_of_the_god_level25", id -> new GodBeefItem(new Item.Properties().setId(id).stacksTo(1)
            .component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true)
            .food(new FoodProperties(20, 20.0f, false))));
    public static final Item PALADIUM_APPLE_OF_GOD= register("paladium_apple_of_god",   id -> new GodBeefItem(new Item.Properties().setId(id).stacksTo(1)
            .component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true)
            .food(new FoodProperties(4, 9.6f, true),
                    Consumable.builder().onConsume(new ApplyStatusEffectsConsumeEffect(List.of(
                            new MobEffectInstance(MobEffects.REGENERATION, 400, 1),
                            new MobEffectInstance(MobEffects.ABSORPTION, 2400, 3),
                            new MobEffectInstance(MobEffects.RESISTANCE, 6000, 0),
                            new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 6000, 0)))).build())));
    /**
     * GodTotemItem is single-stack, and only the glint component is added in this class.
     */
    public static final Item TOTEM_OF_IMMORTALITY_OF_GOD= register("totem_of_immortality_of_god", id -> new GodTotemItem(new Item.Properties().setId(id).stacksTo(1)
            .component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true)));
    /**
     * The FIREWORKS component holds a flight duration of 8 and an empty explosion list, so the
     * rocket carries no explosion stars.
     */
    public static final Item FIREWORK_OF_THE_GOD_LEVEL25= register("firework_of_the_god_level25",   id -> new GodFireworkItem(new Item.Properties().setId(id).stacksTo(1)
            .component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true)
            .component(DataComponents.FIREWORKS, new Fireworks(8, List.of()))));
    /**
     * GodElytraItem is not instantiated here. Only its static properties helper shapes the
     * Properties, which already carry the id, and the registered object is a plain Item.
     */
    public static final Item ELYTRA_OF_GOD= register("elytra_of_god", id -> new Item(GodElytraItem.properties(new Item.Properties().setId(id))));
    /**
     * Amethyst axe: 6.0 extra damage and 4.0 - 3.0 = 1.0 attacks per second.
     */
    public static final Item AMETHYST_AXE= register("amethyst_axe",   id -> new Item(new Item.Properties().setId(id).axe(PalaToolMaterials.AMETHYST_AXE, 6.0f, -3.0f)));
    /**
     * The amethyst hammer is built with the pickaxe helper and the AMETHYST_HAMMER material. It
     * gives 3.0 extra damage and 4.0 - 3.2 = 0.8 attacks per second. The titane and paladium
     * hammers use the same 3.0 and -3.2 with their own materials.
     */
    public static final Item AMETHYST_HAMMER= register("amethyst_hammer", id -> new Item(new Item.Properties().setId(id).pickaxe(PalaToolMaterials.AMETHYST_HAMMER, 3.0f, -3.2f)));
    public static final Item AMETHYST_PICKAXE= register("amethyst_pickaxe",   id -> new Item(new Item.Properties().setId(id).pickaxe(PalaToolMaterials.AMETHYST_PICKAXE, 5.0f, -3.0f)));
    public static final Item AMETHYST_SHOVEL= register("amethyst_shovel", id -> new Item(new Item.Properties().setId(id).shovel(PalaToolMaterials.AMETHYST_SHOVEL, 4.0f, -3.0f)));
    /**
     * The amethyst sword uses -2.4, which gives 1.6 attacks per second.
     */
    public static final Item AMETHYST_SWORD= register("amethyst_sword",  id -> new Item(new Item.Properties().setId(id).sword(PalaToolMaterials.AMETHYST_SWORD, 5.0f, -2.4f)));
    public static final Item ENDIUM_AXE= register("endium_axe",  id -> new Item(new Item.Properties().setId(id).axe(PalaToolMaterials.ENDIUM_AXE, 10.3f, -3.0f)));
    public static final Item ENDIUM_PICKAXE= register("endium_pickaxe",  id -> new Item(new Item.Properties().setId(id).pickaxe(PalaToolMaterials.ENDIUM_PICKAXE, 9.3f, -3.0f)));
    /**
     * Endium sword: 11.0 damage on top of the material bonus and 4.0 - 2.0 = 2.0 attacks per
     * second, faster than the -2.4 swords.
     */
    public static final Item ENDIUM_SWORD= register("endium_sword",  id -> new Item(new Item.Properties().setId(id).sword(PalaToolMaterials.ENDIUM_SWORD, 11.0f, -2.0f)));
    /**
     * KISAKAY_AXE adds 25.0 damage, far above the other Kisakay tools, which add 8.0.
     */
    public static final Item KISAKAY_AXE= register("kisakay_axe",  id -> new Item(new Item.Properties().setId(id).axe(PalaToolMaterials.KISAKAY_AXE, 25.0f, -3.0f)));
    // tools (others)
    public static final Item AMETHYST_HOE= register("amethyst_hoe",   id -> new Item(new Item.Properties().setId(id).hoe(PalaToolMaterials.AMETHYST_HOE, 1.0f, -2.0f)));
    /**
     * The hoes from amethyst to endium share 1.0 damage and -2.0 speed, which is 2.0 attacks per
     * second, and only the material changes. KISAKAY_HOE breaks the pattern with 8.0 and -3.0.
     */
    public static final Item PALADIUM_HOE= register("paladium_hoe",   id -> new Item(new Item.Properties().setId(id).hoe(PalaToolMaterials.PALADIUM_HOE, 1.0f, -2.0f)));
    public static final Item TITANE_HOE= register("titane_hoe",  id -> new Item(new Item.Properties().setId(id).hoe(PalaToolMaterials.TITANE_HOE, 1.0f, -2.0f)));
    public static final Item PALADIUM_GREEN_HOE= register("paladium_green_hoe",   id -> new Item(new Item.Properties().setId(id).hoe(PalaToolMaterials.PALADIUM_GREEN_HOE, 1.0f, -2.0f)));
    public static final Item ENDIUM_HOE= register("endium_hoe",   id -> new Item(new Item.Properties().setId(id).hoe(PalaToolMaterials.ENDIUM_HOE, 1.0f, -2.0f)));
    public static final Item KISAKAY_HOE= register("kisakay_hoe",   id -> new Item(new Item.Properties().setId(id).hoe(PalaToolMaterials.KISAKAY_HOE, 8.0f, -3.0f)));
    /**
     * The Kisakay pickaxe, shovel and sword all use 8.0 and -3.0, so the Kisakay sword swings at
     * 1.0 per second, like the other Kisakay tools.
     */
    public static final Item KISAKAY_PICKAXE= register("kisakay_pickaxe",   id -> new Item(new Item.Properties().setId(id).pickaxe(PalaToolMaterials.KISAKAY_PICKAXE, 8.0f, -3.0f)));
    public static final Item KISAKAY_SHOVEL= register("kisakay_shovel", id -> new Item(new Item.Properties().setId(id).shovel(PalaToolMaterials.KISAKAY_SHOVEL, 8.0f, -3.0f)));
    public static final Item KISAKAY_SWORD= register("kisakay_sword", id -> new Item(new Item.Properties().setId(id).sword(PalaToolMaterials.KISAKAY_SWORD, 8.0f, -3.0f)));
    /**
     * Both paladium axes, plain and green, use 9.0 and -3.0 with their own materials.
     */
    public static final Item PALADIUM_AXE= register("paladium_axe", id -> new Item(new Item.Properties().setId(id).axe(PalaToolMaterials.PALADIUM_AXE, 9.0f, -3.0f)));
    public static final Item PALADIUM_GREEN_AXE= register("paladium_green_axe",   id -> new Item(new Item.Properties().setId(id).axe(PalaToolMaterials.PALADIUM_GREEN_AXE, 9.0f, -3.0f)));
    public static final Item PALADIUM_GREEN_PICKAXE= register("paladium_green_pickaxe", id -> new Item(new Item.Properties().setId(id).pickaxe(PalaToolMaterials.PALADIUM_GREEN_PICKAXE, 8.0f, -3.0f)));
    public static final Item PALADIUM_GREEN_SHOVEL= register("paladium_green_shovel",   id -> new Item(new Item.Properties().setId(id).shovel(PalaToolMaterials.PALADIUM_GREEN_SHOVEL, 7.0f, -3.0f)));
    /**
     * Paladium green sword: 9.0 damage and 4.0 - 2.2 = 1.8 attacks per second.
     */
    public static final Item PALADIUM_GREEN_SWORD= register("paladium_green_sword",  id -> new Item(new Item.Properties().setId(id).sword(PalaToolMaterials.PALADIUM_GREEN_SWORD, 9.0f, -2.2f)));
    public static final Item PALADIUM_HAMMER= register("paladium_hammer", id -> new Item(new Item.Properties().setId(id).pickaxe(PalaToolMaterials.PALADIUM_HAMMER, 3.0f, -3.2f)));
    public static final Item PALADIUM_PICKAXE= register("paladium_pickaxe", id -> new Item(new Item.Properties().setId(id).pickaxe(PalaToolMaterials.PALADIUM_PICKAXE, 8.0f, -3.0f)));
    public static final Item PALADIUM_SHOVEL= register("paladium_shovel",  id -> new Item(new Item.Properties().setId(id).shovel(PalaToolMaterials.PALADIUM_SHOVEL, 7.0f, -3.0f)));
    /**
     * Paladium sword: 8.0 damage and 4.0 - 2.3 = 1.7 attacks per second. COUAC_SWORD and the
     * craftable swords below reuse its PALADIUM_SWORD material.
     */
    public static final Item PALADIUM_SWORD= register("paladium_sword",   id -> new Item(new Item.Properties().setId(id).sword(PalaToolMaterials.PALADIUM_SWORD, 8.0f, -2.3f)));
    public static final Item STATS_STONE= register("stats_stone",   id -> new Item(new Item.Properties().setId(id).stacksTo(1)));
    /**
     * Banana: 4 nutrition and 0.3 saturation, edible when full. It then applies Speed III for 15
     * seconds (300 ticks, amplifier 2), and the explicit 1.0f is the chance the effect is applied.
     */
    public static final Item BANANA= register("banana", id -> new Item(new Item.Properties().setId(id)
            .food(new FoodProperties(4, 0.3f, true),
                    Consumable.builder().onConsume(new ApplyStatusEffectsConsumeEffect(
                            new MobEffectInstance(MobEffects.SPEED, 300, 2), 1.0f)).build())));
    /**
     * COUAC_SWORD passes exactly the material and numbers of PALADIUM_SWORD, so the two have the
     * same combat stats and differ only by id.
     */
    public static final Item COUAC_SWORD= register("couac_sword", id -> new Item(new Item.Properties().setId(id)
            .sword(PalaToolMaterials.PALADIUM_SWORD, 8.0f, -2.3f)));
    // flask + lightning potion
    public static final Item FLASK= register("flask", id -> new Item(new Item.Properties().setId(id).stacksTo(16)));
    /**
     * The builder sets the drink animation, and FoodProperties(0, 0.0f, true) gives no nutrition
     * or saturation while allowing use at full hunger. INSTANT_DAMAGE is an instant effect, so the
     * 1-tick duration does not matter. Amplifier 5 is level VI, and vanilla instant damage deals 6
     * << amplifier, here 6 × 32 = 192 health to a non-undead drinker.
     */
    public static final Item LIGHTNING_POTION = register("lightning_potion", id -> new Item(new Item.Properties()
            .setId(id).stacksTo(1)
            .food(new FoodProperties(0, 0.0f, true),
                    Consumable.builder().animation(ItemUseAnimation.DRINK)
                            .onConsume(new ApplyStatusEffectsConsumeEffect(
                                    new MobEffectInstance(MobEffects.INSTANT_DAMAGE, 1, 5), 1.0f)).build())));
    // magma
    public static final Item MAGMA_AMULET = register("magma_amulet", id -> new Item(new Item.Properties().setId(id).stacksTo(1)));

    /**
     * CAVE_HAMMER is a plain Item with durability 256, separate from CAVERN_HAMMER earlier, which
     * has the same durability. MAGMA_AMULET above is a plain single-stack Item.
     */
    public static final Item CAVE_HAMMER = register("cave_hammer", id -> new Item(new Item.Properties().setId(id).stacksTo(1).durability(256)));

    // paladium fishing rod
    public static final Item PALADIUM_FISHING_ROD = register("paladium_fishing_rod", id -> new FishingRodItem(new Item.Properties().setId(id).stacksTo(1).durability(128)));


    /**
     * ENDIUM_NAMETAG is a plain Item stacking to 16, not a NameTagItem.
     */
    public static final Item ENDIUM_NAMETAG = register("endium_nametag",   id -> new Item(new Item.Properties().setId(id).stacksTo(16)));


    // capture sword & stones
    public static final Item CAPTURE_SWORD = register("capture_sword", id -> new Item(new Item.Properties().setId(id).stacksTo(1).durability(32)
            .component(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.builder()
                    .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(
                            Identifier.fromNamespaceAndPath("pala", "capture_sword"), 6.0,
                            AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND).build())));
    /**
     * The capture sword above is a plain Item whose ATTRIBUTE_MODIFIERS component adds 6.0 attack
     * damage in the main hand. A player therefore hits for the base 1.0 + 6.0 = 7.0, and the sword
     * has 32 durability. CAPTURE_STONE_EMPTY here is a default plain item.
     */
    public static final Item CAPTURE_STONE_EMPTY = register("capture_stone_empty", id -> new Item(new Item.Properties().setId(id)));
    /**
     * The empty soul stone is a plain Item; only the full one below is a SoulStoneItem, with
     * forced glint.
     */
    public static final Item SOUL_STONE = register("soul_stone", id -> new Item(new Item.Properties().setId(id).stacksTo(1)));
    public static final Item SOUL_STONE_FULL = register("soul_stone_full", id -> new SoulStoneItem(new Item.Properties().setId(id).stacksTo(1)
            .component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true)));
    /**
     * CAPTURE_STONE_FULL stays a plain Item limited to one per stack.
     */
    public static final Item CAPTURE_STONE_FULL = register("capture_stone_full", id -> new Item(new Item.Properties().setId(id).stacksTo(1)));
    /**
     * Adds 3.0 attack damage in the main hand, giving 1.0 + 3.0 = 4.0 per hit. No attack-speed
     * modifier is listed, so holding it leaves the player's attack speed at its base of 4.0.
     */
    public static final Item INFERNAL_KNOCKER = register("infernal_knocker", id -> new Item(new Item.Properties().setId(id).stacksTo(1)
            .component(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.builder()
                    .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(
                            Identifier.fromNamespaceAndPath("pala", "infernal_knocker"), 3.0,
                            AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND).build())));
    /**
     * SPAWNER_FINDER has durability 140 and one item per stack.
     */
    public static final Item SPAWNER_FINDER = register("spawner_finder", id -> new Item(new Item.Properties().setId(id).stacksTo(1).durability(140)));
    /**
     * The three dynamites are default plain items stacking to 64; nothing in this class makes them
     * throwable.
     */
    public static final Item DYNAMITE = register("dynamite", id -> new Item(new Item.Properties().setId(id)));
    public static final Item NINJA_DYNAMITE = register("ninja_dynamite", id -> new Item(new Item.Properties().setId(id)));
    public static final Item BIG_DYNAMITE = register("big_dynamite", id -> new Item(new Item.Properties().setId(id)));
    // items
    public static final Item BALACLAVA = register("balaclava", id -> new Item(new Item.Properties().setId(id).durability(1)
            .humanoidArmor(PalaArmorMaterials.BALACLAVA, ArmorType.HELMET)
            .component(DataComponents.UNBREAKABLE, Unit.INSTANCE)));
    /**
     * GUARD_MASK is a helmet from the GUARD_MASK armor material. BALACLAVA above is also a helmet,
     * and the UNBREAKABLE component stops it from taking durability damage.
     */
    public static final Item GUARD_MASK = register("guard_mask", id -> new Item(new Item.Properties().setId(id).durability(15)
            .humanoidArmor(PalaArmorMaterials.GUARD_MASK, ArmorType.HELMET)));
    /**
     * The base pickaxe of the god is a plain Item built with the pickaxe helper and made
     * unbreakable, with 1.8 extra damage and 4.0 - 3.0 = 1.0 attacks per second. The base and
     * levels 1 to 9, LEVE6 included, are plain Items. Levels 10 to 25 go through godPickaxe and
     * become GodPickaxeItem instances that carry their level.
     */
    public static final Item PICKAXE_OF_THE_GOD = register("pickaxe_of_the_god", id -> new Item(new Item.Properties().setId(id)
            .pickaxe(PalaToolMaterials.PICKAXE_OF_THE_GOD, 1.8f, -3.0f)
            .component(DataComponents.UNBREAKABLE, Unit.INSTANCE)));
    /**
     * The field and path keep the spelling leve6, so this item's id is
     * pala:pickaxe_of_the_god_leve6. The matching hammer built in registerGodHammers is named
     * hammer_of_the_god_level6.
     */
    public static final Item PICKAXE_OF_THE_GOD_LEVE6 = register("pickaxe_of_the_god_leve6", id -> new Item(new Item.Properties().setId(id)
            .pickaxe(PalaToolMaterials.PICKAXE_OF_THE_GOD_LEVE6, 0.4f, -2.9f)
            .component(DataComponents.UNBREAKABLE, Unit.INSTANCE)));
    /**
     * Level 1 adds no damage and keeps attack speed at 1.0 per second.
     */
    public static final Item PICKAXE_OF_THE_GOD_LEVEL1 = register("pickaxe_of_the_god_level1", id -> new Item(new Item.Properties().setId(id)
            .pickaxe(PalaToolMaterials.PICKAXE_OF_THE_GOD_LEVEL1, 0.0f, -3.0f)
            .component(DataComponents.UNBREAKABLE, Unit.INSTANCE)));
    /**
     * The levels are declared in text order, level10 before level2, and static fields register in
     * that order, so registry order is not numeric. godPickaxe wraps the material and numbers into
     * a factory, and its level argument repeats the number in the path.
     */
    public static final Item PICKAXE_OF_THE_GOD_LEVEL10 = register("pickaxe_of_the_god_level10", godPickaxe(10, PalaToolMaterials.PICKAXE_OF_THE_GOD_LEVEL10, 0.8f, -2.1f));
    public static final Item PICKAXE_OF_THE_GOD_LEVEL11 = register("pickaxe_of_the_god_level11", godPickaxe(11, PalaToolMaterials.PICKAXE_OF_THE_GOD_LEVEL11, 1.0f, -1.9f));
    public static final Item PICKAXE_OF_THE_GOD_LEVEL12 = register("pickaxe_of_the_god_level12", godPickaxe(12, PalaToolMaterials.PICKAXE_OF_THE_GOD_LEVEL12, 1.1f, -1.8f));
    public static final Item PICKAXE_OF_THE_GOD_LEVEL13 = register("pickaxe_of_the_god_level13", godPickaxe(13, PalaToolMaterials.PICKAXE_OF_THE_GOD_LEVEL13, 1.2f, -1.7f));
    public static final Item PICKAXE_OF_THE_GOD_LEVEL14 = register("pickaxe_of_the_god_level14", godPickaxe(14, PalaToolMaterials.PICKAXE_OF_THE_GOD_LEVEL14, 1.3f, -1.6f));
    public static final Item PICKAXE_OF_THE_GOD_LEVEL15 = register("pickaxe_of_the_god_level15", godPickaxe(15, PalaToolMaterials.PICKAXE_OF_THE_GOD_LEVEL15, 1.4f, -1.5f));
    public static final Item PICKAXE_OF_THE_GOD_LEVEL16 = register("pickaxe_of_the_god_level16", godPickaxe(16, PalaToolMaterials.PICKAXE_OF_THE_GOD_LEVEL16, 1.6f, -1.3f));
    public static final Item PICKAXE_OF_THE_GOD_LEVEL17 = register("pickaxe_of_the_god_level17", godPickaxe(17, PalaToolMaterials.PICKAXE_OF_THE_GOD_LEVEL17, 1.6f, -1.2f));
    /**
     * Levels 18 and 19 drop the extra damage back to 0.0 while the speed keeps rising; -1.1 gives
     * 2.9 attacks per second.
     */
    public static final Item PICKAXE_OF_THE_GOD_LEVEL18 = register("pickaxe_of_the_god_level18", godPickaxe(18, PalaToolMaterials.PICKAXE_OF_THE_GOD_LEVEL18, 0.0f, -1.1f));
    public static final Item PICKAXE_OF_THE_GOD_LEVEL19 = register("pickaxe_of_the_god_level19", godPickaxe(19, PalaToolMaterials.PICKAXE_OF_THE_GOD_LEVEL19, 0.0f, -1.0f));
    /**
     * Level 2 is the slowest entry of the series, at 4.0 - 3.5 = 0.5 attacks per second.
     */
    public static final Item PICKAXE_OF_THE_GOD_LEVEL2 = register("pickaxe_of_the_god_level2", id -> new Item(new Item.Properties().setId(id)
            .pickaxe(PalaToolMaterials.PICKAXE_OF_THE_GOD_LEVEL2, 0.0f, -3.5f)
            .component(DataComponents.UNBREAKABLE, Unit.INSTANCE)));
    public static final Item PICKAXE_OF_THE_GOD_LEVEL20 = register("pickaxe_of_the_god_level20", godPickaxe(20, PalaToolMaterials.PICKAXE_OF_THE_GOD_LEVEL20, 0.3f, -0.8f));
    public static final Item PICKAXE_OF_THE_GOD_LEVEL21 = register("pickaxe_of_the_god_level21", godPickaxe(21, PalaToolMaterials.PICKAXE_OF_THE_GOD_LEVEL21, 0.7f, -0.2f));
    /**
     * From level 22 the speed offset turns positive: 0.1 gives 4.1 attacks per second.
     */
    public static final Item PICKAXE_OF_THE_GOD_LEVEL22 = register("pickaxe_of_the_god_level22", godPickaxe(22, PalaToolMaterials.PICKAXE_OF_THE_GOD_LEVEL22, 2.0f, 0.1f));
    public static final Item PICKAXE_OF_THE_GOD_LEVEL23 = register("pickaxe_of_the_god_level23", godPickaxe(23, PalaToolMaterials.PICKAXE_OF_THE_GOD_LEVEL23, 2.3f, 0.4f));
    public static final Item PICKAXE_OF_THE_GOD_LEVEL24 = register("pickaxe_of_the_god_level24", godPickaxe(24, PalaToolMaterials.PICKAXE_OF_THE_GOD_LEVEL24, 4.5f, 1.4f));
    /**
     * Level 25 adds 14.5 damage and 11.4 speed, which is 4.0 + 11.4 = 15.4 attacks per second, the
     * largest values in the series.
     */
    public static final Item PICKAXE_OF_THE_GOD_LEVEL25 = register("pickaxe_of_the_god_level25", godPickaxe(25, PalaToolMaterials.PICKAXE_OF_THE_GOD_LEVEL25, 14.5f, 11.4f));
    public static final Item PICKAXE_OF_THE_GOD_LEVEL3 = register("pickaxe_of_the_god_level3", id -> new Item(new Item.Properties().setId(id)
            .pickaxe(PalaToolMaterials.PICKAXE_OF_THE_GOD_LEVEL3, 0.0f, -3.3f)
            .component(DataComponents.UNBREAKABLE, Unit.INSTANCE)));
    public static final Item PICKAXE_OF_THE_GOD_LEVEL4 = register("pickaxe_of_the_god_level4", id -> new Item(new Item.Properties().setId(id)
            .pickaxe(PalaToolMaterials.PICKAXE_OF_THE_GOD_LEVEL4, 0.0f, -3.2f)
            .component(DataComponents.UNBREAKABLE, Unit.INSTANCE)));
    /**
     * Level 5 is the first numbered level with extra damage, 0.1, after levels 1 to 4 at 0.0.
     */
    public static final Item PICKAXE_OF_THE_GOD_LEVEL5 = register("pickaxe_of_the_god_level5", id -> new Item(new Item.Properties().setId(id)
            .pickaxe(PalaToolMaterials.PICKAXE_OF_THE_GOD_LEVEL5, 0.1f, -3.0f)
            .component(DataComponents.UNBREAKABLE, Unit.INSTANCE)));
    public static final Item PICKAXE_OF_THE_GOD_LEVEL7 = register("pickaxe_of_the_god_level7", id -> new Item(new Item.Properties().setId(id)
            .pickaxe(PalaToolMaterials.PICKAXE_OF_THE_GOD_LEVEL7, 0.6f, -2.7f)
            .component(DataComponents.UNBREAKABLE, Unit.INSTANCE)));
    public static final Item PICKAXE_OF_THE_GOD_LEVEL8 = register("pickaxe_of_the_god_level8", id -> new Item(new Item.Properties().setId(id)
            .pickaxe(PalaToolMaterials.PICKAXE_OF_THE_GOD_LEVEL8, 0.6f, -2.5f)
            .component(DataComponents.UNBREAKABLE, Unit.INSTANCE)));
    /**
     * Level 9 closes the run of plain Items; from level 10 on the pickaxes are GodPickaxeItem.
     */
    public static final Item PICKAXE_OF_THE_GOD_LEVEL9 = register("pickaxe_of_the_god_level9", id -> new Item(new Item.Properties().setId(id)
            .pickaxe(PalaToolMaterials.PICKAXE_OF_THE_GOD_LEVEL9, 0.7f, -2.2f)
            .component(DataComponents.UNBREAKABLE, Unit.INSTANCE)));
    /**
     * Titane tools add 6.5 for the axe, 5.5 for the pickaxe, 4.5 for the shovel and 6.0 for the
     * sword, each on its own TITANE_ material.
     */
    public static final Item TITANE_AXE = register("titane_axe",   id -> new Item(new Item.Properties().setId(id).axe(PalaToolMaterials.TITANE_AXE, 6.5f, -3.0f)));
    public static final Item TITANE_HAMMER = register("titane_hammer", id -> new Item(new Item.Properties().setId(id).pickaxe(PalaToolMaterials.TITANE_HAMMER, 3.0f, -3.2f)));
    public static final Item TITANE_PICKAXE = register("titane_pickaxe", id -> new Item(new Item.Properties().setId(id).pickaxe(PalaToolMaterials.TITANE_PICKAXE, 5.5f, -3.0f)));
    public static final Item TITANE_SHOVEL = register("titane_shovel",  id -> new Item(new Item.Properties().setId(id).shovel(PalaToolMaterials.TITANE_SHOVEL, 4.5f, -3.0f)));
    /**
     * The titane sword uses -2.4, which gives 1.6 attacks per second, the same rate as the
     * amethyst sword.
     */
    public static final Item TITANE_SWORD = register("titane_sword", id -> new Item(new Item.Properties().setId(id).sword(PalaToolMaterials.TITANE_SWORD, 6.0f, -2.4f)));
    // craftable swords
    public static final Item BROADSWORD = register("broadsword", id -> new Item(new Item.Properties().setId(id)
            .sword(PalaToolMaterials.PALADIUM_SWORD, 7.0f, -2.6f).durability(3000)));
    /**
     * FASTSWORD reuses the PALADIUM_SWORD material with 5.0 damage and 4.0 - 1.8 = 2.2 attacks per
     * second. BROADSWORD above uses the same material with 7.0 damage and 1.4 attacks per second.
     * Its durability(3000) call comes after sword(), so it replaces the durability that helper
     * takes from the material.
     */
    public static final Item FASTSWORD = register("fastsword", id -> new Item(new Item.Properties().setId(id)
            .sword(PalaToolMaterials.PALADIUM_SWORD, 5.0f, -1.8f)));
    // armor
    public static final Item AMETHYST_HELMET = register("amethyst_helmet", id -> new Item(new Item.Properties().setId(id).durability(15)
            .humanoidArmor(PalaArmorMaterials.AMETHYST, ArmorType.HELMET)));
    /**
     * Amethyst armor has four pieces on the AMETHYST armor material, one per ArmorType, each
     * chaining durability(15) before humanoidArmor.
     */
    public static final Item AMETHYST_CHESTPLATE = register("amethyst_chestplate", id -> new Item(new Item.Properties().setId(id).durability(15)
            .humanoidArmor(PalaArmorMaterials.AMETHYST, ArmorType.CHESTPLATE)));
    public static final Item AMETHYST_LEGGINGS = register("amethyst_leggings", id -> new Item(new Item.Properties().setId(id).durability(15)
            .humanoidArmor(PalaArmorMaterials.AMETHYST, ArmorType.LEGGINGS)));
    public static final Item AMETHYST_BOOTS = register("amethyst_boots",id -> new Item(new Item.Properties().setId(id).durability(15)
            .humanoidArmor(PalaArmorMaterials.AMETHYST, ArmorType.BOOTS)));
    /**
     * Endium armor follows the same four-piece pattern, with durability(1024) before
     * humanoidArmor.
     */
    public static final Item ENDIUM_HELMET = register("endium_helmet", id -> new Item(new Item.Properties().setId(id).durability(1024)
            .humanoidArmor(PalaArmorMaterials.ENDIUM, ArmorType.HELMET)));
    public static final Item ENDIUM_CHESTPLATE = register("endium_chestplate",id -> new Item(new Item.Properties().setId(id).durability(1024)
            .humanoidArmor(PalaArmorMaterials.ENDIUM, ArmorType.CHESTPLATE)));
    public static final Item ENDIUM_LEGGINGS = register("endium_leggings",id -> new Item(new Item.Properties().setId(id).durability(1024)
            .humanoidArmor(PalaArmorMaterials.ENDIUM, ArmorType.LEGGINGS)));
    public static final Item ENDIUM_BOOTS = register("endium_boots",   id -> new Item(new Item.Properties().setId(id).durability(1024)
            .humanoidArmor(PalaArmorMaterials.ENDIUM, ArmorType.BOOTS)));
    /**
     * Antique armor uses durability(1536) on the ANTIQUE material.
     */
    public static final Item ANTIQUE_HELMET= register("antique_helmet", id -> new Item(new Item.Properties().setId(id).durability(1536)
            .humanoidArmor(PalaArmorMaterials.ANTIQUE, ArmorType.HELMET)));
    public static final Item ANTIQUE_CHESTPLATE= register("antique_chestplate",id -> new Item(new Item.Properties().setId(id).durability(1536)
            .humanoidArmor(PalaArmorMaterials.ANTIQUE, ArmorType.CHESTPLATE)));
    public static final Item ANTIQUE_LEGGINGS= register("antique_leggings",id -> new Item(new Item.Properties().setId(id).durability(1536)
            .humanoidArmor(PalaArmorMaterials.ANTIQUE, ArmorType.LEGGINGS)));
    public static final Item ANTIQUE_BOOTS= register("antique_boots", id -> new Item(new Item.Properties().setId(id).durability(1536)
            .humanoidArmor(PalaArmorMaterials.ANTIQUE, ArmorType.BOOTS)));
    /**
     * The travel, jump, slimy, scuba, hood and cave pieces differ only in material and slot.
     * Travel covers boots and leggings, jump only a chestplate, and the rest are helmets.
     */
    public static final Item TRAVEL_BOOTS= register("travel_boots",   id -> new Item(new Item.Properties().setId(id)
            .humanoidArmor(PalaArmorMaterials.TRAVEL, ArmorType.BOOTS)));
    public static final Item TRAVEL_LEGGINGS= register("travel_leggings", id -> new Item(new Item.Properties().setId(id)
            .humanoidArmor(PalaArmorMaterials.TRAVEL, ArmorType.LEGGINGS)));
    public static final Item JUMP_CHESTPLATE= register("jump_chestplate",  id -> new Item(new Item.Properties().setId(id)
            .humanoidArmor(PalaArmorMaterials.JUMP, ArmorType.CHESTPLATE)));
    public static final Item SLIMY_HELMET= register("slimy_helmet",  id -> new Item(new Item.Properties().setId(id)
            .humanoidArmor(PalaArmorMaterials.SLIMY, ArmorType.HELMET)));
    public static final Item SCUBA_HELMET= register("scuba_helmet", id -> new Item(new Item.Properties().setId(id)
            .humanoidArmor(PalaArmorMaterials.SCUBA, ArmorType.HELMET)));
    public static final Item HOOD_HELMET= register("hood_helmet",   id -> new Item(new Item.Properties().setId(id)
            .humanoidArmor(PalaArmorMaterials.HOOD, ArmorType.HELMET)));
    public static final Item CAVE_HELMET= register("cave_helmet",  id -> new Item(new Item.Properties().setId(id)
            .humanoidArmor(PalaArmorMaterials.CAVE, ArmorType.HELMET)));

    // Endium upgrades, one per effect and armor slot.
    public static final EndiumUpgradeItem ENDIUM_UPGRADE_AQUA = (EndiumUpgradeItem) register("endium_upgrade_aqua",
            id -> new EndiumUpgradeItem(new Item.Properties().setId(id).stacksTo(16),
                    "aqua", "respiration aquatique", EquipmentSlot.HEAD, MobEffects.WATER_BREATHING, 0));
    /**
     * register returns an Item, and the factory here builds an EndiumUpgradeItem, so the cast
     * holds and the field keeps the narrower type the ENDIUM_UPGRADES list needs. After the
     * properties come a lowercase key, a display text, the armor slot, the effect and an integer.
     * There are two upgrades per slot: aqua and luck on HEAD, regeneration and fire on CHEST,
     * haste and resistance on LEGS, jump and feather on FEET.
     */
    public static final EndiumUpgradeItem ENDIUM_UPGRADE_LUCK = (EndiumUpgradeItem) register("endium_upgrade_luck",
            id -> new EndiumUpgradeItem(new Item.Properties().setId(id).stacksTo(16),
                    "luck", "chance", EquipmentSlot.HEAD, MobEffects.LUCK, 0));
    public static final EndiumUpgradeItem ENDIUM_UPGRADE_REGENERATION = (EndiumUpgradeItem) register("endium_upgrade_regeneration",
            id -> new EndiumUpgradeItem(new Item.Properties().setId(id).stacksTo(16),
                    "regeneration", "régénération", EquipmentSlot.CHEST, MobEffects.REGENERATION, 0));
    public static final EndiumUpgradeItem ENDIUM_UPGRADE_FIRE = (EndiumUpgradeItem) register("endium_upgrade_fire",
            id -> new EndiumUpgradeItem(new Item.Properties().setId(id).stacksTo(16),
                    "fire", "résistance au feu", EquipmentSlot.CHEST, MobEffects.FIRE_RESISTANCE, 0));
    /**
     * Haste passes 1 as the last integer, like jump; the other upgrades pass 0.
     */
    public static final EndiumUpgradeItem ENDIUM_UPGRADE_HASTE = (EndiumUpgradeItem) register("endium_upgrade_haste",
            id -> new EndiumUpgradeItem(new Item.Properties().setId(id).stacksTo(16),
                    "haste", "célérité", EquipmentSlot.LEGS, MobEffects.HASTE, 1));
    public static final EndiumUpgradeItem ENDIUM_UPGRADE_RESISTANCE = (EndiumUpgradeItem) register("endium_upgrade_resistance",
            id -> new EndiumUpgradeItem(new Item.Properties().setId(id).stacksTo(16),
                    "resistance", "résistance", EquipmentSlot.LEGS, MobEffects.RESISTANCE, 0));
    public static final EndiumUpgradeItem ENDIUM_UPGRADE_JUMP = (EndiumUpgradeItem) register("endium_upgrade_jump",
            id -> new EndiumUpgradeItem(new Item.Properties().setId(id).stacksTo(16),
                    "jump", "saut", EquipmentSlot.FEET, MobEffects.JUMP_BOOST, 1));
    /**
     * Feather passes null where the others pass an effect, and it is the last of the eight
     * upgrades. ENDIUM_UPGRADES below is built with List.of, which throws on a null element. The
     * list must therefore stay declared after every upgrade it names, because a field declared
     * later would still be null when the list is built.
     */
    public static final EndiumUpgradeItem ENDIUM_UPGRADE_FEATHER = (EndiumUpgradeItem) register("endium_upgrade_feather",
            id -> new EndiumUpgradeItem(new Item.Properties().setId(id).stacksTo(16),
                    "feather", "plumes", EquipmentSlot.FEET, null, 0));

    /** All Endium upgrades, in registration order. */
    public static final List<EndiumUpgradeItem> ENDIUM_UPGRADES = List.of(
            ENDIUM_UPGRADE_AQUA, ENDIUM_UPGRADE_LUCK, ENDIUM_UPGRADE_REGENERATION,
            ENDIUM_UPGRADE_FIRE, ENDIUM_UPGRADE_HASTE, ENDIUM_UPGRADE_RESISTANCE,
            ENDIUM_UPGRADE_JUMP, ENDIUM_UPGRADE_FEATHER);
    /**
     * Kisakay armor chains durability(65) before humanoidArmor with the KISAKAY material, one
     * piece per slot.
     */
    public static final Item KISAKAY_HELMET= register("kisakay_helmet",id -> new Item(new Item.Properties().setId(id).durability(65)
            .humanoidArmor(PalaArmorMaterials.KISAKAY, ArmorType.HELMET)));
    public static final Item KISAKAY_CHESTPLATE= register("kisakay_chestplate", id -> new Item(new Item.Properties().setId(id).durability(65)
            .humanoidArmor(PalaArmorMaterials.KISAKAY, ArmorType.CHESTPLATE)));
    public static final Item KISAKAY_LEGGINGS= register("kisakay_leggings",id -> new Item(new Item.Properties().setId(id).durability(65)
            .humanoidArmor(PalaArmorMaterials.KISAKAY, ArmorType.LEGGINGS)));
    public static final Item KISAKAY_BOOTS= register("kisakay_boots", id -> new Item(new Item.Properties().setId(id).durability(65)
            .humanoidArmor(PalaArmorMaterials.KISAKAY, ArmorType.BOOTS)));
    /**
     * Paladium, paladium green and titane armor repeat the four-piece pattern with durability 45,
     * 64 and 18 before humanoidArmor.
     */
    public static final Item PALADIUM_HELMET= register("paladium_helmet", id -> new Item(new Item.Properties().setId(id).durability(45)
            .humanoidArmor(PalaArmorMaterials.PALADIUM, ArmorType.HELMET)));
    public static final Item PALADIUM_CHESTPLATE= register("paladium_chestplate", id -> new Item(new Item.Properties().setId(id).durability(45)
            .humanoidArmor(PalaArmorMaterials.PALADIUM, ArmorType.CHESTPLATE)));
    public static final Item PALADIUM_LEGGINGS= register("paladium_leggings",id -> new Item(new Item.Properties().setId(id).durability(45)
            .humanoidArmor(PalaArmorMaterials.PALADIUM, ArmorType.LEGGINGS)));
    public static final Item PALADIUM_BOOTS= register("paladium_boots",  id -> new Item(new Item.Properties().setId(id).durability(45)
            .humanoidArmor(PalaArmorMaterials.PALADIUM, ArmorType.BOOTS)));
    public static final Item PALADIUM_GREEN_HELMET= register("paladium_green_helmet",id -> new Item(new Item.Properties().setId(id).durability(64)
            .humanoidArmor(PalaArmorMaterials.PALADIUM_GREEN, ArmorType.HELMET)));
    public static final Item PALADIUM_GREEN_CHESTPLATE= register("paladium_green_chestplate",id -> new Item(new Item.Properties().setId(id).durability(64)
            .humanoidArmor(PalaArmorMaterials.PALADIUM_GREEN, ArmorType.CHESTPLATE)));
    public static final Item PALADIUM_GREEN_LEGGINGS= register("paladium_green_leggings", id -> new Item(new Item.Properties().setId(id).durability(64)
            .humanoidArmor(PalaArmorMaterials.PALADIUM_GREEN, ArmorType.LEGGINGS)));
    public static final Item PALADIUM_GREEN_BOOTS= register("paladium_green_boots", id -> new Item(new Item.Properties().setId(id).durability(64)
            .humanoidArmor(PalaArmorMaterials.PALADIUM_GREEN, ArmorType.BOOTS)));
    public static final Item TITANE_HELMET= register("titane_helmet", id -> new Item(new Item.Properties().setId(id).durability(18)
            .humanoidArmor(PalaArmorMaterials.TITANE, ArmorType.HELMET)));
    public static final Item TITANE_CHESTPLATE= register("titane_chestplate",id -> new Item(new Item.Properties().setId(id).durability(18)
            .humanoidArmor(PalaArmorMaterials.TITANE, ArmorType.CHESTPLATE)));
    public static final Item TITANE_LEGGINGS= register("titane_leggings", id -> new Item(new Item.Properties().setId(id).durability(18)
            .humanoidArmor(PalaArmorMaterials.TITANE, ArmorType.LEGGINGS)));
    public static final Item TITANE_BOOTS= register("titane_boots", id -> new Item(new Item.Properties().setId(id).durability(18)
            .humanoidArmor(PalaArmorMaterials.TITANE, ArmorType.BOOTS)));
    /**
     * ROLLER is a boots piece on the ROLLER material with durability(128) ahead of humanoidArmor;
     * WEIGHTED_BOOTS below does the same with 16.
     */
    public static final Item ROLLER= register("roller",  id -> new Item(new Item.Properties().setId(id).durability(128)
            .humanoidArmor(PalaArmorMaterials.ROLLER, ArmorType.BOOTS)));
    public static final Item WEIGHTED_BOOTS= register("weighted_boots",  id -> new Item(new Item.Properties().setId(id).durability(16)
            .humanoidArmor(PalaArmorMaterials.WEIGHTED_BOOTS, ArmorType.BOOTS)));
    // loot boxes
    public static final Item LOOT_BOX= register("loot_box", id -> new LootBoxItem(LootBoxItem.Tier.BASIC, new Item.Properties().setId(id).stacksTo(16)));
    /**
     * LootBoxItem takes a Tier: BASIC for LOOT_BOX above, ENDIUM here and LEGENDARY below, and all
     * three boxes stack to 16.
     */
    public static final Item ENDIUM_LOOT_BOX= register("endium_loot_box", id -> new LootBoxItem(LootBoxItem.Tier.ENDIUM, new Item.Properties().setId(id).stacksTo(16)));
    /**
     * Only the legendary box sets rarity EPIC, which colours its name light purple.
     */
    public static final Item LEGENDARY_LOOT_BOX= register("legendary_loot_box", id -> new LootBoxItem(LootBoxItem.Tier.LEGENDARY,
            new Item.Properties().setId(id).stacksTo(16).rarity(Rarity.EPIC)));

    /**
     * Factory producing an unbreakable god pickaxe item of the given level with
     * the given tool material, attack damage and attack speed.
     */
    private static Function<ResourceKey<Item>, Item> godPickaxe(int level, ToolMaterial toolMaterial, float damage, float attackSpeed) {
        // Returns a factory rather than an Item, so nothing is built until register applies it to
        // the ResourceKey. The pickaxe helper sets the mining tool and attack attributes from the
        // material and the two floats. UNBREAKABLE stops durability loss, and the level goes to
        // GodPickaxeItem beside the properties. For example, level 22 with 2.0 and 0.1 yields an
        // item attacking 4.0 + 0.1 = 4.1 times per second.
        return id -> new GodPickaxeItem(new Item.Properties().setId(id)
                .pickaxe(toolMaterial, damage, attackSpeed)
                .component(DataComponents.UNBREAKABLE, Unit.INSTANCE), level);
    }

    // Hammers of the god, one per pickaxe of the god level (index 0 is the
    // base hammer).
    public static final Item[] HAMMER_OF_THE_GOD = registerGodHammers();

    /**
     * Called from the HAMMER_OF_THE_GOD initializer, so the hammers register between
     * LEGENDARY_LOOT_BOX and MOUNT_GEM_WILD in registry order. It pairs each index with a
     * material, a damage and a speed from three parallel arrays, then registers a GodPickaxeItem
     * per index. Index 0 is included, whereas the base pickaxe and levels 1 to 9 are plain Items.
     * The three arrays need matching entries, 26 from base to level 25, because the loop walks the
     * materials array and reads the others at the same index.
     */
    private static Item[] registerGodHammers() {
        // Same materials and stats as the pickaxes of the god, level by level.
        var materials = new ToolMaterial[]{
            PalaToolMaterials.PICKAXE_OF_THE_GOD,
            PalaToolMaterials.PICKAXE_OF_THE_GOD_LEVEL1,
            PalaToolMaterials.PICKAXE_OF_THE_GOD_LEVEL2,
            PalaToolMaterials.PICKAXE_OF_THE_GOD_LEVEL3,
            PalaToolMaterials.PICKAXE_OF_THE_GOD_LEVEL4,
            PalaToolMaterials.PICKAXE_OF_THE_GOD_LEVEL5,
            PalaToolMaterials.PICKAXE_OF_THE_GOD_LEVE6,
            PalaToolMaterials.PICKAXE_OF_THE_GOD_LEVEL7,
            PalaToolMaterials.PICKAXE_OF_THE_GOD_LEVEL8,
            PalaToolMaterials.PICKAXE_OF_THE_GOD_LEVEL9,
            PalaToolMaterials.PICKAXE_OF_THE_GOD_LEVEL10,
            PalaToolMaterials.PICKAXE_OF_THE_GOD_LEVEL11,
            PalaToolMaterials.PICKAXE_OF_THE_GOD_LEVEL12,
            PalaToolMaterials.PICKAXE_OF_THE_GOD_LEVEL13,
            PalaToolMaterials.PICKAXE_OF_THE_GOD_LEVEL14,
            PalaToolMaterials.PICKAXE_OF_THE_GOD_LEVEL15,
            PalaToolMaterials.PICKAXE_OF_THE_GOD_LEVEL16,
            PalaToolMaterials.PICKAXE_OF_THE_GOD_LEVEL17,
            PalaToolMaterials.PICKAXE_OF_THE_GOD_LEVEL18,
            PalaToolMaterials.PICKAXE_OF_THE_GOD_LEVEL19,
            PalaToolMaterials.PICKAXE_OF_THE_GOD_LEVEL20,
            PalaToolMaterials.PICKAXE_OF_THE_GOD_LEVEL21,
            PalaToolMaterials.PICKAXE_OF_THE_GOD_LEVEL22,
            PalaToolMaterials.PICKAXE_OF_THE_GOD_LEVEL23,
            PalaToolMaterials.PICKAXE_OF_THE_GOD_LEVEL24,
            PalaToolMaterials.PICKAXE_OF_THE_GOD_LEVEL25,
        };
        // Entry i is the damage passed to the hammer of level i, and the values repeat those of
        // the pickaxe fields. For example, index 25 is 14.5 as in PICKAXE_OF_THE_GOD_LEVEL25, and
        // index 6 is 0.4 as in LEVE6.
        float[] attackDamages = {
            1.8f, 0.0f, 0.0f, 0.0f, 0.0f, 0.1f, 0.4f, 0.6f, 0.6f, 0.7f,
            0.8f, 1.0f, 1.1f, 1.2f, 1.3f, 1.4f, 1.6f, 1.6f, 0.0f, 0.0f,
            0.3f, 0.7f, 2.0f, 2.3f, 4.5f, 14.5f,
        };
        // Attack-speed offsets by level, matching the pickaxes: index 2 is -3.5, which is 0.5
        // attacks per second, and index 25 is 11.4.
        float[] attackSpeeds = {
            -3.0f, -3.0f, -3.5f, -3.3f, -3.2f, -3.0f, -2.9f, -2.7f, -2.5f,
            -2.2f, -2.1f, -1.9f, -1.8f, -1.7f, -1.6f, -1.5f, -1.3f, -1.2f,
            -1.1f, -1.0f, -0.8f, -0.2f, 0.1f, 0.4f, 1.4f, 11.4f,
        };
        // Sized from materials, so that array sets the number of hammers. attackDamages and
        // attackSpeeds are read at the same index and need at least as many entries, or the loop
        // throws during class initialization.
        Item[] items = new Item[materials.length];
        for (int i = 0; i < items.length; i++) {
            // Index 0 gets the bare name and the others append the index, so index 6 becomes
            // hammer_of_the_god_level6 even though the matching pickaxe path is spelled leve6.
            String path = i == 0 ? "hammer_of_the_god" : "hammer_of_the_god_level" + i;
            // For i = 25 this registers hammer_of_the_god_level25 with level 25, material
            // PICKAXE_OF_THE_GOD_LEVEL25, 14.5 damage and 11.4 speed. Each call registers at once,
            // so a failure partway leaves the earlier hammers registered and aborts class
            // initialization.
            items[i] = register(path, godPickaxe(i, materials[i], attackDamages[i], attackSpeeds[i]));
        }
        // The index into the returned array equals the level, so HAMMER_OF_THE_GOD[10] is the
        // level-10 hammer.
        return items;
    }
    // mount gems
    public static final Item MOUNT_GEM_WILD = register("mount_gem_wild", id -> new Item(new Item.Properties().setId(id).stacksTo(1)));
    /**
     * The mount gems are plain Items limited to one per stack, and BANDAGE below stacks to 16.
     */
    public static final Item MOUNT_GEM = register("mount_gem", id -> new Item(new Item.Properties().setId(id).stacksTo(1)));
    // bandage
    public static final Item BANDAGE = register("bandage", id -> new Item(new Item.Properties().setId(id).stacksTo(16)));
    // horns
    public static final Item AMETHYST_HORN = register("amethyst_horn",id -> new Item(new Item.Properties().setId(id).durability(3999)));
    /**
     * The horns are plain items whose durability rises by tier: 3999 for amethyst, 5999 for titane
     * and 9999 for paladium.
     */
    public static final Item TITANE_HORN = register("titane_horn",id -> new Item(new Item.Properties().setId(id).durability(5999)));
    public static final Item PALADIUM_HORN = register("paladium_horn",id -> new Item(new Item.Properties().setId(id).durability(9999)));

    // wither corrupted

    public static final Item CORRUPTED_POWDER= register("corrupted_powder", id -> new Item(new Item.Properties().setId(id)));
    /**
     * The purifite grades from imperfect to perfect use default properties; only the divine grade
     * sets a rarity.
     */
    public static final Item PURIFITE_IMPERFECT= register("purifite_imperfect", id -> new Item(new Item.Properties().setId(id)));
    public static final Item PURIFITE_MEDIUM= register("purifite_medium",   id -> new Item(new Item.Properties().setId(id)));
    public static final Item PURIFITE_NORMAL= register("purifite_normal", id -> new Item(new Item.Properties().setId(id)));
    public static final Item PURIFITE_AWESOME= register("purifite_awesome", id -> new Item(new Item.Properties().setId(id)));
    public static final Item PURIFITE_PERFECT= register("purifite_perfect",  id -> new Item(new Item.Properties().setId(id)));
    /**
     * Rarity EPIC colours the item name light purple; CORRUPTED_STEEL_PLATE below uses RARE, which
     * shows aqua.
     */
    public static final Item PURIFITE_DIVINE= register("purifite_divine",   id -> new Item(new Item.Properties().setId(id).rarity(Rarity.EPIC)));
    public static final Item CORRUPTED_STEEL_PLATE = register("corrupted_steel_plate", id -> new Item(new Item.Properties().setId(id).rarity(Rarity.RARE)));
    /**
     * Symbiotic armor sets no explicit durability and takes its values only from the SYMBIOTIC
     * armor material through humanoidArmor.
     */
    public static final Item SYMBIOTIC_HELMET= register("symbiotic_helmet", id -> new Item(new Item.Properties().setId(id)
            .humanoidArmor(PalaArmorMaterials.SYMBIOTIC, ArmorType.HELMET)));
    public static final Item SYMBIOTIC_CHESTPLATE = register("symbiotic_chestplate", id -> new Item(new Item.Properties().setId(id)
            .humanoidArmor(PalaArmorMaterials.SYMBIOTIC, ArmorType.CHESTPLATE)));
    public static final Item SYMBIOTIC_LEGGINGS = register("symbiotic_leggings", id -> new Item(new Item.Properties().setId(id)
            .humanoidArmor(PalaArmorMaterials.SYMBIOTIC, ArmorType.LEGGINGS)));
    public static final Item SYMBIOTIC_BOOTS= register("symbiotic_boots", id -> new Item(new Item.Properties().setId(id)
            .humanoidArmor(PalaArmorMaterials.SYMBIOTIC, ArmorType.BOOTS)));
    public static final Item CORRUPT_IMMUNE_POTION = register("corrupt_immune_potion", id -> new Item(new Item.Properties()
            .setId(id).stacksTo(16).usingConvertsTo(Items.GLASS_BOTTLE)
            .component(DataComponents.CONSUMABLE, Consumables.defaultDrink()
                    .onConsume(new ApplyStatusEffectsConsumeEffect(
                            new MobEffectInstance(PalaEffects.CORRUPT_IMMUNE, 9600))).build())));


    /** Forces static-init at load. */
    public static void register() {}
}

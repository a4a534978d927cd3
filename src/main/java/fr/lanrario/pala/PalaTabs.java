/*
 * Creates one creative inventory tab under the key pala:pala_drill_mod and fills it with the mod's
 * items and blocks in a fixed order. register() first adds the tab to the built-in creative tab
 * registry and keeps the returned object in a static field. It then attaches a listener to that
 * tab's output event, whose lambda adds each entry. Both the icon and the entry list are lambdas,
 * so the PalaItems, PalaBlocks, PalaFluids, PalaIronChests and PalaCorruption members they use are
 * read only when the game asks for the icon or builds the contents, not when register() runs. One
 * ResourceKey ties the registration and the listener together.
 */
package fr.lanrario.pala;

import fr.lanrario.pala.core.PalaCorruption;
import fr.lanrario.pala.ironchest.PalaIronChests;

import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTab;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * A final holder of static members only: the key, the registered tab and the method that sets both
 * up. Its only mutable state is PALA_DRILL_MOD, which register() writes.
 */
public final class PalaTabs {

    /**
     * Blocks construction from other classes, since there is no instance state to set up and every
     * member is static.
     */
    private PalaTabs() {}

    /**
     * Identifies the tab inside the creative tab registry: fromNamespaceAndPath("pala",
     * "pala_drill_mod") gives the identifier pala:pala_drill_mod, combined with the registry key
     * for creative tabs. register() uses this same key both to register the tab and to choose
     * which tab's output event to listen to. If the two calls used different keys, the listener
     * would fill some other tab or none, and this tab would show no entries.
     */
    public static final ResourceKey<CreativeModeTab> PALA_DRILL_MOD_KEY = ResourceKey.create(
            Registries.CREATIVE_MODE_TAB,
            Identifier.fromNamespaceAndPath("pala", "pala_drill_mod")
    );

    /**
     * Null until register() runs, then it holds the tab object the registry returned. The field is
     * public and not final, so code that reads it before registration sees null. The key above has
     * no such ordering limit because it is built in the static initialiser.
     */
    public static CreativeModeTab PALA_DRILL_MOD;

    /**
     * Has to run while the built-in registries still accept new entries, that is, during mod
     * initialisation. A second call would try to register the same key again and attach a second
     * listener. So it is called once.
     */
    public static void register() {
        // Registry.register stores the built tab under the key and returns that same tab object,
        // which is why its result can go straight into PALA_DRILL_MOD without a lookup.
        PALA_DRILL_MOD = Registry.register(
                BuiltInRegistries.CREATIVE_MODE_TAB,
                PALA_DRILL_MOD_KEY,
                FabricCreativeModeTab.builder()
                        .title(Component.translatable("itemGroup.pala.pala_drill_mod"))
                        .icon(() -> new ItemStack(PalaBlocks.PALADIUM_ORE_BLOCK))
                        .build()
        );

        // The listener is attached to the event for PALA_DRILL_MOD_KEY. Its lambda does not run
        // here: it runs whenever the game builds this tab's contents. Each run therefore reads the
        // fields and collections named below at that moment.
        CreativeModeTabEvents.modifyOutputEvent(PALA_DRILL_MOD_KEY)
                .register(output -> {
                    // Each accept() call adds the plain default stack of the given item or block.
                    // Nothing in this list sets a count, a name or other stack data.
                    output.accept(PalaItems.AMETHYST_INGOT);
                    output.accept(PalaItems.AMETHYST_MIXED_COAL);
                    output.accept(PalaItems.AMETHYST_STICK);
                    output.accept(PalaItems.COMPRESSED_AMETHYST);
                    output.accept(PalaItems.COMPRESSED_PALADIUM);
                    output.accept(PalaItems.COMPRESSED_TITANE);
                    output.accept(PalaItems.CREATIVE_MIXED_COAL);
                    output.accept(PalaItems.EGG_PLANT_FRUIT);
                    output.accept(PalaItems.ENDIUM_INGOT);
                    output.accept(PalaItems.ENDIUM_NUGGET);
                    output.accept(PalaItems.EXTRAPOLATED_BUCKET);
                    output.accept(PalaItems.FIKUTSI_SEEDS);
                    output.accept(PalaItems.FINDIUM_GEM);
                    output.accept(PalaItems.GOLD_MIXED_COAL);
                    output.accept(PalaItems.HANG_GLIDER);
                    output.accept(PalaItems.MAGNET);
                    output.accept(PalaItems.PORTABLE_BACKPACK);
                    output.accept(PalaItems.HEAL_STICK);
                    output.accept(PalaItems.CALLING_ROSE);
                    output.accept(PalaItems.HEART_LOCKET);
                    // A PalaBlocks field in the middle of PalaItems entries: accept() takes
                    // anything that has an item form, so blocks and items can be mixed freely. A
                    // block is shown through its item.
                    output.accept(PalaBlocks.CAGE);
                    output.accept(PalaItems.JUMP_STICK);
                    output.accept(PalaItems.HYPER_JUMP_STICK);
                    output.accept(PalaItems.DAMAGE_STICK);
                    output.accept(PalaItems.SMALL_RING);
                    output.accept(PalaItems.MEDIUM_RING);
                    output.accept(PalaItems.BIG_RING);
                    output.accept(PalaItems.SMALL_RING_ENDIUM);
                    output.accept(PalaItems.MEDIUM_RING_ENDIUM);
                    output.accept(PalaItems.BIG_RING_ENDIUM);
                    output.accept(PalaItems.KISAKAY_INGOT);
                    output.accept(PalaItems.KIWANO);
                    output.accept(PalaItems.KIWANO_SEEDS);
                    output.accept(PalaItems.LEGENDARY_STONE_OF_POWER);
                    output.accept(PalaItems.LENGENDARY_STONE_OF_TELEPORTATION);
                    output.accept(PalaItems.LEGENDARY_STONE_RANDOM);
                    output.accept(PalaItems.LEGENDARY_STONE_OF_INVISIBILITY);
                    output.accept(PalaItems.LEGENDARY_STONE_OF_FORTUNE);
                    output.accept(PalaItems.LEGENDARY_STONE_OF_JOBS);
                    output.accept(PalaItems.LOOT_BOX);
                    output.accept(PalaItems.ENDIUM_LOOT_BOX);
                    output.accept(PalaItems.LEGENDARY_LOOT_BOX);
                    output.accept(PalaItems.LEGENDARY_STONE_OF_CHAOS);
                    output.accept(PalaItems.OKAMI_FRUIT);
                    output.accept(PalaItems.OKAMI_SEEDS);
                    output.accept(PalaItems.ORANGE_BLUE_FRUIT);
                    output.accept(PalaItems.ORANGE_BLUE_SEEDS);
                    output.accept(PalaItems.PALA_MIXED_COAL);
                    output.accept(PalaItems.PALADIUM_CORE);
                    output.accept(PalaItems.PALADIUM_INGOT);
                    output.accept(PalaItems.PALADIUM_STICK);
                    output.accept(PalaItems.FURNACE_UPGRADE);
                    output.accept(PalaItems.VOIDSTONE);
                    output.accept(PalaItems.UNCLAIM_FINDER_GREEN);
                    output.accept(PalaItems.UNCLAIM_FINDER_ORANGE);
                    output.accept(PalaItems.UNCLAIM_FINDER_RED);
                    output.accept(PalaItems.UNCLAIM_FINDER_BLUE);
                    output.accept(PalaItems.ORB_HEAL);
                    output.accept(PalaItems.ORB_JUMP);
                    output.accept(PalaItems.ORB_SPEED);
                    output.accept(PalaItems.ORB_STRENGTH);
                    output.accept(PalaItems.BROKEN_SPAWNER);
                    output.accept(PalaItems.VOIDSTONE_MINAGE);
                    output.accept(PalaItems.FURNACER_STONE);
                    output.accept(PalaItems.DOLLARS_STONE);
                    output.accept(PalaItems.PARTICLE_IRON);
                    output.accept(PalaItems.PARTICLE_GOLD);
                    output.accept(PalaItems.PARTICLE_DIAMOND);
                    output.accept(PalaItems.PARTICLE_AMETHYST);
                    output.accept(PalaItems.PARTICLE_TITANE);
                    output.accept(PalaItems.PARTICLE_PALADIUM);
                    // From here the list switches mostly to PalaBlocks fields. They go through the
                    // same accept() and land directly after PARTICLE_PALADIUM, so this group keeps
                    // its place only as long as the lines stay together.
                    output.accept(PalaBlocks.COBBLEBREAKER);
                    output.accept(PalaBlocks.PALADIUM_HOPPER);
                    output.accept(PalaBlocks.LUCKY_BLOCK_PALADIUM);
                    output.accept(PalaBlocks.LUCKY_BLOCK_ENDIUM);
                    output.accept(PalaBlocks.FERTILITY_TOTEM);
                    output.accept(PalaBlocks.FLOWER_TOTEM);
                    output.accept(PalaBlocks.DRAWBRIDGE);
                    output.accept(PalaBlocks.BOW_MACHINE);
                    output.accept(PalaBlocks.PALAMACHINE);
                    output.accept(PalaBlocks.ELEVATOR);
                    output.accept(PalaBlocks.COBBLESTONE_COMPRESSOR);
                    output.accept(PalaBlocks.ENDIUM_CAVE_BLOCK);
                    output.accept(PalaBlocks.INFUSED_OBSIDIAN_DIAMOND);
                    output.accept(PalaBlocks.INFUSED_OBSIDIAN_AMETHYST);
                    output.accept(PalaBlocks.INFUSED_OBSIDIAN_TITANE);
                    output.accept(PalaBlocks.INFUSED_OBSIDIAN_PALADIUM);
                    output.accept(PalaBlocks.SPAWNER_CONTROLLER);
                    output.accept(PalaBlocks.GOLD_TANK);
                    output.accept(PalaBlocks.AMETHYST_TANK);
                    output.accept(PalaBlocks.TITANE_TANK);
                    output.accept(PalaBlocks.PALADIUM_TANK);
                    // These two PalaItems entries sit between the tanks and the anvils. Because
                    // order here is display order, they show between those blocks and not with the
                    // other PalaItems entries.
                    output.accept(PalaItems.SPAWNER_LOOT_UPGRADE);
                    output.accept(PalaItems.SPAWNER_SPEED_UPGRADE);
                    output.accept(PalaBlocks.AMETHYST_ANVIL);
                    output.accept(PalaBlocks.TITANE_ANVIL);
                    output.accept(PalaBlocks.PALADIUM_ANVIL);
                    output.accept(PalaItems.SLOWNESS_ARROW);
                    output.accept(PalaItems.WITHER_ARROW);
                    output.accept(PalaItems.FROST_ARROW);
                    output.accept(PalaItems.SWITCH_ARROW);
                    output.accept(PalaItems.POISON_ARROW);
                    output.accept(PalaItems.FLAME_MODIFIER);
                    output.accept(PalaBlocks.SPIKE_OBSIDIAN);
                    output.accept(PalaBlocks.OBSIDIAN_DOOR);
                    output.accept(PalaBlocks.SULFURIC_OBSIDIAN);
                    output.accept(PalaBlocks.WITHER_OBSIDIAN);
                    output.accept(PalaItems.COMPRESSED_ENDIUM);
                    output.accept(PalaItems.MAGICAL_TOOL);
                    output.accept(PalaItems.PET_CAGE);
                    output.accept(PalaBlocks.BARN_FENCE);
                    output.accept(PalaBlocks.BARN_FOUNDATION);
                    output.accept(PalaBlocks.BARN_CONTROLLER);
                    output.accept(PalaBlocks.BARN_INCUBATOR);
                    output.accept(PalaItems.MOUNT_GEM_WILD);
                    output.accept(PalaItems.BANDAGE);
                    output.accept(PalaItems.AMETHYST_HORN);
                    output.accept(PalaItems.TITANE_HORN);
                    output.accept(PalaItems.PALADIUM_HORN);
                    output.accept(PalaItems.GUARDIAN_STONE);
                    output.accept(PalaItems.GUARDIAN_WHITELIST);
                    output.accept(PalaItems.GUARDIAN_RENAMER);
                    output.accept(PalaItems.GUARDIAN_HAMMER);
                    output.accept(PalaItems.MINI_GOLEM);
                    output.accept(PalaBlocks.GUARDIAN_BLOCK);
                    output.accept(PalaBlocks.WITHER_RECEPTACLE);
                    output.accept(PalaItems.WITHER_SADDLE);
                    output.accept(PalaItems.WITHER_FISHING_ROD);
                    output.accept(PalaItems.WITHER_TARGET_LASER);
                    output.accept(PalaItems.WITHERED_REINFORCED_PISTON);
                    output.accept(PalaItems.FURTIVE_WITHER_UPGRADE);
                    output.accept(PalaItems.RESISTANCE_WITHER_UPGRADE);
                    output.accept(PalaItems.SLIMY_WITHER_UPGRADE);
                    output.accept(PalaItems.WITHER_GEM);
                    output.accept(PalaItems.FUNNY_WITHER_GEM);
                    output.accept(PalaItems.BABY_WITHER_GEM);
                    output.accept(PalaItems.THIRSTY_WITHER_GEM);
                    output.accept(PalaItems.PREDATOR_WITHER_GEM);
                    output.accept(PalaItems.PASSIVE_WITHER_GEM);
                    output.accept(PalaItems.SUPREME_WITHER_GEM);
                    output.accept(PalaItems.HUNTER_AMULET);
                    output.accept(PalaItems.VOYANCE_AMULET);
                    output.accept(PalaItems.COMBAT_AMULET);
                    output.accept(PalaItems.DISCRETION_AMULET);
                    output.accept(PalaItems.ARMOR_VEIL_AMULET);
                    output.accept(PalaItems.DAEMON_AMULET);
                    output.accept(PalaItems.PRINTING_PRESS);
                    output.accept(PalaItems.RUNE);
                    output.accept(PalaItems.EMPOWERED_QUARTZ);
                    output.accept(PalaBlocks.HOME_REMOVER);
                    output.accept(PalaBlocks.FACTION_SAFE);
                    // A PalaBlocks entry placed among PalaItems entries; its position in the tab
                    // follows only from this line's place in the list, not from which class the
                    // field lives in.
                    output.accept(PalaBlocks.LIQUID_GOLD);
                    output.accept(PalaItems.FIRE_IMBUE);
                    output.accept(PalaItems.WITHER_IMBUE);
                    output.accept(PalaItems.POISON_IMBUE);
                    output.accept(PalaItems.MORE_UPGRADE_MODIFIER);
                    output.accept(PalaItems.OBSIDIAN_UPGRADE);
                    output.accept(PalaItems.SPEED_MODIFIER);
                    output.accept(PalaItems.DAMAGE_MODIFIER);
                    output.accept(PalaItems.KNOCKBACK_MODIFIER);
                    output.accept(PalaItems.SMELT_MODIFIER);
                    output.accept(PalaItems.DIAMOND_STRING);
                    output.accept(PalaItems.PALADIUM_BOW);
                    output.accept(PalaItems.EMPTY_BOW_MODIFIER);
                    output.accept(PalaItems.BOW_RANGE_MODIFIER);
                    output.accept(PalaItems.BOW_SPEED_MODIFIER);
                    // The chest blocks are listed one field each. The PalaIronChests collection
                    // follows the last of them directly, so the two groups stay next to each other
                    // in the tab.
                    output.accept(PalaBlocks.AMETHYST_CHEST);
                    output.accept(PalaBlocks.TITANE_CHEST);
                    output.accept(PalaBlocks.PALADIUM_CHEST);
                    output.accept(PalaBlocks.PALADIUM_GREEN_CHEST);
                    output.accept(PalaBlocks.ENDIUM_CHEST);
                    output.accept(PalaBlocks.IRON_CHEST);
                    output.accept(PalaBlocks.GOLD_CHEST);
                    output.accept(PalaBlocks.DIAMOND_CHEST);
                    output.accept(PalaBlocks.CRYSTAL_CHEST);
                    output.accept(PalaBlocks.COPPER_CHEST);
                    output.accept(PalaBlocks.SILVER_CHEST);
                    output.accept(PalaBlocks.OBSIDIAN_CHEST);
                    output.accept(PalaBlocks.DIRT_CHEST);
                    output.accept(PalaBlocks.SAFE_CHEST);
                    output.accept(PalaBlocks.MEGA_SAFE_CHEST);
                    output.accept(PalaBlocks.ULTRA_SAFE_CHEST);
                    // UPGRADES is expanded in place, so its elements fill the slots between
                    // ULTRA_SAFE_CHEST and MINER_THRONE in the collection's iteration order. For
                    // example, a collection of three would take the three positions after
                    // ULTRA_SAFE_CHEST and push MINER_THRONE to the fourth. An empty collection
                    // adds nothing, leaving those two neighbours. The collection is read when the
                    // lambda runs, not when register() runs.
                    PalaIronChests.UPGRADES.forEach(output::accept);
                    // The fixed list resumes right after the upgrades. Anything inserted above
                    // this line, inside or outside the collection, shifts every later entry down.
                    output.accept(PalaBlocks.MINER_THRONE);
                    output.accept(PalaBlocks.BIG_TNT);
                    output.accept(PalaBlocks.ENDIUM_TNT);
                    output.accept(PalaBlocks.EFFECT_TNT);
                    output.accept(PalaBlocks.SPONGE_TNT);
                    output.accept(PalaBlocks.WITHER_TNT);
                    output.accept(PalaBlocks.LAVA_SPONGE);
                    output.accept(PalaBlocks.ENDIUM_TOTEM);
                    output.accept(PalaBlocks.SACRIFICE_ALTAR);
                    output.accept(PalaItems.PERLINPINPIN_POWDER);
                    output.accept(PalaItems.CAVERN_HAMMER);
                    // Back to PalaItems fields after the block-based TNT and altar entries. The
                    // split between item and block fields has no effect on the tab beyond
                    // position.
                    output.accept(PalaItems.EMPTY_SPAWNER);
                    output.accept(PalaItems.PISTOL_TANK);
                    output.accept(PalaItems.GOD_PICKAXE_AUTO_SMELT);
                    output.accept(PalaItems.PICKAXE_PATTERN);
                    output.accept(PalaItems.AXE_PATTERN);
                    output.accept(PalaItems.SHOVEL_PATTERN);
                    output.accept(PalaItems.SWORD_PATTERN);
                    output.accept(PalaItems.BLOCK_PATTERN);
                    output.accept(PalaItems.SPAWNER_SLIME_UPGRADE);
                    output.accept(PalaItems.CAMOUFLAGE_PASTE);
                    // The ghost and secret blocks are kept as one unbroken run through
                    // SECRET_CLAMBER. A new variant added inside that run will appear with the
                    // others in the tab.
                    output.accept(PalaBlocks.GHOST_BLOCK);
                    output.accept(PalaBlocks.GHOST_COBBLESTONE);
                    output.accept(PalaBlocks.GHOST_DIRT);
                    output.accept(PalaBlocks.GHOST_OAK_PLANKS);
                    output.accept(PalaBlocks.GHOST_STONE_BRICKS);
                    output.accept(PalaBlocks.GHOST_OBSIDIAN);
                    output.accept(PalaBlocks.SOLID_AIR);
                    output.accept(PalaBlocks.SECRET_GATE);
                    output.accept(PalaBlocks.SECRET_GHOST_BLOCK);
                    output.accept(PalaBlocks.SECRET_TRAPDOOR);
                    output.accept(PalaBlocks.SECRET_PRESSURE_PLATE);
                    output.accept(PalaBlocks.SECRET_LEVER);
                    output.accept(PalaBlocks.SECRET_WOODEN_BUTTON);
                    output.accept(PalaBlocks.SECRET_DOOR);
                    output.accept(PalaBlocks.SECRET_IRON_DOOR);
                    output.accept(PalaBlocks.SECRET_STAIRS);
                    output.accept(PalaBlocks.SECRET_CHEST);
                    output.accept(PalaBlocks.ONE_WAY_GLASS);
                    output.accept(PalaBlocks.SECRET_REDSTONE);
                    output.accept(PalaBlocks.SECRET_OBSERVER);
                    output.accept(PalaBlocks.SECRET_DAYLIGHT_DETECTOR);
                    output.accept(PalaBlocks.SECRET_FENCE_GATE);
                    output.accept(PalaBlocks.SECRET_CLAMBER);
                    // Two PalaItems entries follow the secret-block run before the next PalaBlocks
                    // entry. Their place ties them to the blocks above them in the tab, whatever
                    // their purpose.
                    output.accept(PalaItems.TRUE_VISION_GOGGLES);
                    output.accept(PalaItems.SWITCH_PROBE);
                    output.accept(PalaBlocks.BASE_CLAIM_CONTROLLER);
                    output.accept(PalaItems.COMPRESSED_SPONGE);
                    output.accept(PalaItems.CHEST_EXPLORER);
                    output.accept(PalaItems.ONLINE_DETECTOR);
                    output.accept(PalaItems.AGRO_STONE);
                    output.accept(PalaItems.WITHER_DUST);
                    output.accept(PalaItems.WITHER_SKULL_FRAGMENT);
                    output.accept(PalaItems.MID_LIFE_ARROW);
                    output.accept(PalaItems.FORTUNE_MODIFIER);
                    output.accept(PalaItems.COBBLEBREAKER_AMETHYST_UPGRADE);
                    output.accept(PalaItems.COBBLEBREAKER_TITANE_UPGRADE);
                    output.accept(PalaItems.COBBLEBREAKER_PALADIUM_UPGRADE);
                    output.accept(PalaItems.AMETHYST_EXCAVATOR);
                    output.accept(PalaItems.TITANE_EXCAVATOR);
                    output.accept(PalaItems.PALADIUM_EXCAVATOR);
                    output.accept(PalaItems.BUILDER_WAND_AMETHYST);
                    output.accept(PalaItems.BUILDER_WAND_TITANE);
                    output.accept(PalaItems.BUILDER_WAND_PALADIUM);
                    output.accept(PalaItems.BUILDER_WAND_ENDIUM);
                    output.accept(PalaItems.PALADIUM_GREEN_INGOT);
                    output.accept(PalaItems.SPEED_STICK);
                    output.accept(PalaItems.STICK_OF_GOD);
                    output.accept(PalaItems.STRENGHT_STICK);
                    output.accept(PalaItems.TITANE_INGOT);
                    output.accept(PalaItems.TITANE_MIXED_COAL);
                    output.accept(PalaItems.TITANE_STICK);
                    output.accept(PalaItems.TRIXIUM_GEM);
                    output.accept(PalaItems.XP_BERRIES);
                    // Each of these lines names one field. A field renamed or removed in PalaItems
                    // breaks compilation of this lambda, so the list has to be updated together
                    // with the item declarations.
                    output.accept(PalaItems.CHUNK_ANALYSER);
                    output.accept(PalaItems.GRAPPIN);
                    output.accept(PalaItems.FISHBOWL);
                    output.accept(PalaItems.WEIGHTED_BOOTS);
                    output.accept(PalaItems.STATS_STONE);
                    output.accept(PalaItems.COUAC_SWORD);
                    output.accept(PalaItems.BANANA);
                    output.accept(PalaItems.BALACLAVA);
                    output.accept(PalaItems.GUARD_MASK);
                    output.accept(PalaItems.FLASK);
                    output.accept(PalaItems.LIGHTNING_POTION);
                    output.accept(PalaItems.MAGMA_AMULET);
                    output.accept(PalaItems.CAVE_HAMMER);
                    output.accept(PalaItems.INFERNAL_KNOCKER);
                    output.accept(PalaItems.PALADIUM_FISHING_ROD);
                    output.accept(PalaItems.CAPTURE_SWORD);
                    output.accept(PalaItems.CAPTURE_STONE_EMPTY);
                    output.accept(PalaItems.CAPTURE_STONE_FULL);
                    output.accept(PalaItems.SOUL_STONE);
                    output.accept(PalaItems.ENDIUM_NAMETAG);
                    output.accept(PalaItems.ROLLER);
                    // Hoes and seed planters are interleaved by material here rather than grouped
                    // by kind. Display order follows these lines, so reordering them only changes
                    // how the tab reads.
                    output.accept(PalaItems.AMETHYST_HOE);
                    output.accept(PalaItems.PALADIUM_HOE);
                    output.accept(PalaItems.TITANE_HOE);
                    output.accept(PalaItems.AMETHYST_SEEDPLANTER);
                    output.accept(PalaItems.TITANE_SEEDPLANTER);
                    output.accept(PalaItems.PALADIUM_SEEDPLANTER);
                    output.accept(PalaItems.PALADIUM_GREEN_SEEDPLANTER);
                    output.accept(PalaItems.ENDIUM_SEEDPLANTER);
                    output.accept(PalaItems.PALADIUM_GREEN_HOE);
                    output.accept(PalaItems.ENDIUM_HOE);
                    output.accept(PalaItems.SPAWNER_FINDER);
                    output.accept(PalaItems.DYNAMITE);
                    output.accept(PalaItems.NINJA_DYNAMITE);
                    output.accept(PalaItems.BIG_DYNAMITE);
                    output.accept(PalaItems.CANDY);
                    output.accept(PalaItems.CANDY_BLUE);
                    output.accept(PalaItems.CANDY_GREEN);
                    output.accept(PalaItems.CANDY_PINK);
                    output.accept(PalaItems.CANDY_YELLOW);
                    output.accept(PalaItems.CANDY_RAINBOW);
                    output.accept(PalaItems.JOB_CANDY);
                    output.accept(PalaItems.SOCKET_PATTERN);
                    output.accept(PalaItems.HAMMER_PATTERN);
                    output.accept(PalaItems.BROADSWORD_PATTERN);
                    output.accept(PalaItems.FASTSWORD_PATTERN);
                    // The head entries follow the pattern entries. Each is its own field, so a new
                    // head needs its own accept() line.
                    output.accept(PalaItems.PICKAXE_HEAD);
                    output.accept(PalaItems.BROADSWORD_HEAD);
                    output.accept(PalaItems.FASTSWORD_HEAD);
                    output.accept(PalaItems.SWORD_HEAD);
                    output.accept(PalaItems.HAMMER_HEAD);
                    output.accept(PalaItems.SHOVEL_HEAD);
                    output.accept(PalaItems.AXE_HEAD);
                    output.accept(PalaItems.INGOT_PATTERN);
                    output.accept(PalaItems.SOCKET);
                    output.accept(PalaItems.ORB_KNOCKBACK);
                    output.accept(PalaItems.PALA_APPLE);
                    output.accept(PalaItems.SPEED_APPLE);
                    output.accept(PalaItems.COMPRESSED_XP_BERRY);
                    output.accept(PalaItems.OBSIDIAN_PICKAXE);
                    output.accept(PalaBlocks.MINERAL_FLOWER);
                    // Individually named entries with LEVEL25 or OF_GOD in the field name. They
                    // are plain fields like the rest and are added one by one, not through a
                    // collection.
                    output.accept(PalaItems.COOKED_BEEF_OF_THE_GOD_LEVEL25);
                    output.accept(PalaItems.PALADIUM_APPLE_OF_GOD);
                    output.accept(PalaItems.TOTEM_OF_IMMORTALITY_OF_GOD);
                    output.accept(PalaItems.FIREWORK_OF_THE_GOD_LEVEL25);
                    output.accept(PalaItems.ELYTRA_OF_GOD);
                    // Tools are listed material by material from here on, in the order each
                    // material's lines appear. Adding a tool to a material means placing it inside
                    // that material's block of lines.
                    output.accept(PalaItems.AMETHYST_AXE);
                    output.accept(PalaItems.AMETHYST_HAMMER);
                    output.accept(PalaItems.AMETHYST_PICKAXE);
                    output.accept(PalaItems.AMETHYST_SHOVEL);
                    output.accept(PalaItems.AMETHYST_SWORD);
                    output.accept(PalaItems.ENDIUM_AXE);
                    output.accept(PalaItems.ENDIUM_PICKAXE);
                    output.accept(PalaItems.ENDIUM_SWORD);
                    output.accept(PalaItems.KISAKAY_AXE);
                    output.accept(PalaItems.KISAKAY_HOE);
                    output.accept(PalaItems.KISAKAY_PICKAXE);
                    output.accept(PalaItems.KISAKAY_SHOVEL);
                    output.accept(PalaItems.KISAKAY_SWORD);
                    output.accept(PalaItems.PALADIUM_AXE);
                    output.accept(PalaItems.PALADIUM_HAMMER);
                    output.accept(PalaItems.PALADIUM_PICKAXE);
                    output.accept(PalaItems.PALADIUM_SHOVEL);
                    output.accept(PalaItems.PALADIUM_SWORD);
                    // BROADSWORD and FASTSWORD sit between the paladium tools and the green
                    // paladium tools purely because of their line position.
                    output.accept(PalaItems.BROADSWORD);
                    output.accept(PalaItems.FASTSWORD);
                    output.accept(PalaItems.PALADIUM_GREEN_AXE);
                    output.accept(PalaItems.PALADIUM_GREEN_PICKAXE);
                    output.accept(PalaItems.PALADIUM_GREEN_SHOVEL);
                    output.accept(PalaItems.PALADIUM_GREEN_SWORD);
                    // Each pickaxe level is its own field, listed in rising order from the base
                    // entry up to LEVEL25. A new level needs its own accept() line here, unlike
                    // the hammers just below, which come from a collection.
                    output.accept(PalaItems.PICKAXE_OF_THE_GOD);
                    output.accept(PalaItems.PICKAXE_OF_THE_GOD_LEVEL1);
                    output.accept(PalaItems.PICKAXE_OF_THE_GOD_LEVEL2);
                    output.accept(PalaItems.PICKAXE_OF_THE_GOD_LEVEL3);
                    output.accept(PalaItems.PICKAXE_OF_THE_GOD_LEVEL4);
                    output.accept(PalaItems.PICKAXE_OF_THE_GOD_LEVEL5);
                    output.accept(PalaItems.PICKAXE_OF_THE_GOD_LEVE6);
                    output.accept(PalaItems.PICKAXE_OF_THE_GOD_LEVEL7);
                    output.accept(PalaItems.PICKAXE_OF_THE_GOD_LEVEL8);
                    output.accept(PalaItems.PICKAXE_OF_THE_GOD_LEVEL9);
                    output.accept(PalaItems.PICKAXE_OF_THE_GOD_LEVEL10);
                    output.accept(PalaItems.PICKAXE_OF_THE_GOD_LEVEL11);
                    output.accept(PalaItems.PICKAXE_OF_THE_GOD_LEVEL12);
                    output.accept(PalaItems.PICKAXE_OF_THE_GOD_LEVEL13);
                    output.accept(PalaItems.PICKAXE_OF_THE_GOD_LEVEL14);
                    output.accept(PalaItems.PICKAXE_OF_THE_GOD_LEVEL15);
                    output.accept(PalaItems.PICKAXE_OF_THE_GOD_LEVEL16);
                    output.accept(PalaItems.PICKAXE_OF_THE_GOD_LEVEL17);
                    output.accept(PalaItems.PICKAXE_OF_THE_GOD_LEVEL18);
                    output.accept(PalaItems.PICKAXE_OF_THE_GOD_LEVEL19);
                    output.accept(PalaItems.PICKAXE_OF_THE_GOD_LEVEL20);
                    output.accept(PalaItems.PICKAXE_OF_THE_GOD_LEVEL21);
                    output.accept(PalaItems.PICKAXE_OF_THE_GOD_LEVEL22);
                    output.accept(PalaItems.PICKAXE_OF_THE_GOD_LEVEL23);
                    output.accept(PalaItems.PICKAXE_OF_THE_GOD_LEVEL24);
                    output.accept(PalaItems.PICKAXE_OF_THE_GOD_LEVEL25);
                    // HAMMER_OF_THE_GOD is walked with a plain loop. Each element is added in
                    // iteration order, and nothing is added when it is empty. Because the loop
                    // variable is declared as Item, the collection's elements must be assignable
                    // to Item, whereas the forEach calls elsewhere only need elements that fit an
                    // accept() overload.
                    for (Item hammer : PalaItems.HAMMER_OF_THE_GOD) {
                        output.accept(hammer);
                    }
                    // The titane tools come after the hammer collection. If that collection grows
                    // or shrinks, these entries move down or up in the tab but keep their order
                    // relative to each other.
                    output.accept(PalaItems.TITANE_AXE);
                    output.accept(PalaItems.TITANE_HAMMER);
                    output.accept(PalaItems.TITANE_PICKAXE);
                    output.accept(PalaItems.TITANE_SHOVEL);
                    output.accept(PalaItems.TITANE_SWORD);
                    // The two PalaFluids bucket fields are accepted like any item. Their position
                    // puts them between TITANE_SWORD and AMETHYST_HELMET.
                    output.accept(PalaFluids.ANGELIC_WATER_BUCKET);
                    output.accept(PalaFluids.FAKE_WATER_BUCKET);
                    // Armour is listed one material at a time, as helmet, chestplate, leggings,
                    // boots. The same four-slot order repeats for every set below, which keeps
                    // each set together in the tab.
                    output.accept(PalaItems.AMETHYST_HELMET);
                    output.accept(PalaItems.AMETHYST_CHESTPLATE);
                    output.accept(PalaItems.AMETHYST_LEGGINGS);
                    output.accept(PalaItems.AMETHYST_BOOTS);
                    output.accept(PalaItems.ENDIUM_HELMET);
                    output.accept(PalaItems.ENDIUM_CHESTPLATE);
                    output.accept(PalaItems.ENDIUM_LEGGINGS);
                    output.accept(PalaItems.ENDIUM_BOOTS);
                    output.accept(PalaItems.ANTIQUE_HELMET);
                    output.accept(PalaItems.ANTIQUE_CHESTPLATE);
                    output.accept(PalaItems.ANTIQUE_LEGGINGS);
                    output.accept(PalaItems.ANTIQUE_BOOTS);
                    // ENDIUM_UPGRADES is expanded in place between ANTIQUE_BOOTS and TRAVEL_BOOTS,
                    // in its iteration order. When it is empty, those two become neighbours.
                    PalaItems.ENDIUM_UPGRADES.forEach(output::accept);
                    output.accept(PalaItems.TRAVEL_BOOTS);
                    output.accept(PalaItems.TRAVEL_LEGGINGS);
                    output.accept(PalaItems.JUMP_CHESTPLATE);
                    // Single helmet entries with no matching chestplate, leggings or boots lines.
                    // They break the four-slot pattern only because no other pieces are listed for
                    // them.
                    output.accept(PalaItems.SLIMY_HELMET);
                    output.accept(PalaItems.SCUBA_HELMET);
                    output.accept(PalaItems.HOOD_HELMET);
                    output.accept(PalaItems.CAVE_HELMET);
                    output.accept(PalaItems.KISAKAY_HELMET);
                    output.accept(PalaItems.KISAKAY_CHESTPLATE);
                    output.accept(PalaItems.KISAKAY_LEGGINGS);
                    output.accept(PalaItems.KISAKAY_BOOTS);
                    output.accept(PalaItems.PALADIUM_HELMET);
                    output.accept(PalaItems.PALADIUM_CHESTPLATE);
                    output.accept(PalaItems.PALADIUM_LEGGINGS);
                    output.accept(PalaItems.PALADIUM_BOOTS);
                    output.accept(PalaItems.PALADIUM_GREEN_HELMET);
                    output.accept(PalaItems.PALADIUM_GREEN_CHESTPLATE);
                    output.accept(PalaItems.PALADIUM_GREEN_LEGGINGS);
                    output.accept(PalaItems.PALADIUM_GREEN_BOOTS);
                    output.accept(PalaItems.TITANE_HELMET);
                    output.accept(PalaItems.TITANE_CHESTPLATE);
                    output.accept(PalaItems.TITANE_LEGGINGS);
                    output.accept(PalaItems.TITANE_BOOTS);
                    // The last full armour set in the list. Any new set placed after it appears
                    // just before the corruption entries.
                    output.accept(PalaItems.SYMBIOTIC_HELMET);
                    output.accept(PalaItems.SYMBIOTIC_CHESTPLATE);
                    output.accept(PalaItems.SYMBIOTIC_LEGGINGS);
                    output.accept(PalaItems.SYMBIOTIC_BOOTS);
                    // The corruption-related entries are kept together: the ore, the powder, the
                    // purifite chain, then the plate and potion. Moving one of them apart splits
                    // the group in the tab.
                    output.accept(PalaBlocks.CORRUPTED_ORE);
                    output.accept(PalaItems.CORRUPTED_POWDER);
                    // The only entries produced by a method call: purifiteChain() is called each
                    // time the lambda runs, so whatever it returns at that moment decides these
                    // entries. Its elements go between CORRUPTED_POWDER and CORRUPTED_STEEL_PLATE
                    // in the order it yields them.
                    for (Item purifite : PalaCorruption.purifiteChain()) {
                        output.accept(purifite);
                    }
                    output.accept(PalaItems.CORRUPTED_STEEL_PLATE);
                    output.accept(PalaItems.CORRUPT_IMMUNE_POTION);
                    // From here to the end, the list is made up only of PalaBlocks fields. Any
                    // PalaItems entry added below would sit among blocks in the tab.
                    output.accept(PalaBlocks.AMETHYST_ORE);
                    output.accept(PalaBlocks.AMETHYST_ORE_BLOCK);
                    output.accept(PalaBlocks.HARDENED_OBSIDIAN);
                    // Slabs and stairs are paired by material, with the slab first, then the
                    // stairs. A new material's pair follows the same two-line pattern.
                    output.accept(PalaBlocks.PALADIUM_SLAB);
                    output.accept(PalaBlocks.PALADIUM_STAIRS);
                    output.accept(PalaBlocks.TITANE_SLAB);
                    output.accept(PalaBlocks.TITANE_STAIRS);
                    output.accept(PalaBlocks.AMETHYST_SLAB);
                    output.accept(PalaBlocks.AMETHYST_STAIRS);
                    output.accept(PalaBlocks.OBSIDIAN_SLAB);
                    output.accept(PalaBlocks.OBSIDIAN_STAIRS);
                    output.accept(PalaBlocks.HARDENED_OBSIDIAN_SLAB);
                    output.accept(PalaBlocks.HARDENED_OBSIDIAN_STAIRS);
                    // Obsidian variants are kept in one run before the spikes. The order inside
                    // the run is only line order.
                    output.accept(PalaBlocks.BIG_OBSIDIAN);
                    output.accept(PalaBlocks.LAVA_OBSIDIAN);
                    output.accept(PalaBlocks.BOOM_OBSIDIAN);
                    output.accept(PalaBlocks.MEGA_BOOM_OBSIDIAN);
                    output.accept(PalaBlocks.SLIME_OBSIDIAN);
                    output.accept(PalaBlocks.POISON_OBSIDIAN);
                    output.accept(PalaBlocks.FROZEN_OBSIDIAN);
                    output.accept(PalaBlocks.KNOCKBACK_OBSIDIAN);
                    output.accept(PalaBlocks.ANTI_AGGRO_OBSIDIAN);
                    output.accept(PalaBlocks.REDSTONE_OBSIDIAN);
                    // The spikes form one run of fields. A new spike material goes inside this run
                    // to appear beside the others.
                    output.accept(PalaBlocks.AMETHYST_SPIKE);
                    output.accept(PalaBlocks.WOOD_SPIKE);
                    output.accept(PalaBlocks.IRON_SPIKE);
                    output.accept(PalaBlocks.GOLD_SPIKE);
                    output.accept(PalaBlocks.DIAMOND_SPIKE);
                    output.accept(PalaBlocks.TITANE_SPIKE);
                    output.accept(PalaBlocks.PALADIUM_SPIKE);
                    // The cave, cauldron and bookshelf blocks follow the spikes. The three
                    // cauldron fields stay next to each other only because their lines do.
                    output.accept(PalaBlocks.CAVE_BLOCK);
                    output.accept(PalaBlocks.CAULDRON_BLOCK);
                    output.accept(PalaBlocks.CAULDRON_CORE);
                    output.accept(PalaBlocks.CAULDRON_TANK_SUPPORT);
                    output.accept(PalaBlocks.MYSTICAL_BOOKSHELF);
                    output.accept(PalaBlocks.SLEEPING_BAG);
                    output.accept(PalaBlocks.FINDIUM_ORE);
                    output.accept(PalaBlocks.FINDIUM_ORE_BLOCK);
                    // Machine and crafting blocks are mixed with ores in this section. The tab
                    // shows them in exactly this line order, with no sorting applied.
                    output.accept(PalaBlocks.PALAFORGE);
                    output.accept(PalaBlocks.GRINDER_BLOCK);
                    output.accept(PalaBlocks.GRINDER_CASING);
                    output.accept(PalaBlocks.GRINDER_FRAME);
                    output.accept(PalaBlocks.DIAMOND_CRAFTING_TABLE);
                    output.accept(PalaBlocks.VEIL_FORGE);
                    output.accept(PalaBlocks.KISAKAY_ORE);
                    output.accept(PalaBlocks.KISAKAY_ORE_BLOCK);
                    output.accept(PalaBlocks.PALADIUM_CRUSHER);
                    output.accept(PalaBlocks.PALADIUM_FURNACE);
                    // Ore and ore-block fields are paired, with the ore line first and its block
                    // on the next line. The same pattern holds for the other ore pairs in this
                    // section.
                    output.accept(PalaBlocks.PALADIUM_ORE);
                    output.accept(PalaBlocks.PALADIUM_ORE_BLOCK);
                    output.accept(PalaBlocks.ENDIUM_BLOCK);
                    output.accept(PalaBlocks.PALADIUM_GREEN_ORE);
                    output.accept(PalaBlocks.PALADIUM_GREEN_ORE_BLOCK);
                    output.accept(PalaBlocks.SLIME_PAD);
                    output.accept(PalaBlocks.TITANE_ORE);
                    output.accept(PalaBlocks.TITANE_ORE_BLOCK);
                    output.accept(PalaBlocks.TRANNY);
                    output.accept(PalaBlocks.TRIXIUM_ORE);
                    output.accept(PalaBlocks.TRIXIUM_ORE_BLOCK);
                    // XP_BUSH is the last entry, so any line added after it appears at the very
                    // end of the tab.
                    output.accept(PalaBlocks.XP_BUSH);
                });
    }
}

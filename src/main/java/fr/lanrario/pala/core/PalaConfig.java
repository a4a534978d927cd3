/*
 * Holds every tunable setting of the mod as public fields of one static instance, read and written
 * with Gson either as a JSON file in the Fabric config directory or, when the database mode is
 * active, as an entry of the settings table under the same name. load picks the source, writes the
 * defaults if nothing exists yet, and otherwise passes the parsed JSON object to applyRaw.
 * applyRaw copies values into the existing instance with a rule per field: keep the current value
 * on null, empty or out-of-range input, put missing default keys back into maps, clamp some
 * integers, rewrite old keys, and step through the version migrations up to 7. When a key was
 * missing, a default was added or a migration asks for it, applyRaw calls save so the stored
 * config gains the full current shape. DB_HANDLER lets the settings table read, validate, default
 * and apply keys through the same applyRaw path, and xpForLevel turns the level table and the
 * curve fields into XP thresholds.
 */
package fr.lanrario.pala.core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import fr.lanrario.pala.Pala;
import fr.lanrario.pala.db.PalaDb;
import fr.lanrario.pala.db.PalaDbSettings;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.MinecraftServer;

/**
 * Config du mod, lue depuis {@code config/pala.json} (ou la table settings en
 * mode base). Les tables XP par metier et les reglages divers y sont ouverts :
 * on ne fige pas les valeurs dans le code.
 *
 * Table {@code minerXp} : bloc nu -> XP gagne. Un bloc absent = 0 XP.
 *
 * Table {@code minerLevels} : niveau requis pour CASSER chaque bloc.
 */
public final class PalaConfig {

    /**
     * Shared by load, save, applyRaw and DB_HANDLER, so the file on disk and the JSON stored in
     * the settings table are produced by the same pretty-printed serialisation of the public
     * fields.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    // ---- Table mineur -------------------------------------------------------

    /** namespace:bloc -> montant d'XP Mineur. */
    public Map<String, Double> minerXp = new HashMap<>(java.util.Map.ofEntries(
            // Pierre & common
            java.util.Map.entry("minecraft:stone", 0.5),
            java.util.Map.entry("minecraft:cobblestone", 0.5),
            java.util.Map.entry("minecraft:deepslate", 0.5),
            java.util.Map.entry("minecraft:tuff", 0.5),
            // Roches de cave
            java.util.Map.entry("minecraft:diorite", 3.0),
            java.util.Map.entry("minecraft:andesite", 3.0),
            java.util.Map.entry("minecraft:granite", 3.0),
            // Minerais de base
            java.util.Map.entry("minecraft:coal_ore", 4.0),
            java.util.Map.entry("minecraft:deepslate_coal_ore", 4.0),
            java.util.Map.entry("minecraft:nether_quartz_ore", 6.0),
            java.util.Map.entry("minecraft:obsidian", 6.0),
            java.util.Map.entry("minecraft:lapis_ore", 15.0),
            java.util.Map.entry("minecraft:deepslate_lapis_ore", 15.0),
            java.util.Map.entry("minecraft:redstone_ore", 15.0),
            java.util.Map.entry("minecraft:deepslate_redstone_ore", 15.0),
            java.util.Map.entry("minecraft:emerald_ore", 50.0),
            java.util.Map.entry("minecraft:deepslate_emerald_ore", 50.0),
            // Minerais tier tech
            java.util.Map.entry("minecraft:iron_ore", 2.0),
            java.util.Map.entry("minecraft:deepslate_iron_ore", 2.0),
            java.util.Map.entry("minecraft:gold_ore", 4.0),
            java.util.Map.entry("minecraft:deepslate_gold_ore", 4.0),
            java.util.Map.entry("minecraft:nether_gold_ore", 4.0),
            java.util.Map.entry("minecraft:diamond_ore", 8.0),
            java.util.Map.entry("minecraft:deepslate_diamond_ore", 8.0),
            // Minerais Pala
            java.util.Map.entry("pala:amethyst_ore", 12.0),
            java.util.Map.entry("pala:titane_ore", 16.0),
            java.util.Map.entry("pala:paladium_ore", 20.0),
            java.util.Map.entry("pala:paladium_green_ore", 20.0),
            java.util.Map.entry("pala:trixium_ore", 10.0),
            java.util.Map.entry("pala:findium_ore", 10.0)));

    // ---- Table pogueur ------------------------------------------------------

    /** Pogueur : namespace:bloc -> XP. */
    public Map<String, Double> pogXp = new HashMap<>(java.util.Map.ofEntries(
            // Roche commune
            java.util.Map.entry("minecraft:stone", 1.0),
            java.util.Map.entry("minecraft:cobblestone", 2.0),
            java.util.Map.entry("minecraft:mossy_cobblestone", 2.0),
            java.util.Map.entry("minecraft:deepslate", 2.0),
            java.util.Map.entry("minecraft:cobbled_deepslate", 3.0),
            java.util.Map.entry("minecraft:tuff", 2.0),
            java.util.Map.entry("minecraft:calcite", 2.0),
            java.util.Map.entry("minecraft:diorite", 3.0),
            java.util.Map.entry("minecraft:andesite", 3.0),
            java.util.Map.entry("minecraft:granite", 3.0),
            // Terre / sol
            java.util.Map.entry("minecraft:dirt", 1.0),
            java.util.Map.entry("minecraft:coarse_dirt", 1.0),
            java.util.Map.entry("minecraft:podzol", 1.0),
            java.util.Map.entry("minecraft:grass_block", 1.0),
            java.util.Map.entry("minecraft:mycelium", 1.0),
            java.util.Map.entry("minecraft:rooted_dirt", 1.0),
            java.util.Map.entry("minecraft:mud", 1.0),
            java.util.Map.entry("minecraft:sand", 1.0),
            java.util.Map.entry("minecraft:red_sand", 1.0),
            java.util.Map.entry("minecraft:gravel", 1.0),
            java.util.Map.entry("minecraft:clay", 1.0),
            java.util.Map.entry("minecraft:snow", 1.0),
            java.util.Map.entry("minecraft:snow_block", 1.0),
            // Roches taillees / sable / glace / terracotta
            java.util.Map.entry("minecraft:sandstone", 3.0),
            java.util.Map.entry("minecraft:red_sandstone", 3.0),
            java.util.Map.entry("minecraft:smooth_sandstone", 4.0),
            java.util.Map.entry("minecraft:cut_sandstone", 3.0),
            java.util.Map.entry("minecraft:ice", 2.0),
            java.util.Map.entry("minecraft:packed_ice", 3.0),
            java.util.Map.entry("minecraft:blue_ice", 5.0),
            java.util.Map.entry("minecraft:terracotta", 4.0),
            // Nether
            java.util.Map.entry("minecraft:obsidian", 20.0),
            java.util.Map.entry("minecraft:crying_obsidian", 25.0),
            java.util.Map.entry("minecraft:netherrack", 1.0),
            java.util.Map.entry("minecraft:soul_sand", 2.0),
            java.util.Map.entry("minecraft:soul_soil", 2.0),
            java.util.Map.entry("minecraft:basalt", 3.0),
            java.util.Map.entry("minecraft:blackstone", 4.0),
            java.util.Map.entry("minecraft:polished_blackstone", 4.0),
            java.util.Map.entry("minecraft:nether_bricks", 5.0),
            java.util.Map.entry("minecraft:quartz_block", 5.0),
            java.util.Map.entry("minecraft:glowstone", 6.0),
            java.util.Map.entry("minecraft:magma_block", 6.0),
            java.util.Map.entry("minecraft:nether_quartz_ore", 15.0),
            java.util.Map.entry("minecraft:nether_gold_ore", 25.0),
            java.util.Map.entry("minecraft:ancient_debris", 40.0),
            // End
            java.util.Map.entry("minecraft:end_stone", 3.0),
            java.util.Map.entry("minecraft:end_stone_bricks", 4.0),
            java.util.Map.entry("minecraft:purpur_block", 4.0),
            java.util.Map.entry("minecraft:chorus_plant", 3.0),
            java.util.Map.entry("minecraft:dragon_egg", 100.0),
            // Bois de construction
            java.util.Map.entry("minecraft:oak_log", 2.0),
            java.util.Map.entry("minecraft:oak_planks", 2.0),
            java.util.Map.entry("minecraft:oak_leaves", 1.0),
            java.util.Map.entry("minecraft:spruce_log", 2.0),
            java.util.Map.entry("minecraft:spruce_planks", 2.0),
            java.util.Map.entry("minecraft:spruce_leaves", 1.0),
            java.util.Map.entry("minecraft:birch_log", 2.0),
            java.util.Map.entry("minecraft:birch_planks", 2.0),
            java.util.Map.entry("minecraft:birch_leaves", 1.0),
            java.util.Map.entry("minecraft:jungle_log", 2.0),
            java.util.Map.entry("minecraft:jungle_planks", 2.0),
            java.util.Map.entry("minecraft:jungle_leaves", 1.0),
            java.util.Map.entry("minecraft:acacia_log", 2.0),
            java.util.Map.entry("minecraft:acacia_planks", 2.0),
            java.util.Map.entry("minecraft:acacia_leaves", 1.0),
            java.util.Map.entry("minecraft:dark_oak_log", 2.0),
            java.util.Map.entry("minecraft:dark_oak_planks", 2.0),
            java.util.Map.entry("minecraft:dark_oak_leaves", 1.0),
            java.util.Map.entry("minecraft:mangrove_log", 2.0),
            java.util.Map.entry("minecraft:mangrove_planks", 2.0),
            java.util.Map.entry("minecraft:mangrove_leaves", 1.0),
            java.util.Map.entry("minecraft:cherry_log", 2.0),
            java.util.Map.entry("minecraft:cherry_planks", 2.0),
            java.util.Map.entry("minecraft:cherry_leaves", 1.0),
            java.util.Map.entry("minecraft:pale_oak_log", 2.0),
            java.util.Map.entry("minecraft:pale_oak_planks", 2.0),
            java.util.Map.entry("minecraft:pale_oak_leaves", 1.0),
            // Exotiques / structures
            java.util.Map.entry("minecraft:bamboo_block", 1.0),
            java.util.Map.entry("minecraft:crafting_table", 4.0),
            java.util.Map.entry("minecraft:chest", 4.0),
            java.util.Map.entry("minecraft:barrel", 4.0),
            java.util.Map.entry("minecraft:bookshelf", 4.0),
            java.util.Map.entry("minecraft:hay_block", 2.0),
            java.util.Map.entry("minecraft:sponge", 3.0),
            java.util.Map.entry("minecraft:dried_kelp_block", 2.0),
            java.util.Map.entry("minecraft:slime_block", 5.0),
            java.util.Map.entry("minecraft:honeycomb_block", 5.0),
            java.util.Map.entry("minecraft:white_wool", 1.0),
            // Minerais vanilla
            java.util.Map.entry("minecraft:coal_ore", 10.0),
            java.util.Map.entry("minecraft:deepslate_coal_ore", 10.0),
            java.util.Map.entry("minecraft:copper_ore", 12.0),
            java.util.Map.entry("minecraft:deepslate_copper_ore", 12.0),
            java.util.Map.entry("minecraft:iron_ore", 20.0),
            java.util.Map.entry("minecraft:deepslate_iron_ore", 20.0),
            java.util.Map.entry("minecraft:gold_ore", 25.0),
            java.util.Map.entry("minecraft:deepslate_gold_ore", 25.0),
            java.util.Map.entry("minecraft:redstone_ore", 30.0),
            java.util.Map.entry("minecraft:deepslate_redstone_ore", 30.0),
            java.util.Map.entry("minecraft:lapis_ore", 30.0),
            java.util.Map.entry("minecraft:deepslate_lapis_ore", 30.0),
            java.util.Map.entry("minecraft:emerald_ore", 40.0),
            java.util.Map.entry("minecraft:deepslate_emerald_ore", 40.0),
            java.util.Map.entry("minecraft:diamond_ore", 50.0),
            java.util.Map.entry("minecraft:deepslate_diamond_ore", 50.0),
            // Amethyste
            java.util.Map.entry("minecraft:amethyst_block", 20.0),
            java.util.Map.entry("minecraft:amethyst_cluster", 15.0),
            java.util.Map.entry("minecraft:budding_amethyst", 20.0),
            // Blocs metaux
            java.util.Map.entry("minecraft:iron_block", 15.0),
            java.util.Map.entry("minecraft:gold_block", 20.0),
            java.util.Map.entry("minecraft:diamond_block", 50.0),
            java.util.Map.entry("minecraft:emerald_block", 45.0),
            java.util.Map.entry("minecraft:lapis_block", 25.0),
            java.util.Map.entry("minecraft:redstone_block", 20.0),
            java.util.Map.entry("minecraft:coal_block", 15.0),
            java.util.Map.entry("minecraft:copper_block", 12.0),
            java.util.Map.entry("minecraft:netherite_block", 60.0),
            // Speciaux
            java.util.Map.entry("minecraft:beacon", 60.0),
            java.util.Map.entry("minecraft:spawner", 40.0),
            java.util.Map.entry("minecraft:lodestone", 40.0),
            java.util.Map.entry("minecraft:respawn_anchor", 30.0),
            // Minerais Pala
            java.util.Map.entry("pala:amethyst_ore", 60.0),
            java.util.Map.entry("pala:titane_ore", 80.0),
            java.util.Map.entry("pala:paladium_ore", 100.0),
            java.util.Map.entry("pala:paladium_green_ore", 120.0),
            java.util.Map.entry("pala:kisakay_ore", 160.0),
            java.util.Map.entry("pala:findium_ore", 150.0),
            java.util.Map.entry("pala:trixium_ore", 200.0),
            // Blocs Pala natifs
            java.util.Map.entry("pala:amethyst_ore_block", 30.0),
            java.util.Map.entry("pala:titane_ore_block", 35.0),
            java.util.Map.entry("pala:paladium_ore_block", 40.0),
            java.util.Map.entry("pala:paladium_green_ore_block", 45.0),
            java.util.Map.entry("pala:kisakay_ore_block", 50.0),
            java.util.Map.entry("pala:findium_ore_block", 55.0),
            java.util.Map.entry("pala:trixium_ore_block", 60.0),
            // Cultures : les premiers stages a la meme valeur, le dernier stage
            // (fruit mur) nettement plus.
            java.util.Map.entry("pala:fikutsi_stage0", 25.0),
            java.util.Map.entry("pala:fikutsi_stage1", 25.0),
            java.util.Map.entry("pala:fikutsi_stage2", 25.0),
            java.util.Map.entry("pala:fikutsi_stage3", 300.0),
            java.util.Map.entry("pala:kiwano_stage0", 25.0),
            java.util.Map.entry("pala:kiwano_stage1", 25.0),
            java.util.Map.entry("pala:kiwano_stage2", 25.0),
            java.util.Map.entry("pala:kiwano_stage3", 25.0),
            java.util.Map.entry("pala:kiwano_stage4", 400.0),
            java.util.Map.entry("pala:okami_stage0", 25.0),
            java.util.Map.entry("pala:okami_stage1", 25.0),
            java.util.Map.entry("pala:okami_stage2", 25.0),
            java.util.Map.entry("pala:okami_stage3", 350.0),
            java.util.Map.entry("pala:orange_blue_stage0", 25.0),
            java.util.Map.entry("pala:orange_blue_stage1", 25.0),
            java.util.Map.entry("pala:orange_blue_stage2", 25.0),
            java.util.Map.entry("pala:orange_blue_stage3", 25.0),
            java.util.Map.entry("pala:orange_blue_stage4", 500.0),
            // Machines et primitives Pala
            java.util.Map.entry("pala:xp_bush", 20.0),
            java.util.Map.entry("pala:grinder_block", 50.0),
            java.util.Map.entry("pala:grinder_casing", 40.0),
            java.util.Map.entry("pala:paladium_crusher", 50.0),
            java.util.Map.entry("pala:cauldron_block", 40.0),
            java.util.Map.entry("pala:cauldron_core", 45.0),
            java.util.Map.entry("pala:cauldron_tank_support", 35.0),
            java.util.Map.entry("pala:mystical_bookshelf", 30.0),
            java.util.Map.entry("pala:cave_block", 25.0),
            java.util.Map.entry("pala:slime_pad", 10.0),
            java.util.Map.entry("pala:sleeping_bag", 5.0),
            java.util.Map.entry("pala:amethyst_spike", 20.0),
            java.util.Map.entry("pala:tranny", 5.0)));

    // ---- Niveaux requis -----------------------------------------------------

    /** namespace:bloc -> niveau requis pour le CASSER. */
    public Map<String, Integer> minerLevels = new HashMap<>(java.util.Map.ofEntries(
            // Blocs bruts — aucun prerequis (niveau 0)
            java.util.Map.entry("minecraft:stone",                    0),
            java.util.Map.entry("minecraft:cobblestone",              0),
            java.util.Map.entry("minecraft:deepslate",                0),
            java.util.Map.entry("minecraft:tuff",                     0),
            java.util.Map.entry("minecraft:diorite",                  0),
            java.util.Map.entry("minecraft:andesite",                 0),
            java.util.Map.entry("minecraft:granite",                  0),
            // Charbon et minerais communs — aucun prerequis
            java.util.Map.entry("minecraft:coal_ore",                 0),
            java.util.Map.entry("minecraft:deepslate_coal_ore",       0),
            java.util.Map.entry("minecraft:nether_quartz_ore",        0),
            java.util.Map.entry("minecraft:obsidian",                 0),
            java.util.Map.entry("minecraft:lapis_ore",                0),
            java.util.Map.entry("minecraft:deepslate_lapis_ore",      0),
            java.util.Map.entry("minecraft:redstone_ore",             0),
            java.util.Map.entry("minecraft:deepslate_redstone_ore",   0),
            java.util.Map.entry("minecraft:emerald_ore",              0),
            java.util.Map.entry("minecraft:deepslate_emerald_ore",    0),
            // Tier fer+ — requis niveau 5
            java.util.Map.entry("minecraft:iron_ore",                 5),
            java.util.Map.entry("minecraft:deepslate_iron_ore",       5),
            java.util.Map.entry("minecraft:gold_ore",                 5),
            java.util.Map.entry("minecraft:deepslate_gold_ore",       5),
            java.util.Map.entry("minecraft:nether_gold_ore",          5),
            java.util.Map.entry("minecraft:diamond_ore",              5),
            java.util.Map.entry("minecraft:deepslate_diamond_ore",    5),
            // Minerais Pala — requis niveau 5
            java.util.Map.entry("pala:amethyst_ore",                  5),
            java.util.Map.entry("pala:titane_ore",                    5),
            java.util.Map.entry("pala:paladium_ore",                  5),
            java.util.Map.entry("pala:paladium_green_ore",            5),
            java.util.Map.entry("pala:trixium_ore",                   5),
            java.util.Map.entry("pala:findium_ore",                   5)));

    /**
     * Written back as part of the instance, so after any migration in applyRaw the stored config
     * carries 7 and the next load skips every migration step; a stored config with no such key is
     * read as version 0.
     */
    public int configVersion = 7;

    // ---- Generaux -----------------------------------------------------------

    /** Base de la courbe XP : seuil du niveau n = base * n^exp. */
    public double xpBase = 100.0;
    /**
     * Used by xpForLevel only for levels missing from levelThresholds; with base 100 and exponent
     * 1.5, level 4 needs 100 * 4^1.5 = 800 XP. applyRaw keeps the current value when the loaded
     * one is zero or negative.
     */
    public double xpExponent = 1.5;
    /**
     * Seuils d'XP TOTAL par niveau : niveau -> XP. Un niveau absent retombe
     * sur la courbe {@code xpBase * n^exp} ci-dessus.
     */
    public Map<Integer, Long> levelThresholds = new HashMap<>();

    /** Prerequis pour miner dans le nether (compare au niveau Mineur). */
    public int netherMinerLevel = 3;

    /** Nom du serveur. */
    public String serverName = "LanraRio";

    /** Lien du wiki du serveur. */
    public String wikiUrl = "https://wiki.example/pala-wiki/";

    /** Lien Discord du serveur. */
    public String discordUrl = "https://discord.gg/example";

    // ---- AFK ----------------------------------------------------------------

    /** Minutes sans action avant kick AFK. */
    public int afkKickMinutes = 10;

    // ---- Factions -----------------------------------------------------------

    /** Nombre maximum de chunks clamables par faction. */
    public int factionMaxClaims = 10;

    // ---- Marche -------------------------------------------------------------

    /** Jours avant expiration automatique d'une annonce. */
    public int marketExpiryDays = 7;

    // ---- Zones --------------------------------------------------------------

    /** Zone miniere globale. Vide = aucune zone. */
    public String miningZone = "";

    /** Zone de ferme. Vide = desactive. */
    public String farmlandZone = "";

    // ---- Homes --------------------------------------------------------------

    /** Nombre de homes de base par joueur. */
    public int maxHomesBase = 10;

    // ---- RTP ----------------------------------------------------------------

    /** Cooldown en minutes entre deux utilisations de /rtp. */
    public int rtpCooldownMinutes = 15;

    /** Distance minimale en blocs. */
    public int rtpMinDistance = 1000;

    /** Distance maximale en blocs. */
    public int rtpMaxDistance = 100000;

    // ---- Regles diverses ----------------------------------------------------

    /** Active /back. */
    public boolean backEnabled = true;

    /** Active la laisse de joueurs. */
    public boolean playerLeashEnabled = true;

    // ---- Old-PVP combat system ----------------------------------------------

    /** Knockback facon ancien combat. */
    public boolean oldCombatKnockback = true;

    /** Critiques facon ancien combat. */
    public boolean oldCombatSprintCrit = true;

    /** Hitbox des joueurs facon ancien combat. */
    public boolean oldCombatHitbox = true;

    // ---- Cultures custom ----------------------------------------------------

    /** Multiplicateur de vitesse de croissance (1.0 = normal, 2.0 = 2x plus vite). */
    public double cropGrowthSpeed = 1.0;

    /** id de culture -> duree par palier. */
    public Map<String, Double> cropGrowthTime = new HashMap<>(java.util.Map.of(
        "fikutsi", 2.0,
        "okami", 4.0,
        "kiwano", 6.0,
        "orange_blue", 10.0
    ));

    /** id de culture -> chance engrais (0-1). */
    public Map<String, Double> cropBonemealChance = new HashMap<>(java.util.Map.of(
        "fikutsi", 0.50,
        "okami", 0.25,
        "kiwano", 0.10,
        "orange_blue", 0.0
    ));

    // ---- Paliers des crafts -------------------------------------------------

    /**
     * namespace:item -> prerequis {@code metier:niveau}. namespace:item absent = libre.
     */
    public Map<String, String> craftGates = new HashMap<>(java.util.Map.ofEntries(
            // === Mineur ===
            java.util.Map.entry("pala:voidstone",            "mineur:2"),
            java.util.Map.entry("pala:amethyst_excavator",   "mineur:3"),
            java.util.Map.entry("pala:builder_wand_amethyst","mineur:4"),
            java.util.Map.entry("pala:cobblebreaker",        "mineur:5"),
            java.util.Map.entry("pala:voidstone_minage",     "mineur:6"),
            java.util.Map.entry("pala:magnet",               "mineur:7"),
            java.util.Map.entry("pala:dollars_stone",        "mineur:8"),
            java.util.Map.entry("pala:paladium_hopper",      "mineur:9"),
            java.util.Map.entry("pala:cobblebreaker_amethyst_upgrade", "mineur:10"),
            java.util.Map.entry("pala:titane_excavator",     "mineur:11"),
            java.util.Map.entry("pala:builder_wand_titane",  "mineur:12"),
            java.util.Map.entry("pala:cobblebreaker_titane_upgrade",   "mineur:13"),
            java.util.Map.entry("pala:palaforge",            "mineur:14"),
            java.util.Map.entry("pala:paladium_excavator",   "mineur:15"),
            java.util.Map.entry("pala:cobblebreaker_paladium_upgrade", "mineur:16"),
            java.util.Map.entry("pala:builder_wand_paladium","mineur:17"),
            java.util.Map.entry("pala:builder_wand_endium",  "mineur:20"),
            java.util.Map.entry("pala:endium_pickaxe",       "mineur:20"),
            // === Fermier ===
            java.util.Map.entry("pala:amethyst_hoe",         "fermier:2"),
            java.util.Map.entry("pala:titane_hoe",           "fermier:5"),
            java.util.Map.entry("pala:paladium_crusher",     "fermier:8"),
            java.util.Map.entry("pala:paladium_hoe",         "fermier:13"),
            java.util.Map.entry("pala:paladium_green_hoe",   "fermier:17"),
            java.util.Map.entry("pala:endium_hoe",           "fermier:20"),
            java.util.Map.entry("pala:fertility_totem",      "fermier:14"),

            // === Chasseur ===
            java.util.Map.entry("pala:paladium_bow",         "chasseur:20"),

            // === Alchimiste ===
            java.util.Map.entry("pala:flower_totem",         "alchimiste:8"),

            java.util.Map.entry("pala:cobblestone_compressor",               "mineur:18"),
            java.util.Map.entry("pala:infused_obsidian_diamond",             "chasseur:8"),
            java.util.Map.entry("pala:infused_obsidian_amethyst",            "chasseur:12"),
            java.util.Map.entry("pala:infused_obsidian_titane",              "chasseur:16"),
            java.util.Map.entry("pala:infused_obsidian_paladium",            "chasseur:20"),
            java.util.Map.entry("pala:spawner_loot_upgrade",                 "chasseur:15"),
            java.util.Map.entry("pala:spawner_speed_upgrade",                "mineur:17"),
            java.util.Map.entry("pala:endium_cave_block",                    "mineur:18"),
            java.util.Map.entry("pala:pet_cage",                             "chasseur:3"),
            java.util.Map.entry("pala:cauldron_core",                        "alchimiste:4"),
            java.util.Map.entry("pala:miner_throne",                         "mineur:19"),
            java.util.Map.entry("pala:endium_totem",                         "chasseur:20"),

            java.util.Map.entry("pala:cavern_hammer",                        "chasseur:5"),
            java.util.Map.entry("pala:cave_hammer",                          "chasseur:5"),
            java.util.Map.entry("pala:paladium_fishing_rod",                 "chasseur:4"),
            java.util.Map.entry("pala:infernal_knocker",                     "chasseur:9"),
            java.util.Map.entry("pala:spawner_finder",                       "chasseur:10"),
            java.util.Map.entry("pala:capture_stone_empty",                  "chasseur:14"),
            // === Equipement endium ===
            java.util.Map.entry("pala:endium_helmet",                        "chasseur:20"),
            java.util.Map.entry("pala:endium_sword",                         "chasseur:20"),
            java.util.Map.entry("pala:endium_chestplate",                    "fermier:20"),
            java.util.Map.entry("pala:endium_axe",                           "fermier:20"),
            java.util.Map.entry("pala:cauldron_block",                       "alchimiste:4"),
            java.util.Map.entry("pala:angelic_water",                        "alchimiste:4"),
            java.util.Map.entry("pala:more_upgrade_modifier",                "alchimiste:18"),
            java.util.Map.entry("pala:endium_leggings",                      "alchimiste:20"),
            java.util.Map.entry("pala:endium_boots",                         "alchimiste:20"),
            java.util.Map.entry("pala:mini_golem",                           "chasseur:7"),
            // === Gemmes de wither ===
            java.util.Map.entry("pala:thirsty_wither_gem",                   "alchimiste:14"),
            java.util.Map.entry("pala:predator_wither_gem",                  "alchimiste:18"),
            java.util.Map.entry("pala:supreme_wither_gem",                   "alchimiste:20"),
            java.util.Map.entry("pala:spawner_slime_upgrade",                "alchimiste:15"),
            java.util.Map.entry("pala:fire_imbue",                           "alchimiste:3"),
            java.util.Map.entry("pala:wither_imbue",                         "alchimiste:3"),

            java.util.Map.entry("pala:poison_imbue",                         "alchimiste:3"),
            java.util.Map.entry("pala:sacrifice_altar",                      "chasseur:20"),
            java.util.Map.entry("pala:perlinpinpin_powder",                  "chasseur:20"),
            // === Tanks ===
            java.util.Map.entry("pala:gold_tank",                            "alchimiste:2"),
            java.util.Map.entry("pala:amethyst_tank",                        "alchimiste:7"),
            java.util.Map.entry("pala:titane_tank",                          "alchimiste:10"),
            java.util.Map.entry("pala:paladium_tank",                        "alchimiste:16"),
            // === Seedplanters ===
            java.util.Map.entry("pala:amethyst_seedplanter",                 "fermier:3"),
            java.util.Map.entry("pala:titane_seedplanter",                   "fermier:6"),
            java.util.Map.entry("pala:paladium_seedplanter",                 "fermier:15"),
            java.util.Map.entry("pala:paladium_green_seedplanter",           "fermier:18"),
            java.util.Map.entry("pala:endium_seedplanter",                   "fermier:20")
    ));

    // ---- /shop ---------------------------------------------------------------

    /** Prix de base des articles de la boutique {@code /shop}. */
    public Map<String, double[]> shopPrices = PalaShop.defaultPrices();

    // --- Prix dynamiques ---
    public boolean shopDynamicPrices = true;
    /** Intensite du mouvement de prix. */
    public double shopPriceImpact = 0.10;
    /**
     * Like the three fields below, re-read by the reflection loop in applyRaw only when the key
     * exists in the raw JSON, and not range-checked at that point.
     */
    public double shopPriceImpactValue = 5000.0;
    /**
     * Stored as a double; the reflection loop copies whatever Gson parsed, so zero or negative
     * values reach the instance unchanged.
     */
    public double shopPriceHalfLifeHours = 6.0;
    /**
     * No check in this class keeps it below shopPriceMaxFactor; both are copied independently.
     */
    public double shopPriceMinFactor = 0.5;
    /**
     * Default 2.0, paired with the 0.5 default above; applyRaw only copies it when the key is
     * present.
     */
    public double shopPriceMaxFactor = 2.0;

    // ---- KOTH ---------------------------------------------------------------

    /** Zone de controle du KOTH. Vide = jamais actif. */
    public String kothZone = "";

    /** Recompense en argent au vainqueur du KOTH. */
    public double kothRewardMoney = 15000.0;

    /** Recompense d'Elo au vainqueur du KOTH. */
    public int kothRewardElo = 50;

    /** Horaires de l'event KOTH. */
    public List<String> kothSchedule = PalaKoth.defaultSchedule();

    // ---- Warzone ------------------------------------------------------------

    /** Zone de combat. Vide = inactif. */
    public String warzone = "";

    /** Zone de capture. */
    public String warzoneCapture = "";

    // ---- World Boss ---------------------------------------------------------

    /** Point d'apparition du World Boss. */
    public String worldBossSpawn = "";

    /** Derniere semaine de ligue traitee. */
    public String leagueLastWeek = "";

    /** Marche noir ouvert en permanence. */
    public boolean blackMarketAlwaysOpen = false;

    // ---- Cooldowns sticks ---------------------------------------------------

    /** id stick -> secondes de cooldown. */
    public Map<String, Integer> stickCooldowns = new HashMap<>(java.util.Map.of(
            "heal_stick", 30,
            "speed_stick", 30,
            "hyper_jump_stick", 30,
            "jump_stick", 30,
            "damage_stick", 30,
            "strenght_stick", 30,
            "stick_of_god", 30
    ));

    // ---- Permissions par rang -----------------------------------------------

    /** rang -> liste de nodes de permission. */
    public Map<String, List<String>> rankNodes = new HashMap<>(java.util.Map.of(
            "default", java.util.List.of("pala.job", "pala.trade", "pala.market"),
            "heros", java.util.List.of("pala.*")
    ));

    // ---- Chasseur: table kill XP --------------------------------------------
    /**
     * id d'entite -> valeurs XP Chasseur.
     */
    public Map<String, double[]> hunterKills = new HashMap<>(java.util.Map.ofEntries(
        // Passifs / neutres
        java.util.Map.entry("minecraft:cow",        new double[]{14, 0}),
        java.util.Map.entry("minecraft:snow_golem",        new double[]{1, 0}),
        java.util.Map.entry("minecraft:sheep",      new double[]{14, 0}),
        java.util.Map.entry("minecraft:pig",        new double[]{14, 0}),
        java.util.Map.entry("minecraft:chicken",    new double[]{14, 0}),
        java.util.Map.entry("minecraft:rabbit",     new double[]{14, 0}),
        java.util.Map.entry("minecraft:horse",      new double[]{14, 0}),
        java.util.Map.entry("minecraft:mooshroom",  new double[]{14, 0}),
        java.util.Map.entry("minecraft:wolf",       new double[]{14, 0}),
        java.util.Map.entry("minecraft:fox",        new double[]{14, 0}),
        java.util.Map.entry("minecraft:cat",        new double[]{10, 0}),
        java.util.Map.entry("minecraft:llama",      new double[]{14, 0}),
        java.util.Map.entry("minecraft:trader_llama",new double[]{14,0}),
        java.util.Map.entry("minecraft:camel",      new double[]{14, 0}),
        java.util.Map.entry("minecraft:squid",      new double[]{10, 0}),
        java.util.Map.entry("minecraft:glow_squid", new double[]{10, 0}),
        java.util.Map.entry("minecraft:bat",        new double[]{5, 0}),
        java.util.Map.entry("minecraft:bee",        new double[]{10, 0}),
        java.util.Map.entry("minecraft:frog",       new double[]{10, 0}),
        java.util.Map.entry("minecraft:axolotl",    new double[]{15, 0}),
        java.util.Map.entry("minecraft:armadillo",  new double[]{15, 0}),
        java.util.Map.entry("minecraft:sniffer",    new double[]{30, 0}),
        java.util.Map.entry("minecraft:allay",      new double[]{20, 0}),
            java.util.Map.entry("minecraft:polar_bear", new double[]{25, 0}),
            // Hostiles
            java.util.Map.entry("minecraft:creeper",    new double[]{40, 0}),
            java.util.Map.entry("minecraft:zombie",     new double[]{15, 0}),
            java.util.Map.entry("minecraft:husk",       new double[]{15, 0}),
            java.util.Map.entry("minecraft:drowned",    new double[]{15, 0}),
            java.util.Map.entry("minecraft:skeleton",   new double[]{15, 0}),
            java.util.Map.entry("minecraft:stray",      new double[]{15, 0}),
            java.util.Map.entry("minecraft:bogged",     new double[]{15, 0}),
            java.util.Map.entry("minecraft:spider",     new double[]{12, 0}),
            java.util.Map.entry("minecraft:cave_spider",new double[]{15, 0}),
            java.util.Map.entry("minecraft:silverfish", new double[]{5, 0}),
            java.util.Map.entry("minecraft:endermite",  new double[]{8, 0}),
            java.util.Map.entry("minecraft:slime",      new double[]{10, 0}),
            java.util.Map.entry("minecraft:magma_cube", new double[]{20, 0}),
            // Difficiles
            java.util.Map.entry("minecraft:enderman",   new double[]{30, 0}),
            java.util.Map.entry("minecraft:witch",      new double[]{25, 0}),
            java.util.Map.entry("minecraft:blaze",      new double[]{30, 0}),
            java.util.Map.entry("minecraft:ghast",      new double[]{50, 0}),
            java.util.Map.entry("minecraft:guardian",   new double[]{20, 0}),
            java.util.Map.entry("minecraft:elder_guardian", new double[]{100, 0}),
            java.util.Map.entry("minecraft:shulker",    new double[]{40, 0}),
            java.util.Map.entry("minecraft:phantom",    new double[]{20, 0}),
            java.util.Map.entry("minecraft:pillager",   new double[]{20, 0}),
            java.util.Map.entry("minecraft:vindicator", new double[]{25, 0}),
            java.util.Map.entry("minecraft:evoker",     new double[]{50, 0}),
            java.util.Map.entry("minecraft:illusioner", new double[]{50, 0}),
            java.util.Map.entry("minecraft:ravager",    new double[]{80, 0}),
            java.util.Map.entry("minecraft:vex",        new double[]{20, 0}),
            java.util.Map.entry("minecraft:hoglin",     new double[]{30, 0}),
            java.util.Map.entry("minecraft:zoglin",     new double[]{30, 0}),
            java.util.Map.entry("minecraft:piglin",     new double[]{20, 0}),
            java.util.Map.entry("minecraft:piglin_brute",new double[]{30,0}),
            java.util.Map.entry("minecraft:zombified_piglin",new double[]{15,0}),
            java.util.Map.entry("minecraft:wither_skeleton",new double[]{40,0}),
            java.util.Map.entry("minecraft:breeze",     new double[]{30,0}),
            // Boss
            java.util.Map.entry("minecraft:warden",     new double[]{200,0}),
            java.util.Map.entry("minecraft:wither",     new double[]{1000,0}),
            java.util.Map.entry("minecraft:ender_dragon",new double[]{5000,0}),

            // Faune avec second parametre non nul
            java.util.Map.entry("minecraft:goat",               new double[]{20, 1}),
            java.util.Map.entry("minecraft:parrot",             new double[]{30, 3}),
            java.util.Map.entry("minecraft:dolphin",            new double[]{35, 5}),
            java.util.Map.entry("minecraft:turtle",             new double[]{40, 8}),
            java.util.Map.entry("minecraft:panda",              new double[]{60, 9})
   ));

    // ---- Fermier: recoltes --------------------------------------------------

    public Map<String, double[]> farmerHarvest = new HashMap<>(java.util.Map.ofEntries(
            java.util.Map.entry("minecraft:wheat",    new double[]{1.5, 0}),
            java.util.Map.entry("minecraft:potatoes", new double[]{2, 2}),
            java.util.Map.entry("minecraft:carrots",  new double[]{2.5, 2}),
            java.util.Map.entry("minecraft:melon",    new double[]{4, 3}),
            java.util.Map.entry("minecraft:pumpkin",  new double[]{5, 6})
    ));

    // ---- Broyeur: XP --------------------------------------------------------

    public Map<String, double[]> crusherXp = new HashMap<>(java.util.Map.of(
            "pala:egg_plant_fruit",      new double[]{3, 8},
            "pala:okami_fruit",          new double[]{4.5, 12},
            "pala:kiwano",               new double[]{6, 16}
    ));

    // ---- Alchimiste: craft & brassage ---------------------------------------

    public Map<String, double[]> alchemistCraft = new HashMap<>(java.util.Map.of(
            "pala:flask", new double[]{1, 0}
    ));

    /**
     * applyRaw accepts a loaded value only if it is greater than 0, so 0 or a negative number in
     * the file leaves the current value; the v2 to v3 migration resets it to 10.
     */
    public double alchemistBrewXp = 10;

    // ---- Broyeur: recettes --------------------------------------------------

    /** Une recette du broyeur : fruits + charbon mixe -> resultat, chance. */
    public static final class CrusherRecipe {
        /**
         * Matched against the keys of an old crusherResults object during migration in applyRaw,
         * where the recipe with this fruit id gets its result replaced.
         */
        public String fruit;    // item fruit
        /**
         * Item id of the mixed coal this recipe consumes, alongside the fruit count.
         */
        public String coal;     // charbon mixe consomme
        /**
         * The only field the crusherResults migration rewrites in place.
         */
        public String result;   // item produit
        /**
         * Fruit count the recipe needs; the defaults use 32, 64 or 128.
         */
        public int fruits;      // fruits requis
        /**
         * Cap on produced results; defaults range from 1 to 15.
         */
        public int max;         // resultats max
        /**
         * Defaults to 1.0 so a recipe written without a chance key keeps 1.0 when Gson builds it
         * through the no-argument constructor below.
         */
        public double chance = 1.0;
        /**
         * Gson builds recipe objects through this constructor, so the initialiser of chance still
         * runs.
         */
        public CrusherRecipe() {}   // Gson
        /**
         * Positional constructor used by defaultCrusherRecipes; arguments go in the order fruit,
         * coal, result, fruit count, maximum, chance.
         */
        public CrusherRecipe(String fruit, String coal, String result, int fruits, int max, double chance) {
            this.fruit = fruit; this.coal = coal; this.result = result;
            this.fruits = fruits; this.max = max; this.chance = chance;
        }
    }

    /** Recettes du broyeur, modifiables dans la config. */
    public List<CrusherRecipe> crusherRecipes = defaultCrusherRecipes();
    /** Durees du broyeur (ticks) et capacite de charbon. */
    public int crusherMeltTicks = 20;
    /**
     * Clamped to at least 1 when read back in applyRaw, same as the two other crusher timing keys.
     */
    public int crusherCrushTicksPerFruit = 2;
    /**
     * A loaded value of 0 or below becomes 1 in applyRaw, for example -5 gives 1.
     */
    public int crusherCoalCapacity = 64;

    /**
     * Builds new recipe objects and a new ArrayList on every call, so each PalaConfig, including
     * the fresh ones used for defaults and migrations, owns its own mutable list; the
     * crusherResults migration mutates the recipes of the live instance only.
     */
    public static List<CrusherRecipe> defaultCrusherRecipes() {
        // Four defaults; the last one, needing 128 fruits for 1 result, is the only one with a
        // chance below 1.0 (0.98).
        return new java.util.ArrayList<>(java.util.List.of(
                new CrusherRecipe("pala:egg_plant_fruit","pala:gold_mixed_coal",        "pala:amethyst_ingot",  32, 5, 1.0),
                new CrusherRecipe("pala:okami_fruit",   "pala:amethyst_mixed_coal",     "pala:titane_ingot",    32, 15, 1.0),
                new CrusherRecipe("pala:kiwano",        "pala:titane_mixed_coal",       "pala:paladium_ingot",  64, 15, 1.0),
                new CrusherRecipe("pala:orange_blue_fruit", "pala:pala_mixed_coal",          "pala:endium_nugget",  128, 1, 0.98)
        ));
    }

    /** Charbons mixes acceptes comme carburant (item ids). */
    public List<String> crusherFuels = new java.util.ArrayList<>(java.util.List.of(
            "pala:pala_mixed_coal", "pala:creative_mixed_coal", "pala:amethyst_mixed_coal",
            "pala:titane_mixed_coal", "pala:gold_mixed_coal"));
    /** Carburants infinis. */
    public List<String> crusherInfiniteFuels = new java.util.ArrayList<>(java.util.List.of(
            "pala:creative_mixed_coal"));

    // ---- Four ---------------------------------------------------------------

    /** Minerai -> resultat au four. */
    public Map<String, String> furnaceSmelts = new java.util.HashMap<>(java.util.Map.of(
            "pala:paladium_ore",       "pala:paladium_ingot",
            "pala:paladium_green_ore", "pala:paladium_green_ingot",
            "pala:amethyst_ore",       "pala:amethyst_ingot",
            "pala:titane_ore",         "pala:titane_ingot",
            "pala:trixium_ore",        "pala:trixium_gem",
            "pala:findium_ore",        "pala:findium_gem"));
    /** Carburants de four reconnus. */
    public List<String> furnaceFuels = new java.util.ArrayList<>(java.util.List.of(
            "minecraft:coal", "minecraft:charcoal", "minecraft:oak_log", "minecraft:oak_planks", "minecraft:stick"));

    // ---- Reglages divers ----------------------------------------------------
    /** Correctif de l'arc Infinity. Toggle OFF = vanilla. */
    public boolean bowInfinityFix = true;

    /** Exige que le client ait la meme version que le serveur. */
    public boolean requireSameClientVersion = true;

    /** Echelle du corps feminin. */
    public double femaleScale = 0.85;
    /** Echelle de la poitrine. */
    public double breastScale = 1.0;

    /** Couple sans consentement requis. */
    public boolean coupleConsentFree = false;

    /** Regroupe les orbes d'XP. Toggle OFF = vanilla. */
    public boolean xpClumps = true;

    /** Desactive les signalements de chat. */
    public boolean noChatReports = true;

    // ---- Feu de camp soignant ----
    /** Soin autour d'un feu de camp allume. */
    public boolean healingCampfireEnabled = true;
    /** Rayon de la zone de soin autour du feu (blocs). */
    public int healingCampfireRadius = 16;
    /** Un soin toutes les N secondes. */
    public int healingCampfireSeconds = 5;

    /** Abattage des arbres entiers. Toggle OFF = hache vanilla. */
    public boolean treeFellerEnabled = true;

    // ---- End ----
    /** Recette du portail de l'End. */
    public boolean endPortalRecipe = true;
    /** Un oeuf de dragon a chaque mort du dragon. */
    public boolean dragonEggEveryKill = true;
    /** Cadres de portail recuperables au toucher de soie. */
    public boolean silkTouchPortalFrames = true;

    // ---- Empilement des mobs ----
    /** Active l'empilement des mobs. */
    public boolean mobStackEnabled = true;
    /** Rayon d'empilement (blocs). */
    public int mobStackRadius = 6;
    /** Taille max d'une pile de mobs. */
    public int mobStackMax = 64;
    /** Tuer toute la pile d'un coup. */
    public boolean mobStackKillAll = false;
    /** Taille max d'une pile pour la reproduction. */
    public int mobStackBreedMax = 32;

    /** Ticks aleatoires dans les chunks forces. Toggle OFF = vanilla. */
    public boolean forcedChunkRandomTicks = true;

    /** Items exclus de la compaction. */
    public List<String> compactExcluded = new java.util.ArrayList<>(java.util.List.of(
            "minecraft:crafting_table"
    ));

    /** Mobs exclus de l'empilement. */
    public List<String> mobStackExcluded = new java.util.ArrayList<>(java.util.List.of(
            "minecraft:elder_guardian",
            "minecraft:warden",
            "minecraft:shulker",
            "minecraft:vex",
            "minecraft:allay",
            "minecraft:happy_ghast"
    ));

    /** Fusion des items au sol. Toggle OFF = vanilla. */
    public boolean itemStackEnabled = true;
    /** Rayon de fusion des stacks d'items au sol (blocs). */
    public int itemStackRadius = 3;
    /** Taille max d'un stack d'items au sol. */
    public int itemStackMax = 10000;

    // ---- Mineur: vein miner ----
    /** Active le vein miner (casser un minerai casse les blocs du meme type attenants). */
    public boolean veinMinerEnabled = true;
    /** Nombre maximal de blocs casses en une fois. */
    public int veinMinerMaxBlocks = 128;
    /** Niveau Mineur minimum pour utiliser le vein miner (0 = libre). */
    public int veinMinerMinLevel = 0;
    /** namespace:bloc eligibles au vein miner. */
    public List<String> veinMinerOres = new java.util.ArrayList<>(java.util.List.of(
            "minecraft:coal_ore", "minecraft:deepslate_coal_ore",
            "minecraft:iron_ore", "minecraft:deepslate_iron_ore",
            "minecraft:copper_ore", "minecraft:deepslate_copper_ore",
            "minecraft:gold_ore", "minecraft:deepslate_gold_ore",
            "minecraft:nether_gold_ore", "minecraft:nether_quartz_ore",
            "minecraft:lapis_ore", "minecraft:deepslate_lapis_ore",
            "minecraft:redstone_ore", "minecraft:deepslate_redstone_ore",
            "minecraft:emerald_ore", "minecraft:deepslate_emerald_ore",
            "minecraft:diamond_ore", "minecraft:deepslate_diamond_ore",
            "minecraft:ancient_debris",
            "pala:amethyst_ore", "pala:titane_ore", "pala:paladium_ore",
            "pala:paladium_green_ore", "pala:trixium_ore", "pala:findium_ore",
            "pala:kisakay_ore"
    ));

    // ===============================================================

    // Une seule instance statique : le rechargement la met a jour.
    private static PalaConfig instance = new PalaConfig();

    /**
     * Private, so instances only come from this class: the static instance, the fresh copies used
     * for defaults in DB_HANDLER and the migrations, and Gson, which builds loaded configs through
     * this constructor so every field starts at its default before JSON values are applied.
     */
    private PalaConfig() {}

    /** Complete {@code cible} avec les defauts de {@code defauts} absents (Gson
     *  ecrase toute la map fichier par ses propres cles a la deserialisation). */
    private static <K, V> boolean mergeDefaults(Map<K, V> cible, Map<K, V> defauts) {
        // Reports whether at least one entry was added; applyRaw ORs this into
        // mergedDefaultsApplied to trigger a save.
        boolean added = false;
        // Iterates the defaults, not the target, so entries that exist only in the target are
        // never removed.
        for (Map.Entry<K, V> e : defauts.entrySet()) {
            // Keys already present keep their value even when it differs from the default; for
            // example if the file maps pala:flask to {5, 0} and the default is {1, 0}, the file
            // value stays and nothing is added.
            if (!cible.containsKey(e.getKey())) { cible.put(e.getKey(), e.getValue()); added = true; }
        }
        // False when the target already had every default key, which lets an unchanged full config
        // load without being rewritten.
        return added;
    }
    /** Leve si un merge a ajoute des defauts : force la reecriture de la config. */
    private static boolean mergedDefaultsApplied = false;

    /**
     * Always returns the same object; load and DB_HANDLER.apply update its fields instead of
     * replacing it, but many fields (maps, lists) are replaced by new objects, so a caller that
     * cached a map from an earlier get() can keep reading the old one.
     */
    public static PalaConfig get() { return instance; }

    /** Nom du fichier de config dans {@code config/}, aussi cle en mode base. */
    public static final String DB_FILE = "pala.json";

    /**
     * The config directory comes from Fabric, so the file is the DB_FILE name resolved inside that
     * directory.
     */
    public static Path file() {
        // Resolving does not create or check the file; load tests existence itself and save
        // creates it when writing.
        return FabricLoader.getInstance().getConfigDir().resolve(DB_FILE);
    }

    /** Charge la config depuis la table settings si le mode base est actif,
     *  sinon depuis le fichier disque ; la cree avec les defauts si elle manque.
     *  {@return true} si une config existante a ete chargee. */
    public static boolean load() {
        // Database mode takes priority: the disk file is neither read nor written when it is
        // active.
        if (PalaDb.active()) {
            // The handler is registered before the first read so the settings table can validate,
            // default and apply keys of this config.
            PalaDbSettings.register(DB_FILE, DB_HANDLER);
            // Returns null when nothing valid is stored under DB_FILE, which is the signal to seed
            // the table with defaults.
            JsonObject raw = PalaDbSettings.readValid(DB_FILE, DB_HANDLER);
            // Writes the current instance (still holding defaults) into the table, then syncs the
            // combat settings; returns false because no existing config was loaded.
            if (raw == null) { save(); PalaOldCombat.fromConfig(instance); return false; }
            // Goes through the same field-by-field copy as the file path, including merges,
            // migrations and a possible save back to the table.
            applyRaw(raw);
            // Must run after applyRaw so the combat module sees the loaded oldCombat flags rather
            // than the previous ones.
            PalaOldCombat.fromConfig(instance);
            return true;
        }
        // File mode from here on.
        Path path = file();
        // First start: writes a pretty-printed file holding every default, syncs combat settings,
        // and reports false.
        if (!Files.exists(path)) { save(); PalaOldCombat.fromConfig(instance); return false; }
        // The reader is closed by try-with-resources whether parsing succeeds or throws.
        try (Reader reader = Files.newBufferedReader(path)) {
            // An empty file yields null here; applyRaw then returns at once and load still returns
            // true with the current values unchanged.
            JsonObject raw = GSON.fromJson(reader, JsonObject.class);
            // May itself call save, rewriting this same file once the reader is done with it only
            // after the try block exits, since save opens its own writer.
            applyRaw(raw);
            // Combat settings are derived from the instance after every successful load.
            PalaOldCombat.fromConfig(instance);
            return true;
        } catch (IOException | JsonParseException e) {
            // The instance keeps whatever values it held before, and this branch neither saves nor
            // calls PalaOldCombat.fromConfig.
            Pala.LOGGER.warn("[LanraRio] Config {} illisible, defauts gardes : {}", DB_FILE, e.toString());
            // False here means the stored config could not be used, the same return value as the
            // first-start case.
            return false;
        }
    }

    /** Bornes des valeurs par cle. */
    private static final Map<String, double[]> DB_RANGES = Map.of(
            "femaleScale", new double[]{0.25, 1.5},
            "breastScale", new double[]{0.0, 3.0});

    /**
     * The settings-table bridge: current serialises the live instance, defaultValue reads one key
     * from a fresh default config, validate checks type and range, apply pushes new values into
     * the instance.
     */
    private static final PalaDbSettings.Handler DB_HANDLER = new PalaDbSettings.Handler() {
        // Serialises all public fields, the same shape save writes, so the table sees the full
        // current config.
        @Override public JsonObject current() { return GSON.toJsonTree(instance).getAsJsonObject(); }
        // A key with no matching field returns null, since JsonObject.get returns null for absent
        // members.
        @Override public JsonElement defaultValue(String key) {
            // Builds a new default PalaConfig on each call, so the value reflects field
            // initialisers rather than anything loaded.
            return GSON.toJsonTree(new PalaConfig()).getAsJsonObject().get(key);
        }
        // Returns null when the value is accepted, otherwise an error message.
        @Override public String validate(String key, JsonElement value) {
            // Type and field checks come first; the range test below only runs if this returned no
            // error.
            String error = PalaDbSettings.validateField(PalaConfig.class, key, value);
            // Only femaleScale and breastScale have ranges; every other key gets null here and
            // skips the bound check.
            double[] range = DB_RANGES.get(key);
            // Skipping on an earlier error avoids calling getAsDouble on a value already known to
            // be of the wrong type.
            if (error == null && range != null) {
                // For the two ranged keys the value is read as a number, for example 2.0 for
                // femaleScale.
                double v = value.getAsDouble();
                // Bounds are inclusive: femaleScale 0.25 and 1.5 pass, 2.0 fails with the message
                // below built from the range numbers.
                if (v < range[0] || v > range[1]) {
                    // The message embeds both bounds, so femaleScale 2.0 yields "hors limites
                    // [0.25 ; 1.5]".
                    error = "hors limites [" + range[0] + " ; " + range[1] + "]";
                }
            }
            // Null means valid, so keys without a range return whatever validateField produced.
            return error;
        }
        // Applying from the table follows the same rules as loading, so keys absent from values
        // keep their current value where applyRaw guards them.
        @Override public void apply(JsonObject values, MinecraftServer server) {
            // May trigger save, which in database mode writes the merged config back to the table.
            applyRaw(values);
            // Refreshes the combat module from the new instance values before telling clients.
            PalaOldCombat.fromConfig(instance);
            // Unlike load, this path has a running server and pushes the combat settings to it.
            PalaOldCombat.broadcast(server);
        }
    };

    /** Leve si la config chargee demande une reecriture. */
    private static boolean resave = false;

    /** Applique une config brute : champ a champ, de sorte que toute cle
     *  absente garde sa valeur courante au lieu d'etre ecrasee par le defaut
     *  Gson. Reecrit la config si une cle attendue manque ou si des defauts
     *  ont ete completes. */
    private static void applyRaw(JsonObject raw) {
        // Gson builds loaded through the no-argument constructor, so a key missing from raw leaves
        // its default in loaded, while a map or list present in raw replaces the default
        // collection entirely instead of being combined with it.
        PalaConfig loaded = raw == null ? null : GSON.fromJson(raw, PalaConfig.class);
        // Null raw or a JSON null produces no loaded object; the method returns before touching
        // the instance, the flags or the file.
        if (loaded == null) return;
        // Marqueur configVersion : sous la v3, on adopte les tables par defaut.
        int fileVersion = raw.has("configVersion") ? raw.get("configVersion").getAsInt() : 0;
        // A config without configVersion counts as version 0 and takes this path, so for example a
        // version 2 file ends up with all default job tables and the default XP curve further
        // down.
        boolean migrateBalance = fileVersion < 3;
        // An empty map in the file is ignored and the current table kept, so the miner table can
        // never be cleared through the config.
        if (loaded.minerXp != null && !loaded.minerXp.isEmpty()) instance.minerXp = loaded.minerXp;
        // Same rule as minerXp: null or empty keeps the current level table.
        if (loaded.minerLevels != null && !loaded.minerLevels.isEmpty()) instance.minerLevels = loaded.minerLevels;
        // Zero or negative base would flatten the curve in xpForLevel, so such values leave the
        // current base in place.
        if (loaded.xpBase > 0) instance.xpBase = loaded.xpBase;
        // Same positive-only rule for the exponent.
        if (loaded.xpExponent > 0) instance.xpExponent = loaded.xpExponent;
        // Accepted when non-null even if empty; an empty map sends every level of xpForLevel to
        // the curve.
        if (loaded.levelThresholds != null) instance.levelThresholds = loaded.levelThresholds;
        // Positive-only, like the curve fields.
        if (loaded.alchemistBrewXp > 0) instance.alchemistBrewXp = loaded.alchemistBrewXp;
        // 0 is accepted and removes the nether requirement; a negative value keeps the current
        // one.
        if (loaded.netherMinerLevel >= 0) instance.netherMinerLevel = loaded.netherMinerLevel;
        // Null or empty keeps the current cooldowns; a non-empty map replaces them with no merge
        // of default sticks.
        if (loaded.stickCooldowns != null && !loaded.stickCooldowns.isEmpty()) instance.stickCooldowns = loaded.stickCooldowns;
        // Same rule for rank permissions: a non-empty map replaces the whole table.
        if (loaded.rankNodes != null && !loaded.rankNodes.isEmpty()) instance.rankNodes = loaded.rankNodes;
        // Reset here because the flag is static; without it a merge from a previous call would
        // still count and force a save on this one.
        mergedDefaultsApplied = false;
        // Snapshot the current table, adopt the file table, then re-add any default entity missing
        // from it; a file listing only minecraft:cow gets every other current entry back and the
        // flag set, so the file is rewritten.
        if (loaded.hunterKills != null && !loaded.hunterKills.isEmpty()) { Map<String, double[]> p = new HashMap<>(instance.hunterKills); instance.hunterKills = loaded.hunterKills; mergedDefaultsApplied |= mergeDefaults(instance.hunterKills, p); }
        // Copied without a presence check, so when the key is absent the instance takes the value
        // loaded got from the constructor (false), not its own current value.
        instance.blackMarketAlwaysOpen = loaded.blackMarketAlwaysOpen;
        // Same unconditional copy for the three combat flags; load and apply call
        // PalaOldCombat.fromConfig afterwards so these values take effect.
        instance.oldCombatKnockback = loaded.oldCombatKnockback;
        instance.oldCombatSprintCrit = loaded.oldCombatSprintCrit;
        // After these four copies, a stored config missing one of the combat keys resets that flag
        // to its default of true.
        instance.oldCombatHitbox = loaded.oldCombatHitbox;
        // Cles relues par reflexion, uniquement si presentes dans la config brute.
        for (String key : new String[]{"pogXp", "serverName", "wikiUrl", "discordUrl", "afkKickMinutes",
                "factionMaxClaims", "marketExpiryDays", "miningZone", "farmlandZone", "maxHomesBase",
                "rtpCooldownMinutes", "rtpMinDistance", "rtpMaxDistance",
                "backEnabled", "playerLeashEnabled", "veinMinerEnabled", "veinMinerMaxBlocks",
                "veinMinerMinLevel", "veinMinerOres", "bowInfinityFix", "requireSameClientVersion",
                "femaleScale", "breastScale", "coupleConsentFree", "xpClumps", "noChatReports",
                "healingCampfireEnabled", "healingCampfireRadius", "healingCampfireSeconds",
                "treeFellerEnabled",
                "mobStackEnabled", "mobStackRadius", "mobStackMax", "mobStackKillAll", "mobStackExcluded",
                "compactExcluded", "forcedChunkRandomTicks", "mobStackBreedMax",
                "itemStackEnabled", "itemStackRadius", "itemStackMax",
                "endPortalRecipe", "dragonEggEveryKill", "silkTouchPortalFrames",
                "cropGrowthSpeed",
                "shopDynamicPrices", "shopPriceImpact", "shopPriceImpactValue", "shopPriceHalfLifeHours",
                "shopPriceMinFactor", "shopPriceMaxFactor"}) {
            // Only keys actually present in raw are copied, so an absent key keeps the instance's
            // current value rather than loaded's default, unlike the booleans copied just above.
            if (!raw.has(key)) continue;
            try {
                // getField sees public fields only, which every listed key is; a misspelt key
                // would throw NoSuchFieldException and be logged below.
                Field field = PalaConfig.class.getField(key);
                // Read from loaded, so Gson has already converted the JSON to the field's type,
                // for example a JSON array to a List for veinMinerOres.
                Object value = field.get(loaded);
                // Primitive fields come back boxed and never null; the check matters for the
                // strings and lists, so "serverName": null keeps the current name.
                if (value != null) field.set(instance, value);
            } catch (ReflectiveOperationException e) {
                // A failing key is logged and skipped while the loop continues with the next one.
                Pala.LOGGER.warn("[LanraRio] Cl\u00e9 de config {} non relue : {}", key, e.toString());
            }
        }
        // Migration de l'ancien lien du wiki.
        if ("https://wiki.paladium-pvp.fr/fr/".equals(instance.wikiUrl)) {
            // Only an exact match of the former wiki link is rewritten to the current default;
            // this alone does not force a save, so the stored text changes the next time something
            // else triggers one.
            instance.wikiUrl = "https://wiki.example/pala-wiki/";
        }
        // v7 : echelle femme 0.8 -> 0.85.
        if (fileVersion < 7 && instance.femaleScale == 0.8) {
            // Applies only to configs older than version 7 holding exactly 0.8; a version 6 file
            // with 0.8 becomes 0.85, while a version 7 file with 0.8 keeps it.
            instance.femaleScale = 0.85;
            // resave forces the write at the end even when every expected key is present and
            // nothing was merged.
            resave = true;
        }
        // Migration de l'ancien lien Discord.
        if ("https://discord.gg/paladium".equals(instance.discordUrl)) {
            // Same exact-match rewrite as the wiki link, also without forcing a save.
            instance.discordUrl = "https://discord.gg/example";
        }

        // Empty strings pass this check; per the field docs an empty zone means the feature is
        // inactive.
        if (loaded.warzone != null) instance.warzone = loaded.warzone;
        if (loaded.warzoneCapture != null) instance.warzoneCapture = loaded.warzoneCapture;
        if (loaded.worldBossSpawn != null) instance.worldBossSpawn = loaded.worldBossSpawn;
        // Null keeps the current week marker, an empty string replaces it.
        if (loaded.leagueLastWeek != null) instance.leagueLastWeek = loaded.leagueLastWeek;
        // Same null-only guard for the KOTH zone.
        if (loaded.kothZone != null) instance.kothZone = loaded.kothZone;
        // Negative rewards are rejected and 0 accepted, so the money reward can be turned off but
        // not made negative.
        if (loaded.kothRewardMoney >= 0) instance.kothRewardMoney = loaded.kothRewardMoney;
        // Same rule for the Elo reward.
        if (loaded.kothRewardElo >= 0) instance.kothRewardElo = loaded.kothRewardElo;
        // Any non-null list replaces the schedule, including an empty one.
        if (loaded.kothSchedule != null) instance.kothSchedule = loaded.kothSchedule;

        // Accepted even when empty; the merge below then refills it with every current price, so
        // an empty shopPrices object turns back into the full table.
        if (loaded.shopPrices != null) {
            // Copy taken before the swap, because the instance field is replaced on the next line.
            Map<String, double[]> p = new HashMap<>(instance.shopPrices);
            instance.shopPrices = loaded.shopPrices;
            // Adds back prices for items the stored config lacks, keeping stored prices for items
            // it has.
            boolean merged = mergeDefaults(instance.shopPrices, p);
            // OR-ed in so earlier merges are not lost.
            mergedDefaultsApplied |= merged;
        }
        // Craft tiers follow the same swap-then-merge pattern as shopPrices, then the tier
        // corrections below run on the merged map.
        if (loaded.craftGates != null) { Map<String, String> p = new HashMap<>(instance.craftGates); instance.craftGates = loaded.craftGates; boolean merged = mergeDefaults(instance.craftGates, p); mergedDefaultsApplied |= merged;
            // Corrections ponctuelles : {item, ancien palier, nouveau palier}.
            for (String[] fix : new String[][]{
                    {"pala:paladium_hoe", "fermier:12", "fermier:13"},
                    {"pala:paladium_green_hoe", "fermier:16", "fermier:17"},
                    {"pala:fertility_totem", "fermier:13", "fermier:14"}}) {
                // Changes an entry only if it still holds the exact old tier: pala:paladium_hoe at
                // "fermier:12" becomes "fermier:13", while a value edited to "fermier:10" is left
                // alone; entries re-added from the defaults already hold the new tier.
                if (fix[1].equals(instance.craftGates.get(fix[0]))) {
                    // Writes into the map adopted from the file, so the correction persists once
                    // saved.
                    instance.craftGates.put(fix[0], fix[2]);
                    // Forces a save so the corrected tier reaches the stored config.
                    mergedDefaultsApplied = true;
                }
            }
        }
        // The three XP tables below need a non-empty loaded map and then merge missing default
        // keys back, like hunterKills.
        if (loaded.farmerHarvest != null && !loaded.farmerHarvest.isEmpty()) { Map<String, double[]> p = new HashMap<>(instance.farmerHarvest); instance.farmerHarvest = loaded.farmerHarvest; mergedDefaultsApplied |= mergeDefaults(instance.farmerHarvest, p); }
        // A crop added to the defaults but absent from an older file is re-added here and triggers
        // a save.
        if (loaded.crusherXp != null && !loaded.crusherXp.isEmpty()) { Map<String, double[]> p = new HashMap<>(instance.crusherXp); instance.crusherXp = loaded.crusherXp; mergedDefaultsApplied |= mergeDefaults(instance.crusherXp, p); }
        // Same merge for alchemist craft XP.
        if (loaded.alchemistCraft != null && !loaded.alchemistCraft.isEmpty()) { Map<String, double[]> p = new HashMap<>(instance.alchemistCraft); instance.alchemistCraft = loaded.alchemistCraft; mergedDefaultsApplied |= mergeDefaults(instance.alchemistCraft, p); }

        // Table broyeur : cle actuelle crusherRecipes ; migration depuis
        // l'ancienne cle crusherResults (fruit -> resultat).
        if (raw.has("crusherRecipes") && loaded.crusherRecipes != null) {
            // Replaced as a whole list without merge, so a config that drops a recipe or holds an
            // empty list keeps exactly that.
            instance.crusherRecipes = loaded.crusherRecipes;
        } else if (raw.has("crusherResults") && raw.get("crusherResults").isJsonObject()) {
            // Reached only when crusherRecipes is absent and the older object form, fruit id to
            // result id, is present.
            JsonObject old = raw.getAsJsonObject("crusherResults");
            // Walks the current recipes, which are the defaults unless changed earlier, and
            // updates them in place.
            for (CrusherRecipe r : instance.crusherRecipes) {
                // A fruit missing from the old object, or mapped to a non-primitive value, keeps
                // its default result.
                if (old.has(r.fruit) && old.get(r.fruit).isJsonPrimitive()) {
                    // For example {"pala:kiwano": "pala:titane_ingot"} sets the kiwano recipe's
                    // result to that id, leaving coal, counts and chance at their defaults.
                    r.result = old.get(r.fruit).getAsString();
                }
            }
            // Forces a save; since crusherResults is not a field, the rewritten config holds
            // crusherRecipes and no longer the old key.
            mergedDefaultsApplied = true;
            // Logged once per load that performs this conversion.
            Pala.LOGGER.info("[LanraRio] Config crusher migree : crusherResults -> crusherRecipes.");
        }
        // Reglages broyeur (durees + cap charbon), au minimum 1.
        for (String key : new String[]{"crusherMeltTicks", "crusherCrushTicksPerFruit", "crusherCoalCapacity"}) {
            // Non-primitive values such as objects or arrays are skipped and the current value
            // kept.
            if (raw.has(key) && raw.get(key).isJsonPrimitive()) {
                try {
                    // Written through setInt with a floor of 1, so 0 or -3 become 1 and 40 stays
                    // 40.
                    PalaConfig.class.getField(key).setInt(instance,
                            Math.max(1, raw.get(key).getAsInt()));
                } catch (ReflectiveOperationException | NumberFormatException e) {
                    // A string such as "abc" makes getAsInt throw NumberFormatException, caught
                    // here; the field keeps its value and the loop goes on.
                    Pala.LOGGER.warn("[LanraRio] Cle de config {} non relue : {}", key, e.toString());
                }
            }
        }
        // Accepted when non-null even if empty; the merge then restores every default crop, and
        // crops defined only in the file are kept.
        if (loaded.cropGrowthTime != null) { Map<String, Double> p = new HashMap<>(instance.cropGrowthTime); instance.cropGrowthTime = loaded.cropGrowthTime; mergedDefaultsApplied |= mergeDefaults(instance.cropGrowthTime, p); }
        // Same for bonemeal chances; values are not checked against the 0 to 1 range noted on the
        // field.
        if (loaded.cropBonemealChance != null) { Map<String, Double> p = new HashMap<>(instance.cropBonemealChance); instance.cropBonemealChance = loaded.cropBonemealChance; mergedDefaultsApplied |= mergeDefaults(instance.cropBonemealChance, p); }
        // Fuels must be non-empty, so the crusher always keeps at least one accepted fuel from
        // this path.
        if (loaded.crusherFuels != null && !loaded.crusherFuels.isEmpty()) instance.crusherFuels = loaded.crusherFuels;
        // Non-null is enough here, so an empty list is accepted and leaves no infinite fuel.
        if (loaded.crusherInfiniteFuels != null) instance.crusherInfiniteFuels = loaded.crusherInfiniteFuels;
        // Smelting table: non-empty required, then default ores missing from the file are added
        // back.
        if (loaded.furnaceSmelts != null && !loaded.furnaceSmelts.isEmpty()) { Map<String, String> p = new HashMap<>(instance.furnaceSmelts); instance.furnaceSmelts = loaded.furnaceSmelts; mergedDefaultsApplied |= mergeDefaults(instance.furnaceSmelts, p); }
        // Furnace fuels are replaced whole when non-empty, with no merge.
        if (loaded.furnaceFuels != null && !loaded.furnaceFuels.isEmpty()) instance.furnaceFuels = loaded.furnaceFuels;

        // Migration des tables de balance (v2 -> v3).
        if (migrateBalance) {
            // A fresh config supplies the default tables; everything loaded above for these fields
            // is overwritten.
            PalaConfig fresh = new PalaConfig();
            // These job tables and the XP curve are replaced; pogXp, craftGates and the other
            // fields keep what was loaded.
            instance.minerXp = fresh.minerXp;
            instance.minerLevels = fresh.minerLevels;
            instance.hunterKills = fresh.hunterKills;
            instance.farmerHarvest = fresh.farmerHarvest;
            instance.crusherXp = fresh.crusherXp;
            instance.alchemistCraft = fresh.alchemistCraft;
            instance.alchemistBrewXp = fresh.alchemistBrewXp;
            instance.levelThresholds = fresh.levelThresholds;
            instance.xpBase = fresh.xpBase;
            instance.xpExponent = fresh.xpExponent;
            // Set to 3 rather than 7 so the v4 to v7 steps below still run in order.
            instance.configVersion = 3;
            // Forces the save that records the new version and tables.
            mergedDefaultsApplied = true;
            Pala.LOGGER.info("[LanraRio] Config metiers migree v2 -> v3 (courbe XP et tables rebalancees).");
        } else {
            // For example a version 5 file sets 5 here, so only the v6 and v7 steps below run; a
            // version 7 file skips all of them.
            instance.configVersion = fileVersion;
        }

        // Migration v4 : courbe XP par defaut. Les tables de XP par bloc ne bougent pas.
        if (instance.configVersion < 4) {
            // Resets only the curve: the thresholds map and the base and exponent fields return to
            // defaults while per-block XP tables stay as loaded.
            PalaConfig fresh = new PalaConfig();
            instance.levelThresholds = fresh.levelThresholds;
            instance.xpBase = fresh.xpBase;
            instance.xpExponent = fresh.xpExponent;
            // Each step raises the version before the next check, so a version 3 config passes
            // through steps 4, 5, 6 and 7 in one load.
            instance.configVersion = 4;
            mergedDefaultsApplied = true;
            Pala.LOGGER.info("[LanraRio] Config metiers migree -> v4 (courbe XP allegee).");
        }

        // Migration v5 : cooldowns sticks par defaut.
        if (instance.configVersion < 5) {
            // Replaces the whole cooldown map with the defaults, dropping any stick ids the stored
            // config added.
            instance.stickCooldowns = new PalaConfig().stickCooldowns;
            instance.configVersion = 5;
            mergedDefaultsApplied = true;
            Pala.LOGGER.info("[LanraRio] Config migree -> v5 (cooldowns sticks du wiki).");
        }
        // Migration v6 : au moins 10 homes de base.
        if (instance.configVersion < 6) {
            // Raises the home count to at least 10 and never lowers it: 5 becomes 10, 12 stays 12.
            instance.maxHomesBase = Math.max(10, instance.maxHomesBase);
            instance.configVersion = 6;
            mergedDefaultsApplied = true;
            Pala.LOGGER.info("[LanraRio] Config migree -> v6 (10 homes par joueur).");
        }
        // Migration v7 : simple montee de version.
        if (instance.configVersion < 7) {
            // Only raises the version; the femaleScale change for pre-7 configs happens earlier,
            // tested on the file version.
            instance.configVersion = 7;
            // Ensures a pre-7 config is rewritten with version 7 even when no other change
            // happened.
            mergedDefaultsApplied = true;
        }
        // On ne reecrit la config que si une cle attendue manque, si des
        // defauts ont ete completes ou si une migration le demande.
        Set<String> expected = Set.of("configVersion", "minerXp", "minerLevels", "pogXp", "xpBase", "xpExponent",
                "levelThresholds", "netherMinerLevel", "stickCooldowns", "craftGates", "shopPrices",
                "shopDynamicPrices", "shopPriceImpact", "shopPriceImpactValue", "shopPriceHalfLifeHours",
                "shopPriceMinFactor", "shopPriceMaxFactor",
                "kothZone", "kothRewardMoney", "kothRewardElo", "kothSchedule", "blackMarketAlwaysOpen",
                "warzone", "warzoneCapture", "worldBossSpawn", "leagueLastWeek", "rankNodes",
                "hunterKills", "farmerHarvest", "crusherXp", "alchemistCraft", "alchemistBrewXp",
                "crusherRecipes", "crusherMeltTicks", "crusherCrushTicksPerFruit", "crusherCoalCapacity",
                "crusherFuels", "crusherInfiniteFuels", "furnaceSmelts", "furnaceFuels",
                "serverName", "wikiUrl", "discordUrl", "afkKickMinutes", "rtpCooldownMinutes",
                "rtpMinDistance", "rtpMaxDistance", "backEnabled", "playerLeashEnabled",
                "factionMaxClaims", "marketExpiryDays",
                "miningZone", "farmlandZone", "maxHomesBase",
                "oldCombatKnockback", "oldCombatSprintCrit",
                "oldCombatHitbox", "cropGrowthSpeed", "cropGrowthTime", "cropBonemealChance",
                "bowInfinityFix", "requireSameClientVersion", "femaleScale", "breastScale",
                "coupleConsentFree", "xpClumps", "noChatReports",
                "healingCampfireEnabled", "healingCampfireRadius", "healingCampfireSeconds",
                "treeFellerEnabled",
                "mobStackEnabled", "mobStackRadius", "mobStackMax", "mobStackKillAll", "mobStackExcluded",
                "compactExcluded", "forcedChunkRandomTicks", "mobStackBreedMax",
                "itemStackEnabled", "itemStackRadius", "itemStackMax",
                "endPortalRecipe", "dragonEggEveryKill", "silkTouchPortalFrames",
                "veinMinerEnabled", "veinMinerMaxBlocks", "veinMinerMinLevel", "veinMinerOres");
        // Starts false whenever any merge, correction or migration changed something.
        boolean complete = !mergedDefaultsApplied;
        // A single missing key is enough; for example a config without veinMinerOres is rewritten
        // so the key appears with its current value.
        for (String k : expected) if (!raw.has(k)) { complete = false; break; }
        // resave is cleared before saving because it is static and would otherwise force a write
        // on every later call.
        if (!complete || resave) { resave = false; save(); }
    }

    /** Ecrit la config courante dans la table settings (mode base) ou le
     *  fichier disque (mode local). Erreur ecriture = warn, jamais bloquant. */
    public static void save() {
        // In database mode the serialised instance goes to the settings table under DB_FILE and
        // the disk file is not touched.
        if (PalaDb.active()) { PalaDbSettings.write(DB_FILE, GSON.toJsonTree(instance).getAsJsonObject()); return; }
        // Creates the file or truncates an existing one, then writes every public field of the
        // current instance.
        try (Writer writer = Files.newBufferedWriter(file())) {
            // Serialises the live instance, so values that were re-read, merged or migrated are
            // what gets stored.
            GSON.toJson(instance, writer);
        } catch (IOException e) {
            // A write failure only logs; the in-memory config keeps its values and callers get no
            // error.
            Pala.LOGGER.warn("[LanraRio] Ecriture {} impossible : {}", DB_FILE, e.toString());
        }
    }

    /** XP necessaire pour atteindre {@code level} depuis le niveau 0.
     *  Lit {@link #levelThresholds} sinon retombe sur la courbe
     *  {@code xpBase * level^exp}. */
    public long xpForLevel(int level) {
        // An explicit threshold wins over the curve, even when it is lower than the curve value
        // for that level.
        Long exact = levelThresholds.get(level);
        // Unboxed to the long return type.
        if (exact != null) return exact;
        // The product is truncated toward zero by the cast: level 2 gives 100 * 2^1.5 = 282.84, so
        // 282; level 0 gives 0.
        return (long) (xpBase * Math.pow(level, xpExponent));
    }
}

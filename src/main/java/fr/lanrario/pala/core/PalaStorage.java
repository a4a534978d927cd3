package fr.lanrario.pala.core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import fr.lanrario.pala.Pala;
import fr.lanrario.pala.db.PalaDb;
import fr.lanrario.pala.db.PalaDbDocs;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Stockage JSON (fichier ou base) de l'état joueur LanraRio, clé par UUID.
 */
public final class PalaStorage {

    /**
     * Pretty printing keeps the JSON file readable by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** Données d'un métier pour un joueur. */
    public static final class JobData {
        /**
         * Field initializers supply the defaults for fields absent from stored JSON, because Gson
         * builds these classes through their implicit no-arg constructor. A field stored as
         * explicit null still comes back null.
         */
        public double xp = 0;
        public int level = 0;
    }

    /** Bloc complet d'un joueur. */
    public static final class PlayerData {
        /** métier → données. */
        public Map<String, JobData> jobs = new HashMap<>();
        /** Dernier pseudo connu (ce n'est pas la clé). */
        public String name;
        /** Rang du joueur. */
        public String rank = "default";
        /** Solde. */
        public double money = 0;
        /** Maisons : nom → position. */
        public Map<String, String> homes = new HashMap<>();
        /** Tags Endium. */
        public Map<String, List<String>> endiumTags = new HashMap<>();
        /** Passe de progression. */
        public PassData pass = new PassData();
        /** Compétences. */
        public Map<String, Integer> skills = new HashMap<>();
        /** Lucky : éléments déjà vus et palier. */
        public Set<String> luckySeen = new HashSet<>();
        public int luckyTier = 0;
        /** Amis. */
        public Set<String> friends = new HashSet<>();
        /** Sorts : sort → tier débloqué. */
        public Map<String, Integer> spells = new HashMap<>();
        /** Sorts : sort → fin de cooldown (epoch ms). */
        public Map<String, Long> spellCooldowns = new HashMap<>();
        /** Téléportations désactivées. */
        public boolean tpDisabled = false;
        /** Journal de connexions. */
        public List<String> logins = new ArrayList<>();
        /** Trixium : saison et total. */
        public String trixiumSeason = "";
        public int trixium = 0;
        /** Familier. */
        public PetData pet = new PetData();
        /** Monture. */
        public MountData mount = new MountData();
        /** Genre role-play. */
        public String gender = "";
        /** Propriétaire role-play : uuid et nom. */
        public String owner = "";
        public String ownerName = "";
        /** Appels désactivés. */
        public boolean callsDisabled = false;
        public String adult = "";
        /** Garde-robe : tenue active et tenues. */
        public WardrobeData wardrobe = new WardrobeData();
        /** État de capture. */
        public CaptiveData captive = new CaptiveData();
        /** État de cage. */
        public CageData cage = new CageData();
    }

    /** Garde-robe : tenue active et tenues sauvegardées. */
    public static final class WardrobeData {
        public int active = 1;
        /** numéro de tenue → tenue. */
        public Map<Integer, Map<String, String>> outfits = new HashMap<>();
    }

    /** Cage. */
    public static final class CageData {
        public String state = "";
        public String owner = "", dim = "";
        public int x = 0, y = 0, z = 0;
        public double rx = 0, ry = 0, rz = 0;
        public String homeDim = "";
        public double hx = 0, hy = 0, hz = 0;
    }

    /** Capture. */
    public static final class CaptiveData {
        public String state = "";
        public String owner = "", token = "";
        public String mode = "";
        public String where = "";
        public String dim = "";
        public double x = 0, y = 0, z = 0;
        public int bx = 0, by = 0, bz = 0;
        public String frame = "";
        public String homeDim = "";
        public double hx = 0, hy = 0, hz = 0;
    }

    /** Monture. */
    public static final class MountData {
        public String race = "";
        public String name = "";
        public int level = 0;
        public long xp = 0;
        public float health = 0;
        public int food = 0;
        public boolean dead = false;
        public String entity = "";
        public Map<Integer, String> items = new HashMap<>();
        public String horn = "";
    }

    /** Familier. */
    public static final class PetData {
        public String type = "";
        public int level = 0;
        public long xp = 0;
        public int happiness = 0;
        public String lastLogin = "";
        public Map<String, Long> cooldowns = new HashMap<>();
    }

    /** Passe de progression. */
    public static final class PassData {
        public String month = "";
        public String day = "";
        public Map<String, Integer> progress = new HashMap<>();
        public List<String> done = new ArrayList<>();
        public int points = 0;
        public int claimed = 0;
    }

    /** uuid (string) → données du joueur. */
    private final Map<String, PlayerData> players = new HashMap<>();

    /**
     * Returns the live map, not a copy, so changes write through and need markDirty.
     */
    public Map<String, PlayerData> allPlayers() {
        return players;
    }

    public double totalMoney() {
        double sum = 0;
        for (PlayerData d : players.values()) {
            sum += d.money;
        }
        return sum;
    }

    /**
     * Set by markDirty and cleared only by saveIfDirty.
     */
    private boolean dirty = false;

    private static final PalaStorage INSTANCE = new PalaStorage();

    private PalaStorage() {
    }

    public static PalaStorage get() {
        return INSTANCE;
    }

    /** Fichier JSON sous config/. */
    public static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("pala-players.json");
    }

    /** Données du joueur (création à la volée si absent) — clé = UUID. */
    public PlayerData data(UUID uuid) {
        // Creating an entry here does not mark the store dirty, so an untouched new record is
        // written only with the next save.
        return players.computeIfAbsent(uuid.toString(), k -> new PlayerData());
    }

    public void markDirty() {
        dirty = true;
    }

    /* Document des joueurs, en base. */
    public static final String DB_STORE = "players";

    /**
     * Gson returns null for a JSON null. A missing jobs map is replaced because topJob reads it
     * without a null check.
     */
    private static PlayerData parse(JsonElement json) {
        PlayerData data = GSON.fromJson(json, PlayerData.class);
        if (data != null && data.jobs == null) {
            data.jobs = new HashMap<>();
        }
        return data;
    }

    /**
     * Adds to or replaces entries in memory and never clears them first. With the database active,
     * the file is not read.
     */
    public void load() {
        if (PalaDb.active()) {
            for (Map.Entry<String, JsonElement> entry : PalaDbDocs.read(DB_STORE).entrySet()) {
                try {
                    PlayerData data = parse(entry.getValue());
                    if (data != null) {
                        players.put(entry.getKey(), data);
                    }
                } catch (JsonParseException | NumberFormatException e) {
                    /* Une fiche illisible est ignorée, le reste charge. */
                    Pala.LOGGER.warn("[LanraRio] Joueur {} illisible en base, ignoré : {}",
                            entry.getKey(), e.toString());
                }
            }
            /* Les fiches éditées en base à chaud remplacent la mémoire du mod.
               Une ligne invalide garde la fiche en mémoire au lieu de la perdre. */
            PalaDbDocs.onReload(DB_STORE, (changed, removed) -> {
                // A changed record replaces the whole in-memory record. A record that fails to
                // parse leaves the in-memory one as it was.
                changed.entrySet().forEach(e -> {
                    try {
                        PlayerData reloaded = parse(e.getValue());
                        if (reloaded != null) {
                            players.put(e.getKey(), reloaded);
                        }
                    } catch (JsonParseException | NumberFormatException ex) {
                        Pala.LOGGER.warn("[LanraRio] Joueur {} illisible en base, mémoire gardée : {}",
                                e.getKey(), ex.toString());
                    }
                });
                // Records deleted in the database are dropped from memory, even if they have
                // unsaved changes.
                removed.forEach(players::remove);
            });
            return;
        }
        Path path = file();
        if (!Files.exists(path)) {
            return;
        }
        try (Reader reader = Files.newBufferedReader(path)) {
            // Read as a raw map, then each value is converted on its own. Keys are used as they
            // appear in the file.
            Map<?, ?> raw = GSON.fromJson(reader, Map.class);
            if (raw == null) {
                return;
            }
            for (Map.Entry<?, ?> entry : raw.entrySet()) {
                try {
                    PlayerData data = GSON.fromJson(GSON.toJson(entry.getValue()), PlayerData.class);
                    if (data != null) {
                        if (data.jobs == null) {
                            data.jobs = new HashMap<>();
                        }
                        players.put(String.valueOf(entry.getKey()), data);
                    }
                } catch (JsonParseException | NumberFormatException e) {
                    /* Une fiche illisible est ignorée, le reste charge. */
                    Pala.LOGGER.warn("[LanraRio] Joueur {} illisible, ignoré : {}", entry.getKey(), e.toString());
                }
            }
        } catch (IOException | JsonParseException e) {
            // A file that can't be read as a whole starts empty.
            Pala.LOGGER.warn("[LanraRio] pala-players.json illisible, demarrage vide : {}", e.toString());
        }
    }

    /** Écrit si quelque chose a changé. */
    public void saveIfDirty() {
        if (!dirty) {
            return;
        }
        // Cleared before writing. A write that fails is not attempted again until markDirty is
        // called once more.
        dirty = false;
        save();
    }

    /** Écrit en base si elle est active, sinon dans le fichier. */
    public void save() {
        if (PalaDb.active()) {
            // Always writes the whole map in one document, never just the changed records.
            PalaDbDocs.write(DB_STORE, GSON.toJsonTree(players).getAsJsonObject());
            return;
        }
        // Opening the writer truncates the file before the JSON is written.
        try (Writer writer = Files.newBufferedWriter(file())) {
            GSON.toJson(players, writer);
        } catch (IOException e) {
            Pala.LOGGER.warn("[LanraRio] Ecriture pala-players.json impossible : {}", e.toString());
        }
    }

    /** Nombre de joueurs connus. */
    public int playerCount() {
        return players.size();
    }

    /** Nom (dernier pseudo connu) d'un joueur identifié par son UUID. */
    public String nameOf(String uuid) {
        PlayerData d = players.get(uuid);
        // Falls back to the first 8 characters of the key, for example "1a2b3c4d...". The key must
        // be at least 8 characters long.
        return d != null && d.name != null ? d.name : (uuid.substring(0, 8) + "...");
    }

    /** UUID d'un joueur identifié par pseudo, sans tenir compte de la casse (null si inconnu). */
    public String uuidOfName(String name) {
        // A linear scan. When several records share a name, which one matches depends on HashMap
        // order.
        for (Map.Entry<String, PlayerData> entry : players.entrySet()) {
            if (name.equalsIgnoreCase(entry.getValue().name)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /** Classement d'un métier : les N meilleurs (uuid, JobData), par niveau puis xp décroissants. */
    public List<Map.Entry<String, JobData>> topJob(String job, int n) {
        List<Map.Entry<String, JobData>> out = new ArrayList<>();
        for (Map.Entry<String, PlayerData> entry : players.entrySet()) {
            JobData data = entry.getValue().jobs.get(job);
            if (data != null && (data.level > 0 || data.xp > 0)) {
                out.add(new AbstractMap.SimpleEntry<>(entry.getKey(), data));
            }
        }
        // Sorted by level descending, then xp descending when levels are equal.
        out.sort((a, b) -> a.getValue().level != b.getValue().level
                ? Integer.compare(b.getValue().level, a.getValue().level)
                : Double.compare(b.getValue().xp, a.getValue().xp));
        // A view on out. A negative n throws.
        return out.subList(0, Math.min(n, out.size()));
    }

    /** Classement trixium d'une saison (uuid, points). */
    public List<Map.Entry<String, Integer>> topTrixium(String season, int n) {
        List<Map.Entry<String, Integer>> out = new ArrayList<>();
        for (Map.Entry<String, PlayerData> entry : players.entrySet()) {
            // Only players from the requested season who have a positive total are ranked.
            if (season.equals(entry.getValue().trixiumSeason) && entry.getValue().trixium > 0) {
                out.add(new AbstractMap.SimpleEntry<>(entry.getKey(), entry.getValue().trixium));
            }
        }
        out.sort((a, b) -> Integer.compare(b.getValue(), a.getValue()));
        return out.subList(0, Math.min(n, out.size()));
    }

    /** Classement des soldes (uuid, solde). */
    public List<Map.Entry<String, Double>> topMoney(int n) {
        List<Map.Entry<String, Double>> out = new ArrayList<>();
        for (Map.Entry<String, PlayerData> entry : players.entrySet()) {
            // Every known player is included, even with a zero or negative balance.
            out.add(new AbstractMap.SimpleEntry<>(entry.getKey(), entry.getValue().money));
        }
        out.sort((a, b) -> Double.compare(b.getValue(), a.getValue()));
        return out.subList(0, Math.min(n, out.size()));
    }
}

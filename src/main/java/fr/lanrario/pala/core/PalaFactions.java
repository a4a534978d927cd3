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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

/**
 * État des factions LanraRio ({@code <configDir>/pala-factions.json}, ou le document
 * {@code factions} en base quand elle est active).
 */
public final class PalaFactions {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Filled by Gson. A field missing from the JSON keeps its initial value, but an explicit null
     * stays null. Only members, invites, claims and viceLeaders are repaired on load.
     */
    public static final class Faction {
        public String name = "";
        /** UUID Minecraft du propriétaire. */
        public String owner = "";
        /** UUID Minecraft des membres. */
        public List<String> members = new ArrayList<>();
        public String description = "";

        public List<String> invites = new ArrayList<>();
        public List<String> claims = new ArrayList<>();
        public String home = "";

        /** Vice-leaders : mêmes droits que le chef. */
        public List<String> viceLeaders = new ArrayList<>();

        /** ELO de la faction. */
        public int elo = 1000;

        /** Banque de faction. */
        public double bank = 0.0;

        public String golem = "";
        public String golemHome = "";
        public List<String> golemWhitelist = new ArrayList<>();

        public Map<String, String> relations = new HashMap<>();

        public int techDefense = 0;
        public int techGlobal = 0;

        /** Registre des grades : nom de grade → permissions. */
        public Map<String, List<String>> grades = new HashMap<>();
        /** Grade assigné à chaque membre : UUID → nom de grade. Un membre absent de ce map
         *  n'a que la permission par défaut "build". */
        public Map<String, String> memberGrades = new HashMap<>();

        public String bccPos = "";
        public long bccLastPlaced = 0L;
        public long bccNextReward = 0L;
        public int bccDays = 0;
        public List<String> bccItems = new ArrayList<>();

        public List<String> outposts = new ArrayList<>();

        public List<String> homeRemovers = new ArrayList<>();

        public double investAmount = 0.0;
        public double investRate = 0.0;
        public long investUntil = 0L;
        public String investSafe = "";

        public List<String> villageParcels = new ArrayList<>();
        public long villageAttackUntil = 0L;
    }

    /** key = nom de faction en lowercase */
    private final Map<String, Faction> factions = new HashMap<>();
    private boolean dirty = false;

    private static final PalaFactions INSTANCE = new PalaFactions();
    private PalaFactions() {
    }

    public static PalaFactions get() {
        return INSTANCE;
    }

    public static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("pala-factions.json");
    }

    /**
     * name must be non-null. Lookups ignore case only if stored keys are lowercase; put lowercases
     * them, but both loads keep keys as stored.
     */
    public Faction byName(String name) {
        return factions.get(name.toLowerCase(Locale.ROOT));
    }

    /** Faction dont {@code uuid} (Minecraft, string) est membre, ou null. */
    public Faction byMember(String uuid) {
        // Linear scan. If a UUID is in several factions, which one is returned depends on HashMap
        // order.
        for (Faction f : factions.values())
            if (f.members.contains(uuid))
                return f;
        return null;
    }

    public void put(Faction f) {
        // Replaces any faction whose name differs only in case.
        factions.put(f.name.toLowerCase(Locale.ROOT), f);
        dirty = true;
    }

    /**
     * Kill PVP entre deux factions distinctes : +10 elo au gagnant, −10 au perdant
     * (sans descendre sous 0).
     */
    public void onPvpKill(String winnerUuid, String loserUuid) {
        Faction winner = byMember(winnerUuid);
        Faction loser = byMember(loserUuid);
        if (winner == null || loser == null || winner == loser) return; // skip same-faction or solo
        winner.elo += 10;
        // Floored at 0: a loser at 5 drops to 0 while the winner still gains 10.
        loser.elo = Math.max(0, loser.elo - 10);
        markDirty();
    }

    // ---------- Grades & permissions ----------
    /** Permissions existantes. */
    public static final List<String> PERMS = List.of("build", "bank", "invite", "kick", "claim", "sethome");
    /** Nom du document des factions en base quand elle est active. */
    public static final String DB_STORE = "factions";

    /**
     * Le joueur détient-il la permission {@code perm} dans cette faction ? Le chef a tout ;
     * un vice-leader aussi ; un membre n'a que les permissions de son grade assigné. Aucun grade
     * → "build" seulement.
     */
    public static boolean hasPerm(String perm, Faction faction, String uuid) {
        // faction and its owner must be non-null. Officers pass even without being in members.
        if (isOfficer(faction, uuid)) return true;                 // chef et vice-leaders ont tout
        if (!faction.members.contains(uuid)) return false;
        // grades and memberGrades can be null when the JSON sets them to null, since they are not
        // repaired on load.
        String gn = faction.memberGrades == null ? null : faction.memberGrades.get(uuid);
        // A grade name missing from grades falls back to the default, as if no grade were
        // assigned.
        if (gn != null && faction.grades != null && faction.grades.containsKey(gn))
            return faction.grades.get(gn).contains(perm);
        return perm.equals("build");                               // défaut : constructible
    }

    /** Officier = chef ou vice-leader. */
    public static boolean isOfficer(Faction faction, String uuid) {
        return faction.owner.equals(uuid) || (faction.viceLeaders != null && faction.viceLeaders.contains(uuid));
    }

    /** Faction qui a réclamé ce chunk, ou null. */
    public Faction byClaim(String key) {
        for (Faction f : factions.values())
            if (f.claims != null && f.claims.contains(key)) return f;
        return null;
    }

    public void remove(String name) {
        // dirty is set only when a faction was actually removed.
        if (factions.remove(name.toLowerCase(Locale.ROOT)) != null) dirty = true;
    }

    /** à appeler après mutation externe (ajout de membre, claim...). */
    public void markDirty() {
        dirty = true;
    }

    public int count() {
        return factions.size();
    }

    public List<String> names() {
        // Returns display names in HashMap order, not the lowercase keys.
        List<String> out = new ArrayList<>();
        for (Faction f : factions.values())
            out.add(f.name);
        return out;
    }

    /**
     * Returns null for an entry without a name. Gson errors reach the caller as
     * JsonParseException.
     */
    private static Faction parse(JsonElement el) {
        Faction f = GSON.fromJson(el, Faction.class);
        if (f == null || f.name == null || f.name.isEmpty()) return null;
        if (f.members == null) f.members = new ArrayList<>();
        if (f.invites == null) f.invites = new ArrayList<>();
        if (f.claims == null) f.claims = new ArrayList<>();
        if (f.viceLeaders == null) f.viceLeaders = new ArrayList<>();
        return f;
    }

    /**
     * Adds to the map without clearing it first.
     */
    public void load() {
        // Base active : lecture du document factions, puis suivi de ses rechargements.
        if (PalaDb.active()) {
            // An unreadable entry is skipped with a warning, and the others still load.
            PalaDbDocs.read(DB_STORE).entrySet().forEach(e -> {
                try {
                    Faction f = parse(e.getValue());
                    if (f != null) factions.put(e.getKey(), f);
                } catch (JsonParseException | NumberFormatException ex) {
                    Pala.LOGGER.warn("[LanraRio] Faction {} illisible en base, ignorée : {}", e.getKey(), ex.toString());
                }
            });
            // Changed factions are replaced whole. An unreadable change keeps the current
            // in-memory copy, and removed keys are dropped as given.
            PalaDbDocs.onReload(DB_STORE, (changed, removed) -> {
                changed.entrySet().forEach(e -> {
                    try {
                        Faction f = parse(e.getValue());
                        if (f != null) factions.put(e.getKey(), f);
                    } catch (JsonParseException | NumberFormatException ex) {
                        Pala.LOGGER.warn("[LanraRio] Faction {} illisible en base, mémoire gardée : {}", e.getKey(), ex.toString());
                    }
                });
                removed.forEach(factions::remove);
            });
            return;
        }
        Path p = file();
        if (!Files.exists(p))
            return;
        try (Reader r = Files.newBufferedReader(p)) {
            // Read as a raw map, then each value goes back through JSON to become a Faction. An
            // unreadable entry is skipped with a warning, and the others still load.
            Map<?, ?> raw = GSON.fromJson(r, Map.class);
            if (raw == null)
                return;
            for (Map.Entry<?, ?> e : raw.entrySet()) {
                try {
                    Faction f = GSON.fromJson(GSON.toJson(e.getValue()), Faction.class);
                    if (f != null && f.name != null && !f.name.isEmpty()) {
                        if (f.members == null) f.members = new ArrayList<>();
                        if (f.invites == null) f.invites = new ArrayList<>();
                        if (f.claims == null) f.claims = new ArrayList<>();
                        if (f.viceLeaders == null) f.viceLeaders = new ArrayList<>();
                        factions.put(String.valueOf(e.getKey()), f);
                    }
                } catch (JsonParseException | NumberFormatException ex) {
                    Pala.LOGGER.warn("[LanraRio] Faction {} illisible, ignorée : {}", e.getKey(), ex.toString());
                }
            }
        } catch (IOException | JsonParseException e) {
            // Un fichier illisible n'empêche pas le démarrage.
            Pala.LOGGER.warn("[LanraRio] pala-factions.json illisible, demarrage vide : {}", e.toString());
        }
    }

    public void saveIfDirty() {
        if (!dirty)
            return;
        dirty = false;
        save();
    }

    public void save() {
        // Base active : écriture dans le document factions au lieu du fichier.
        if (PalaDb.active()) {
            // Writes the whole map as one object keyed by lowercase name, so every save replaces
            // the full document.
            PalaDbDocs.write(DB_STORE, GSON.toJsonTree(factions).getAsJsonObject());
            return;
        }
        // Rewrites the whole file. A write error is only logged, and the in-memory state is kept.
        try (Writer w = Files.newBufferedWriter(file())) {
            GSON.toJson(factions, w);
        } catch (IOException e) {
            Pala.LOGGER.warn("[LanraRio] Ecriture pala-factions.json impossible : {}", e.toString());
        }
    }
}

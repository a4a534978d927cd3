package fr.lanrario.pala.spigot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import fr.lanrario.pala.Pala;
import fr.lanrario.pala.db.PalaDb;
import fr.lanrario.pala.db.PalaDbFiles;
import fr.lanrario.pala.db.PalaDbSettings;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/**
 * Configuration du portage. {@code config/pala-spigot.yml} (ou sa version en
 * base) est chargé puis <b>fusionné</b> sur les valeurs par défaut livrées dans
 * le jar : si une clé manque, la valeur par défaut s'applique.
 */
public final class SpigotConfig {

    private static final String DEFAULT_RESOURCE = "/pala-spigot-default.yml";
    private static final String DB_FILE = "pala-spigot.yml";

    private SpigotConfig() {
    }

    public static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("pala-spigot.yml");
    }

    /** Dossier des fichiers de données du portage. */
    public static Path dataDir() {
        return FabricLoader.getInstance().getConfigDir().resolve("pala-spigot");
    }

    /** Arborescence des valeurs effectives (défauts fusionnés avec l'utilisateur). */
    private static volatile Map<String, Object> values = Map.of();

    /**
     * Returns null on success, or the error message. The jar defaults are read first; if they
     * cannot be read, nothing else runs and the current values stay in place.
     */
    public static synchronized String load() {
        String defaultsText;
        try (InputStream in = SpigotConfig.class.getResourceAsStream(DEFAULT_RESOURCE)) {
            if (in == null) throw new IOException("ressource " + DEFAULT_RESOURCE + " absente du jar");
            defaultsText = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Pala.LOGGER.error("[LanraRio] Configuration par défaut illisible", e);
            return e.getMessage();
        }
        Map<String, Object> merged = SpigotYaml.parse(defaultsText);

        // With the database active, the database row replaces the yml file entirely, and the file
        // on disk is neither read nor created.
        if (PalaDb.active()) {
            defaultsTree = PalaDbFiles.javaToJson(SpigotYaml.parse(defaultsText)).getAsJsonObject();
            // The handler is registered before the first read, so the settings store can call back
            // into applyTree for later changes.
            PalaDbSettings.register(DB_FILE, DB_HANDLER);
            JsonObject rows = PalaDbSettings.read(DB_FILE);
            if (rows == null) {
                // The database copy is taken from defaultsTree so the stored row and the defaults
                // do not share JsonObjects.
                rows = defaultsTree.deepCopy();
                PalaDbSettings.write(DB_FILE, rows);
                Pala.LOGGER.info("[LanraRio] {} créé en base (valeurs par défaut).", DB_FILE);
            }
            applyTree(rows);
            return null;
        }

        Path path = file();
        try {
            if (!Files.exists(path)) {
                Files.createDirectories(path.getParent());
                // The defaults are written as raw text rather than re-serialised, so the new file
                // matches the resource byte for byte.
                Files.writeString(path, defaultsText, StandardCharsets.UTF_8);
                Pala.LOGGER.info("[LanraRio] {} créé.", path.getFileName());
            } else {
                // Les valeurs du fichier recouvrent les défauts, clé par clé.
                deepMerge(merged, SpigotYaml.parse(Files.readString(path, StandardCharsets.UTF_8)));
            }
        } catch (IOException | IllegalArgumentException e) {
            // Garde l'ancienne config si le rechargement échoue.
            Pala.LOGGER.error("[LanraRio] Lecture de {} impossible : {}", path.getFileName(), e.getMessage());
            // If a reload fails, the previous values are kept. On the very first load they are
            // still empty, so the bare defaults are installed instead.
            if (values.isEmpty()) values = merged;
            return e.getMessage();
        }
        // values is swapped in one volatile write, so readers never see a half-merged tree.
        values = merged;
        return null;
    }

    private static JsonObject defaultsTree = new JsonObject();
    /** Valeurs posées en base. */
    private static JsonObject userTree = new JsonObject();

    /** Recompose {@link #values} depuis les défauts du jar et un arbre issu
     *  de la base. */
    private static synchronized void applyTree(JsonObject tree) {
        Map<String, Object> merged = (Map<String, Object>) PalaDbFiles.jsonToJava(defaultsTree);
        Object user = PalaDbFiles.jsonToJava(tree);
        // A user tree that does not convert to a map is ignored, which leaves the jar defaults
        // alone in effect.
        if (user instanceof Map<?, ?> map) {
            deepMerge(merged, (Map<String, Object>) map);
        }
        values = merged;
        // userTree keeps its own copy, so later changes to the caller's tree do not change what
        // current() reports.
        userTree = tree.deepCopy();
    }

    private static final PalaDbSettings.Handler DB_HANDLER = new PalaDbSettings.Handler() {
        @Override public JsonObject current() {
            return userTree.deepCopy();
        }
        @Override public JsonElement defaultValue(String path) {
            // The path is looked up as one top-level member name; dotted paths are not walked. The
            // result is null when the key is absent.
            JsonElement def = SpigotConfig.defaultsTree.get(path);
            return def == null ? null : def.deepCopy();
        }
        @Override public String validate(String path, JsonElement value) {
            // Only null and JSON null are refused. Any other type is stored as given, and the
            // typed getters fall back to their defaults.
            return value == null || value.isJsonNull() ? "valeur nulle" : null;
        }
        @Override public void apply(JsonObject tree, MinecraftServer server) {
            applyTree(tree);
            if (server != null) {
                // Une permission a pu changer : renvoie l'arbre des commandes aux
                // joueurs connectés.
                for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                    // Permissions, op levels or enabled flags may have changed, so connected
                    // players need the command tree sent again to see or lose commands.
                    server.getCommands().sendCommands(p);
                }
            }
        }
        // Accepte les clés absentes des défauts du jar.
        @Override public boolean acceptsUnknownKeys() {
            return true;
        }
    };

    /** Fusion récursive {@code from} → {@code into} (maps seulement). */
    private static void deepMerge(Map<String, Object> into, Map<String, Object> from) {
        for (Map.Entry<String, Object> e : from.entrySet()) {
            Object current = into.get(e.getKey());
            if (current instanceof Map<?, ?> a && e.getValue() instanceof Map<?, ?> b) {
                // The nested map is copied before merging, so the map it came from is not
                // modified; LinkedHashMap keeps its key order.
                Map<String, Object> copy = new LinkedHashMap<>((Map<String, Object>) a);
                deepMerge(copy, (Map<String, Object>) b);
                into.put(e.getKey(), copy);
            } else {
                into.put(e.getKey(), e.getValue());
            }
        }
    }

    /** Lecture par chemin pointé : {@code get("scoreboard.join.enabled")}. */
    public static Object get(String path) {
        Object node = values;
        // A key that itself contains a dot cannot be reached. A missing key or a non-map step on
        // the way yields null.
        for (String part : path.split("\\.")) {
            if (!(node instanceof Map<?, ?> map)) return null;
            node = map.get(part);
        }
        return node;
    }

    public static String getString(String path, String def) {
        Object v = get(path);
        return v == null ? def : String.valueOf(v);
    }

    public static boolean getBool(String path, boolean def) {
        Object v = get(path);
        if (v instanceof Boolean b) return b;
        // Any string other than "true", in any case, reads as false and not as def; for example
        // "yes" gives false. Numbers give def.
        if (v instanceof String s) return s.equalsIgnoreCase("true");
        return def;
    }

    public static double getDouble(String path, double def) {
        Object v = get(path);
        if (v instanceof Number n) return n.doubleValue();
        if (v instanceof String s) {
            try {
                // Surrounding whitespace is stripped first. A string that does not parse falls
                // back to def.
                return Double.parseDouble(s.strip());
            } catch (NumberFormatException ignored) {
            }
        }
        return def;
    }

    public static int getInt(String path, int def) {
        // The value is rounded to the nearest integer, halves upward: 2.5 gives 3 and -2.5 gives
        // -2.
        return (int) Math.round(getDouble(path, def));
    }

    public static List<String> getStringList(String path) {
        Object v = get(path);
        if (v instanceof List<?> list) {
            List<String> out = new ArrayList<>();
            // Null elements are dropped and other elements are turned into strings.
            for (Object o : list) if (o != null) out.add(String.valueOf(o));
            return out;
        }
        // A single non-blank string counts as a one-element list. The empty and one-element
        // results here are immutable.
        if (v instanceof String s && !s.isBlank()) return List.of(s);
        return Collections.emptyList();
    }

    public static Map<String, Object> getMap(String path) {
        Object v = get(path);
        // The stored map is returned as is, not as a copy.
        return v instanceof Map<?, ?> m ? (Map<String, Object>) m : Map.of();
    }

    // ------------------------------- commandes

    public static String prefix() {
        return getString("plugin_prefix", "§2[§aLanraRio§2] §r");
    }

    public static boolean commandEnabled(String name) {
        return getBool("commands." + name + ".enabled", true);
    }

    /** Permission de la commande ; par défaut {@code paladrillspigot.<nom>}. */
    public static String commandPermission(String name) {
        return getString("commands." + name + ".permission", "paladrillspigot." + name);
    }

    /** Niveau d'opérateur (0-4) requis par la commande. */
    public static int commandOpLevel(String name) {
        return getInt("commands." + name + ".op-level", 2);
    }

    /** Niveau d'opérateur (0-4) d'une sous-commande. */
    public static int subOpLevel(String name, String sub) {
        // The op level is read directly as the value under sub-permissions.<sub>, with 2 as the
        // default.
        return getInt("commands." + name + ".sub-permissions." + sub, 2);
    }

    public static List<String> commandAliases(String name) {
        return getStringList("commands." + name + ".aliases");
    }

    public static String commandUsage(String name) {
        return getString("commands." + name + ".usage", "/" + name);
    }

    public static String commandDescription(String name) {
        return getString("commands." + name + ".description", "");
    }

    // ------------------------------- mondes

    /**
     * Le monde {@code dimension} figure-t-il dans {@code names} ? Une entrée
     * compte si elle vaut l'id complet, son chemin, ou un alias Bukkit
     * ({@code world}, {@code dim-1}, ...) qui désigne cette dimension.
     */
    public static boolean worldListed(List<String> names, ResourceKey<Level> dimension) {
        // An empty list never matches any world.
        if (names.isEmpty()) return false;
        String id = dimension.identifier().toString();
        String path = dimension.identifier().getPath();
        for (String raw : names) {
            String name = raw.strip();
            // Matching on the path alone ignores the namespace, so "overworld" matches every
            // dimension whose path is overworld.
            if (name.equalsIgnoreCase(id) || name.equalsIgnoreCase(path)) return true;
            String alias = bukkitAlias(name);
            if (alias != null && alias.equals(id)) return true;
        }
        return false;
    }

    public static boolean worldListed(String path, ResourceKey<Level> dimension) {
        return worldListed(getStringList(path), dimension);
    }

    /** Alias Bukkit d'un nom de monde vers sa dimension native ; {@code null}
     *  si aucun. */
    public static String bukkitAlias(String name) {
        // Aliases are matched case-insensitively; for example "DIM-1" maps to
        // minecraft:the_nether.
        return switch (name.toLowerCase(Locale.ROOT)) {
            case "world", "dim0" -> "minecraft:overworld";
            case "world_nether", "dim-1" -> "minecraft:the_nether";
            case "world_the_end", "dim1" -> "minecraft:the_end";
            default -> null;
        };
    }

    /**
     * Normalise un nom de monde donné dans une commande : {@code world},
     * {@code dim-1} → alias Bukkit ; sinon id namespacé, ajouté si besoin.
     */
    public static String dimensionId(String name) {
        String alias = bukkitAlias(name.strip());
        if (alias != null) return alias;
        // Examples: "world" gives minecraft:overworld, "mymod:sky" is kept, and "sky" gives
        // minecraft:sky. Case is left unchanged.
        return name.contains(":") ? name.strip() : "minecraft:" + name.strip();
    }
}

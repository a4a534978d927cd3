// Stand-in: the host's class, reduced to what the mod calls.
package net.fabricmc.loader.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Optional;
import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.metadata.ModMetadata;

/**
 * The loader as the mod sees it. The game folder is the system property pala.gameDir (the working folder by
 * default) and the side is pala.env (SERVER or CLIENT, SERVER by default), both read on each call.
 */
public interface FabricLoader {
    static FabricLoader getInstance() { return Impl.INSTANCE; }

    Path getGameDir();

    Path getConfigDir();

    EnvType getEnvironmentType();

    Optional<ModContainer> getModContainer(String id);

    Collection<ModContainer> getAllMods();

    /** The classes every fabric.mod.json names under entrypoints.<key>, instantiated in order. */
    default <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (ModContainer mod : getAllMods()) {
            JsonObject entrypoints = mod.getMetadata().json().getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has(key)) continue;
            for (var e : entrypoints.getAsJsonArray(key)) {
                try {
                    // Entries are read as plain class names; Fabric Loader also accepts
                    // Class::member references and objects naming a language adapter, which
                    // getAsString rejects here.
                    out.add(type.cast(Class.forName(e.getAsString()).getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException ex) {
                    // Fabric Loader reports such failures as its EntrypointException, not
                    // IllegalStateException.
                    throw new IllegalStateException("Entrypoint " + e.getAsString(), ex);
                }
            }
        }
        return out;
    }

    final class Impl implements FabricLoader {
        static final Impl INSTANCE = new Impl();
        private List<ModContainer> mods;

        @Override public Path getGameDir() { return Paths.get(System.getProperty("pala.gameDir", ".")); }

        @Override public Path getConfigDir() {
            Path dir = getGameDir().resolve("config");
            try {
                Files.createDirectories(dir);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return dir;
        }

        @Override public EnvType getEnvironmentType() { return EnvType.valueOf(System.getProperty("pala.env", "SERVER")); }

        @Override public Optional<ModContainer> getModContainer(String id) {
            return getAllMods().stream().filter(m -> m.getMetadata().getId().equals(id)).findFirst();
        }

        /** Every fabric.mod.json on the class path. */
        @Override public synchronized Collection<ModContainer> getAllMods() {
            // Mods are only the class path's fabric.mod.json files, scanned once; Fabric Loader
            // also lists built-in mods such as minecraft and java.
            if (mods == null) {
                mods = new ArrayList<>();
                try {
                    Enumeration<URL> urls = FabricLoader.class.getClassLoader().getResources("fabric.mod.json");
                    while (urls.hasMoreElements()) {
                        try (InputStream in = urls.nextElement().openStream()) {
                            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                            ModMetadata meta = new ModMetadata(json);
                            mods.add(() -> meta);
                        }
                    }
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
            return mods;
        }
    }
}

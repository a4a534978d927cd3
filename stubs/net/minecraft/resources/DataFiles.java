// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.resources;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

/** Stand-in helper: the JSON files of the data and asset packs on the class path (the mod's jar is its own pack). */
public final class DataFiles {
    private DataFiles() {}

    private interface Visitor {
        void visit(String relative, InputStreamSupplier open) throws IOException;
    }

    private interface InputStreamSupplier {
        InputStream open() throws IOException;
    }

    /** Every file under a root directory ("data" or "assets") of every class-path entry, by path relative to it. */
    private static void scan(String root, Visitor visitor) {
        try {
            Enumeration<URL> roots = DataFiles.class.getClassLoader().getResources(root);
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if (url.getProtocol().equals("file")) {
                    Path base = Paths.get(url.toURI());
                    try (Stream<Path> files = Files.walk(base)) {
                        for (Path f : (Iterable<Path>) files::iterator) {
                            if (Files.isRegularFile(f)) visitor.visit(base.relativize(f).toString().replace('\\', '/'), () -> Files.newInputStream(f));
                        }
                    }
                } else if (url.getProtocol().equals("jar")) {
                    JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                    for (JarEntry e : (Iterable<JarEntry>) jar.stream()::iterator) {
                        if (!e.isDirectory() && e.getName().startsWith(root + "/")) visitor.visit(e.getName().substring(root.length() + 1), () -> jar.getInputStream(e));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Every data/<ns>/<dir>/**.json, keyed by ns:path-below-dir-without-.json. */
    public static Map<Identifier, JsonElement> list(String dir) {
        Map<Identifier, JsonElement> out = new TreeMap<>();
        scan("data", (rel, open) -> {
            String[] p = rel.split("/", 2);
            if (p.length == 2 && p[1].startsWith(dir + "/") && p[1].endsWith(".json")) {
                out.put(Identifier.fromNamespaceAndPath(p[0], p[1].substring(dir.length() + 1, p[1].length() - 5)), read(open.open()));
            }
        });
        return out;
    }

    /** The file assets/<ns>/<path>.json of every namespace, keyed by namespace. */
    public static Map<String, JsonElement> assets(String path) {
        Map<String, JsonElement> out = new TreeMap<>();
        scan("assets", (rel, open) -> {
            String[] p = rel.split("/", 2);
            if (p.length == 2 && p[1].equals(path + ".json")) out.put(p[0], read(open.open()));
        });
        return out;
    }

    /** One data file, or null when absent. */
    public static JsonElement get(String dir, Identifier id) {
        InputStream in = DataFiles.class.getClassLoader().getResourceAsStream("data/" + id.getNamespace() + "/" + dir + "/" + id.getPath() + ".json");
        return in == null ? null : read(in);
    }

    private static JsonElement read(InputStream in) {
        try (InputStream s = in) {
            return JsonParser.parseReader(new InputStreamReader(s, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

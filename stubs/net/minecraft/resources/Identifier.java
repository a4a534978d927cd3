// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.resources;

public final class Identifier implements Comparable<Identifier> {
    private final String namespace;
    private final String path;

    private Identifier(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        Identifier id = tryBuild(namespace, path);
        // This throws IllegalArgumentException; the game throws its own identifier exception,
        // which is not an IllegalArgumentException.
        if (id == null) throw new IllegalArgumentException("Non [a-z0-9_.-] character in identifier: " + namespace + ":" + path);
        return id;
    }

    public static Identifier withDefaultNamespace(String path) {
        return fromNamespaceAndPath("minecraft", path);
    }

    public static Identifier parse(String text) {
        int i = text.indexOf(':');
        return i < 0 ? withDefaultNamespace(text) : fromNamespaceAndPath(text.substring(0, i), text.substring(i + 1));
    }

    public static Identifier tryParse(String text) {
        if (text == null) return null;
        int i = text.indexOf(':');
        return i < 0 ? tryBuild("minecraft", text) : tryBuild(text.substring(0, i), text.substring(i + 1));
    }

    public static Identifier tryBuild(String namespace, String path) {
        if (namespace.isEmpty()) namespace = "minecraft";
        if (!valid(namespace, false) || !valid(path, true) || path.isEmpty()) return null;
        return new Identifier(namespace, path);
    }

    private static boolean valid(String s, boolean slash) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!(c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '-' || c == '.' || slash && c == '/')) return false;
        }
        return true;
    }

    public String getNamespace() { return namespace; }
    public String getPath() { return path; }
    public Identifier withPath(String newPath) { return fromNamespaceAndPath(namespace, newPath); }

    @Override public String toString() { return namespace + ":" + path; }
    @Override public boolean equals(Object o) { return o instanceof Identifier i && i.namespace.equals(namespace) && i.path.equals(path); }
    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }
    @Override public int compareTo(Identifier o) {
        int c = path.compareTo(o.path);
        return c != 0 ? c : namespace.compareTo(o.namespace);
    }
}

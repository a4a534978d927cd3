// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/** Registry by id. Lookups first load the vanilla content class that fills it; tags come from code and from tag files on the class path. */
public class MappedRegistry<T> implements Registry<T> {
    private static final Map<TagKey<?>, Set<String>> BOUND = new ConcurrentHashMap<>();

    private final ResourceKey<? extends Registry<T>> key;
    private final Identifier defaultId;
    private final String contentClass;
    private volatile boolean contentLoaded;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final List<T> list = new ArrayList<>();
    private final Map<TagKey<T>, Set<Identifier>> tagCache = new ConcurrentHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this(key, null, null);
    }

    public MappedRegistry(ResourceKey<? extends Registry<T>> key, Identifier defaultId, String contentClass) {
        this.key = key;
        this.defaultId = defaultId;
        this.contentClass = contentClass;
    }

    /** Binds vanilla tag members by id; the stand-in has no vanilla data pack. */
    public static <T> void bindTag(TagKey<T> tag, String... ids) {
        BOUND.computeIfAbsent(tag, t -> ConcurrentHashMap.newKeySet()).addAll(java.util.Arrays.asList(ids));
    }

    private void content() {
        if (contentLoaded || contentClass == null) return;
        contentLoaded = true;
        try {
            Class.forName(contentClass, true, MappedRegistry.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized Holder.Reference<T> register(ResourceKey<T> k, T value) {
        // Only a repeated id is rejected here; the game's registry also throws on a repeated value
        // and after it is frozen.
        if (byId.containsKey(k.identifier())) throw new IllegalStateException("Duplicate registration " + k);
        Holder.Reference<T> ref = new Holder.Reference<>(this, k, value);
        byId.put(k.identifier(), ref);
        byValue.put(value, ref);
        list.add(value);
        return ref;
    }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }

    /**
     * With a default id set, an unknown value still gives null here, where the game's defaulted
     * registry gives the default key.
     */
    @Override public Identifier getKey(T value) {
        content();
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? null : ref.key().identifier();
    }

    @Override public Optional<ResourceKey<T>> getResourceKey(T value) {
        content();
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? Optional.empty() : Optional.of(ref.key());
    }

    @Override public int getId(T value) { content(); return list.indexOf(value); }

    /**
     * An id out of range gives null even with a default id; the game's defaulted registry gives
     * the default value.
     */
    @Override public T byId(int id) { content(); return id >= 0 && id < list.size() ? list.get(id) : null; }

    @Override public T getValueOrNull(Identifier id) {
        content();
        Holder.Reference<T> ref = id == null ? null : byId.get(id);
        return ref == null ? null : ref.value();
    }

    @Override public T getValue(Identifier id) {
        T v = getValueOrNull(id);
        return v == null && defaultId != null ? getValueOrNull(defaultId) : v;
    }

    @Override public T getValue(ResourceKey<T> k) { return k == null ? null : getValue(k.identifier()); }

    @Override public boolean containsKey(Identifier id) { content(); return byId.containsKey(id); }

    @Override public Set<Identifier> keySet() { content(); return Collections.unmodifiableSet(byId.keySet()); }

    @Override public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        content();
        Set<Map.Entry<ResourceKey<T>, T>> out = new LinkedHashSet<>();
        for (Holder.Reference<T> r : byId.values()) out.add(new AbstractMap.SimpleImmutableEntry<>(r.key(), r.value()));
        return out;
    }

    @Override public Optional<Holder.Reference<T>> get(Identifier id) { content(); return Optional.ofNullable(byId.get(id)); }

    @Override public Optional<Holder.Reference<T>> get(ResourceKey<T> k) { return get(k.identifier()); }

    /**
     * Every tag is present here, even one with no members; the game gives empty for a tag that is
     * not bound.
     */
    @Override public Optional<HolderSet.Named<T>> get(TagKey<T> tag) { return Optional.of(new HolderSet.Named<>(this, tag)); }

    @Override public Holder<T> wrapAsHolder(T value) {
        content();
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref : Holder.direct(value);
    }

    @Override public Stream<Holder.Reference<T>> listElements() { content(); return new ArrayList<>(byId.values()).stream(); }

    @Override public Stream<T> stream() { content(); return new ArrayList<>(list).stream(); }

    @Override public Iterator<T> iterator() { return stream().iterator(); }

    @Override public boolean isInTag(TagKey<T> tag, T value) {
        Identifier id = getKey(value);
        return id != null && resolve(tag, new HashSet<>()).contains(id);
    }

    private Set<Identifier> resolve(TagKey<T> tag, Set<Identifier> seen) {
        Set<Identifier> cached = tagCache.get(tag);
        if (cached != null) return cached;
        Set<Identifier> out = new HashSet<>();
        if (seen.add(tag.location())) {
            List<String> values = new ArrayList<>(BOUND.getOrDefault(tag, Set.of()));
            // An object entry gives just its id: its required flag is ignored and no entry is
            // checked against the registry, unlike the game's tag loader, which fails on a missing
            // required entry.
            for (JsonElement e : tagFileValues(tag)) values.add(e.isJsonObject() ? ((JsonObject) e).get("id").getAsString() : e.getAsString());
            for (String s : values) {
                if (s.startsWith("#")) out.addAll(resolve(TagKey.create(key, Identifier.parse(s.substring(1))), seen));
                else out.add(Identifier.parse(s));
            }
        }
        tagCache.put(tag, out);
        return out;
    }

    private List<JsonElement> tagFileValues(TagKey<T> tag) {
        List<JsonElement> values = new ArrayList<>();
        String path = "data/" + tag.location().getNamespace() + "/tags/" + key.identifier().getPath() + "/" + tag.location().getPath() + ".json";
        try {
            Enumeration<URL> urls = MappedRegistry.class.getClassLoader().getResources(path);
            while (urls.hasMoreElements()) {
                try (InputStream in = urls.nextElement().openStream()) {
                    JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    if (json.has("replace") && json.get("replace").getAsBoolean()) values.clear();
                    json.getAsJsonArray("values").forEach(values::add);
                }
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException("Tag " + path, e);
        }
        return values;
    }
}

// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.DataFiles;
import net.minecraft.util.FormattedCharSequence;

/** en_us of every namespace on the class path (the stand-in has no vanilla language file). */
public class Language {
    private static Language instance;
    private final Map<String, String> table = new HashMap<>();

    private Language() {
        for (JsonElement file : DataFiles.assets("lang/en_us").values()) {
            file.getAsJsonObject().entrySet().forEach(e -> table.put(e.getKey(), e.getValue().getAsString()));
        }
    }

    /**
     * The game sets its instance through Language.inject, and the client swaps in the chosen
     * language; here the first call builds one en_us table, and nothing ever replaces it.
     */
    public static synchronized Language getInstance() {
        if (instance == null) instance = new Language();
        return instance;
    }

    public String getOrDefault(String key) { return getOrDefault(key, key); }

    public String getOrDefault(String key, String fallback) { return table.getOrDefault(key, fallback); }

    public boolean has(String key) { return table.containsKey(key); }

    public FormattedCharSequence getVisualOrder(FormattedText text) {
        return sink -> {
            int[] pos = {0};
            return text.visit((style, s) -> {
                for (int cp : s.codePoints().toArray()) if (!sink.accept(pos[0]++, style, cp)) return java.util.Optional.of(Boolean.FALSE);
                return java.util.Optional.empty();
            }, net.minecraft.network.chat.Style.EMPTY).isEmpty();
        };
    }
}

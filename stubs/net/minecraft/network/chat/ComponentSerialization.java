// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.network.chat;

import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;

public final class ComponentSerialization {
    /** Text, translate + with, extra, color and the format flags. */
    public static final Codec<Component> CODEC = Codec.of(ComponentSerialization::toTree, ComponentSerialization::fromTree);

    private ComponentSerialization() {}

    private static Object toTree(Component c) {
        Map<String, Object> m = new LinkedHashMap<>();
        if (c.getContents() instanceof TranslatableContents t) {
            m.put("translate", t.getKey());
            if (t.getFallback() != null) m.put("fallback", t.getFallback());
            if (t.getArgs().length > 0) {
                List<Object> with = new ArrayList<>();
                for (Object a : t.getArgs()) with.add(a instanceof Component ac ? toTree(ac) : String.valueOf(a));
                m.put("with", with);
            }
        } else {
            // Contents other than plain text and translation are written as empty text here, while
            // the game's codec keeps keybind, score, selector and NBT contents.
            m.put("text", c.getContents() instanceof PlainTextContents p ? p.text() : "");
        }
        Style s = c.getStyle();
        if (s.getColor() != null) m.put("color", s.getColor().serialize());
        if (s.isBold()) m.put("bold", true);
        if (s.isItalic()) m.put("italic", true);
        if (s.isUnderlined()) m.put("underlined", true);
        if (s.isStrikethrough()) m.put("strikethrough", true);
        if (s.isObfuscated()) m.put("obfuscated", true);
        if (!c.getSiblings().isEmpty()) {
            List<Object> extra = new ArrayList<>();
            for (Component sib : c.getSiblings()) extra.add(toTree(sib));
            m.put("extra", extra);
        }
        return m.size() == 1 && m.containsKey("text") ? m.get("text") : m;
    }

    private static Component fromTree(Object t) {
        if (t instanceof String s) return Component.literal(s);
        if (t instanceof List<?> l) {
            MutableComponent first = fromTree(l.get(0)).copy();
            for (int i = 1; i < l.size(); i++) first.append(fromTree(l.get(i)));
            return first;
        }
        Map<String, Object> m = Codec.asMap(t);
        MutableComponent c;
        if (m.get("translate") instanceof String key) {
            List<Object> args = new ArrayList<>();
            if (m.get("with") instanceof List<?> with) for (Object a : with) args.add(a instanceof String s ? s : fromTree(a));
            c = Component.translatableWithFallback(key, (String) m.get("fallback"), args.toArray());
        } else {
            // A map without "translate" always becomes literal text here, so keybind, score,
            // selector and NBT components read as empty text, unlike the game's codec, which
            // decodes them.
            c = Component.literal(String.valueOf(m.getOrDefault("text", "")));
        }
        Style s = Style.EMPTY;
        if (m.get("color") instanceof String col) s = s.withColor(col.startsWith("#") ? TextColor.fromRgb(Integer.parseInt(col.substring(1), 16))
                : TextColor.fromLegacyFormat(net.minecraft.ChatFormatting.valueOf(col.toUpperCase(java.util.Locale.ROOT))));
        if (m.containsKey("bold")) s = s.withBold(Codec.BOOL.fromTree(m.get("bold")));
        if (m.containsKey("italic")) s = s.withItalic(Codec.BOOL.fromTree(m.get("italic")));
        if (m.containsKey("underlined")) s = s.withUnderlined(Codec.BOOL.fromTree(m.get("underlined")));
        if (m.containsKey("strikethrough")) s = s.withStrikethrough(Codec.BOOL.fromTree(m.get("strikethrough")));
        if (m.containsKey("obfuscated")) s = s.withObfuscated(Codec.BOOL.fromTree(m.get("obfuscated")));
        c.setStyle(s);
        if (m.get("extra") instanceof List<?> extra) for (Object e : extra) c.append(fromTree(e));
        return c;
    }
}

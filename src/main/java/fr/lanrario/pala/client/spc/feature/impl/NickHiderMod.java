/*
 * Replaces the local user's name with a substitute in plain strings, FormattedText and
 * FormattedCharSequence. target() decides whether replacing applies: always when PalaCoupleClient
 * reports a couple name, otherwise only while the mod is on. nick() picks the couple name first,
 * else the text setting. The FormattedText form wraps lazily and rewrites each visited fragment.
 * The sequence form flattens code points with their styles and builds a new sequence only when the
 * name occurs. The String and sequence forms switch the mod off on errors.
 */
package fr.lanrario.pala.client.spc.feature.impl;

import fr.lanrario.pala.client.PalaCoupleClient;
import fr.lanrario.pala.client.spc.feature.Mod;
import fr.lanrario.pala.client.spc.feature.Setting;
import fr.lanrario.pala.client.spc.feature.Type;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class NickHiderMod extends Mod {

    public static final String NICKNAME = "Pseudo affiché";

    private static NickHiderMod instance;

    public NickHiderMod() {
        super("nickhider", "NickHider", "Remplace ton pseudo à l'écran.", Type.VISUAL);
        addSetting(Setting.text(NICKNAME, "Pseudo", "Toi"));
        instance = this;
    }

    /** Pseudo du joueur à remplacer, ou null si le nickhider n'est pas actif. */
    private static String target() {
        NickHiderMod m = instance;
        // Forcé quand un pseudo de couple est défini.
        boolean forced = PalaCoupleClient.localCoupleName() != null;
        // With no couple name, a mod that is absent or off disables replacing.
        if (!forced && (m == null || !m.isToggled())) {
            return null;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.getUser() == null) {
            return null;
        }
        String name = mc.getUser().getName();
        // A null or empty user name yields null, so callers replace nothing.
        return name == null || name.isEmpty() ? null : name;
    }

    /** Le pseudo de remplacement : celui de Palacouple s'il y en a un, sinon le réglage. */
    private static String nick() {
        String forced = PalaCoupleClient.localCoupleName();
        if (forced != null) {
            return forced;
        }
        String t = instance.getSetting(NICKNAME).getText();
        // A null setting text becomes an empty string, so the name is removed rather than replaced
        // by "null".
        return t == null ? "" : t;
    }

    /** Remplacement sur un texte simple. */
    public static String replace(String text) {
        String name = target();
        // contains() lets the common case return the same string without building a new one.
        if (name == null || text == null || !text.contains(name)) {
            return text;
        }
        try {
            return text.replace(name, nick());
        } catch (Throwable t) {
            instance.disableAfterError(t);
            return text;
        }
    }

    /** Remplacement paresseux sur un FormattedText. */
    public static FormattedText replace(FormattedText text) {
        String name = target();
        if (name == null || text == null) {
            return text;
        }
        // The name and nick are read once here, so later setting changes do not affect an existing
        // wrapper.
        String nick = nick();
        return new FormattedText() {
            @Override
            public <T> Optional<T> visit(ContentConsumer<T> output) {
                // Each fragment is rewritten as it is visited; in the styled visit only the text
                // changes and the style is passed through.
                return text.visit(s -> output.accept(s.replace(name, nick)));
            }

            @Override
            public <T> Optional<T> visit(StyledContentConsumer<T> output, Style style) {
                return text.visit((s, t) -> output.accept(s, t.replace(name, nick)), style);
            }
        };
    }

    /**
     * Remplacement paresseux sur une séquence de rendu. Les styles des
     * caractères positionnés sont conservés ; les remplacements prennent le
     * style du premier caractère du pseudo.
     */
    public static FormattedCharSequence replace(FormattedCharSequence seq) {
        String name = target();
        if (name == null || seq == null) {
            return seq;
        }
        try {
            StringBuilder plain = new StringBuilder();
            // This first pass collects only code points, to test cheaply for the name before
            // building the style lists.
            seq.accept((pos, style, cp) -> {
                plain.appendCodePoint(cp);
                return true;
            });
            if (plain.indexOf(name) < 0) {
                return seq;
            }
            return replace(seq, name.codePoints().toArray(), nick());
        } catch (Throwable t) {
            instance.disableAfterError(t);
            return seq;
        }
    }

    /**
     * Second pass: stores each code point with its style, then scans left to right. On a match at
     * i, the nick's code points are added, all with the style at i, and i jumps past the name, so
     * matches never overlap. Example: name "ab" in "xaby" with nick "Z" gives "xZy", and Z takes
     * the style of a.
     */
    private static FormattedCharSequence replace(FormattedCharSequence seq, int[] name, String nick) {
        List<Integer> cps = new ArrayList<>();
        List<Style> styles = new ArrayList<>();
        seq.accept((pos, style, cp) -> {
            cps.add(cp);
            styles.add(style);
            return true;
        });
        int n = cps.size();
        // A sequence shorter than the name cannot contain it.
        if (n < name.length) {
            return seq;
        }
        int[] nickCps = nick.codePoints().toArray();
        List<Integer> outCps = null;
        List<Style> outStyles = null;
        int i = 0;
        while (i < n) {
            if (matches(cps, i, name)) {
                // Output lists are created at the first match, seeded with everything before it;
                // until then unmatched characters are not copied.
                if (outCps == null) {
                    outCps = new ArrayList<>(cps.subList(0, i));
                    outStyles = new ArrayList<>(styles.subList(0, i));
                }
                Style style = styles.get(i);
                for (int c : nickCps) {
                    outCps.add(c);
                    outStyles.add(style);
                }
                i += name.length;
            } else {
                if (outCps != null) {
                    outCps.add(cps.get(i));
                    outStyles.add(styles.get(i));
                }
                i++;
            }
        }
        if (outCps == null) {
            return seq;
        }
        int[] fc = outCps.stream().mapToInt(Integer::intValue).toArray();
        Style[] fs = outStyles.toArray(new Style[0]);
        // The rebuilt sequence numbers positions 0..n-1 in the new text, and stops as soon as the
        // sink returns false.
        return sink -> {
            for (int k = 0; k < fc.length; k++) {
                if (!sink.accept(k, fs[k], fc[k])) {
                    return false;
                }
            }
            return true;
        };
    }

    private static boolean matches(List<Integer> cps, int at, int[] name) {
        // A match that would run past the end of the list is rejected.
        if (at + name.length > cps.size()) {
            return false;
        }
        for (int j = 0; j < name.length; j++) {
            // The Integer from the list is unboxed against the int, so this compares values.
            if (cps.get(at + j) != name[j]) {
                return false;
            }
        }
        return true;
    }
}

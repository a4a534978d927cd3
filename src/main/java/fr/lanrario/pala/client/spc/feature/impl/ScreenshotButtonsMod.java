package fr.lanrario.pala.client.spc.feature.impl;

import fr.lanrario.pala.client.spc.LanraRioClient;
import fr.lanrario.pala.client.spc.feature.Mod;
import fr.lanrario.pala.client.spc.feature.Type;
import fr.lanrario.pala.client.spc.screenshot.ScreenshotActions;

import java.io.File;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.Identifier;

/**
 * Adds "[Copy] [Upload] [Open]" buttons under the vanilla screenshot success
 * message. Enabled by default. Each button carries an opaque random token in a
 * {@link ClickEvent.Custom} payload; the registry maps the token to its action
 * and file, so only tokens minted by this class resolve.
 */
public class ScreenshotButtonsMod extends Mod {

    public enum Action { COPY, UPLOAD, OPEN }

    public static final Identifier CLICK_ID = Identifier.fromNamespaceAndPath("pala", "screenshot_button");
    private static final TextColor BLUE = TextColor.fromRgb(0x3D9BFF);

    /** Oldest tokens are evicted beyond this count. */
    private static final int MAX_BUTTONS = 600;
    private record Button(Action action, File file) {}
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * Entries stay in insertion order, so eviction drops the oldest token even if it was clicked
     * recently. Each message mints three tokens, so 600 covers the last 200 button lines.
     */
    private static final Map<String, Button> BUTTONS = Collections.synchronizedMap(
            new LinkedHashMap<String, Button>(64, 0.75F, false) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<String, Button> eldest) {
                    return size() > MAX_BUTTONS;
                }
            });

    private static ScreenshotButtonsMod instance;

    public ScreenshotButtonsMod() {
        super("screenshot_buttons", "Boutons de capture",
                "Copier, envoyer ou ouvrir une capture d'écran depuis le tchat.", Type.TWEAKS);
        setToggled(true);
        instance = this;
    }

    public static ScreenshotButtonsMod get() { return instance; }

    public static boolean active() {
        return instance != null && instance.isToggled();
    }

    private static void fail(Throwable t) {
        ScreenshotButtonsMod m = instance;
        if (m != null) m.disableAfterError(t);
    }

    /** Wraps a system-message sink so the buttons follow vanilla's line. */
    public static Consumer<Component> wrap(Consumer<Component> out) {
        return out == null ? null : message -> {
            // The vanilla line goes out first so the buttons sit beneath it. It is delivered even
            // when building the buttons fails.
            out.accept(message);
            Component buttons;
            try {
                File file = active() ? screenshotFile(message) : null;
                buttons = file == null ? null : buttons(file);
            } catch (Throwable t) {
                fail(t);
                // On failure the mod is disabled and no button line is sent.
                return;
            }
            if (buttons != null) out.accept(buttons);
        };
    }

    /**
     * Extracts the saved file from vanilla's success message:
     * {@code translatable("screenshot.success", name)}, where the first argument
     * (or one of its siblings) carries an {@code OpenFile} click event.
     */
    static File screenshotFile(Component message) {
        if (message != null
                && message.getContents() instanceof TranslatableContents tr
                && "screenshot.success".equals(tr.getKey())
                && tr.getArgs().length != 0
                && tr.getArgs()[0] instanceof Component name) {
            // Only the first argument is searched.
            return openFile(name, 0);
        }
        return null;
    }

    private static File openFile(Component c, int depth) {
        if (c.getStyle().getClickEvent() instanceof ClickEvent.OpenFile open) return open.file();
        // The search covers the name and its siblings, at most two levels down.
        if (depth >= 2) return null;
        for (Component sibling : c.getSiblings()) {
            File f = openFile(sibling, depth + 1);
            if (f != null) return f;
        }
        return null;
    }

    static Component buttons(File file) {
        MutableComponent line = Component.empty();
        line.append(button(Action.COPY, file, "copy",
                Style.EMPTY.withColor(BLUE).withBold(true)));
        line.append(Component.literal(" "));
        line.append(button(Action.UPLOAD, file, "upload", Style.EMPTY.withColor(0x7FD3FF)));
        line.append(Component.literal(" "));
        line.append(button(Action.OPEN, file, "open", Style.EMPTY.withColor(0xFFD866)));
        return line;
    }

    private static Component button(Action action, File file, String key, Style look) {
        // 16 random bytes give a 32-character hex token that cannot be guessed.
        byte[] raw = new byte[16];
        RANDOM.nextBytes(raw);
        String token = HexFormat.of().formatHex(raw);
        // Every button mints a fresh token, even for a file already registered.
        BUTTONS.put(token, new Button(action, file));
        Style style = look
                .withClickEvent(new ClickEvent.Custom(CLICK_ID, Optional.of(StringTag.valueOf(token))))
                .withHoverEvent(new HoverEvent.ShowText(
                        Component.translatable("pala.screenshot.button." + key + ".hover")));
        return Component.literal("[").append(Component.translatable("pala.screenshot.button." + key)).append("]")
                .setStyle(style);
    }

    /** True for one of this class's custom click payloads. */
    public static boolean isOurs(ClickEvent event) {
        return event instanceof ClickEvent.Custom c && CLICK_ID.equals(c.id());
    }

    /**
     * Resolves one of our button clicks. Returns true for any of our click
     * events, even when the token is unknown, so the click is consumed here.
     */
    public static boolean handleClick(ClickEvent event) {
        if (!isOurs(event)) return false;
        try {
            // A missing or non-string payload becomes null and is treated as unknown.
            String token = ((ClickEvent.Custom) event).payload().flatMap(Tag::asString).orElse(null);
            Button b = token == null ? null : BUTTONS.get(token);
            if (b == null) {
                LanraRioClient.LOGGER.warn("Bouton de capture inconnu ignoré");
                // Still true, so an unknown or evicted token is consumed rather than passed on.
                return true;
            }
            switch (b.action()) {
                case COPY -> ScreenshotActions.copy(b.file());
                case UPLOAD -> ScreenshotActions.upload(b.file());
                case OPEN -> ScreenshotActions.open(b.file());
            }
            return true;
        } catch (Throwable t) {
            fail(t);
            // True even after an error, so the click never falls through to other handlers.
            return true;
        }
    }
}

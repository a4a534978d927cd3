/*
 * Shows server and local popups as notice cards that fade and slide in, and draws two countdown
 * timers synced from the server. Popup payloads and local() calls both reach push on the client
 * thread. Push either sends the notice to chat when the notifications mod is in chat mode, or
 * appends it to a list capped at six entries; render then prunes expired entries and stacks the
 * rest from an anchor. Timer payloads store a snapshot plus its arrival time, and the readers
 * subtract whole elapsed seconds so the counts tick down without further packets.
 */
package fr.lanrario.pala.client;

import fr.lanrario.pala.network.PopupPayload;
import fr.lanrario.pala.network.TimersPayload;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;

/**
 * Client-side Pala HUD: popups shown as fading notice cards, plus the
 * palalag and combat timers.
 */
@Environment(EnvType.CLIENT)
public final class PalaHud {

    /**
     * A notice lives 4200 ms in total, and fadeAlpha uses the first and last 350 ms of that as the
     * fade-in and fade-out windows.
     */
    private static final long DISPLAY_MS = 4200;
    private static final long FADE_MS = 350;
    private static final int CARD_H = 26;
    private static final int GAP = 4;
    private static final int MARGIN_TOP = 8;
    private static final int MARGIN_RIGHT = 8;
    /**
     * Once more than six notices are queued, push drops the oldest.
     */
    private static final int MAX_VISIBLE = 6;

    private PalaHud() {}

    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(PopupPayload.TYPE,
                (payload, context) -> context.client().execute(
                        () -> push(context.client(), payload.title(), payload.text())));

        HudElementRegistry.addLast(Identifier.fromNamespaceAndPath("pala", "popups"),
                PalaHud::render);

        // Timers synced from the server: remember the remaining seconds
        // and when they arrived, so the count stays live locally
        ClientPlayNetworking.registerGlobalReceiver(TimersPayload.TYPE,
                (payload, context) -> context.client().execute(() -> {
                    // Runs through execute, so the fields are written on the client thread, the
                    // same thread that draws the HUD.
                    palalag = payload.palalag();
                    combat = payload.combat();
                    // timersAt marks when the snapshot arrived; every reader subtracts whole
                    // seconds since then.
                    timersAt = Util.getMillis();
                }));
        HudElementRegistry.addLast(Identifier.fromNamespaceAndPath("pala", "timers"),
                PalaHud::renderTimers);
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            // -1 hides the whole timer block, because renderTimers returns early while palalag is
            // negative.
            palalag = -1;
            combat = 0;
        });
    }

    // Last synced timer snapshot, -1 palalag when inactive
    private static int palalag = -1;
    private static int combat = 0;
    private static long timersAt = 0;

    /** Remaining palalag seconds (-1 = inactive), live-interpolated. */
    public static int palalagSecondsLeft() {
        if (palalag < 0) return -1;
        // Integer division drops partial seconds: with palalag 90 and 2500 ms since the snapshot,
        // elapsed is 2 and the result is 88; the count clamps at 0 instead of going negative.
        return Math.max(0, palalag - (int) ((Util.getMillis() - timersAt) / 1000));
    }

    /** Remaining combat seconds (live-interpolated). */
    public static int combatSecondsLeft() {
        // Unlike palalag there is no inactive marker, so a zero or expired combat value reads as
        // 0.
        return Math.max(0, combat - (int) ((Util.getMillis() - timersAt) / 1000));
    }

    /** Is a SPC mod currently toggled on? */
    private static boolean moduleActive(String id) {
        // Any runtime failure during the lookup, such as the mod registry not being ready yet, is
        // treated as the module being off.
        try {
            var mod = fr.lanrario.pala.client.spc.LanraRioClient.mods().getMod(id);
            return mod != null && mod.isToggled();
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static void renderTimers(GuiGraphicsExtractor gfx, DeltaTracker tracker) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || palalag < 0) return;

        // Count live: server snapshot minus the seconds since it arrived.
        // Each line is hidden while the module showing that counter is on
        int elapsed = (int) ((Util.getMillis() - timersAt) / 1000);
        int lag = Math.max(0, palalag - elapsed);
        int fight = Math.max(0, combat - elapsed);
        int y = 4;

        // When the palalag module is on, this line is skipped and the combat line takes y 4
        // instead of 14; lag 125 is shown as 2:05.
        if (!moduleActive("palalag")) {
            gfx.text(client.font, "§ePalalag §f" + lag / 60 + ":"
                            + String.format("%02d", lag % 60), 4, y, 0xFFFFFFFF, true);
            y += 10;
        }
        // The combat line appears only while its live count is above zero.
        if (fight > 0 && !moduleActive("pala_combat")) {
            gfx.text(client.font, "§cCombat §f" + fight + " s", 4, y, 0xFFFFFFFF, true);
        }
    }

    /**
     * bornAt is the millisecond timestamp that drives both expiry and the fade and slide
     * animation.
     */
    private record Notice(String title, String text, long bornAt) {}

    /**
     * Plain list with no locking; it is reached from push through execute and from the render
     * callbacks.
     */
    private static final List<Notice> NOTICES = new ArrayList<>();

    /** Pop a locally-generated notice. */
    public static void local(String title, String text) {
        Minecraft client = Minecraft.getInstance();
        // Queued through execute so notices raised off the client thread still go through push on
        // it.
        client.execute(() -> push(client, title, text));
    }

    private static void push(Minecraft client, String title, String text) {
        if (text == null) return;
        // In-chat mode: the notice goes into the chat stream instead of a card
        try {
            var mods = fr.lanrario.pala.client.spc.LanraRioClient.mods();
            if (mods != null && mods.getMod("pala_notifications")
                    instanceof fr.lanrario.pala.client.spc.gui.hudeditor.impl
                    .NotificationsHud notificationsMod && notificationsMod.inChat()) {
                // Without a title, the line gets a gold [Pala] prefix; §r resets formatting before
                // the text.
                String line = (title != null && !title.isEmpty()
                        ? title + " " : "§6[Pala] ") + "§r" + text;
                client.gui.chatListener().handleSystemMessage(
                        net.minecraft.network.chat.Component.literal(line), false);
                return;
            }
        } catch (RuntimeException ignored) {
            // Mods not ready yet — fall back to the HUD card
        }
        long now = Util.getMillis();
        NOTICES.add(new Notice(title, text, now));
        while (NOTICES.size() > MAX_VISIBLE) NOTICES.remove(0);
        // The toast sound plays only when the master volume is above zero.
        if (client.options != null && client.options.getSoundSourceVolume(
                net.minecraft.sounds.SoundSource.MASTER) > 0) {
            client.getSoundManager().play(net.minecraft.client.resources.sounds
                    .SimpleSoundInstance.forUI(
                            net.minecraft.sounds.SoundEvents.UI_TOAST_IN, 1.0F));
        }
    }

    /** Draws the notices outside the HUD pass, e.g. over screens. */
    public static void renderOverScreen(GuiGraphicsExtractor gfx) {
        // A null DeltaTracker is fine because render never reads it.
        render(gfx, null);
    }

    private static void render(GuiGraphicsExtractor gfx, DeltaTracker tracker) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || NOTICES.isEmpty()) return;

        long now = Util.getMillis();
        Font font = client.font;
        int screenWidth = client.getWindow().getGuiScaledWidth();

        // Drop expired notices
        List<Notice> alive = new ArrayList<>();
        for (Notice notice : NOTICES) {
            // Live notices are collected into a new list and copied back, so only unexpired
            // entries remain before drawing.
            if (now - notice.bornAt() < DISPLAY_MS) alive.add(notice);
        }
        NOTICES.clear();
        NOTICES.addAll(alive);

        // Default placement: top-right corner. When the notifications HUD
        // mod is on, anchor to its box: right-aligned to its right edge on
        // the right half of the screen, left-aligned to its left edge
        // otherwise.
        int screenHeight = client.getWindow().getGuiScaledHeight();
        int anchorY = MARGIN_TOP;
        // -1 means cards right-align against anchorRight; a value of 0 or more left-aligns them
        // there instead.
        int anchorLeft = -1;
        int anchorRight = screenWidth - MARGIN_RIGHT;
        try {
            var mod = fr.lanrario.pala.client.spc.LanraRioClient.mods()
                    .getMod("pala_notifications");
            if (mod instanceof fr.lanrario.pala.client.spc.gui.hudeditor
                    .HudMod hud && hud.isToggled()) {
                hud.ensurePlaced(screenWidth, screenHeight);
                int boxW = (int) (hud.getW() * hud.getSize());
                anchorY = Math.max(0, hud.getY());
                // Example: with screen width 400 and a box at x 300 that is 80 wide after scaling,
                // its centre 340 is past 200, so cards right-align to min(400, 380) = 380.
                if (hud.getX() + boxW / 2 > screenWidth / 2) {
                    // Right half: align to the box's right edge
                    anchorRight = Math.min(screenWidth, hud.getX() + boxW);
                } else {
                    anchorLeft = Math.max(0, hud.getX());
                }
            }
        } catch (RuntimeException ignored) {
            // Mods not ready yet → default placement
        }

        int y = anchorY;
        // Iterating from the end puts the newest notice at the anchor and older ones below it,
        // each 30 pixels (CARD_H + GAP) lower.
        for (int i = NOTICES.size() - 1; i >= 0; i--) {
            Notice notice = NOTICES.get(i);
            long age = now - notice.bornAt();
            float alpha = fadeAlpha(age);
            // A fully faded card is skipped without advancing y, so the cards below move up into
            // its slot.
            if (alpha <= 0f) continue;

            int width = cardWidth(font, notice);
            int x = anchorLeft >= 0 ? anchorLeft : anchorRight - width;
            // Slide in from the right, easing out
            float slide = 1f - easeOutCubic(Math.min(1f, age / (float) FADE_MS));
            int drawX = x + (int) (slide * 18);

            drawCard(gfx, font, notice, drawX, y, width, alpha);
            y += CARD_H + GAP;
        }
    }

    private static int cardWidth(Font font, Notice notice) {
        int textW = font.width(strip(notice.text()));
        int titleW = notice.title() == null ? 0 : font.width(strip(notice.title()));
        // Width is the wider of the title and the text, measured without formatting codes, plus 22
        // pixels of padding, and never less than 110.
        return Math.max(110, Math.max(textW, titleW) + 22);
    }

    private static void drawCard(GuiGraphicsExtractor gfx, Font font, Notice notice,
            int x, int y, int width, float alpha) {
        // Every colour, including shadow and text, goes through withAlpha so the whole card fades
        // as one.
        int bg = withAlpha(0xC0101418, alpha);
        int border = withAlpha(0xFF3A6EA5, alpha);
        int accent = withAlpha(0xFFEBC34B, alpha);
        int text = withAlpha(0xFFFFFFFF, alpha);
        int sub = withAlpha(0xFFB8C4D0, alpha);

        gfx.fill(x + 2, y + 2, x + width + 2, y + CARD_H + 2, withAlpha(0x80000000, alpha)); // Shadow
        gfx.fill(x, y, x + width, y + CARD_H, bg);                              // Card
        gfx.fill(x, y, x + 2, y + CARD_H, accent);                         // Accent bar
        gfx.fill(x, y, x + width, y + 1, border);                               // Top
        gfx.fill(x, y + CARD_H - 1, x + width, y + CARD_H, border);             // Bottom

        int textX = x + 8;
        // A titled card has two rows at y+4 and y+14; an untitled one centres its single row at
        // y+9 in the 26-pixel card.
        if (notice.title() != null) {
            gfx.text(font, notice.title(), textX, y + 4, text, false);
            gfx.text(font, notice.text(), textX, y + 14, sub, false);
        } else {
            gfx.text(font, notice.text(), textX, y + 9, text, false);
        }
    }

    // Removes § formatting codes so widths are measured on visible text
    private static String strip(String raw) {
        if (raw == null) return "";
        StringBuilder sb = new StringBuilder(raw.length());
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            // A § and the character after it are both skipped; a trailing § with nothing after it
            // is kept.
            if (c == '§' && i + 1 < raw.length()) { i++; continue; }
            sb.append(c);
        }
        return sb.toString();
    }

    private static float fadeAlpha(long age) {
        // At age 100, t is about 0.286 and alpha about 0.636; at age 4000, remain is 200 and alpha
        // falls linearly to 200/350, about 0.571.
        if (age < FADE_MS) return easeOutCubic(age / (float) FADE_MS);
        long remain = DISPLAY_MS - age;
        if (remain < FADE_MS) return Math.max(0f, remain / (float) FADE_MS);
        return 1f;
    }

    private static float easeOutCubic(float t) {
        float inv = 1f - t;
        return 1f - inv * inv * inv;
    }

    private static int withAlpha(int argb, float alpha) {
        // Scales the existing alpha byte instead of replacing it: 0xC0 (192) at alpha 0.5 becomes
        // 96, and the RGB bits pass through unchanged.
        int a = (int) (((argb >>> 24) & 0xFF) * alpha);
        return (a << 24) | (argb & 0x00FFFFFF);
    }
}

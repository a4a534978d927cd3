/*
 * Draws a small panel with the LanraRio server's online state, player count and ping, and polls
 * the server itself. Each render checks whether 15 seconds have passed; if so, it clears the
 * stored status and queues a ping on one shared background thread. Every frame it ticks the pinger
 * and copies whatever status has come back into its volatile fields. The light flag picks the
 * look: a rounded SpStyle panel, or a translucent black box with shadowed white text.
 */
package fr.lanrario.pala.client.sp.gui;

import fr.lanrario.pala.Pala;
import fr.lanrario.pala.client.sp.SpStyle;
import fr.lanrario.pala.client.sp.LanraRioClient;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.ServerStatusPinger;
import net.minecraft.network.chat.Component;
import net.minecraft.server.network.EventLoopGroupHolder;

public class ServerStatusWidget extends AbstractWidget {
    private static final long REFRESH_MS = 15_000L;
    private static final long TIMEOUT_MS = 8_000L;
    /**
     * One daemon thread is shared by all widgets, so pings run one at a time and never keep the
     * JVM alive.
     */
    private static final ExecutorService PING_EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "LanraRio-ServerStatus");
        t.setDaemon(true);
        return t;
    });
    private static final int ONLINE_COLOR = 0xFF2FA84F;
    private static final int ONLINE_COLOR_DARK = 0xFF4CD964;
    private static final int OFFLINE_COLOR = 0xFFD93B3B;
    private static final int PENDING_COLOR = 0xFF8A96A3;

    private final boolean light;
    private final ServerStatusPinger pinger = new ServerStatusPinger();
    private final ServerData data = new ServerData(LanraRioClient.SERVER_NAME,
            LanraRioClient.SERVER_HOST, ServerData.Type.OTHER);

    /**
     * These fields are shared with the ping thread. resolved turns true after the first answer,
     * failure or timeout; pending is set by refresh and cleared only by the timeout or a ping
     * exception.
     */
    private volatile boolean resolved;
    private volatile boolean online;
    private volatile String playersText = "";
    private volatile long ping = -1L;
    private volatile boolean pending;
    /**
     * nextRefresh starts at 0, so the first render starts a ping at once.
     */
    private long nextRefresh;
    private long pingStartedAt;

    public ServerStatusWidget(int x, int y, int width, int height, boolean light) {
        super(x, y, width, height, Component.literal("Statut du serveur LanraRio"));
        this.light = light;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY,
            float partialTick) {
        try {
            long now = System.currentTimeMillis();
            if (now >= this.nextRefresh) {
                this.nextRefresh = now + REFRESH_MS;
                refresh();
            }
            // After 8 seconds the ping counts as finished, which lets readStatus settle the state
            // even when no answer came.
            if (this.pending && now - this.pingStartedAt > TIMEOUT_MS) {
                this.pending = false;
            }
            // Lets the pinger process its open connections on the render thread.
            this.pinger.tick();
            readStatus();
        } catch (Throwable t) {
            Pala.LOGGER.warn("[LanraRio Client] Statut serveur indisponible : {}", t.toString());
        }

        Font font = Minecraft.getInstance().font;
        boolean online = this.online;
        boolean resolved = this.resolved;
        int onColor = this.light ? ONLINE_COLOR : ONLINE_COLOR_DARK;
        // Example: the first frames show Connexion...; an answer of 12/100 gives En ligne with
        // 12/100 joueurs; no answer within 8 seconds gives Hors ligne with Joueurs : -.
        String statusText = !resolved ? "Connexion..." : online ? "En ligne" : "Hors ligne";
        int statusColor = !resolved ? PENDING_COLOR : online ? onColor : OFFLINE_COLOR;
        String players = online
                ? (this.playersText.matches("\\d+/\\d+") ? this.playersText + " joueurs" : this.playersText)
                : (resolved ? "Joueurs : -" : "");
        // ping keeps the last positive value and is shown only while online.
        String pingText = online && this.ping > 0L ? this.ping + " ms" : "";
        int textColor = this.light ? SpStyle.text() : 0xFFFFFFFF;
        boolean shadow = !this.light;

        int x = getX();
        int y = getY();
        if (this.light) {
            SpDraw.roundedRect(g, x, y, getWidth(), getHeight(), SpStyle.surface(150));
            SpDraw.roundedOutline(g, x, y, getWidth(), getHeight(), SpStyle.reverse(30));
        } else {
            g.fill(x, y, x + getWidth(), y + getHeight(), 0xB0000000);
        }

        // Pastille de statut
        g.fill(x + 4, y + 4, x + 9, y + 9, statusColor);
        g.text(font, statusText, x + 12, y + 3, statusColor, shadow);
        if (!players.isEmpty()) {
            g.text(font, players, x + 12, y + 13, textColor, shadow);
        }
        if (!pingText.isEmpty()) {
            g.text(font, pingText, x + getWidth() - font.width(pingText) - 4, y + 3, PENDING_COLOR, shadow);
        }
    }

    /**
     * Any status text means online. With no text the state changes only once pending is false: a
     * resolved widget goes offline, and an unresolved one becomes resolved while staying offline.
     * While a ping is pending, the previous state is kept, so a refresh does not flicker back to
     * Connexion....
     */
    private void readStatus() {
        Component status = this.data.status;
        String text = status != null ? status.getString() : "";
        if (!text.isEmpty()) {
            this.online = true;
            this.resolved = true;
            this.playersText = text;
        } else if (this.resolved && !this.pending) {
            // un échec repasse immédiatement hors ligne
            this.online = false;
        } else if (!this.pending) {
            // premier ping terminé sans réponse : l'état est considéré comme résolu
            this.resolved = true;
        }
        if (this.data.ping > 0L) {
            this.ping = this.data.ping;
        }
    }

    private void refresh() {
        this.pingStartedAt = System.currentTimeMillis();
        this.pending = true;
        // Clearing the status makes readStatus wait for new text instead of reusing the previous
        // answer.
        this.data.status = Component.empty();
        PING_EXECUTOR.execute(() -> {
            try {
                this.pinger.pingServer(this.data, () -> {
                }, () -> {
                }, EventLoopGroupHolder.remote(Minecraft.getInstance().options.useNativeTransport()));
            } catch (Exception e) {
                // A ping that cannot start marks the server offline at once, without waiting for
                // the timeout.
                Pala.LOGGER.warn("[LanraRio Client] Ping serveur impossible : {}", e.toString());
                this.pending = false;
                this.resolved = true;
                this.online = false;
            }
        });
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }
}

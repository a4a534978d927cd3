// Stand-in: the host's class, reduced to what the mod calls.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

public final class ScreenEvents {
    public static final Event<BeforeInit> BEFORE_INIT = EventFactory.createArrayBacked(BeforeInit.class,
            listeners -> (client, screen, w, h) -> { for (BeforeInit l : listeners) l.beforeInit(client, screen, w, h); });

    public static final Event<AfterInit> AFTER_INIT = EventFactory.createArrayBacked(AfterInit.class,
            listeners -> (client, screen, w, h) -> { for (AfterInit l : listeners) l.afterInit(client, screen, w, h); });

    /** Per-screen events; they are replaced with fresh ones each time the screen is initialised. */
    private static final Map<Screen, PerScreen> PER_SCREEN = new WeakHashMap<>();

    private ScreenEvents() {}

    public static Event<BeforeExtract> beforeExtract(Screen screen) { return perScreen(screen).beforeExtract; }

    public static Event<AfterExtract> afterExtract(Screen screen) { return perScreen(screen).afterExtract; }

    /** Called by Screen.init before BEFORE_INIT. */
    public static synchronized void clearScreenEvents(Screen screen) { PER_SCREEN.put(screen, new PerScreen()); }

    /**
     * Asking for a screen's events before its first init quietly creates an empty set here. Fabric
     * throws IllegalStateException instead.
     */
    private static synchronized PerScreen perScreen(Screen screen) {
        return PER_SCREEN.computeIfAbsent(screen, s -> new PerScreen());
    }

    private static final class PerScreen {
        final Event<BeforeExtract> beforeExtract = EventFactory.createArrayBacked(BeforeExtract.class,
                listeners -> (screen, g, mx, my, delta) -> { for (BeforeExtract l : listeners) l.beforeExtract(screen, g, mx, my, delta); });
        final Event<AfterExtract> afterExtract = EventFactory.createArrayBacked(AfterExtract.class,
                listeners -> (screen, g, mx, my, delta) -> { for (AfterExtract l : listeners) l.afterExtract(screen, g, mx, my, delta); });
    }

    @FunctionalInterface
    public interface BeforeInit {
        void beforeInit(Minecraft client, Screen screen, int scaledWidth, int scaledHeight);
    }

    @FunctionalInterface
    public interface AfterInit {
        void afterInit(Minecraft client, Screen screen, int scaledWidth, int scaledHeight);
    }

    @FunctionalInterface
    public interface BeforeExtract {
        void beforeExtract(Screen screen, GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickDelta);
    }

    @FunctionalInterface
    public interface AfterExtract {
        void afterExtract(Screen screen, GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickDelta);
    }
}

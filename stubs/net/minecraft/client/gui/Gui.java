// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.chat.ChatListener;

/** Holds the open screen and the HUD. */
public class Gui {
    private final Minecraft minecraft;
    public final Hud hud;
    private final ChatListener chatListener;
    private Screen screen;
    private int tickCount;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.hud = new Hud(minecraft);
        this.chatListener = new ChatListener(minecraft);
    }

    public Screen screen() { return screen; }

    public ChatListener chatListener() { return chatListener; }

    /** Closes the current screen and opens the new one; with no world, "no screen" means the title screen. */
    public void setScreen(Screen screen) {
        if (this.screen != null) this.screen.removed();
        if (screen == null && minecraft.level == null) {
            screen = new TitleScreen();
        }
        this.screen = screen;
        if (screen != null) {
            KeyMapping.releaseAll();
            screen.added();
            screen.init(minecraft.getWindow().getGuiScaledWidth(), minecraft.getWindow().getGuiScaledHeight());
        }
    }

    public int getGuiTicks() { return tickCount; }

    public void tick() {
        tickCount++;
        if (screen != null) screen.tick();
    }

    /** One frame: the HUD (when in a world), then the open screen. */
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, DeltaTracker deltaTracker) {
        if (minecraft.level != null) hud.extractRenderState(graphics, deltaTracker);
        if (screen != null) {
            screen.extractRenderStateWithTooltipAndSubtitles(graphics, mouseX, mouseY, deltaTracker.getGameTimeDeltaPartialTick(false));
        }
    }
}

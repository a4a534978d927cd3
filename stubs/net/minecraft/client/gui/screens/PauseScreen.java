// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.network.chat.Component;

public class PauseScreen extends Screen {
    private final boolean showPauseMenu;

    public PauseScreen(boolean showPauseMenu) {
        super(showPauseMenu ? Component.translatable("menu.game") : Component.translatable("menu.paused"));
        this.showPauseMenu = showPauseMenu;
    }

    public boolean showsPauseMenu() { return showPauseMenu; }

    @Override
    protected void init() {
        if (!showPauseMenu) return;
        int top = height / 4 + 8;
        // Only Return to Game, Options and Disconnect are built here, whereas Minecraft's pause
        // menu also has advancements, statistics and more.
        addRenderableWidget(Button.builder(Component.translatable("menu.returnToGame"), b -> minecraft.gui.setScreen(null))
                .bounds(width / 2 - 102, top + 24 - 16, 204, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("menu.options"),
                        b -> minecraft.gui.setScreen(new OptionsScreen(this, minecraft.options)))
                .bounds(width / 2 - 102, top + 96 - 16, 98, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("menu.disconnect"), b -> minecraft.disconnect())
                .bounds(width / 2 - 102, top + 120 - 16, 204, 20).build());
    }
}

// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;

/** No system clipboard: the text is kept in memory. Key input enters here as from the window. */
public class KeyboardHandler {
    public static final int RELEASE = 0, PRESS = 1, REPEAT = 2;
    private final Minecraft minecraft;
    private String clipboard = "";

    public KeyboardHandler(Minecraft minecraft) { this.minecraft = minecraft; }

    public String getClipboard() { return clipboard; }

    public void setClipboard(String text) { clipboard = text == null ? "" : text; }

    /** A key press/repeat/release: goes to the open screen, else to the key mappings. */
    public void keyPress(int action, KeyEvent event) {
        InputConstants.setKeyDown(event.key(), action != RELEASE);
        if (action == PRESS && minecraft.options.keyScreenshot.matches(event)) {
            Screenshot.grab(minecraft.gameDirectory, minecraft.getMainRenderTarget(),
                    message -> minecraft.execute(() -> minecraft.gui.hud.getChat().addMessage(message)));
            return;
        }
        Screen screen = minecraft.gui.screen();
        InputConstants.Key key = InputConstants.Type.KEYBOARD.getOrCreate(event.key());
        if (screen != null) {
            if (action != RELEASE) screen.keyPressed(event); else screen.keyReleased(event);
            if (action == RELEASE) KeyMapping.set(key, false);
            return;
        }
        if (action == RELEASE) {
            KeyMapping.set(key, false);
        } else {
            KeyMapping.set(key, true);
            KeyMapping.click(key);
            if (action == PRESS && event.isEscape() && minecraft.level != null) minecraft.gui.setScreen(new PauseScreen(true));
        }
    }

    public void charTyped(CharacterEvent event) {
        Screen screen = minecraft.gui.screen();
        if (screen != null) screen.charTyped(event);
    }
}

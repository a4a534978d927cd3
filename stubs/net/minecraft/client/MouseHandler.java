// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.world.entity.player.Inventory;

/** Mouse input as from the window, in GUI-scaled coordinates; buttons use SDL numbers (1 left, 2 middle, 3 right). */
public class MouseHandler {
    public static final int RELEASE = 0, PRESS = 1;
    private final Minecraft minecraft;
    private double x;
    private double y;
    private boolean leftPressed;
    private boolean rightPressed;
    private int activeButton = -1;

    public MouseHandler(Minecraft minecraft) { this.minecraft = minecraft; }

    /** Where the mouse is, GUI-scaled. */
    public double xpos() { return x; }

    public double ypos() { return y; }

    public boolean isLeftPressed() { return leftPressed; }

    public boolean isRightPressed() { return rightPressed; }

    public void onButton(MouseButtonInfo info, int action) {
        boolean down = action == PRESS;
        switch (info.button()) {
            case 1 -> leftPressed = down;
            case 3 -> rightPressed = down;
            default -> {}
        }
        Screen screen = minecraft.gui.screen();
        MouseButtonEvent event = new MouseButtonEvent(x, y, info);
        if (screen != null) {
            if (down) {
                activeButton = info.button();
                screen.mouseClicked(event, false);
            } else {
                activeButton = -1;
                screen.mouseReleased(event);
            }
            return;
        }
        InputConstants.Key key = InputConstants.Type.MOUSE.getOrCreate(info.button());
        KeyMapping.set(key, down);
        if (down) KeyMapping.click(key);
    }

    public void onMove(double guiX, double guiY) {
        double dx = guiX - x, dy = guiY - y;
        x = guiX;
        y = guiY;
        Screen screen = minecraft.gui.screen();
        if (screen == null && minecraft.player != null) turnPlayer(dx, dy);
        if (screen != null && activeButton != -1) {
            screen.mouseDragged(new MouseButtonEvent(x, y, new MouseButtonInfo(activeButton, 0)), dx, dy);
        }
    }

    /** The mouse turns the player; at the default sensitivity one GUI pixel is one unit of turn. */
    private void turnPlayer(double dx, double dy) {
        minecraft.player.turn(dx, dy);
    }

    /** The wheel scrolls the open screen, else the hotbar (up selects the slot to the left). */
    public void onScroll(double scrollX, double scrollY) {
        Screen screen = minecraft.gui.screen();
        if (screen != null) {
            screen.mouseScrolled(x, y, scrollX, scrollY);
        } else if (minecraft.player != null && scrollY != 0) {
            Inventory inventory = minecraft.player.getInventory();
            inventory.setSelectedSlot(Math.floorMod(inventory.getSelectedSlot() - (int) Math.signum(scrollY), Inventory.SELECTION_SIZE));
        }
    }
}

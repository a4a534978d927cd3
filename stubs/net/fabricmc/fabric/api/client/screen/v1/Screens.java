// Stand-in: the host's class, reduced to what the mod calls.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.List;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;

public final class Screens {
    private Screens() {}

    /** The screen's live widget list: adding or removing a widget here adds it to / removes it from the screen. */
    public static List<AbstractWidget> getWidgets(Screen screen) { return screen.fabric_getButtons(); }
}

// Stand-in: the host's class, reduced to what the mod calls.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

public interface HudElementRegistry {
    static void addLast(Identifier id, HudElement element) {
        synchronized (Elements.ORDER) {
            if (Elements.ORDER.containsKey(id)) throw new IllegalArgumentException("Duplicate HUD element " + id);
            Elements.ORDER.put(id, element);
        }
    }

    static void replaceElement(Identifier id, Function<HudElement, HudElement> replacer) {
        synchronized (Elements.ORDER) {
            HudElement old = Elements.ORDER.get(id);
            if (old == null) throw new IllegalArgumentException("No HUD element " + id);
            Elements.ORDER.put(id, replacer.apply(old));
        }
    }

    /** The HUD layers in drawing order, starting with the game's own (its crosshair draws nothing in the stand-in). */
    final class Elements {
        private static final Map<Identifier, HudElement> ORDER = new LinkedHashMap<>();

        static {
            // Only six of the game's HUD layers are seeded here, so replaceElement on any other
            // vanilla ID throws in this stub. Fabric registers every vanilla layer.
            ORDER.put(VanillaHudElements.CROSSHAIR, (graphics, delta) -> {});
            ORDER.put(VanillaHudElements.BOSS_BAR, (graphics, delta) -> Minecraft.getInstance().gui.hud.extractBossOverlay(graphics));
            ORDER.put(VanillaHudElements.SCOREBOARD, (graphics, delta) -> Minecraft.getInstance().gui.hud.extractScoreboardSidebar(graphics));
            ORDER.put(VanillaHudElements.OVERLAY_MESSAGE, (graphics, delta) -> Minecraft.getInstance().gui.hud.extractOverlayMessage(graphics));
            ORDER.put(VanillaHudElements.CHAT, (graphics, delta) -> Minecraft.getInstance().gui.hud.extractChat(graphics));
            ORDER.put(VanillaHudElements.PLAYER_LIST, (graphics, delta) -> Minecraft.getInstance().gui.hud.extractTabList(graphics));
        }

        private Elements() {}

        public static List<HudElement> inOrder() {
            synchronized (ORDER) { return new ArrayList<>(ORDER.values()); }
        }
    }
}

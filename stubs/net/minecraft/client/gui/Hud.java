// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.gui;

import java.util.Comparator;
import java.util.List;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.components.PlayerTabOverlay;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBossEventPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.PlayerScoreEntry;

/** The in-game overlay: its layers come from HudElementRegistry (the game's own first, then mods'). */
public class Hud {
    private final Minecraft minecraft;
    private final ChatComponent chat;
    private final PlayerTabOverlay tabList;
    private Component overlayMessage;
    private int overlayMessageTime;

    public Hud(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.chat = new ChatComponent(minecraft);
        this.tabList = new PlayerTabOverlay(minecraft);
    }

    public ChatComponent getChat() { return chat; }

    /** The action-bar line above the hotbar, shown for 3 s. */
    public void setOverlayMessage(Component message) {
        overlayMessage = message;
        overlayMessageTime = minecraft.gui.getGuiTicks() + 60;
    }

    public static Identifier getMobEffectSprite(Holder<MobEffect> effect) {
        return effect.unwrapKey()
                .map(key -> Identifier.fromNamespaceAndPath(key.identifier().getNamespace(), "mob_effect/" + key.identifier().getPath()))
                .orElse(Identifier.withDefaultNamespace("missingno"));
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        for (HudElement element : HudElementRegistry.Elements.inOrder()) element.extractRenderState(graphics, deltaTracker);
    }

    /** The boss bars from the top centre, 19 pixels apart: each name above its 182-pixel bar. The bar's sprites are not
     *  drawn here: what is left of it is written on it instead ("NN %"). */
    public void extractBossOverlay(GuiGraphicsExtractor graphics) {
        if (minecraft.getConnection() == null) return;
        int y = 12;
        for (ClientboundBossEventPacket event : minecraft.getConnection().bossEvents()) {
            graphics.centeredText(minecraft.font, event.name(), graphics.guiWidth() / 2, y - 9, 0xFFFFFFFF);
            graphics.centeredText(minecraft.font, Math.round(event.progress() * 100) + " %", graphics.guiWidth() / 2, y, 0xFFFF5555);
            y += 19;
        }
    }

    /** The sidebar objective at the right edge: its title, then each owner and score, highest first (15 at most). */
    public void extractScoreboardSidebar(GuiGraphicsExtractor graphics) {
        Objective objective = minecraft.level.getScoreboard().getDisplayObjective(DisplaySlot.SIDEBAR);
        if (objective == null) return;
        List<PlayerScoreEntry> entries = objective.getScoreboard().listPlayerScores(objective).stream().filter(e -> !e.isHidden())
                .sorted(Comparator.comparingInt(PlayerScoreEntry::value).reversed().thenComparing(PlayerScoreEntry::owner, String.CASE_INSENSITIVE_ORDER))
                .limit(15).toList();
        int right = graphics.guiWidth() - 3, y = graphics.guiHeight() / 2 - entries.size() * 9 / 3;
        graphics.centeredText(minecraft.font, objective.getDisplayName(), right - 50, y - 10, 0xFFFFFFFF);
        for (PlayerScoreEntry entry : entries) {
            String score = Integer.toString(entry.value());
            graphics.text(minecraft.font, entry.ownerName(), right - 100, y, 0xFFFFFFFF);
            // Scores are written as plain integers with no backdrop behind the sidebar, while the
            // game formats them with the objective's number format and fills a background behind
            // the lines.
            graphics.text(minecraft.font, score, right - minecraft.font.width(score), y, 0xFFFF5555);
            y += 9;
        }
    }

    public void extractOverlayMessage(GuiGraphicsExtractor graphics) {
        if (overlayMessage != null && minecraft.gui.getGuiTicks() < overlayMessageTime) {
            graphics.centeredText(minecraft.font, overlayMessage, graphics.guiWidth() / 2, graphics.guiHeight() - 68, 0xFFFFFFFF);
        }
    }

    public void extractTabList(GuiGraphicsExtractor graphics) {
        // The list is shown whenever the key is held; the game also keeps it hidden on a local
        // server with at most one listed player and no objective in the list slot.
        if (minecraft.options.keyPlayerList.isDown()) tabList.extractRenderState(graphics, graphics.guiWidth());
    }

    public void extractChat(GuiGraphicsExtractor graphics) {
        chat.extractRenderState(graphics, minecraft.gui.getGuiTicks(), minecraft.gui.screen() instanceof ChatScreen);
    }
}

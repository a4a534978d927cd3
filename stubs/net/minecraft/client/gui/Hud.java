// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.gui;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.components.PlayerTabOverlay;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffect;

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

    public void extractOverlayMessage(GuiGraphicsExtractor graphics) {
        if (overlayMessage != null && minecraft.gui.getGuiTicks() < overlayMessageTime) {
            graphics.centeredText(minecraft.font, overlayMessage, graphics.guiWidth() / 2, graphics.guiHeight() - 68, 0xFFFFFFFF);
        }
    }

    public void extractTabList(GuiGraphicsExtractor graphics) {
        if (minecraft.options.keyPlayerList.isDown()) tabList.extractRenderState(graphics, graphics.guiWidth());
    }

    public void extractChat(GuiGraphicsExtractor graphics) {
        chat.extractRenderState(graphics, minecraft.gui.getGuiTicks(), minecraft.gui.screen() instanceof ChatScreen);
    }
}

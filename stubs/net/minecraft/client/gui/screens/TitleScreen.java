// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.gui.screens;

import com.mojang.realmsclient.gui.screens.RealmsNotificationsScreen;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.FriendsButton;
import net.minecraft.client.gui.components.PlainTextButton;
import net.minecraft.client.gui.components.SpriteIconButton;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** The vanilla main menu layout. Singleplayer, Multiplayer, Realms, language and accessibility lead to screens
 *  the stand-in does not have, so those buttons do nothing. */
public class TitleScreen extends Screen {
    private final RealmsNotificationsScreen realmsNotificationsScreen = new RealmsNotificationsScreen();

    public TitleScreen() {
        super(Component.translatable("narrator.screen.title"));
    }

    @Override
    protected void init() {
        int top = height / 4 + 48;
        addRenderableWidget(Button.builder(Component.translatable("menu.singleplayer"), b -> {})
                .bounds(width / 2 - 100, top, 200, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("menu.multiplayer"), b -> {})
                .bounds(width / 2 - 100, top + 24, 200, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("menu.online"), b -> {})
                .bounds(width / 2 - 100, top + 48, 200, 20).build());
        SpriteIconButton language = new SpriteIconButton(20, 20, Component.translatable("options.language"),
                Identifier.withDefaultNamespace("icon/language"), b -> {});
        language.setPosition(width / 2 - 124, top + 72 + 12);
        addRenderableWidget(language);
        addRenderableWidget(Button.builder(Component.translatable("menu.options"),
                        b -> minecraft.gui.setScreen(new OptionsScreen(this, minecraft.options)))
                .bounds(width / 2 - 100, top + 72 + 12, 98, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("menu.quit"), b -> minecraft.stop())
                .bounds(width / 2 + 2, top + 72 + 12, 98, 20).build());
        SpriteIconButton accessibility = new SpriteIconButton(20, 20, Component.translatable("options.accessibility"),
                Identifier.withDefaultNamespace("icon/accessibility"), b -> {});
        accessibility.setPosition(width / 2 + 104, top + 72 + 12);
        addRenderableWidget(accessibility);
        addRenderableWidget(new FriendsButton(width - 24, 4, 20, 20));
        Component copyright = Component.literal("Copyright Mojang AB. Do not distribute!");
        int w = font.width(copyright);
        addRenderableWidget(new PlainTextButton(width - w - 2, height - 10, w, 10, copyright, b -> {}));
        realmsNotificationsScreen.init(width, height);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Only the widgets and the Realms notifications are drawn, whereas Minecraft's title
        // screen also draws the logo, the splash text and the version line.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        realmsNotificationsScreen.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean shouldCloseOnEsc() { return false; }

    @Override
    public boolean isPauseScreen() { return false; }
}

/*
 * Rebuilds the vanilla title screen's buttons once init has finished, unless the vanilla title is
 * requested. It matches buttons against their translated labels and queues the singleplayer,
 * multiplayer, Realms, options and quit buttons for removal, along with every friends, sprite-icon
 * and plain-text button. In their place it adds a join button where multiplayer was, a Discord
 * button below it, icon buttons that reuse the options and quit actions, and a server status
 * widget. Removals run only after all the additions.
 */
package fr.lanrario.pala.mixin.client;

import fr.lanrario.pala.Pala;
import fr.lanrario.pala.client.sp.SpTextures;
import fr.lanrario.pala.client.sp.LanraRioClient;
import fr.lanrario.pala.client.sp.gui.ServerStatusWidget;
import fr.lanrario.pala.client.sp.gui.VanillaIconButton;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.FriendsButton;
import net.minecraft.client.gui.components.PlainTextButton;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.SpriteIconButton;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Personnalise l'écran titre vanilla en place : on reconstruit le menu SANS Solo
 * et SANS Realms — Rejoindre → connexion au serveur, Discord ajouté, boutons
 * annexes supprimés, Options + Quitter passés en icônes, indicateur de joueurs du
 * serveur en haut à gauche. Tout s'exécute en fin d'init ; en cas d'exception
 * inattendue, le menu vanilla reste tel quel.
 */
@Mixin(TitleScreen.class)
public abstract class SpTitleScreenMixin {

    /**
     * Side of the square Options and Quit icons. The centring offsets below subtract half of it.
     */
    @Unique private static final int LANRARIO_ICON_SIZE = 20;

    /**
     * Removes the widget from both the input list and the draw list; removing it from only one
     * would leave it either visible but dead or invisible but clickable.
     */
    @Unique
    private static void lanrario$removeWidget(TitleScreen self, GuiEventListener widget) {
        self.children().remove(widget);
        ((SpScreenAccessor) self).spclient$getRenderables().remove(widget);
    }

    /**
     * The widget must be both Renderable and GuiEventListener; otherwise a cast fails with
     * ClassCastException, which the catch in customizeMenu logs.
     */
    @Unique
    private static void lanrario$addWidget(TitleScreen self, Object widget) {
        ((SpScreenAccessor) self).spclient$getRenderables().add((Renderable) widget);
        ((List<GuiEventListener>) self.children()).add((GuiEventListener) widget);
    }

    /**
     * TAIL, so the vanilla widgets already exist; this runs each time init runs.
     */
    @Inject(method = "init", at = @At("TAIL"))
    private void lanrario$customizeMenu(CallbackInfo ci) {
        if (LanraRioClient.vanillaTitle()) return; // écran vanilla original conservé
        try {
            lanrario$buildMenu((TitleScreen) (Object) this);
        } catch (Throwable t) {
            Pala.LOGGER.error("[LanraRio Client] Personnalisation du menu vanilla échouée, menu conservé.", t);
        }
    }

    @Unique
    private void lanrario$buildMenu(TitleScreen self) {
        Minecraft minecraft = Minecraft.getInstance();
        // Labels are compared as translated strings in the current language, so a button whose
        // text differs from these keys is not matched and stays on screen.
        String solo = Component.translatable("menu.singleplayer").getString();
        String multi = Component.translatable("menu.multiplayer").getString();
        String realms = Component.translatable("menu.online").getString();
        String options = Component.translatable("menu.options").getString();
        String quit = Component.translatable("menu.quit").getString();

        // Fallback position centres a 200-wide button: scaled width 427 gives joinX 113, and
        // scaled height 240 gives joinY 60 + 72 = 132.
        int joinX = minecraft.getWindow().getGuiScaledWidth() / 2 - 100;
        int joinY = minecraft.getWindow().getGuiScaledHeight() / 4 + 72;
        boolean foundMulti = false;
        List<GuiEventListener> toRemove = new ArrayList<>();
        Button optionsButton = null;
        Button quitButton = null;

        // Scans a copy of the children and only queues removals, so the live list is never changed
        // during the loop.
        for (GuiEventListener child : new ArrayList<>(self.children())) {
            // These types are tested before the label match, so they are removed whatever their
            // text.
            if (child instanceof FriendsButton
                    || child instanceof SpriteIconButton
                    || child instanceof PlainTextButton) {
                // Boutons annexes (amis, icônes, texte) : retirés pour un menu propre.
                toRemove.add(child);
                continue;
            }
            // Children that are not buttons, and buttons with unmatched labels, are kept.
            if (!(child instanceof Button button)) continue;
            String msg = button.getMessage().getString();
            if (msg.equals(solo)) {
                toRemove.add(button);
            } else if (msg.equals(multi)) {
                // The join button takes the multiplayer button's position; if several buttons
                // match, the last one wins.
                joinX = button.getX();
                joinY = button.getY();
                foundMulti = true;
                toRemove.add(button);
            } else if (msg.equals(realms)) {
                toRemove.add(button);
            } else if (msg.equals(options)) {
                optionsButton = button;
                toRemove.add(button);
            } else if (msg.equals(quit)) {
                quitButton = button;
                toRemove.add(button);
            }
        }

        Button join = Button.builder(Component.literal("Rejoindre LanraRio"), btn -> LanraRioClient.joinServer(self))
                .bounds(joinX, joinY, 200, 20)
                .build();
        // Joining calls LanraRioClient.joinServer with this title screen.
        lanrario$addWidget(self, join);

        // Discord sous Rejoindre ; Options et Quitter en icônes à la place des
        // boutons vanilla, dont ils reprennent l'action.
        lanrario$addWidget(self, new VanillaIconButton(joinX, joinY + 24, 200, 20,
                Component.literal("Rejoindre le Discord"), SpTextures.DISCORD, true, LanraRioClient::openDiscord));
        // Centres a 20-pixel icon on the vanilla button: x 113 and width 98 give 113 + 49 - 10 =
        // 152, at the same y.
        if (optionsButton != null) {
            Button vanillaOptions = optionsButton;
            // The vanilla onPress is read through the accessor and later called with the original
            // button, even though that button is removed from the screen.
            Button.OnPress press = ((SpButtonAccessor) vanillaOptions).spclient$getOnPress();
            lanrario$addWidget(self, new VanillaIconButton(optionsButton.getX() + optionsButton.getWidth() / 2 - LANRARIO_ICON_SIZE / 2,
                    optionsButton.getY(), LANRARIO_ICON_SIZE, LANRARIO_ICON_SIZE,
                    Component.literal("Options"), SpTextures.OPTIONS, false,
                    () -> press.onPress(vanillaOptions)));
        }
        // With no quit label matched, no quit icon is added.
        if (quitButton != null) {
            Button vanillaQuit = quitButton;
            Button.OnPress press = ((SpButtonAccessor) vanillaQuit).spclient$getOnPress();
            lanrario$addWidget(self, new VanillaIconButton(quitButton.getX() + quitButton.getWidth() / 2 - LANRARIO_ICON_SIZE / 2,
                    quitButton.getY(), LANRARIO_ICON_SIZE, LANRARIO_ICON_SIZE,
                    Component.literal("Quitter le jeu"), SpTextures.QUIT, false,
                    () -> press.onPress(vanillaQuit)));
        }
        // Indicateur joueurs du serveur LanraRio en haut à gauche.
        lanrario$addWidget(self, new ServerStatusWidget(4, 4, 120, 24, false));

        for (GuiEventListener widget : toRemove) {
            lanrario$removeWidget(self, widget);
        }
        // Only a warning: the join button is already placed at the fallback coordinates.
        if (!foundMulti) {
            Pala.LOGGER.warn("[LanraRio Client] Bouton Multi introuvable, « Rejoindre » placé par défaut.");
        }
    }
}

package fr.lanrario.pala.client.sp.gui;

import fr.lanrario.pala.Pala;
import fr.lanrario.pala.client.sp.SpStyle;
import fr.lanrario.pala.client.sp.SpTextures;
import fr.lanrario.pala.client.sp.LanraRioClient;
import fr.lanrario.pala.client.sp.LanraRioClientHooks;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.network.chat.Component;

/**
 * Écran d'accueil « LanraRio Client ».
 *
 * <p>Il affiche l'image de fond, le logo et le nom du client, et propose :
 * <ul>
 *   <li>le bouton principal « <b>Rejoindre LanraRio</b> », centré ;</li>
 *   <li>un bouton « <b>Paramètres</b> » (options vanilla) et un bouton
 *       « <b>Discord</b> » ;</li>
 *   <li>en haut à droite, les icônes Quitter, Mods et Paramètres ;</li>
 *   <li>en haut à gauche, un widget de <b>statut du serveur</b> ;</li>
 *   <li>en pied : nom du compte et date/heure courantes.</li>
 * </ul>
 *
 * <p>Le rendu du fond et du logo est protégé : en cas d'erreur, celle-ci n'est
 * journalisée qu'une fois et l'écran se rabat sur un fond dégradé ; les boutons
 * restent utilisables.
 *
 * <p>La disposition est calculée à partir de {@code width} / {@code height} et se
 * recalcule à chaque {@link #init()}.
 */
public class SpTitleScreen extends Screen {

    private static final int LOGO_SIZE = 60;
    private static final int BUTTON_SPACING = 25;
    private static final float TITLE_SCALE = 2.0f;
    private static final int FALLBACK_TOP = 0xFFDCE6F0;
    private static final int FALLBACK_BOTTOM = 0xFFA9B9CC;

    /**
     * SimpleDateFormat keeps mutable state and this instance is shared by every title screen, so
     * keep calls to it on the render thread.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy HH:mm");

    /**
     * Per instance: a render error that repeats every frame is logged once per screen, and a new
     * screen logs again.
     */
    private boolean renderErrorLogged;

    public SpTitleScreen() {
        super(Component.literal("LanraRio Client"));
    }

    @Override
    protected void init() {
        // Textures are registered on every init, before the first background or logo draw reads
        // them.
        SpTextures.register(SpTextures.BACKGROUND, true);
        SpTextures.register(SpTextures.LOGO, true);

        int bx = this.width / 2 - SpTextButton.WIDTH / 2;
        // The three text buttons stack down from the vertical centre at by, by + 25 and by + 50.
        int by = this.height / 2;
        // Bouton principal — connexion au serveur.
        this.addRenderableWidget(new SpTextButton(bx, by, "Rejoindre LanraRio", null,
                () -> LanraRioClient.joinServer(this)));
        this.addRenderableWidget(new SpTextButton(bx, by + BUTTON_SPACING, "Paramètres", null,
                () -> this.minecraft.gui.setScreen(new OptionsScreen(this, this.minecraft.options))));
        // Bouton Discord, sous Paramètres.
        this.addRenderableWidget(new SpTextButton(bx, by + 2 * BUTTON_SPACING, "Discord",
                SpTextures.DISCORD, LanraRioClient::openDiscord));
        // Icônes en haut à droite : Quitter, Mods, Paramètres (de droite à gauche).
        int ix = this.width - SpIconButton.SIZE - 5;
        // Icons step 24 px leftwards from ix = width - 25, so Quitter sits rightmost.
        this.addRenderableWidget(new SpIconButton(ix, 5, SpTextures.CROSS, "Quitter le jeu",
                () -> this.minecraft.stop()));
        // Bouton « Mods » : ouvre le menu de mods quand il est disponible ; grisé sinon.
        SpIconButton mods = new SpIconButton(ix - 24, 5,
                SpTextures.MODS,
                LanraRioClientHooks.hasModMenu() ? "Mods" : "Mods (bientôt)",
                () -> LanraRioClientHooks.openModMenu(this));
        // hasModMenu is read only here, so availability is re-evaluated only when init runs again;
        // while inactive, the button shows "Mods (bientôt)".
        mods.active = LanraRioClientHooks.hasModMenu();
        this.addRenderableWidget(mods);
        // Bouton « Paramètres » : ouvre les options vanilla.
        this.addRenderableWidget(new SpIconButton(ix - 48, 5,
                SpTextures.SETTINGS, "Paramètres",
                () -> this.minecraft.gui.setScreen(new OptionsScreen(this, this.minecraft.options))));
        // Widget de statut du serveur, en haut à gauche.
        this.addRenderableWidget(new ServerStatusWidget(5, 5, 120, 24, true));
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        boolean drawn = false;
        try {
            // drawn stays false when cover throws or returns false; both cases get the gradient.
            drawn = SpDraw.cover(g, SpTextures.BACKGROUND, this.width, this.height);
        } catch (Throwable t) {
            logRenderError(t);
        }
        if (!drawn) {
            g.fillGradient(0, 0, this.width, this.height, FALLBACK_TOP, FALLBACK_BOTTOM);
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        // Logo et pied d'abord, puis les widgets (super) par-dessus.
        try {
            // Logo and footer share one try, so a failure in drawLogo also skips the footer for
            // that frame.
            drawLogo(g);
            drawFooter(g);
        } catch (Throwable t) {
            logRenderError(t);
        }
        // Outside the try so the widgets are still drawn after a logo or footer error.
        super.extractRenderState(g, mouseX, mouseY, delta);
    }

    private void drawLogo(GuiGraphicsExtractor g) {
        int cx = this.width / 2;
        // Logo centré au-dessus du bloc bouton + titre.
        int logoTop = Math.max(2, this.height / 2 - 92);
        // With height 240, logoTop = 28, the 60 px logo ends at 88 and the title starts at 94. The
        // floor of 2 keeps the logo on screen once height drops below 188.
        SpDraw.picture(g, SpTextures.LOGO, cx - LOGO_SIZE / 2, logoTop, LOGO_SIZE, LOGO_SIZE, 0xFFFFFFFF);
        // Nom du client, agrandi, juste sous le logo.
        String name = "LanraRio Client";
        int textW = this.font.width(name);
        int titleY = this.height / 2 - 26;
        // On translate à la position voulue, puis on applique l'échelle autour de ce
        // point, ce qui centre le texte sur cx.
        g.pose().pushMatrix();
        try {
            g.pose().translate(cx, titleY);
            g.pose().scale(TITLE_SCALE, TITLE_SCALE);
            // Coordinates are in the scaled space, so -textW / 2 becomes -textW on screen,
            // centring the doubled text on cx.
            g.text(this.font, name, -textW / 2, 0, SpStyle.text(), false);
        } finally {
            // In finally so a failed draw never leaves the translate and scale applied to the
            // widgets drawn afterwards.
            g.pose().popMatrix();
        }
    }

    private void drawFooter(GuiGraphicsExtractor g) {
        int y = this.height - 11;
        String left = username() + " | " + DATE_FORMAT.format(new Date());
        g.text(this.font, left, 4, y, SpStyle.mutedText(), false);
        String right = "LanraRio Client";
        g.text(this.font, right, this.width - this.font.width(right) - 4, y, SpStyle.mutedText(), false);
    }

    private String username() {
        try {
            return this.minecraft.getUser().getName();
        } catch (Throwable t) {
            // Any failure reading the account falls back to a fixed name, so the footer still
            // draws.
            return "LanraRio";
        }
    }

    private void logRenderError(Throwable t) {
        if (!this.renderErrorLogged) {
            this.renderErrorLogged = true;
            Pala.LOGGER.error("[LanraRio Client] Erreur de rendu de l'écran titre (repli actif).", t);
        }
    }

    @Override
    public boolean shouldCloseOnEsc() {
        // Esc does not close this screen.
        return false;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}

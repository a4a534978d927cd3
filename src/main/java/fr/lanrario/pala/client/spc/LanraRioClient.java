package fr.lanrario.pala.client.spc;

import fr.lanrario.pala.client.spc.config.ClientConfig;
import fr.lanrario.pala.client.spc.feature.ModManager;
import fr.lanrario.pala.client.spc.feature.OptionManager;
import fr.lanrario.pala.client.spc.feature.impl.BlockOverlayMod;
import fr.lanrario.pala.client.spc.feature.impl.CapeMod;
import fr.lanrario.pala.client.spc.feature.impl.ChatHeadsMod;
import fr.lanrario.pala.client.spc.feature.impl.ChatHistoryMod;
import fr.lanrario.pala.client.spc.feature.impl.CrosshairMod;
import fr.lanrario.pala.client.spc.feature.impl.DiscordRpcMod;
import fr.lanrario.pala.client.spc.feature.impl.FovMod;
import fr.lanrario.pala.client.spc.feature.impl.FreelookMod;
import fr.lanrario.pala.client.spc.feature.impl.FullbrightMod;
import fr.lanrario.pala.client.spc.feature.impl.GenderModelMod;
import fr.lanrario.pala.client.spc.feature.impl.GuiTweaksMod;
import fr.lanrario.pala.client.spc.feature.impl.HealthIndicatorMod;
import fr.lanrario.pala.client.spc.feature.impl.HitColorMod;
import fr.lanrario.pala.client.spc.feature.impl.MotionBlurMod;
import fr.lanrario.pala.client.spc.feature.impl.NameTagMod;
import fr.lanrario.pala.client.spc.feature.impl.NickHiderMod;
import fr.lanrario.pala.client.spc.feature.impl.NoHurtCamMod;
import fr.lanrario.pala.client.spc.feature.impl.OldAnimationsMod;
import fr.lanrario.pala.client.spc.feature.impl.ParticleMultiplierMod;
import fr.lanrario.pala.client.spc.feature.impl.ScreenshotButtonsMod;
import fr.lanrario.pala.client.spc.feature.impl.ScrollTooltipsMod;
import fr.lanrario.pala.client.spc.feature.impl.SnaplookMod;
import fr.lanrario.pala.client.spc.feature.impl.TimeChangerMod;
import fr.lanrario.pala.client.spc.feature.impl.TntTimerMod;
import fr.lanrario.pala.client.spc.feature.impl.WardrobeMod;
import fr.lanrario.pala.client.spc.feature.impl.WeatherMod;
import fr.lanrario.pala.client.spc.feature.impl.ZoomMod;
import fr.lanrario.pala.client.spc.gui.hudeditor.HudMod;
import fr.lanrario.pala.client.spc.gui.hudeditor.HudRenderer;
import fr.lanrario.pala.client.spc.gui.hudeditor.impl.ArmorHud;
import fr.lanrario.pala.client.spc.gui.hudeditor.impl.BlockInfoHud;
import fr.lanrario.pala.client.spc.gui.hudeditor.impl.BossbarHud;
import fr.lanrario.pala.client.spc.gui.hudeditor.impl.CombatHud;
import fr.lanrario.pala.client.spc.gui.hudeditor.impl.CoordinatesHud;
import fr.lanrario.pala.client.spc.gui.hudeditor.impl.CpsHud;
import fr.lanrario.pala.client.spc.gui.hudeditor.impl.DayCounterHud;
import fr.lanrario.pala.client.spc.gui.hudeditor.impl.DirectionHud;
import fr.lanrario.pala.client.spc.gui.hudeditor.impl.FpsHud;
import fr.lanrario.pala.client.spc.gui.hudeditor.impl.KeystrokesHud;
import fr.lanrario.pala.client.spc.gui.hudeditor.impl.NotificationsHud;
import fr.lanrario.pala.client.spc.gui.hudeditor.impl.PalalagHud;
import fr.lanrario.pala.client.spc.gui.hudeditor.impl.PingHud;
import fr.lanrario.pala.client.spc.gui.hudeditor.impl.PotionHud;
import fr.lanrario.pala.client.spc.gui.hudeditor.impl.ReachDisplayHud;
import fr.lanrario.pala.client.spc.gui.hudeditor.impl.ScoreboardHud;
import fr.lanrario.pala.client.spc.gui.hudeditor.impl.ServerAddressHud;
import fr.lanrario.pala.client.spc.gui.hudeditor.impl.SneakHud;
import fr.lanrario.pala.client.spc.gui.hudeditor.impl.SpeedIndicatorHud;
import fr.lanrario.pala.client.spc.gui.hudeditor.impl.SprintHud;
import fr.lanrario.pala.client.spc.gui.hudeditor.impl.TimeHud;
import fr.lanrario.pala.client.spc.gui.modmenu.ModMenuScreen;
import fr.lanrario.pala.client.spc.util.KeyUtil;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe principale du <b>LanraRio Client</b>.
 *
 * <p>Rôle : enregistrer les mods intégrés, placer les HUD par défaut, charger et
 * sauvegarder la config, et ouvrir le menu des mods via sa touche.</p>
 *
 * <p><b>Quelques notions utiles :</b></p>
 * <ul>
 *   <li>Un <em>mod</em> est une fonction du client (FPS, Zoom, TNT Timer…).</li>
 *   <li>Les <em>mods HUD</em> dessinent une information à l'écran (FPS, coordonnées…).</li>
 * </ul>
 */
public final class LanraRioClient {

    public static final Logger LOGGER = LoggerFactory.getLogger("LanraRio Client");

    /**
     * All four fields stay null/false until init runs, so the accessors return null before then.
     */
    private static ModManager mods;
    private static OptionManager options;
    private static KeyMapping menuKey;
    /**
     * Key state from the previous tick, used to detect the rising edge in tick.
     */
    private static boolean menuKeyWasDown;

    private LanraRioClient() {
    }

    /** Accès aux mods activables du client (état + réglages). */
    public static ModManager mods() {
        return mods;
    }

    /** Accès aux options globales du mod (réglages hors mods). */
    public static OptionManager options() {
        return options;
    }

    /** La touche qui ouvre le menu du mod. */
    public static KeyMapping menuKey() {
        return menuKey;
    }

    /** Appelé une fois au démarrage du client. */
    public static void init() {
        // 1. Préparer les gestionnaires (aucun réglage encore enregistré).
        options = new OptionManager();
        // Order matters. The managers must exist before registerMods, and every mod must be
        // registered before layoutDefaults and ClientConfig.load. This way the saved values
        // overwrite the default grid.
        mods = new ModManager();

        // 2. Enregistrer tous les mods intégrés et leurs réglages.
        registerMods();

        // 3. Positionner par défaut les mods HUD ; la config sauvegardée (plus bas)
        //    restaure ensuite les réglages et positions de l'utilisateur.
        layoutDefaults();

        // 4. Charger la config sauvegardée.
        //    Tout est désormais enregistré, donc les réglages des mods sont restaurés aussi.
        ClientConfig.load();

        // 5. Touche du menu (réglable).
        menuKey = KeyMappingHelper.registerKeyMapping(new KeyMapping("key.pala.client_menu",
                229, KeyMapping.Category.MISC));

        // 6. Branchement aux événements du client.
        ClientTickEvents.START_CLIENT_TICK.register(client -> mods.startTick(client));
        // Mods get startTick at the start of each client tick. At the end of the tick, tick runs
        // mods.tick and then the menu key handling.
        ClientTickEvents.END_CLIENT_TICK.register(LanraRioClient::tick);
        // 7. Sauvegarde à l'arrêt du jeu.
        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> ClientConfig.save());
        // 8. Dessin des HUD.
        HudRenderer.register();
        // 9. Événements de l'affichage de portée.
        ReachDisplayHud.registerEvents();
        // 10. Discord Rich Presence (si activé).
        DiscordRpcMod.startIfEnabled();
    }

    /** Enregistre tous les mods intégrés. */
    private static void registerMods() {
        // --- HUD ---
        mods.addMod(new SprintHud());
        mods.addMod(new SneakHud());
        mods.addMod(new FpsHud());
        mods.addMod(new KeystrokesHud());
        mods.addMod(new ArmorHud());
        mods.addMod(new CoordinatesHud());
        mods.addMod(new ServerAddressHud());
        mods.addMod(new PingHud());
        mods.addMod(new CpsHud());
        mods.addMod(new PotionHud());
        mods.addMod(new TimeHud());
        mods.addMod(new SpeedIndicatorHud());
        mods.addMod(new BlockInfoHud());
        mods.addMod(new ReachDisplayHud());
        mods.addMod(new DayCounterHud());
        mods.addMod(new ScoreboardHud());
        mods.addMod(new BossbarHud());
        mods.addMod(new DirectionHud());
        mods.addMod(new PalalagHud());
        mods.addMod(new CombatHud());
        mods.addMod(new NotificationsHud());
        // --- Autres mods ---
        mods.addMod(new ZoomMod());
        mods.addMod(new FovMod());
        mods.addMod(new FreelookMod());
        mods.addMod(new SnaplookMod());
        mods.addMod(new FullbrightMod());
        mods.addMod(new OldAnimationsMod());
        mods.addMod(new NoHurtCamMod());
        mods.addMod(new HitColorMod());
        mods.addMod(new BlockOverlayMod());
        mods.addMod(new CrosshairMod());
        mods.addMod(new TimeChangerMod());
        mods.addMod(new WeatherMod());
        mods.addMod(new ParticleMultiplierMod());
        mods.addMod(new MotionBlurMod());
        mods.addMod(new NameTagMod());
        mods.addMod(new HealthIndicatorMod());
        mods.addMod(new TntTimerMod());
        mods.addMod(new NickHiderMod());
        mods.addMod(new ScrollTooltipsMod());
        mods.addMod(new GuiTweaksMod());
        mods.addMod(new ChatHistoryMod());
        mods.addMod(new ChatHeadsMod());
        mods.addMod(new ScreenshotButtonsMod());
        mods.addMod(new CapeMod());
        mods.addMod(new GenderModelMod());
        mods.addMod(new WardrobeMod());
        mods.addMod(new DiscordRpcMod());
    }

    /**
     * Place les mods HUD qui n'ont pas de position native en une grille ordonnée (5 par
     * rang, espacement 10 px). Les HUDs avec position native ({@link HudMod#hasOwnDefaultPosition})
     * conservent la leur. La grille est écrasée par la config sauvegardée si elle existe.
     */
    private static void layoutDefaults() {
        // Copy, so removeIf does not alter the manager's own list.
        List<HudMod> huds = new ArrayList<>(mods.getHudMods());
        huds.removeIf(HudMod::hasOwnDefaultPosition);
        final int gap = 10;
        final int perRow = 5;
        // Example: the first HUD goes at (10, 10). If it is 50 px wide, the next goes at x = 70.
        // The sixth restarts at x = 10, one row height plus 10 px lower.
        int x = gap, y = gap, rowH = 0;
        for (int i = 0; i < huds.size(); i++) {
            HudMod h = huds.get(i);
            // i > 0 avoids a row break before the first HUD.
            if (i > 0 && i % perRow == 0) {
                x = gap;
                y += rowH + gap;
                rowH = 0;
            }
            h.setX(x);
            h.setY(y);
            x += h.getW() + gap;
            // A row is as tall as its tallest HUD, so shorter ones leave empty space below them.
            rowH = Math.max(rowH, h.getH());
        }
    }

    /** Gestion de la touche du menu, appelée chaque tick. */
    private static void tick(Minecraft client) {
        // Laisse chaque mod traiter ses actions à chaque tick.
        mods.tick(client);

        // « consumeClick » détecte les pressions vues par le jeu ; le test direct de la
        // touche (front montant) sert de repli.
        boolean open = false;
        // Drains every queued click, so several presses in one tick open the menu only once.
        while (menuKey.consumeClick()) {
            open = true;
        }
        // The bound key is looked up each tick, so a rebind takes effect immediately.
        int key = KeyMappingHelper.getBoundKeyOf(menuKey).getValue();
        boolean down = KeyUtil.isDown(key);
        // Only the press transition counts; holding the key does not reopen the menu. If this and
        // consumeClick both fire in the same tick, open is still a single flag.
        if (down && !menuKeyWasDown) {
            open = true;
        }
        // Updated every tick, even when the menu is not opened, so the edge stays accurate.
        menuKeyWasDown = down;
        // On n'ouvre le menu LanraRio que s'il n'y a pas déjà une autre fenêtre.
        if (open && client.gui.screen() == null) {
            // The menu is opened with a null parent.
            client.gui.setScreen(new ModMenuScreen(null));
        }
    }

}

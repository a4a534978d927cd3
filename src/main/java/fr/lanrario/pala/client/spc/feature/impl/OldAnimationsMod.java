package fr.lanrario.pala.client.spc.feature.impl;

import fr.lanrario.pala.client.spc.feature.Mod;
import fr.lanrario.pala.client.spc.feature.Setting;
import fr.lanrario.pala.client.spc.feature.Type;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;

/**
 * Animations et caméra de la 1.7.10 : blockhit, objets en main, poses, armure
 * rouge quand touché, balancement vertical de la caméra et caméra du sneak.
 * Chaque effet est un réglage indépendant.
 */
public class OldAnimationsMod extends Mod {

    // Noms des réglages, utilisés comme clés par on().
    public static final String BLOCKHIT = "Blockhit";
    public static final String ITEMS_FIRST = "Objets 1.7 en 1re personne";
    public static final String ITEMS_THIRD = "Objets 1.7 en 3e personne";
    public static final String POSES = "Poses 1.7 (sneak, blocage)";
    public static final String ARMOR = "Armure rouge quand touché";
    public static final String SNEAK = "Caméra du sneak 1.7";
    public static final String PITCH = "Balancement vertical 1.7";

    private static OldAnimationsMod instance;

    private float cameraPitch;
    private float prevCameraPitch;

    /** État de l'overlay d'armure rouge. */
    public static boolean armorOverlayActive;
    /** Valeur de l'overlay d'armure rouge. */
    public static int armorOverlay;

    public OldAnimationsMod() {
        super("animation", "Animations 1.7",
                "Animations et caméra de la 1.7.10 : blockhit, objets en main, arc, "
                        + "nourriture, armure rouge, sneak.", Type.VISUAL);
        addSetting(Setting.checkBox(BLOCKHIT, true));
        addSetting(Setting.checkBox(ITEMS_FIRST, true));
        addSetting(Setting.checkBox(ITEMS_THIRD, true));
        addSetting(Setting.checkBox(POSES, true));
        addSetting(Setting.checkBox(ARMOR, true));
        addSetting(Setting.checkBox(SNEAK, true));
        addSetting(Setting.checkBox(PITCH, true));
        instance = this;
        // Actif par défaut.
        setToggled(true);
    }

    /** Vrai si le module tourne et que l'effet nommé est activé. */
    public static boolean on(String setting) {
        OldAnimationsMod m = instance;
        if (m != null && m.isToggled()) {
            Setting s = m.getSetting(setting);
            return s != null && s.isCheckToggled();
        }
        return false;
    }

    /** Filet de sécurité commun aux hooks : coupe l'overlay et désactive le module après une erreur. */
    public static void fail(Throwable t) {
        armorOverlayActive = false;
        OldAnimationsMod m = instance;
        if (m != null) {
            m.disableAfterError(t);
        }
    }

    /** Inclinaison verticale de la caméra à l'instant partiel donné, en degrés. */
    public static float cameraPitch(float partialTick) {
        OldAnimationsMod m = instance;
        return m == null ? 0F : Mth.lerp(partialTick, m.prevCameraPitch, m.cameraPitch);
    }

    @Override
    public void onTick(Minecraft mc) {
        prevCameraPitch = cameraPitch;
        LocalPlayer player = mc.player;
        if (player == null) {
            cameraPitch = 0F;
            prevCameraPitch = 0F;
            return;
        }
        float target = (float) Math.atan(-player.getDeltaMovement().y * 0.2F) * 15F;
        if (player.onGround() || player.getHealth() <= 0) {
            target = 0F;
        }
        cameraPitch += (target - cameraPitch) * 0.8F;
    }

    @Override
    public void onDisable() {
        // Le module est éteint : on purge l'état.
        armorOverlayActive = false;
        cameraPitch = 0F;
        prevCameraPitch = 0F;
    }
}

package fr.lanrario.pala.client.spc.feature.impl;

import fr.lanrario.pala.client.spc.feature.Mod;
import fr.lanrario.pala.client.spc.feature.Type;

/**
 * Boutons des 5 tenues au-dessus de l'inventaire (commande /wardrobe).
 */
public class WardrobeMod extends Mod {
    private static WardrobeMod instance;

    public WardrobeMod() {
        super("wardrobe", "Armoire",
                "Boutons des 5 tenues au-dessus de l'inventaire (/wardrobe).", Type.TWEAKS);
        // Activé par défaut.
        setToggled(true);
        instance = this;
    }

    /** Actif aussi tant que le mod n'est pas encore créé. */
    public static boolean active() {
        // A null instance counts as enabled, which matches the default-on state set in the
        // constructor.
        return instance == null || instance.isToggled();
    }
}

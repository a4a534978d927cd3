package fr.lanrario.pala.spigot;

/**
 * Démarrage du portage Spigot (PalaDrill) : configuration, commandes, puis les
 * écouteurs des fonctions et des sacs à dos. Le stockage (PalaDb) doit déjà être
 * choisi, car la configuration se lit en base quand elle est active.
 */
public final class PalaSpigot {

    private PalaSpigot() {
    }

    public static void register() {
        // Premier chargement : les défauts du jar, fusionnés avec config/pala-spigot.yml (ou la
        // base). Une erreur est déjà journalisée par load().
        SpigotConfig.load();
        SpigotCommands.register();
        SpigotFeatures.register();
        SpigotBackpacks.register();
    }
}

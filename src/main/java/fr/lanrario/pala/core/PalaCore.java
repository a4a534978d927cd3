/*
 * Loads the config and every data store once when register is called, then hooks two server
 * events. A tick handler runs every 100 ticks, saves stores whose data changed and purges expired
 * market offers. A stopping handler saves every store unconditionally.
 */
package fr.lanrario.pala.core;

import fr.lanrario.pala.Pala;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;

/**
 * Initialiseur unique du core serveur (donnees + config + stockage + sauvegarde).
 */
public final class PalaCore {

    /**
     * Static counter shared across ticks, reset to 0 at each periodic save.
     */
    private static int tickCounter = 0;

    private PalaCore() {}

    public static void register() {
        // The returned flag only chooses the wording of the log line below.
        boolean hadFile = PalaConfig.load();
        PalaStorage.get().load();
        PalaFactions.get().load();
        PalaMarket.get().load();
        PalaShopPrices.load();
        Pala.LOGGER.info("[LanraRio] Pala core charge (config {}).", hadFile ? "existante" : "creee par defaut");

        // Sauvegarde periodique : toutes les 100 ticks si des donnees ont change.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            if (++tickCounter >= 100) {
                tickCounter = 0;
                PalaStorage.get().saveIfDirty();
                PalaFactions.get().saveIfDirty();
                // Expiration des offres joueur.
                PalaMarket.setServer(server);
                // The expiry in days is converted to milliseconds at 86,400,000 per day, so 7 days
                // gives 604,800,000 ms.
                PalaMarket.get().purgeExpired(PalaConfig.get().marketExpiryDays * 86_400_000L);
                PalaMarket.get().saveIfDirty();
                PalaShopPrices.saveIfDirty();
            }
        });

        // Sauvegarde finale a l'arret du serveur.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            // Unlike the periodic pass, these saves do not check whether data changed.
            PalaStorage.get().save();
            PalaFactions.get().save();
            PalaMarket.get().save();
            PalaShopPrices.save();
            Pala.LOGGER.info("[LanraRio] Pala core sauvegarde ({} joueurs).", PalaStorage.get().playerCount());
        });
    }
}

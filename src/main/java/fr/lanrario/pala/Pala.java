package fr.lanrario.pala;

import fr.lanrario.pala.core.PalaAge;
import fr.lanrario.pala.core.PalaBack;
import fr.lanrario.pala.core.PalaBodyScale;
import fr.lanrario.pala.core.PalaCage;
import fr.lanrario.pala.core.PalaCaptive;
import fr.lanrario.pala.core.PalaCarry;
import fr.lanrario.pala.core.PalaClientVersion;
import fr.lanrario.pala.core.PalaCnc;
import fr.lanrario.pala.core.PalaCompact;
import fr.lanrario.pala.core.PalaCore;
import fr.lanrario.pala.core.PalaCouple;
import fr.lanrario.pala.core.PalaEndPortal;
import fr.lanrario.pala.core.PalaForcedChunkTicks;
import fr.lanrario.pala.core.PalaGender;
import fr.lanrario.pala.core.PalaHealingCampfire;
import fr.lanrario.pala.core.PalaHomesImport;
import fr.lanrario.pala.core.PalaItemStacker;
import fr.lanrario.pala.core.PalaLeafDecay;
import fr.lanrario.pala.core.PalaMobStacker;
import fr.lanrario.pala.core.PalaPlayerLeash;
import fr.lanrario.pala.core.PalaSit;
import fr.lanrario.pala.core.PalaWardrobe;
import fr.lanrario.pala.events.PalaEvents;
import fr.lanrario.pala.network.PalaNetwork;
import fr.lanrario.pala.spigot.PalaSpigot;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pala : point d'entrée du mod. Enregistre le cœur, le réseau, les registres,
 * les événements, l'émulation Spigot et les fonctionnalités serveur.
 */
public class Pala implements ModInitializer {

    /** Version annoncée dans le status du serveur. */
    public static final String STATUS_VERSION_NAME = "1.7.10.26.3";
    /** Protocole annoncé dans le status du serveur. */
    public static final int STATUS_PROTOCOL = 1337;

    /**
     * Also the logger name, so every log line from the mod carries this id.
     */
    public static final String MOD_ID = "pala";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Runs once at mod load. The calls run in the order written, so a register() that reads state
     * set up by an earlier call has to stay below that call.
     */
    @Override
    public void onInitialize() {
        // Stockage (PostgreSQL ou fichiers) choisi avant tout le reste.
        fr.lanrario.pala.db.PalaDb.init();
        // Enregistré en premier : le cœur sert à tout le reste.
        fr.lanrario.pala.core.PalaCore.register();
        // Canal réseau Pala, enregistré avant les fonctionnalités qui l'utilisent.
        fr.lanrario.pala.network.PalaNetwork.register();

        // Runs after the core and network and before events, the Spigot layer and every feature
        // below. Those all register only once this returns.
        PalaRegistries.registerAll();
        PalaEvents.registerAll();
        PalaSpigot.register();
        // Fonctionnalités serveur :
        PalaBack.register();
        PalaHomesImport.register();
        PalaPlayerLeash.register();
        PalaSit.register();
        PalaCarry.register();
        PalaBodyScale.register();
        PalaHealingCampfire.register();
        PalaClientVersion.register();
        PalaCompact.register();
        PalaForcedChunkTicks.register();
        PalaLeafDecay.register();
        PalaMobStacker.register();
        PalaItemStacker.register();
        PalaEndPortal.register();
        PalaGender.register();
        PalaCouple.register();
        PalaCaptive.register();
        PalaCage.register();
        PalaAge.register();
        PalaWardrobe.register();
        PalaCnc.register();

        // Logged at init, before any server exists. The brand is only readable once SERVER_STARTED
        // fires, hence the separate listener below.
        LOGGER.info("[LanraRio] Pala initialisé.");

        // Au démarrage du serveur, journalise la marque annoncée aux clients :
        ServerLifecycleEvents.SERVER_STARTED.register(server ->
                LOGGER.info("[LanraRio] Marque du serveur annoncée aux clients : {}", server.getServerModName()));
    }
}

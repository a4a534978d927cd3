/*
 * Single entry point that runs every content registration step once, in a fixed order.
 */
package fr.lanrario.pala;

import fr.lanrario.pala.db.PalaDbCommands;
import fr.lanrario.pala.ironchest.PalaIronChests;
import fr.lanrario.pala.machine.PalaCrusherMenu;
import fr.lanrario.pala.machine.PalaGrinderMenu;
import fr.lanrario.pala.veil.VeilForgeMenu;

/** Registration entry point: runs every Pala registration in order. */
public final class PalaRegistries {

    private PalaRegistries() {}

    /**
     * Must run before any listed field is read; for example, the PalaFluids fields stay null until
     * that step has run.
     */
    public static void registerAll() {
        PalaEffects.register();
        PalaItems.register();
        PalaFluids.register();
        PalaBlocks.register();
        PalaIronChests.register();
        PalaBlockEntities.register();
        PalaGrinderMenu.register();
        VeilForgeMenu.register();
        PalaCrusherMenu.register();
        PalaCommands.register();
        PalaDbCommands.register();
        PalaTabs.register();
        PalaWorldgen.register();
    }
}

package fr.lanrario.pala.client.spc.feature.impl;

import fr.lanrario.pala.client.spc.util.KeyMappingAccess;
import fr.lanrario.pala.client.spc.util.KeyUtil;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

/**
 * Maintien simulé : la touche vanilla est verrouillée "tenue" tant que le
 * maintien est actif, et relâchée proprement quand on le désactive.
 */
public final class ToggleKey {
    private boolean locked;
    private boolean wasDown;

    public boolean isLocked() {
        return locked;
    }

    /** À appeler dans le tick, avec la touche vanilla à maintenir et la touche de bascule. */
    public void tick(Minecraft mc, KeyMapping vanilla, int key) {
        boolean inGame = mc.gui.screen() == null && mc.player != null;
        // Outside the game the toggle key reads as up, so pressing it in a menu never flips the
        // lock.
        boolean down = inGame && KeyUtil.isDown(key);
        // Only the press edge flips the lock; holding the key does nothing more.
        if (down && !wasDown) {
            locked = !locked;
            if (!locked) release(vanilla);
        }
        wasDown = down;
        // The held state is written on every in-game tick while locked, and not while a screen is
        // open.
        if (locked && inGame) {
            ((KeyMappingAccess) vanilla).pala$setRawDown(true);
        }
    }

    /** Au retrait du mod / à la désactivation de la feature. */
    public void reset(KeyMapping vanilla) {
        // Release only when locked, so an unlocked key is never forced up.
        if (locked) release(vanilla);
        locked = false;
        wasDown = false;
    }

    private static void release(KeyMapping vanilla) {
        if (vanilla != null) ((KeyMappingAccess) vanilla).pala$setRawDown(false);
    }
}

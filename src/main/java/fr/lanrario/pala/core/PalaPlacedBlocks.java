package fr.lanrario.pala.core;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Registre en mémoire des blocs posés par les joueurs, limité à MAX entrées :
 * au-delà, les plus anciennes sont oubliées.
 */
public final class PalaPlacedBlocks {

    private static final int MAX = 500_000;
    /**
     * Insertion order makes the iterator's first element the oldest entry. Recording an existing
     * key again does not refresh its age.
     */
    private static final Set<String> PLACED = new LinkedHashSet<>();

    private PalaPlacedBlocks() {}

    private static String key(ServerLevel level, BlockPos pos) {
        // The dimension in the key keeps equal coordinates in different dimensions apart.
        return level.dimension().identifier() + "|" + pos.asLong();
    }

    public static synchronized void record(ServerLevel level, BlockPos pos) {
        // Evicts before adding so the size never passes MAX.
        String k = key(level, pos);
        if (PLACED.size() >= MAX && !PLACED.contains(k)) {
            Iterator<String> oldest = PLACED.iterator();
            oldest.next();
            oldest.remove();
        }
        PLACED.add(k);
    }

    public static synchronized boolean isPlaced(ServerLevel level, BlockPos pos) {
        return PLACED.contains(key(level, pos));
    }

    /** Retire la position du registre ; vrai si elle y figurait. */
    public static synchronized boolean consume(ServerLevel level, BlockPos pos) {
        return PLACED.remove(key(level, pos));
    }
}

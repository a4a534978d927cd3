/*
 * Answers permission questions by reading each player's rank from PalaStorage and looking up that
 * rank's node list in PalaConfig, with admin-level permission granting everything.
 */
package fr.lanrario.pala.core;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;

/** Grades & permissions : chaque grade a ses nœuds « pala.* » (config),
 *  les admins ont tout. */
public final class PalaPermissions {
    private PalaPermissions() {}

    public static String rankOf(ServerPlayer p) {
        return PalaStorage.get().data(p.getUUID()).rank;
    }

    public static void setRank(ServerPlayer p, String rank) {
        PalaStorage.PlayerData pd = PalaStorage.get().data(p.getUUID());
        pd.rank = rank;
        // Flags the storage as changed so the new rank gets persisted.
        PalaStorage.get().markDirty();
    }

    public static boolean hasNode(ServerPlayer p, String node) {
        if (Commands.LEVEL_ADMINS.check(p.permissions())) return true; // op → tout
        List<String> nodes = PalaConfig.get().rankNodes.getOrDefault(rankOf(p), List.of());
        if (nodes.contains(node) || nodes.contains("pala.*")) return true;
        // Only the immediate parent wildcard is tried: "pala.home.set" matches "pala.home.*", but
        // not "pala.*.set".
        int dot = node.lastIndexOf('.');
        // A node with no dot, or whose only dot is at index 0, matches only exactly or through
        // "pala.*".
        return dot > 0 && nodes.contains(node.substring(0, dot) + ".*");
    }

    public static boolean has(CommandSourceStack src, ServerPlayer p, String node) {
        // The admin check uses the command source, not the player, so an op running the command
        // passes for any target.
        if (Commands.LEVEL_ADMINS.check(src.permissions())) return true; // op → tout
        List<String> nodes = PalaConfig.get().rankNodes.getOrDefault(rankOf(p), List.of());
        if (nodes.contains(node) || nodes.contains("pala.*")) return true;
        int dot = node.lastIndexOf('.');
        return dot > 0 && nodes.contains(node.substring(0, dot) + ".*");
    }
}

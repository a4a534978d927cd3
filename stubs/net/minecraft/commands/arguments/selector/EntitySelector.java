// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.level.ServerPlayer;

/** A parsed target: a player name or UUID (or an entity's, for entity arguments), or one of @p @a @r @s (without [filters]). */
public class EntitySelector {
    private final String playerName;
    private final UUID uuid;
    private final char kind;
    private final boolean single;

    public EntitySelector(String playerName, UUID uuid, char kind, boolean single) {
        this.playerName = playerName;
        this.uuid = uuid;
        this.kind = kind;
        this.single = single;
    }

    public List<ServerPlayer> findPlayers(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> online = source.getServer().getPlayerList().getPlayers();
        List<ServerPlayer> out = new ArrayList<>();
        if (playerName != null) {
            ServerPlayer p = source.getServer().getPlayerList().getPlayerByName(playerName);
            if (p != null) out.add(p);
        } else if (uuid != null) {
            ServerPlayer p = source.getServer().getPlayerList().getPlayer(uuid);
            if (p != null) out.add(p);
        } else switch (kind) {
            case 's' -> { if (source.getEntity() instanceof ServerPlayer p) out.add(p); }
            case 'a' -> out.addAll(online);
            case 'r' -> { if (!online.isEmpty()) out.add(online.get(source.getServer().overworld().getRandom().nextInt(online.size()))); }
            case 'p' -> {
                ServerPlayer best = null;
                double bestDist = Double.MAX_VALUE;
                for (ServerPlayer p : online) {
                    if (source.getLevel() != null && p.level() != source.getLevel()) continue;
                    double d = p.position().distanceToSqr(source.getPosition());
                    if (d < bestDist) { bestDist = d; best = p; }
                }
                if (best != null) out.add(best);
            }
            default -> {}
        }
        return out;
    }

    /** A name or UUID may also be any entity's (by name: as {@link #named} finds it); else as for players. */
    public net.minecraft.world.entity.Entity findSingleEntity(CommandSourceStack source) throws CommandSyntaxException {
        if (kind != ' ') return findSinglePlayer(source);
        net.minecraft.world.entity.Entity found = uuid == null ? named(source.getServer(), playerName) : null;
        for (net.minecraft.server.level.ServerLevel level : source.getServer().getAllLevels()) if (found == null) found = level.getEntity(uuid);
        if (found == null) throw new com.mojang.brigadier.exceptions.SimpleCommandExceptionType(net.minecraft.network.chat.Component.literal("No entity was found")).create();
        return found;
    }

    /** A player by name, else the first entity of any level whose name without colour codes is this one (the stand-in's
     *  way to reach an entity by name, for commands and the console); null if none. */
    public static net.minecraft.world.entity.Entity named(net.minecraft.server.MinecraftServer server, String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player != null) return player;
        for (net.minecraft.server.level.ServerLevel level : server.getAllLevels()) {
            for (net.minecraft.world.entity.Entity e : level.getAllEntities()) if (net.minecraft.ChatFormatting.stripFormatting(e.getName().getString()).equals(name)) return e;
        }
        return null;
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> players = findPlayers(source);
        if (players.isEmpty()) throw EntityArgument.NO_PLAYERS_FOUND.create();
        if (players.size() > 1) throw EntityArgument.ERROR_NOT_SINGLE_PLAYER.create();
        return players.get(0);
    }
}

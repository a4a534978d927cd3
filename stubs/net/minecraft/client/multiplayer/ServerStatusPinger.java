// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.multiplayer;

import java.net.UnknownHostException;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.SharedConstants;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.status.ServerStatus;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.EventLoopGroupHolder;

/** No network: a ping is answered by a server that runs in this process and is listed in SERVERS under its
 *  "host:port"; any other address fails as an unresolvable host. */
public class ServerStatusPinger {
    public static final Map<String, MinecraftServer> SERVERS = new ConcurrentHashMap<>();

    public void pingServer(ServerData data, Runnable onPersistentDataChange, Runnable onPingFailed,
                           EventLoopGroupHolder eventLoopGroup) throws UnknownHostException {
        ServerAddress address = ServerAddress.parseString(data.ip);
        MinecraftServer server = SERVERS.get(address.toString());
        if (server == null) {
            data.setState(ServerData.State.UNREACHABLE);
            throw new UnknownHostException(address.getHost());
        }
        data.setState(ServerData.State.PINGING);
        long start = System.nanoTime();
        ServerStatus status = new ServerStatus(Component.literal(server.getMotd()), Optional.of(new ServerStatus.Players(server.getMaxPlayers(),
                server.getPlayerCount())), Optional.of(ServerStatus.Version.current()));
        data.ping = (System.nanoTime() - start) / 1_000_000L;
        data.motd = status.description();
        status.version().ifPresentOrElse(v -> {
            data.version = Component.literal(v.name());
            data.protocol = v.protocol();
        }, () -> {
            data.version = Component.translatable("multiplayer.status.old");
            data.protocol = 0;
        });
        status.players().ifPresentOrElse(p -> {
            data.status = Component.literal(p.online() + "/" + p.max());
            data.players = p;
        }, () -> data.status = Component.translatable("multiplayer.status.unknown"));
        data.setState(data.protocol == SharedConstants.getProtocolVersion() ? ServerData.State.SUCCESSFUL : ServerData.State.INCOMPATIBLE);
        onPersistentDataChange.run();
    }

    /** Pings complete at once here, so there are no open connections to drive. */
    public void tick() {}
}

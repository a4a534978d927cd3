// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.server.level;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBossEventPacket;

public class ServerBossEvent extends net.minecraft.world.BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();
    private boolean visible = true;

    public ServerBossEvent(UUID id, Component name, BossBarColor color, BossBarOverlay overlay) {
        super(id, name, color, overlay);
    }

    // Each player's client is told when it joins or leaves the bar, and all of them when the bar changes.
    public void addPlayer(ServerPlayer player) { if (players.add(player) && visible) send(player, false); }
    public void removePlayer(ServerPlayer player) { if (players.remove(player) && visible) send(player, true); }
    public void removeAllPlayers() { List.copyOf(players).forEach(this::removePlayer); }
    public Collection<ServerPlayer> getPlayers() { return Collections.unmodifiableCollection(players); }
    public boolean isVisible() { return visible; }

    public void setVisible(boolean visible) {
        if (visible == this.visible) return;
        this.visible = visible;
        players.forEach(p -> send(p, !visible));
    }

    /**
     * Both setters send to all players even when the value is unchanged, whereas the game sends an
     * update only when the name or progress differs.
     */
    @Override public void setName(Component name) { super.setName(name); if (visible) players.forEach(p -> send(p, false)); }
    @Override public void setProgress(float progress) { super.setProgress(progress); if (visible) players.forEach(p -> send(p, false)); }

    private void send(ServerPlayer player, boolean removed) {
        if (player.connection != null) player.connection.send(new ClientboundBossEventPacket(getId(), removed ? null : name, progress));
    }
}

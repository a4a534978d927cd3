// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.multiplayer;

import java.util.List;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.network.protocol.game.ClientboundSetDisplayObjectivePacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;

public class ClientLevel extends net.minecraft.world.level.Level {
    private final ClientPacketListener connection;
    private Scoreboard scoreboard = new Scoreboard();

    public ClientLevel(ClientPacketListener connection, ResourceKey<Level> dimension) {
        super(dimension, true);
        this.connection = connection;
    }

    public ClientPacketListener getConnection() { return connection; }

    public Scoreboard getScoreboard() { return scoreboard; }

    /** The sidebar the server sends: a scoreboard holding that objective and its scores takes the place of this one. */
    public void setSidebar(ClientboundSetDisplayObjectivePacket sidebar) {
        scoreboard = new Scoreboard();
        if (sidebar.name() == null) return;
        Objective objective = scoreboard.addObjective(sidebar.name(), sidebar.title(), null);
        scoreboard.setDisplayObjective(DisplaySlot.SIDEBAR, objective);
        sidebar.scores().forEach((owner, value) -> scoreboard.setPlayerScore(owner, objective, value));
    }

    /** The day time the server sends. */
    public void setDayTime(long time) { dayTime = time; }

    @Override
    @SuppressWarnings("unchecked")
    public List<AbstractClientPlayer> players() {
        return (List<AbstractClientPlayer>) (List<?>) liveEntities().stream().filter(e -> e instanceof AbstractClientPlayer).toList();
    }

    public Iterable<Entity> entitiesForRendering() { return liveEntities(); }

    /** The client moves its own entities every tick (riders are moved by their vehicle). */
    public void tickEntities() {
        for (Entity entity : liveEntities()) if (!entity.isPassenger()) entity.tick();
    }
}

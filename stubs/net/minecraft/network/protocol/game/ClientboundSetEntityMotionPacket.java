// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClientboundSetEntityMotionPacket implements net.minecraft.network.protocol.Packet<ClientGamePacketListener> {
    private final int id;
    private final Vec3 movement;

    public ClientboundSetEntityMotionPacket(Entity entity) { this(entity.getId(), entity.getDeltaMovement()); }

    public ClientboundSetEntityMotionPacket(int id, Vec3 movement) { this.id = id; this.movement = movement; }

    public int getId() { return id; }

    public Vec3 getMovement() { return movement; }

    @Override public String toString() { return "ClientboundSetEntityMotionPacket[id=" + id + ", movement=" + movement + "]"; }
}

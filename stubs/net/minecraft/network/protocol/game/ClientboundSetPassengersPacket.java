// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.network.protocol.game;

import java.util.Arrays;
import net.minecraft.world.entity.Entity;

public class ClientboundSetPassengersPacket implements net.minecraft.network.protocol.Packet<ClientGamePacketListener> {
    private final int vehicle;
    private final int[] passengers;

    public ClientboundSetPassengersPacket(Entity vehicle) {
        this.vehicle = vehicle.getId();
        this.passengers = vehicle.getPassengers().stream().mapToInt(Entity::getId).toArray();
    }

    public int getVehicle() { return vehicle; }

    /**
     * The game's getter returns the packet's own array, but this one returns a copy.
     */
    public int[] getPassengers() { return passengers.clone(); }

    @Override public String toString() { return "ClientboundSetPassengersPacket[vehicle=" + vehicle + ", passengers=" + Arrays.toString(passengers) + "]"; }
}

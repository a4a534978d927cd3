// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.network.syncher;

public class SynchedEntityData {
    public record DataValue<T>(int id, EntityDataSerializer<T> serializer, T value) {}
}

// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.multiplayer;

public record TransferState() {
}

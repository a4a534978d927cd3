// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.network.protocol.game;

public class ClientboundTakeItemEntityPacket implements net.minecraft.network.protocol.Packet<ClientGamePacketListener> {
    private final int itemId, playerId, amount;

    public ClientboundTakeItemEntityPacket(int itemId, int playerId, int amount) {
        this.itemId = itemId;
        this.playerId = playerId;
        this.amount = amount;
    }
    /**
     * The game's packet also has getters for the item and player ids.
     */
    public int getAmount() { return amount; }

    @Override public String toString() { return "ClientboundTakeItemEntityPacket[item=" + itemId + ", player=" + playerId + ", amount=" + amount + "]"; }
}

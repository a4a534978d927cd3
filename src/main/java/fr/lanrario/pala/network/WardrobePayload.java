/*
 * Carries the wardrobe state, an active outfit index plus a flat list of item stacks, as the
 * pala:wardrobe payload. The codec writes the index and then the list, and decoding rejects any
 * list whose length is not OUTFITS times PIECES.
 */
package fr.lanrario.pala.network;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/** état de la garde-robe : index actif + les 20 piles (5 looks × 4 pièces) */
public record WardrobePayload(int active, List<ItemStack> stacks) implements CustomPacketPayload {

    public static final Type<WardrobePayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("pala", "wardrobe"));

    /**
     * OUTFITS times PIECES gives the 20 stacks the decoder demands, so changing either constant
     * changes the list length it accepts.
     */
    public static final int OUTFITS = 5;
    public static final int PIECES = 4;

    public static final StreamCodec<RegistryFriendlyByteBuf, WardrobePayload> CODEC =
            StreamCodec.of(
                    (buf, value) -> {
                        buf.writeVarInt(value.active);
                        // The optional-list codec accepts empty stacks, so unused slots travel as
                        // empty entries.
                        ItemStack.OPTIONAL_LIST_STREAM_CODEC.encode(buf, value.stacks);
                    },
                    buf -> {
                        int active = buf.readVarInt();
                        List<ItemStack> stacks = ItemStack.OPTIONAL_LIST_STREAM_CODEC.decode(buf);
                        // Only the decoder checks the size; a wrong length throws and decoding of
                        // the packet fails.
                        if (stacks.size() != OUTFITS * PIECES) {
                            throw new IllegalArgumentException("WardrobePayload : " + stacks.size() + " piles");
                        }
                        return new WardrobePayload(active, stacks);
                    }
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.network.codec;

import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import net.minecraft.network.FriendlyByteBuf;

public interface ByteBufCodecs {
    StreamCodec<FriendlyByteBuf, Boolean> BOOL = StreamCodec.of(FriendlyByteBuf::writeBoolean, FriendlyByteBuf::readBoolean);
    StreamCodec<FriendlyByteBuf, Byte> BYTE = StreamCodec.of((b, v) -> b.writeByte(v), FriendlyByteBuf::readByte);
    StreamCodec<FriendlyByteBuf, Integer> INT = StreamCodec.of(FriendlyByteBuf::writeInt, FriendlyByteBuf::readInt);
    StreamCodec<FriendlyByteBuf, Integer> VAR_INT = StreamCodec.of(FriendlyByteBuf::writeVarInt, FriendlyByteBuf::readVarInt);
    StreamCodec<FriendlyByteBuf, Long> LONG = StreamCodec.of(FriendlyByteBuf::writeLong, FriendlyByteBuf::readLong);
    StreamCodec<FriendlyByteBuf, Long> VAR_LONG = StreamCodec.of(FriendlyByteBuf::writeVarLong, FriendlyByteBuf::readVarLong);
    StreamCodec<FriendlyByteBuf, Float> FLOAT = StreamCodec.of(FriendlyByteBuf::writeFloat, FriendlyByteBuf::readFloat);
    StreamCodec<FriendlyByteBuf, Double> DOUBLE = StreamCodec.of(FriendlyByteBuf::writeDouble, FriendlyByteBuf::readDouble);
    StreamCodec<FriendlyByteBuf, String> STRING_UTF8 = stringUtf8(32767);

    static StreamCodec<FriendlyByteBuf, String> stringUtf8(int max) {
        return StreamCodec.of((b, s) -> b.writeUtf(s, max), b -> b.readUtf(max));
    }

    static <B extends FriendlyByteBuf, V> Function<StreamCodec<B, V>, StreamCodec<B, List<V>>> list() { return list(Integer.MAX_VALUE); }

    static <B extends FriendlyByteBuf, V> Function<StreamCodec<B, V>, StreamCodec<B, List<V>>> list(int max) {
        return element -> StreamCodec.of((buf, l) -> {
            // Oversized lists throw IllegalArgumentException here, while the game's list codec
            // throws EncoderException when writing and DecoderException when reading.
            if (l.size() > max) throw new IllegalArgumentException("List too big: " + l.size() + " > " + max);
            buf.writeVarInt(l.size());
            for (V v : l) element.encode(buf, v);
        }, buf -> {
            int n = buf.readVarInt();
            if (n > max) throw new IllegalArgumentException("List too big: " + n + " > " + max);
            List<V> out = new ArrayList<>(n);
            for (int i = 0; i < n; i++) out.add(element.decode(buf));
            return out;
        });
    }

    /** A codec's JSON form sent as text. */
    static <T> StreamCodec<FriendlyByteBuf, T> fromCodec(Codec<T> codec) {
        // This sends the codec's JSON form as a UTF string, while the game's fromCodec writes the
        // value as NBT, so the bytes differ from the game's.
        return StreamCodec.of((b, v) -> b.writeUtf(codec.encodeStart(JsonOps.INSTANCE, v).getOrThrow().toString(), Integer.MAX_VALUE),
                b -> codec.parse(JsonOps.INSTANCE, JsonParser.parseString(b.readUtf(Integer.MAX_VALUE))).getOrThrow());
    }
}

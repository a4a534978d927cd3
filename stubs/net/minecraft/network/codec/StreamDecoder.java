// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.network.codec;

public interface StreamDecoder<I, T> {
    T decode(I buf);
}

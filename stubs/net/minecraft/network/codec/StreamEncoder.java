// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.network.codec;

public interface StreamEncoder<O, T> {
    void encode(O buf, T value);
}

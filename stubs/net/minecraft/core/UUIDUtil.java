// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import java.util.List;
import java.util.UUID;

public final class UUIDUtil {
    /** As the game: four ints, most significant first. */
    public static final Codec<UUID> CODEC = Codec.INT.listOf().xmap(
            l -> new UUID((long) l.get(0) << 32 | l.get(1) & 0xFFFFFFFFL, (long) l.get(2) << 32 | l.get(3) & 0xFFFFFFFFL),
            u -> List.of((int) (u.getMostSignificantBits() >> 32), (int) u.getMostSignificantBits(),
                    (int) (u.getLeastSignificantBits() >> 32), (int) u.getLeastSignificantBits()));

    private UUIDUtil() {}
}

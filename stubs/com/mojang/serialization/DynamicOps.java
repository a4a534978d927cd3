// Stand-in: the host's class, reduced to what the mod calls.
package com.mojang.serialization;

/** Stand-in: every codec works on a plain Java tree (Map, List, String, Number, Boolean, null); an ops converts its format to and from that tree. */
public interface DynamicOps<T> {
    Object toJava(T input);

    T fromJava(Object tree);
}

// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}

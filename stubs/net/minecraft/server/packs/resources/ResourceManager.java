// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.server.packs.resources;

public interface ResourceManager {
}

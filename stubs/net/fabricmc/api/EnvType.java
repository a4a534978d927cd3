// Stand-in: the host's class, reduced to what the mod calls.
package net.fabricmc.api;

public enum EnvType {
    CLIENT, SERVER
}

// Stand-in: the host's class, reduced to what the mod calls.
package net.fabricmc.loader.api;

public interface Version {
    String getFriendlyString();
}

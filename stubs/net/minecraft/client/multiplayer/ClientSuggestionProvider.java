// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.List;

public class ClientSuggestionProvider implements net.minecraft.commands.SharedSuggestionProvider {
    private final ClientPacketListener connection;

    public ClientSuggestionProvider(ClientPacketListener connection) { this.connection = connection; }

    @Override
    public Collection<String> getOnlinePlayerNames() {
        List<String> names = new java.util.ArrayList<>();
        for (PlayerInfo info : connection.getOnlinePlayers()) names.add(info.getProfile().name());
        return names;
    }

    /** Names offered by Tab in chat (the server sends no extra completions here). */
    public Collection<String> getCustomTabSuggestions() { return getOnlinePlayerNames(); }
}

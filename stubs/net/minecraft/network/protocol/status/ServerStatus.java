// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.network.protocol.status;

import java.util.Optional;
import net.minecraft.SharedConstants;
import net.minecraft.network.chat.Component;

public record ServerStatus(Component description, Optional<Players> players, Optional<Version> version) {
    /**
     * Counts only; the game's Players also lists sample profiles.
     */
    public record Players(int max, int online) {}

    public record Version(String name, int protocol) {
        public static Version current() {
            return new Version(SharedConstants.getCurrentVersion().name(), SharedConstants.getProtocolVersion());
        }
    }
}

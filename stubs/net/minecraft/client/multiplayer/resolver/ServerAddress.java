// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.multiplayer.resolver;

public final class ServerAddress {
    private final String host;
    private final int port;

    public ServerAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /** "host", "host:port" or "[ipv6]:port"; the default port is 25565. */
    public static ServerAddress parseString(String text) {
        text = text.trim();
        String host = text, port = null;
        if (text.startsWith("[") && text.indexOf(']') > 0) {
            host = text.substring(1, text.indexOf(']'));
            String rest = text.substring(text.indexOf(']') + 1);
            if (rest.startsWith(":")) port = rest.substring(1);
        } else if (text.indexOf(':') >= 0 && text.indexOf(':') == text.lastIndexOf(':')) {
            host = text.substring(0, text.indexOf(':'));
            port = text.substring(text.indexOf(':') + 1);
        }
        try {
            return new ServerAddress(host, port == null ? 25565 : Integer.parseInt(port));
        } catch (NumberFormatException e) {
            // The real parser returns an invalid address for a bad port; this stub falls back to
            // 25565 and accepts an empty host.
            return new ServerAddress(host, 25565);
        }
    }

    public String getHost() { return host; }

    public int getPort() { return port; }

    /**
     * An IPv6 host is not put back in brackets, so "[::1]:25565" gives "::1:25565".
     */
    @Override
    public String toString() { return host + ":" + port; }
}

// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.status.ServerStatus;

public class ServerData {
    public String name;
    public String ip;
    public Component status;
    public Component motd;
    public ServerStatus.Players players;
    public long ping;
    public int protocol;
    public Component version;
    private final Type type;
    private State state = State.INITIAL;

    public ServerData(String name, String ip, Type type) {
        this.name = name;
        this.ip = ip;
        this.type = type;
    }

    public Type type() { return type; }

    public State state() { return state; }

    public void setState(State state) { this.state = state; }

    public enum Type { LAN, REALM, OTHER }

    public enum State { INITIAL, PINGING, UNREACHABLE, INCOMPATIBLE, SUCCESSFUL }
}

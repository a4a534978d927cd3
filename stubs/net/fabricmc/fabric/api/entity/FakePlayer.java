// Stand-in: the host's class, reduced to what the mod calls.
package net.fabricmc.fabric.api.entity;

import com.mojang.authlib.GameProfile;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public class FakePlayer extends ServerPlayer {
    private static final GameProfile DEFAULT_PROFILE = new GameProfile(UUID.fromString("41C82C87-7AfB-4024-BA57-13D2C99CAE77"), "[Minecraft]");
    private static final Map<ServerLevel, Map<GameProfile, FakePlayer>> CACHE = new WeakHashMap<>();

    protected FakePlayer(ServerLevel level, GameProfile profile) {
        super(level.getServer(), level, profile, ClientInformation.createDefault());
        // This is an ordinary game packet listener, whereas Fabric's FakePlayer gets a connection
        // that drops every packet sent through it.
        this.connection = new ServerGamePacketListenerImpl(level.getServer(), this);
    }

    public static FakePlayer get(ServerLevel level) { return get(level, DEFAULT_PROFILE); }

    public static synchronized FakePlayer get(ServerLevel level, GameProfile profile) {
        return CACHE.computeIfAbsent(level, l -> new java.util.HashMap<>()).computeIfAbsent(profile, p -> new FakePlayer(level, p));
    }
}

// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerSkin;

/** A tab-list entry. No skin service here: every player wears a default skin picked from the UUID. */
public class PlayerInfo {
    private final GameProfile profile;
    private int latency;

    public PlayerInfo(GameProfile profile) { this.profile = profile; }

    public GameProfile getProfile() { return profile; }

    public int getLatency() { return latency; }

    public void setLatency(int latency) { this.latency = latency; }

    public PlayerSkin getSkin() {
        boolean slim = (profile.id().hashCode() & 1) == 1;
        String name = slim ? "slim/alex" : "wide/steve";
        ClientAsset.ResourceTexture body = new ClientAsset.ResourceTexture(Identifier.withDefaultNamespace("entity/player/" + name),
                Identifier.withDefaultNamespace("textures/entity/player/" + name + ".png"));
        return new PlayerSkin(body, null, null, slim ? PlayerSkin.Model.SLIM : PlayerSkin.Model.WIDE, true);
    }
}

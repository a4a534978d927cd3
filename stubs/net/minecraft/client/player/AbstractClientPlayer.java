// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.PlayerSkin;

public abstract class AbstractClientPlayer extends net.minecraft.world.entity.player.Player {
    protected AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    protected PlayerInfo getPlayerInfo() {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        return connection == null ? null : connection.getPlayerInfo(getUUID());
    }

    public PlayerSkin getSkin() {
        PlayerInfo info = getPlayerInfo();
        return (info != null ? info : new PlayerInfo(getGameProfile())).getSkin();
    }

    /** FOV scale from flying and movement speed (relative to the walking speed). */
    public float getFieldOfViewModifier(boolean firstPerson, float fovEffectScale) {
        // Unlike the game, there is no bow or spyglass zoom, and a zero walking speed keeps the
        // flying factor rather than resetting the modifier to 1.
        float modifier = 1.0F;
        if (getAbilities().flying) modifier *= 1.1F;
        float walking = getAbilities().getWalkingSpeed();
        if (walking != 0.0F) {
            float speed = (float) getAttributeValue(Attributes.MOVEMENT_SPEED) / walking;
            modifier *= (speed + 1.0F) / 2.0F;
        }
        return Mth.lerp(fovEffectScale, 1.0F, modifier);
    }
}

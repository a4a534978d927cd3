// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;

public class LocalPlayer extends AbstractClientPlayer {
    protected final Minecraft minecraft;
    public final ClientPacketListener connection;
    private float sentYRot, sentXRot;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ClientPacketListener connection) {
        super(level, new GameProfile(minecraft.getUser().getProfileId(), minecraft.getUser().getName()));
        this.minecraft = minecraft;
        this.connection = connection;
    }

    /** The held movement keys are the player's input: sneaking, and sprinting while going forward and not sneaking; the server is told of a change.
     *  Then, unless riding, the player moves (see {@link #travel()}) and tells the server where it moved from and to, and where it looks, as the game's client does. */
    @Override
    public void tick() {
        boolean shift = minecraft.options.keyShift.isDown();
        boolean sprint = !shift && minecraft.options.keyUp.isDown() && (isSprinting() || minecraft.options.keySprint.isDown());
        if (shift != isShiftKeyDown() || sprint != isSprinting()) connection.toServer(c -> { c.player.setShiftKeyDown(shift); c.player.setSprinting(sprint); });
        setShiftKeyDown(shift);
        setSprinting(sprint);
        super.tick();
        if (isPassenger()) return;
        travel();
        Vec3 from = new Vec3(xo, yo, zo), to = position();
        float yRot = getYRot(), xRot = getXRot();
        if (to.equals(from) && yRot == sentYRot && xRot == sentXRot) return;
        sentYRot = yRot;
        sentXRot = xRot;
        connection.toServer(c -> c.player.moveFromClient(from, to, yRot, xRot));
    }

    /** The stand-in's only physics, no gravity and no collision: W held adds a walking speed along the look (30 % more
     *  when sprinting), the player moves by its velocity, then the horizontal velocity slows as on the ground. */
    private void travel() {
        Vec3 v = getDeltaMovement();
        if (minecraft.options.keyUp.isDown()) {
            double speed = getAttributeValue(Attributes.MOVEMENT_SPEED) * (isSprinting() ? 1.3 : 1.0) * 0.98;
            float yaw = getYRot() * Mth.DEG_TO_RAD;
            v = v.add(-Mth.sin(yaw) * speed, 0.0, Mth.cos(yaw) * speed);
        }
        setPos(position().add(v));
        double friction = 0.6 * 0.91;
        setDeltaMovement(Math.abs(v.x * friction) < 0.003 ? 0.0 : v.x * friction, v.y, Math.abs(v.z * friction) < 0.003 ? 0.0 : v.z * friction);
    }

    @Override
    protected GameType gameMode() { return minecraft.gameMode == null ? null : minecraft.gameMode.getPlayerMode(); }

    /** Starts a swing unless the current one is still in its first half; true when a new swing started. */
    public boolean swing(InteractionHand hand, SwingAnimation animation, boolean updateSelf) {
        if (swinging && swingTime >= 0 && swingTime < animation.duration() / 2) return false;
        swing(hand, updateSelf);
        return true;
    }

    /** Closing a container screen: the server closes its menu, and the client is back to the player's own inventory menu. */
    @Override
    public void closeContainer() {
        connection.toServer(ServerGamePacketListenerImpl::handleContainerClose);
        containerMenu = inventoryMenu;
    }
}

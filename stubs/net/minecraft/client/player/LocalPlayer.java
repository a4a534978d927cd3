// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.GameType;

public class LocalPlayer extends AbstractClientPlayer {
    protected final Minecraft minecraft;
    public final ClientPacketListener connection;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ClientPacketListener connection) {
        super(level, new GameProfile(minecraft.getUser().getProfileId(), minecraft.getUser().getName()));
        this.minecraft = minecraft;
        this.connection = connection;
    }

    /** The held movement keys are the player's input: sneaking, and sprinting while going forward and not sneaking; the server is told of a change. */
    @Override
    public void tick() {
        boolean shift = minecraft.options.keyShift.isDown();
        boolean sprint = !shift && minecraft.options.keyUp.isDown() && (isSprinting() || minecraft.options.keySprint.isDown());
        if (shift != isShiftKeyDown() || sprint != isSprinting()) connection.toServer(c -> { c.player.setShiftKeyDown(shift); c.player.setSprinting(sprint); });
        setShiftKeyDown(shift);
        setSprinting(sprint);
        super.tick();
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

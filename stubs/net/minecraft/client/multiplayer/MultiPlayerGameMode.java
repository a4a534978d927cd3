// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.multiplayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.BlockHitResult;

/** The client's side of interactions: attacks are recorded; attacks, menu clicks and uses on a block go to the server. */
public class MultiPlayerGameMode {
    public final List<Entity> attacks = new CopyOnWriteArrayList<>();
    private final ClientPacketListener connection;
    private GameType localPlayerMode = GameType.SURVIVAL;

    public MultiPlayerGameMode(ClientPacketListener connection) { this.connection = connection; }

    public GameType getPlayerMode() { return localPlayerMode; }

    /** Attacks the entity: Fabric's AttackEntityCallback first (a result other than PASS stops here, as Fabric does
     *  on the client), then recorded and sent (the server's player attacks the entity of that id, when there is one)
     *  and run on the local player as the game does. */
    public void attack(Player player, Entity target) {
        if (net.fabricmc.fabric.api.event.player.AttackEntityCallback.EVENT.invoker().interact(player, player.level(),
                net.minecraft.world.InteractionHand.MAIN_HAND, target, null) != net.minecraft.world.InteractionResult.PASS) return;
        attacks.add(target);
        connection.toServer(c -> {
            Entity onServer = c.player.level().getEntity(target.getId());
            if (onServer != null) c.handleAttack(onServer);
        });
        player.attack(target);
        player.resetAttackStrengthTicker();
    }

    /** Only the server applies a click, to the menu the screen shows (the same object, one JVM). */
    public void handleContainerInput(int containerId, int slotId, int button, ContainerInput input) {
        connection.toServer(c -> { if (c.player.containerMenu.containerId == containerId) c.handleContainerClick(slotId, button, input); });
    }

    public void handleInventoryButtonClick(int containerId, int buttonId) {
        connection.toServer(c -> { if (c.player.containerMenu.containerId == containerId) c.handleContainerButtonClick(buttonId); });
    }

    /** A right click on a block, done by the player's server side: used on the block, else the held item is used. */
    public void useItemOn(InteractionHand hand, BlockHitResult hit) {
        connection.toServer(c -> {
            ServerPlayer p = c.player;
            if (!p.gameMode.useItemOn(p, p.level(), p.getItemInHand(hand), hand, hit).consumesAction()) p.gameMode.useItem(p, p.level(), p.getItemInHand(hand), hand);
        });
    }
}

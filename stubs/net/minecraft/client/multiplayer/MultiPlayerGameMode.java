// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.multiplayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

/** The client's side of interactions: each request the game would send to the server is recorded. */
public class MultiPlayerGameMode {
    public record ButtonClick(int containerId, int buttonId) {}

    public final List<ButtonClick> buttonClicks = new CopyOnWriteArrayList<>();
    public final List<Entity> attacks = new CopyOnWriteArrayList<>();
    private GameType localPlayerMode = GameType.SURVIVAL;

    public GameType getPlayerMode() { return localPlayerMode; }

    /** Attacks the entity: Fabric's AttackEntityCallback first (a result other than PASS stops here, as Fabric does
     *  on the client), then recorded (the game sends it to the server) and run on the local player as the game does. */
    public void attack(Player player, Entity target) {
        if (net.fabricmc.fabric.api.event.player.AttackEntityCallback.EVENT.invoker().interact(player, player.level(),
                net.minecraft.world.InteractionHand.MAIN_HAND, target, null) != net.minecraft.world.InteractionResult.PASS) return;
        attacks.add(target);
        player.attack(target);
        player.resetAttackStrengthTicker();
    }

    public void handleInventoryButtonClick(int containerId, int buttonId) {
        buttonClicks.add(new ButtonClick(containerId, buttonId));
    }
}

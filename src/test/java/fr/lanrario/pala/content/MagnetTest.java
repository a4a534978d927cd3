/*
 * Checks on its own server that a magnet in hotbar slot 5 pulls nearby drops and XP orbs toward
 * the player each tick and ignores a drop 12 blocks away. It must stop after being used, and come
 * back on after a right click on it in the inventory menu. The pull is read from each entity's
 * velocity after one tick, with velocities set to zero first.
 */
package fr.lanrario.pala.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.TestServer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Magnet: while an enabled one is carried, items and XP orbs within 8 blocks are pulled in; use toggles it. */
class MagnetTest {
    @Test
    void pullsItemsAndXpUntilTurnedOff() {
        MinecraftServer server = TestServer.start();
        ServerPlayer p = TestServer.join(server, "Collector");
        ItemStack magnet = new ItemStack(PalaItems.MAGNET);
        p.getInventory().setItem(5, magnet);
        // The near apple is 5 blocks east, the orb 5 blocks toward negative z and the far apple 12
        // blocks east. The first two are within 8 blocks and the last is not.
        ItemEntity item = new ItemEntity(p.level(), p.getX() + 5, p.getY(), p.getZ(), new ItemStack(Items.APPLE));
        p.level().addFreshEntity(item);
        ExperienceOrb orb = new ExperienceOrb(p.level(), p.getX(), p.getY(), p.getZ() - 5, 3);
        p.level().addFreshEntity(orb);
        ItemEntity far = new ItemEntity(p.level(), p.getX() + 12, p.getY(), p.getZ(), new ItemStack(Items.APPLE));
        p.level().addFreshEntity(far);
        // Newly made item entities start with a small random push, so velocities are zeroed and
        // any later x movement comes from the magnet.
        item.setDeltaMovement(Vec3.ZERO);
        far.setDeltaMovement(Vec3.ZERO);
        TestServer.ticks(server, 1);
        // Negative x means toward the player from 5 blocks east, and positive z for the orb means
        // toward the player from -5.
        assertTrue(item.getDeltaMovement().x < 0, "pulled toward the player");
        assertTrue(orb.getDeltaMovement().z > 0);
        assertEquals(0, far.getDeltaMovement().x, 1e-9);

        Play.use(p, magnet);
        assertTrue(TestServer.said(p).contains("Aimant désactivé."));
        // Zeroed again, so the now disabled magnet must leave the near apple still.
        item.setDeltaMovement(Vec3.ZERO);
        TestServer.ticks(server, 1);
        assertEquals(0, item.getDeltaMovement().x, 1e-9);

        // clic droit sur l'aimant dans l'inventaire (hotbar 5 = slot 41 du menu joueur)
        p.connection.handleContainerClick(41, 1, ContainerInput.PICKUP);
        assertTrue(TestServer.said(p).contains("Aimant activé."));
    }
}

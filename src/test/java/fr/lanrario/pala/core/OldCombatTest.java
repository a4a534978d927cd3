/*
 * Checks what a player's melee hit does to a zombie when the port's own knockback is switched off
 * in the config. The server is started once for the class, after the config file is written. Each
 * test joins its own player and places a zombie straight ahead with zombieBefore. It then calls
 * the attack handler directly and reads the zombie's motion and health.
 */
package fr.lanrario.pala.core;

import static fr.lanrario.pala.TestServer.ticks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.TestServer;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Old combat rules on a player's hit, with the port's own knockback turned off (knockback_enabled: false). */
class OldCombatTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() throws Exception {
        Path dir = TestServer.gameDir();
        // Written before TestServer.start so the setting is already in the game directory when the
        // server starts.
        Files.writeString(dir.resolve("config/pala-spigot.yml"), "knockback_enabled: false\n");
        server = TestServer.start(dir);
    }

    /** A zombie two blocks in front of the player, who looks south (+z). */
    private static Mob zombieBefore(ServerPlayer p) {
        // Yaw 0 looks toward +z, so the zombie spawned at block z 2 is pushed along +z and the
        // expected x motion is 0.
        p.snapTo(0.5, 65, 0.5, 0F, 0F);
        return EntityTypes.ZOMBIE.spawn(p.level(), new BlockPos(0, 65, 2), EntitySpawnReason.EVENT);
    }

    @Test
    void aHitPushesTheTargetBack17StyleAndTheMotionIsSent() {
        ServerPlayer p = TestServer.join(server, "Cogneur");
        Mob zombie = zombieBefore(p);
        p.connection.handleAttack(zombie);
        assertEquals(new Vec3(0, 0.4, 0.4), zombie.getDeltaMovement());
        // Cleared after the hit so that only packets sent during the next tick are searched for
        // the motion packet.
        p.connection.sentPackets.clear();
        ticks(server, 1);
        assertTrue(p.connection.sentPackets.stream().anyMatch(packet -> packet instanceof ClientboundSetEntityMotionPacket m
                && m.getId() == zombie.getId() && m.getMovement().equals(new Vec3(0, 0.4, 0.4))));
    }

    @Test
    void aFallingSprintHitIsCriticalAndPushesOneLevelFurther() {
        ServerPlayer p = TestServer.join(server, "Sprinteur");
        Mob zombie = zombieBefore(p);
        // Sprinting, being airborne and a positive fall distance together make this hit critical.
        // The test expects 1.5 damage taken from 20 health, motion of 0.5 up and 0.9 forward, and
        // the sprint flag reset by the hit.
        p.setSprinting(true);
        p.setOnGround(false);
        p.fallDistance = 1;
        p.connection.handleAttack(zombie);
        assertEquals(20 - 1.5F, zombie.getHealth());
        Vec3 v = zombie.getDeltaMovement();
        assertEquals(0, v.x, 1e-9);
        assertEquals(0.5, v.y, 1e-9);
        assertEquals(0.9, v.z, 1e-9);
        assertFalse(p.isSprinting());
    }
}

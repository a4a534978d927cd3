/*
 * Tests summoning a mount from data that the test writes by hand into `PalaStorage`, with no barn
 * involved. After `monture invoquer` the test waits 65 ticks, just past the 3 s (60-tick)
 * incantation. It then looks up the entity by the UUID that the summon stored in `m.entity`. It
 * checks that the entity still exists, is not removed and carries the mount's name behind a `§d`
 * colour code.
 */
package fr.lanrario.pala.core;

import static fr.lanrario.pala.TestServer.command;
import static fr.lanrario.pala.TestServer.said;
import static fr.lanrario.pala.TestServer.ticks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.TestServer;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /monture invoquer: after the 3 s incantation the mount stands beside its owner and stays there. */
class MountSummonTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() {
        server = TestServer.start();
    }

    @Test
    void theSummonedMountIsKept() {
        ServerPlayer p = TestServer.join(server, "Cavalier");
        PalaStorage.MountData m = new PalaStorage.MountData();
        m.race = "tedarok";
        m.name = "Eclair";
        m.level = 10;
        m.health = 30;
        m.food = 10;
        PalaStorage.get().data(p.getUUID()).mount = m;
        command(p, "monture invoquer");
        ticks(server, 65);
        assertTrue(said(p).contains("Eclair est invoqué !"));
        // `m.entity` is filled in by the summon, so it is read only after the ticks have run.
        Entity mount = p.level().getEntity(UUID.fromString(m.entity));
        assertTrue(mount != null && !mount.isRemoved());
        assertEquals("§dEclair", mount.getCustomName().getString());
    }
}

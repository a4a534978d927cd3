/*
 * Checks three PalaDrill behaviours on one shared server whose config file is written before
 * start. The behaviours are commands blocked by their first word, inventory and XP kept on death
 * only in listed worlds, and knockback scaled by separate ground and air multipliers. Each test
 * joins its own player at distinct coordinates, so the entity and drop searches of one test do not
 * pick up another's. TestServer.said is called before an action to empty the player's received
 * messages, so the next read holds only that action's replies.
 */
package fr.lanrario.pala;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Mixins PalaDrill : commandes bloquées (anti-/e), inventaire gardé à la mort, recul configuré. */
class SpigotFeaturesTest {
    static Path dir;
    static MinecraftServer server;
    static ServerLevel level;
    static ServerPlayer admin;

    @BeforeAll
    static void start() throws Exception {
        dir = TestServer.gameDir();
        // The YAML goes into the game folder before TestServer.start reads it. Its worlds list
        // names only world_nether, which the death test expects to cover Level.NETHER and not the
        // overworld.
        Files.writeString(dir.resolve("config/pala-spigot.yml"), """
                keep-inventory:
                  items: true
                  xp: true
                  worlds: [world_nether]
                ground_horizontal_multiplier: 0.5
                ground_vertical_multiplier: 0.25
                air_horizontal_multiplier: 0.9
                air_vertical_multiplier: 0.6
                """);
        server = TestServer.start(dir);
        level = server.overworld();
        admin = TestServer.join(server, "Admin");
        // The admin is opped at level 2 once, here, for the /knockback test.
        server.getPlayerList().op(admin.getUUID(), 2);
    }

    @Test
    void blockedCommandIsDroppedSilently() {
        ServerPlayer p = TestServer.join(server, "Tricheur");
        // Discards the join messages, so the empty-string check below sees only replies to the
        // blocked commands.
        TestServer.said(p);
        // Covers the bare name, another letter case followed by an argument, and the namespaced
        // form. All three must give no reply at all.
        for (String c : new String[]{"e", "E give", "minecraft:e"}) TestServer.command(p, c);
        assertEquals("", TestServer.said(p));
        // Also asserts the blocked command is absent from the command history, not only silenced.
        assertFalse(server.getCommands().history.contains("e"));
        // ec starts with the letter e but is a different first word, so it must still run and open
        // the ender chest.
        TestServer.command(p, "ec"); // seul le premier mot compte
        assertTrue(TestServer.said(p).contains("Ton coffre de l'Ender est ouvert !"));
    }

    @Test
    void inventoryAndXpAreKeptOnDeathOnlyInTheListedWorlds() {
        ServerPlayer p = TestServer.join(server, "Mortel");
        p.teleportTo(server.getLevel(Level.NETHER), 0.5, 70, 0.5, Set.of(), 0F, 0F, true);
        p.getInventory().setItem(3, new ItemStack(Items.DIAMOND, 9));
        p.experienceLevel = 10;
        // The returned player is the respawned one, so the kept slot and level are read from it.
        ServerPlayer back = die(p);
        assertEquals(9, back.getInventory().getItem(3).getCount());
        assertEquals(10, back.experienceLevel);
        ServerPlayer q = TestServer.join(server, "Malchanceux");
        // At 300, 64, 300 in the overworld, outside the kept list, the diamonds must leave slot 3
        // and lie as an item entity within three blocks of that spot.
        q.teleportTo(level, 300.5, 64, 300.5, Set.of(), 0F, 0F, true);
        q.getInventory().setItem(3, new ItemStack(Items.DIAMOND, 9));
        back = die(q);
        assertTrue(back.getInventory().getItem(3).isEmpty());
        assertFalse(level.getEntitiesOfClass(ItemEntity.class, new AABB(new BlockPos(300, 64, 300)).inflate(3)).isEmpty());
    }

    @Test
    void hitPushesTheTargetWithTheConfiguredMultipliers() {
        ServerPlayer p = TestServer.join(server, "Boxeur");
        // The zombie spawns two blocks along +X, the way the player faces, so the push has no Z
        // part.
        p.teleportTo(level, 500.5, 64, 500.5, Set.of(), -90F, 0F, true); // regarde vers +X
        Zombie ground = EntityTypes.ZOMBIE.spawn(level, new BlockPos(502, 64, 500), EntitySpawnReason.COMMAND);
        // Forcing the ground flag selects the ground multipliers, so the expected velocity is
        // exactly (0.5, 0.25, 0).
        ground.setOnGround(true);
        p.connection.handleAttack(ground);
        assertVelocity(new Vec3(0.5, 0.25, 0), ground.getDeltaMovement());
        Zombie air = EntityTypes.ZOMBIE.spawn(level, new BlockPos(502, 66, 500), EntitySpawnReason.COMMAND);
        p.setSprinting(true);
        p.connection.handleAttack(air);
        // The air zombie spawns two blocks higher and is not flagged on ground, so it takes the
        // air multipliers. The sprint hit is expected to scale horizontal by 2.0 and vertical by
        // 1.3, giving (1.8, 0.78, 0).
        assertVelocity(new Vec3(0.9 * 2.0, 0.6 * 1.3, 0), air.getDeltaMovement());
    }

    @Test
    void knockbackCommandReloadsAndPushesTheCaller() {
        TestServer.said(admin);
        // reload rereads the file written in start, so the reply must echo the ground horizontal
        // value 0.5.
        TestServer.command(admin, "knockback reload");
        assertTrue(TestServer.said(admin).contains("Sol horizontal : 0.5"));
        TestServer.command(admin, "knockback debugsprint");
        // debugsprint pushes the caller as a sprint hit with the ground multipliers: (0.5 × 2.0,
        // 0.25 × 1.3, 0) = (1.0, 0.325, 0).
        assertVelocity(new Vec3(0.5 * 2.0, 0.25 * 1.3, 0), admin.getDeltaMovement());
    }

    /**
     * Kills the player in its own level, then respawns it with false, the ordinary-death case
     * rather than a return from the End. respawn returns a new ServerPlayer, so callers must read
     * from the result and not from p.
     */
    static ServerPlayer die(ServerPlayer p) {
        p.kill(p.level());
        return server.getPlayerList().respawn(p, false);
    }

    static void assertVelocity(Vec3 expected, Vec3 actual) {
        // Compares by distance with a 1e-6 tolerance to absorb floating-point error, and the
        // failure message prints both vectors.
        assertTrue(expected.distanceTo(actual) < 1e-6, expected + " != " + actual);
    }
}

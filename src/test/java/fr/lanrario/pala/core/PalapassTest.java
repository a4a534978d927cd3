/*
 * Checks the monthly pass: mission progress driven by block breaks and mob kills, and the level
 * rewards paid by /palapass claim. Each test joins its own player and uses pass() to obtain the
 * stored pass record. It then writes progress or points into that record directly and asserts on
 * chat, stored data and inventory. Missions come from PalaPass.active(), so which ones exist
 * depends on the current draw.
 */
package fr.lanrario.pala.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.TestServer;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.zombie.Zombie;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Palapass : missions tenues par les cassages et les kills, /palapass, /palapass claim. */
class PalapassTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() {
        server = TestServer.start();
    }

    /**
     * Runs /palapass first so the record carries the current month and day, then drains chat so
     * the caller starts from an empty log. The returned record is the stored one, so writes to it
     * are what the server sees.
     */
    static PalaStorage.PassData pass(ServerPlayer p) {
        TestServer.command(p, "palapass"); // pose le mois et le jour courants
        TestServer.said(p);
        return PalaStorage.get().data(p.getUUID()).pass;
    }

    @Test
    void breakingTheLastBlockOfAMissionPaysItsPointsAndALevel() {
        ServerPlayer p = TestServer.join(server, "Mineur");
        // Le 3e palier mensuel tire toujours au moins une mission de cassage.
        PalaPass.Mission m = PalaPass.active().stream()
                .filter(x -> x.id().startsWith("m3_") && x.kind().equals("break")).findFirst().orElseThrow();
        PalaStorage.PassData pass = pass(p);
        // One short of the goal, so breaking a single target block completes the mission.
        pass.progress.put(m.id(), m.goal() - 1);
        // The expected level uses integer division, e.g. 450 + 100 = 550 gives level 1.
        pass.points = 450;
        BlockPos pos = new BlockPos(3, 64, 3);
        p.level().setBlockAndUpdate(pos, BuiltInRegistries.BLOCK.getValue(
                Identifier.parse(m.target().split("\\|")[0])).defaultBlockState());
        p.gameMode.destroyBlock(pos);

        String said = TestServer.said(p);
        assertTrue(said.contains("Palapass : « " + m.label() + " » terminée (+" + m.points() + " pts)"), said);
        assertTrue(said.contains("Palapass niveau " + (450 + m.points()) / 500 + " ! Récompense : /palapass claim"));
        assertTrue(pass.done.contains(m.id()));
        TestServer.command(p, "palapass");
        // substring(2) drops the two-character colour code, keeping the check mark and space that
        // precede a finished mission's label.
        assertTrue(TestServer.said(p).contains("§a✔ ".substring(2) + m.label()));
    }

    @Test
    void aZombieKillCountsForTheSpeciesAndHostileMissions() {
        ServerPlayer p = TestServer.join(server, "Chasseuse");
        List<PalaPass.Mission> kills = PalaPass.active().stream().filter(x -> x.kind().equals("kill")
                && (x.target().equals("hostile") || x.target().equals("minecraft:zombie"))).toList();
        Assumptions.assumeFalse(kills.isEmpty(), "aucune mission de kill de zombie tirée aujourd'hui");
        PalaStorage.PassData pass = pass(p);
        Zombie z = EntityTypes.ZOMBIE.spawn(p.level(), new BlockPos(2, 64, 0), EntitySpawnReason.EVENT);
        // 1000 damage from a player attack source kills the zombie and credits the kill to the
        // player.
        z.hurtServer(p.level(), p.level().damageSources().playerAttack(p), 1000);
        // Each matching mission, species or hostile, gets exactly one point from the single kill.
        for (PalaPass.Mission m : kills) assertEquals(1, pass.progress.get(m.id()), m.id());
    }

    @Test
    void claimPaysEachNewLevelOnce() {
        ServerPlayer p = TestServer.join(server, "Reclameur");
        pass(p).points = 2500; // niveau 5
        TestServer.command(p, "palapass claim");
        assertTrue(TestServer.said(p).contains("Palapass niveaux 1 à 5 réclamés : +3000 $"));
        assertEquals(3000, PalaStorage.get().data(p.getUUID()).money, 1e-9);
        assertEquals(1, p.getInventory().countItem(PalaBlocks.LUCKY_BLOCK_PALADIUM.asItem()));
        // A second claim with no new level pays nothing and leaves the money unchanged.
        TestServer.command(p, "palapass claim");
        assertTrue(TestServer.said(p).contains("Aucune récompense de Palapass à réclamer."));
        assertEquals(3000, PalaStorage.get().data(p.getUUID()).money, 1e-9);
    }

    @Test
    void levelsStopAt35WhichPaysTheEndiumNugget() {
        ServerPlayer p = TestServer.join(server, "Acharne");
        pass(p).points = 100_000;
        TestServer.command(p, "palapass claim");
        // Points far past the top still stop at level 35.
        assertTrue(TestServer.said(p).contains("Palapass niveaux 1 à 35 réclamés : +126000 $"));
        assertEquals(1, p.getInventory().countItem(PalaItems.ENDIUM_NUGGET));
        assertEquals(3, p.getInventory().countItem(PalaItems.LEGENDARY_STONE_RANDOM));
        assertEquals(7, p.getInventory().countItem(PalaBlocks.LUCKY_BLOCK_PALADIUM.asItem()));
    }
}

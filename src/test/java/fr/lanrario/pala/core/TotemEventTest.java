/*
 * Runs one whole Totem event through admin commands, simulated block breaks, server ticks and a
 * death. The op admin sets the base and the depot by teleporting and issuing setbase and setdepot,
 * and the depot is then checked in the saved pala-totem.json. The test checks that breaking is
 * refused before start, that start stacks five totem blocks down from the top, and that only a
 * faction member breaking the top block takes it. It then checks that waiting near the depot
 * deposits the block, that dying while carrying puts it back, and that stop scores the faction and
 * adds elo.
 */
package fr.lanrario.pala.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.TestServer;

import java.nio.file.Files;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Événement Totem lancé par /pala totem start : prise du sommet, dépôt, mort, fin et elo. */
class TotemEventTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() {
        server = TestServer.start();
        // Turned off so the test players, which report no client version, are not refused.
        PalaConfig.get().requireSameClientVersion = false;
    }

    @Test
    void aFactionCarriesTheTopBlockToTheDepotAndWinsTheElo() throws Exception {
        ServerLevel level = server.overworld();
        ServerPlayer admin = TestServer.join(server, "Organisateur");
        server.getPlayerList().op(admin.getUUID());
        // The base is set from 200.5, 64, 0.5. The top block used later sits at 200, 68, 0, four
        // blocks above this height.
        admin.teleportTo(200.5, 64, 0.5);
        TestServer.command(admin, "pala totem setbase");
        admin.teleportTo(260.5, 64, 0.5);
        TestServer.command(admin, "pala totem setdepot");
        // The depot is saved in block coordinates after the dimension id, so 260.5, 64, 0.5 is
        // stored as 260:64:0.
        assertTrue(Files.readString(FabricLoader.getInstance().getConfigDir().resolve("pala-totem.json"))
                .contains("minecraft:overworld:260:64:0"));
        ServerPlayer solo = TestServer.join(server, "Solitaire");
        ServerPlayer porteur = TestServer.join(server, "Porteur");
        PalaFactions.Faction f = TestServer.faction(porteur, "Totemistes");
        BlockPos top = new BlockPos(200, 68, 0);

        // The block is placed before start so that the break attempt below is refused outside the
        // event.
        level.setBlockAndUpdate(top, PalaBlocks.EVENT_TOTEM.defaultBlockState());
        porteur.gameMode.destroyBlock(top);
        assertTrue(TestServer.said(porteur).contains("Le totem n'est cassable que pendant l'événement."));
        TestServer.command(admin, "pala totem start");
        // Checks the top and the four blocks below it, giving five totem blocks from y 68 down to
        // 64.
        for (int i = 0; i < 5; i++) assertTrue(level.getBlockState(top.below(i)).is(PalaBlocks.EVENT_TOTEM));
        solo.gameMode.destroyBlock(top);
        assertTrue(TestServer.said(solo).contains("Il faut une faction pour participer au Totem."));
        // Breaking a lower block is refused; only the current top block may be taken.
        porteur.gameMode.destroyBlock(top.below());
        assertTrue(TestServer.said(porteur).contains("Cassez le totem depuis le sommet."));
        porteur.gameMode.destroyBlock(top);
        assertTrue(TestServer.said(porteur).contains("Bloc du totem pris !"));
        assertTrue(level.getBlockState(top).isAir());

        // The carrier stands two blocks from the depot in x. Twenty seconds at 20 ticks per second
        // are then enough to deposit the block, shown as 1 of 5.
        porteur.teleportTo(262.5, 64, 0.5);
        TestServer.ticks(server, 20 * 20);
        assertTrue(TestServer.said(porteur).contains("Porteur dépose un bloc du totem ! (1 / 5)"));
        // Takes the next block, which became the top after the first one was deposited.
        porteur.gameMode.destroyBlock(top.below());
        porteur.kill(level); // mort en portant : le bloc retourne sur le totem
        assertTrue(level.getBlockState(top.below()).is(PalaBlocks.EVENT_TOTEM));

        TestServer.command(admin, "pala totem stop");
        // One deposit earns 520 points and +2000 elo, and the faction ends the event at 3000 elo.
        assertTrue(TestServer.said(admin).contains("Fin du Totem. Totemistes : 520 pts (+2000 elo)."));
        assertEquals(3000, f.elo);
        // Stop removes the totem, so even the lowest of the five positions is air again.
        assertTrue(level.getBlockState(top.below(4)).isAir());
    }
}

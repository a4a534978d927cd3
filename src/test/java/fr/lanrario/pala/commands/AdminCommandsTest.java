/*
 * Starts one shared test server and runs /pala commands as players who join it, reading back
 * through said what each player was told. Config and storage changes made here, such as a rank's
 * nodes, stay for the rest of the class.
 */
package fr.lanrario.pala.commands;

import static fr.lanrario.pala.TestServer.command;
import static fr.lanrario.pala.TestServer.join;
import static fr.lanrario.pala.TestServer.said;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.TestServer;
import fr.lanrario.pala.core.PalaConfig;
import fr.lanrario.pala.core.PalaStorage;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /pala info (the pala.admin guard), /pala rank (unknown rank), /pala orestats. */
class AdminCommandsTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() {
        server = TestServer.start();
    }

    @Test
    void palaCommandsNeedThePalaAdminNode() {
        ServerPlayer p = join(server, "Candidat");
        // Before the rank has the node, /pala info shows no player count.
        command(p, "pala info");
        assertFalse(said(p).contains("Joueurs connus"));
        PalaConfig.get().rankNodes.put("staff", List.of("pala.admin"));
        // Giving the staff rank the pala.admin node and putting the player in that rank is enough;
        // no op level is set.
        PalaStorage.get().data(p.getUUID()).rank = "staff";
        command(p, "pala info");
        assertTrue(said(p).contains("[Pala] Joueurs connus : " + PalaStorage.get().playerCount()));
    }

    @Test
    void rankRefusesARankMissingFromTheConfig() {
        ServerPlayer op = join(server, "Chef");
        // Made op at level 4 before the command; the unknown rank is refused and the stored rank
        // stays default.
        server.getPlayerList().op(op.getUUID(), 4);
        command(op, "pala rank Chef empereur");
        assertTrue(said(op).contains("Rang inconnu : empereur"));
        assertEquals("default", PalaStorage.get().data(op.getUUID()).rank);
    }

    @Test
    void orestatsCountsTheOresAroundThePlayer() {
        ServerPlayer op = join(server, "Prospecteur");
        server.getPlayerList().op(op.getUUID(), 4);
        op.teleportTo(100.5, 40, 100.5);
        server.overworld().setBlockAndUpdate(new BlockPos(100, 35, 101), PalaBlocks.AMETHYST_ORE.defaultBlockState());
        server.overworld().setBlockAndUpdate(new BlockPos(104, 47, 96), PalaBlocks.AMETHYST_ORE.defaultBlockState());
        server.overworld().setBlockAndUpdate(new BlockPos(101, 40, 100), PalaBlocks.TITANE_ORE.defaultBlockState());
        server.overworld().setBlockAndUpdate(new BlockPos(109, 40, 100), PalaBlocks.TITANE_ORE.defaultBlockState());
        // Bands run 16 high from -64, so band 6 covers y 32 to 47: (35 + 64) / 16 = 6 and (47 +
        // 64) / 16 = 6.
        command(op, "pala orestats 8");
        String text = said(op);
        // y 35 and 47 fall in bands 6 and 6, y 40 in band 6; the ore 9 blocks away is out.
        assertTrue(text.contains("pala:amethyst_ore x2 Y[-64..63 par 16]=0/0/0/0/0/0/2/0"), text);
        assertTrue(text.contains("pala:titane_ore x1 "), text);
        command(op, "pala orestats 40");
        // A radius of 40 gives no Orestats report.
        assertFalse(said(op).contains("[Orestats"));
    }
}

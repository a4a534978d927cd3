/*
 * Tests personal homes: names are matched in lower case, /homes sends clickable entries, and the
 * number of homes is capped by rank. A faction's home remover blocks setting a home near it. The
 * server is shared, so the test that registers a faction removes it at the end.
 */
package fr.lanrario.pala.commands;

import static fr.lanrario.pala.TestServer.command;
import static fr.lanrario.pala.TestServer.join;
import static fr.lanrario.pala.TestServer.said;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.TestServer;
import fr.lanrario.pala.core.PalaFactions;
import fr.lanrario.pala.core.PalaStorage;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /sethome, /home, /delhome, /homes: quota by rank, home remover of another faction. */
class HomeCommandsTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() {
        server = TestServer.start();
    }

    @Test
    void setHomeThenHomeThenDelete() {
        ServerPlayer p = join(server, "Casanier");
        p.teleportTo(20.5, 70, -7.5);
        // The name Base is stored as base, so both BASE and base below find it.
        command(p, "sethome Base");
        assertTrue(said(p).contains("Home 'base' defini."));
        p.teleportTo(500, 80, 500);
        command(p, "home BASE");
        assertEquals(new Vec3(20.5, 70, -7.5), p.position());
        command(p, "delhome base");
        assertTrue(said(p).contains("Home 'base' supprime."));
        command(p, "home base");
        assertTrue(said(p).contains("Home inconnu (liste : /homes)."));
        command(p, "delhome base");
        assertTrue(said(p).contains("Home inconnu."));
    }

    @Test
    void homesIsAClickableList() {
        ServerPlayer p = join(server, "Lister");
        command(p, "sethome maison");
        // Packets from sethome are dropped so that only the /homes output is scanned.
        p.connection.sentPackets.clear();
        command(p, "homes");
        List<ClickEvent> clicks = new ArrayList<>();
        for (Object packet : p.connection.sentPackets) {
            if (!(packet instanceof ClientboundSystemChatPacket chat)) continue;
            // Click events sit on the sibling components of each chat line: the home entry runs
            // the teleport, while the delete entry is only suggested into the chat box.
            for (Component c : chat.content().getSiblings()) clicks.add(c.getStyle().getClickEvent());
        }
        assertTrue(clicks.contains(new ClickEvent.RunCommand("/home maison")));
        assertTrue(clicks.contains(new ClickEvent.SuggestCommand("/delhome maison")));
        // The home keeps the spot where the player stood after joining, listed here as block
        // coordinates 0, 64, 0.
        assertTrue(said(p).contains("maison — Overworld (0, 64, 0)"));
    }

    @Test
    void quotaRefusesANewNameButNotAnOverwrite() {
        ServerPlayer p = join(server, "Collectionneur");
        for (int i = 0; i < 10; i++) command(p, "sethome h" + i);
        said(p);
        command(p, "sethome onze");
        // Ten homes, h0 to h9, fill the quota, so a new name is refused while overwriting h3 still
        // works.
        assertTrue(said(p).contains("Limite de homes atteinte (10)."));
        command(p, "sethome h3");
        assertTrue(said(p).contains("Home 'h3' defini."));
        // The divinite rank allows more than 10 homes, so onze is accepted.
        PalaStorage.get().data(p.getUUID()).rank = "divinite";
        command(p, "sethome onze");
        assertTrue(said(p).contains("Home 'onze' defini."));
    }

    @Test
    void homeRemoverOfAnotherFactionBlocksSetHome() {
        ServerPlayer p = join(server, "Intrus");
        PalaFactions.Faction f = new PalaFactions.Faction();
        f.name = "Rempart";
        f.owner = "00000000-0000-0000-0000-000000000001";
        f.members.add(f.owner);
        // The remover sits 30 blocks east of the 0, 64, 0 spot where the new player stands.
        f.homeRemovers.add("minecraft:overworld:30:64:0");
        PalaFactions.get().put(f);
        command(p, "sethome ici");
        assertTrue(said(p).contains("Un home remover ennemi empêche de poser un home ici."));
        assertTrue(PalaStorage.get().data(p.getUUID()).homes.isEmpty());
        // Removes the faction so that later tests on the shared server don't meet its remover.
        PalaFactions.get().remove("Rempart");
    }
}

/*
 * Checks the mod's custom payloads on a shared test server: requests are fed in through
 * ServerPlayNetworking.receive as if from a client, and replies are read back from the packets the
 * connection recorded. received filters those records by payload class, so tests read from the end
 * of the list when earlier payloads of the same type, such as ones sent at join, may be there. The
 * codec test sends several payloads and compares them with what was recorded, then checks that a
 * wardrobe with the wrong number of stacks fails to decode.
 */
package fr.lanrario.pala;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.core.PalaConfig;
import fr.lanrario.pala.core.PalaJobs;
import fr.lanrario.pala.core.PalaOldCombat;
import fr.lanrario.pala.core.PalaStorage;
import fr.lanrario.pala.network.CarryPayload;
import fr.lanrario.pala.network.CouplePayload;
import fr.lanrario.pala.network.GenderPayload;
import fr.lanrario.pala.network.JobsDataPayload;
import fr.lanrario.pala.network.JobsRequestPayload;
import fr.lanrario.pala.network.LeashPayload;
import fr.lanrario.pala.network.PalaPopup;
import fr.lanrario.pala.network.PopupPayload;
import fr.lanrario.pala.network.ShopDataPayload;
import fr.lanrario.pala.network.ShopOpenPayload;
import fr.lanrario.pala.network.TimersPayload;
import fr.lanrario.pala.network.WardrobePayload;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Canaux Pala : métiers, boutique, popups, règles de combat à la connexion, et chaque codec. */
class NetworkPayloadsTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() {
        server = TestServer.start();
    }

    /** Les charges utiles reçues par le joueur (déjà passées par leur codec), de ce type. */
    static <T> List<T> received(ServerPlayer p, Class<T> type) {
        List<T> out = new ArrayList<>();
        // Iterates under the list's own lock so the scan never overlaps other code that
        // synchronizes on the same list.
        synchronized (p.connection.sentPackets) {
            for (Object packet : p.connection.sentPackets) {
                // Only custom-payload packets count, and each payload is kept if it is an instance
                // of type, so passing CustomPacketPayload.class returns every custom payload in
                // send order.
                if (packet instanceof ClientboundCustomPayloadPacket c && type.isInstance(c.payload())) out.add(type.cast(c.payload()));
            }
        }
        return out;
    }

    @Test
    void jobsRequestIsAnsweredWithEveryJobLine() {
        ServerPlayer p = TestServer.join(server, "Mineur");
        // 12.9 XP is added, and the mineur line is expected to show it as 12.
        PalaJobs.addXp(p, "mineur", 12.9);
        ServerPlayNetworking.receive(p, new JobsRequestPayload());
        server.tickServer();
        String lines = received(p, JobsDataPayload.class).get(0).payload();
        // XP needed for the next level, expected as the last field of the mineur line, right
        // before the fermier line.
        long next = PalaConfig.get().xpForLevel(PalaJobs.levelOf(p, "mineur") + 1);
        assertTrue(lines.startsWith("mineur|" + PalaJobs.levelOf(p, "mineur") + "|12|"), lines);
        assertTrue(lines.contains("|" + next + "\nfermier|"), lines);
        // The reply holds four newline-separated lines whose fields are separated by a vertical
        // bar.
        assertEquals(4, lines.split("\n").length);
    }

    @Test
    void shopOpenPayloadOpensTheShopOrRefreshesItsData() {
        ServerPlayer p = TestServer.join(server, "Client");
        PalaStorage.get().data(p.getUUID()).money = 1234;
        ServerPlayNetworking.receive(p, new ShopOpenPayload(false));
        ServerPlayNetworking.receive(p, new ShopOpenPayload(true));
        server.tickServer();
        List<ShopDataPayload> data = received(p, ShopDataPayload.class);
        // The request with false gets a reply with open set to true, and the request with true
        // gets open false, carrying the money set above and a non-empty entry list.
        assertEquals(List.of(true, false), List.of(data.get(0).open(), data.get(1).open()));
        assertEquals(1234, data.get(1).money());
        assertFalse(data.get(1).entries().isEmpty());
    }

    @Test
    void joinSendsTheCombatRulesAndPopupsKeepTheirTitle() {
        ServerPlayer p = TestServer.join(server, "Arrivant");
        // Joining alone must already have sent exactly one combat-rules payload equal to the
        // current rules.
        assertEquals(List.of(PalaOldCombat.rules()), received(p, fr.lanrario.pala.network.CombatRulesPayload.class));
        PalaPopup.send(p, "Titre", "Texte");
        PalaPopup.send(p, "Sans titre");
        List<PopupPayload> popups = received(p, PopupPayload.class);
        // Read from the end because other popups may precede these; the one-argument send yields a
        // null title.
        assertEquals(new PopupPayload("Titre", "Texte"), popups.get(popups.size() - 2));
        assertEquals(new PopupPayload(null, "Sans titre"), popups.get(popups.size() - 1));
    }

    @Test
    void everyPayloadSurvivesItsCodec() {
        ServerPlayer p = TestServer.join(server, "Cable");
        UUID a = UUID.randomUUID();
        UUID b = UUID.randomUUID();
        // Two-entry sets and maps check that UUID collections round-trip, including a leash held
        // by a player and one tied to a knot at a negative Y.
        List<CustomPacketPayload> sent = List.of(
                new CarryPayload(Set.of(a, b)),
                new GenderPayload(true, Map.of(a, (byte) 1, b, (byte) 2)),
                new CouplePayload(false, Map.of(a, new CouplePayload.Owner(b, "Maitre", "Chaton"))),
                new LeashPayload(Map.of(a, LeashPayload.Anchor.holder(b, true), b, LeashPayload.Anchor.knot(new BlockPos(1, -2, 3), false))),
                new TimersPayload(120, 15));
        for (CustomPacketPayload payload : sent) ServerPlayNetworking.send(p, payload);
        List<CustomPacketPayload> got = received(p, CustomPacketPayload.class);
        // The last sent.size() recorded payloads must equal the sent list in order, which relies
        // on each payload comparing equal by content.
        assertEquals(sent, got.subList(got.size() - sent.size(), got.size()));

        // Twenty stacks with only index 7 filled, so the check also catches empty slots that shift
        // or come back filled.
        List<ItemStack> stacks = new ArrayList<>(Collections.nCopies(20, ItemStack.EMPTY));
        stacks.set(7, new ItemStack(Items.DIAMOND_HELMET));
        ServerPlayNetworking.send(p, new WardrobePayload(3, stacks));
        List<WardrobePayload> wardrobes = received(p, WardrobePayload.class);
        WardrobePayload wardrobe = wardrobes.get(wardrobes.size() - 1);
        assertEquals(3, wardrobe.active());
        assertTrue(wardrobe.stacks().get(7).is(Items.DIAMOND_HELMET) && wardrobe.stacks().get(6).isEmpty());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(new FriendlyByteBuf(), RegistryAccess.STANDIN);
        WardrobePayload.CODEC.encode(buf, new WardrobePayload(0, stacks.subList(0, 19)));
        // The codec is run directly on a standalone buffer: 19 stacks encode without error but
        // decoding throws IllegalArgumentException, while the 20-stack payload above came through.
        assertThrows(IllegalArgumentException.class, () -> WardrobePayload.CODEC.decode(buf));
    }
}

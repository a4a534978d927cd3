/*
 * Covers the heart locket: a coupled player uses it on his partner, and once she accepts she is
 * held captive as a spectator watching through the carrier's camera. If the locket is placed in a
 * chest, she watches through an armor stand near it. The held helper builds a stone floor, couples
 * the pair, places them and runs the use-and-accept exchange that the other tests start from. The
 * tests then check each way out: her own command, using the locket on a block, the carrier dying
 * or leaving, the locket missing for two seconds, and a release while she is offline that waits
 * for her next login.
 */
package fr.lanrario.pala.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.TestServer;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Le médaillon : la partenaire y entre (avec son accord), voit par les yeux du porteur, en sort. */
class HeartLocketTest {
    static MinecraftServer server;
    static ServerLevel level;

    @BeforeAll
    static void start() {
        server = TestServer.start();
        level = server.overworld();
    }

    /** Un sol de pierre autour de x ; le porteur y est, médaillon en main, et la partenaire accepte. */
    static ServerPlayer held(ServerPlayer owner, String name, int x) {
        // A 9×9 stone floor at y 69 around x gives both players a place to stand.
        for (int dx = -4; dx <= 4; dx++)
            for (int dz = -4; dz <= 4; dz++) level.setBlockAndUpdate(new BlockPos(x + dx, 69, dz), Blocks.STONE.defaultBlockState());
        ServerPlayer t = TestServer.join(server, name);
        Core.couple(owner, t);
        owner.teleportTo(level, x + 0.5, 70, 0.5, Set.of(), 0, 0, true);
        t.teleportTo(level, x + 2.5, 70, 0.5, Set.of(), 0, 0, true);
        owner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(PalaItems.HEART_LOCKET));
        // Using the locket on the partner only sends the request. She becomes captive when she
        // accepts with the command.
        owner.connection.handleUseEntity(t, InteractionHand.MAIN_HAND);
        TestServer.command(t, "couple medaillon accept");
        return t;
    }

    @Test
    void acceptedSheSeesThroughHisEyesUntilSheLeaves() {
        ServerPlayer o = TestServer.join(server, "Gardien");
        ServerPlayer t = held(o, "Perle", 10_000);
        assertTrue(PalaCaptive.isCaptive(t.getUUID()));
        assertEquals(GameType.SPECTATOR, t.gameMode());
        assertSame(o, t.getCamera());
        assertEquals(t.getUUID(), PalaCaptive.captiveIn(o.getMainHandItem()));
        assertTrue(TestServer.said(o).contains("Tu gardes Gardien's ♥ dans ton médaillon."));
        // Il change de monde : elle suit.
        o.teleportTo(server.getLevel(net.minecraft.world.level.Level.NETHER), 10.5, 64, 10.5, Set.of(), 0, 0, true);
        // Two ticks after the carrier moves to the Nether, she is in the same level as him.
        TestServer.ticks(server, 2);
        assertSame(o.level(), t.level());
        // Leaving on her own puts her back in survival, gives her her own camera again and empties
        // the locket.
        TestServer.command(t, "couple sortir");
        assertFalse(PalaCaptive.isCaptive(t.getUUID()));
        assertEquals(GameType.SURVIVAL, t.gameMode());
        assertSame(t, t.getCamera());
        assertFalse(PalaCaptive.isFilled(o.getMainHandItem()));
    }

    @Test
    void inAChestSheWatchesFromItAndOnlyHeCanTakeItBack() {
        ServerPlayer o = TestServer.join(server, "Rangeur");
        ServerPlayer t = held(o, "Cachee", 10_700);
        BlockPos chest = new BlockPos(10_701, 70, 0);
        level.setBlockAndUpdate(chest, Blocks.CHEST.defaultBlockState());
        // Using the locket on the chest opens the chest menu.
        Core.useOn(o, o.getMainHandItem(), chest);
        // In a single chest's menu the 27 chest slots come first, then 27 inventory slots, so slot
        // 54 is the first hotbar slot. Quick-move sends the locket from there into the chest.
        o.connection.handleContainerClick(54, 0, ContainerInput.QUICK_MOVE);
        o.connection.handleContainerClose();
        TestServer.ticks(server, 10);
        assertTrue(PalaCaptive.isCaptive(t.getUUID()));
        assertTrue(t.getCamera() instanceof ArmorStand);
        // Her camera becomes an armor stand within two blocks of the chest's centre.
        assertTrue(t.getCamera().position().distanceTo(Vec3.atCenterOf(chest)) < 2);
        ServerPlayer thief = TestServer.join(server, "Voleur");
        thief.teleportTo(level, 10_702.5, 70, 1.5, Set.of(), 0, 0, true);
        Core.useOn(thief, ItemStack.EMPTY, chest);
        thief.connection.handleContainerClick(0, 0, ContainerInput.PICKUP);
        // The thief's pickup leaves his cursor empty and the locket stays in chest slot 0.
        assertTrue(thief.containerMenu.getCarried().isEmpty());
        assertTrue(PalaCaptive.isLocket(thief.containerMenu.getSlot(0).getItem()));
        thief.connection.handleContainerClose();
        Core.useOn(o, ItemStack.EMPTY, chest);
        // The carrier's quick-move from the chest takes the locket back, and her camera returns to
        // him.
        o.connection.handleContainerClick(0, 0, ContainerInput.QUICK_MOVE);
        o.connection.handleContainerClose();
        TestServer.ticks(server, 10);
        assertSame(o, t.getCamera());
    }

    @Test
    void usedOnABlockItReleasesHerThere() {
        ServerPlayer o = TestServer.join(server, "Semeur");
        ServerPlayer t = held(o, "Graine", 10_100);
        Core.useOn(o, o.getMainHandItem(), new BlockPos(10_102, 69, 2));
        assertFalse(PalaCaptive.isCaptive(t.getUUID()));
        // Used on the top of the block at y 69, the locket releases her standing at y 70, centred
        // on that block.
        assertEquals(new Vec3(10_102.5, 70, 2.5), t.position());
    }

    @Test
    void freedWhenTheCarrierDiesOrTheLocketIsLostForTwoSeconds() {
        ServerPlayer o = TestServer.join(server, "Mortel");
        ServerPlayer t = held(o, "Survivante", 10_200);
        // The carrier's death drops his items, and the dropped locket frees her.
        o.kill(level);
        assertFalse(PalaCaptive.isCaptive(t.getUUID()));
        // Ses affaires tombent à sa mort : le médaillon au sol la laisse sortir.
        assertTrue(TestServer.said(t).contains("Le médaillon est tombé : tu es sortie."));
        ServerPlayer o2 = TestServer.join(server, "Distrait");
        ServerPlayer t2 = held(o2, "Oubliee", 10_300);
        o2.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // At 39 ticks without the locket she is still held; two more ticks, past the 40-tick
        // two-second limit, free her.
        TestServer.ticks(server, 39);
        assertTrue(PalaCaptive.isCaptive(t2.getUUID()));
        TestServer.ticks(server, 2);
        assertFalse(PalaCaptive.isCaptive(t2.getUUID()));
        assertTrue(TestServer.said(t2).contains("Le médaillon a disparu : tu es libre."));
    }

    @Test
    void thrownOnTheGroundItComesBackToTheCarrier() {
        ServerPlayer o = TestServer.join(server, "Lanceur");
        ServerPlayer t = held(o, "Fidele", 10_400);
        ItemStack locket = o.getMainHandItem().copy();
        o.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // The thrown copy comes back into the carrier's inventory, still holding her UUID, and she
        // stays captive.
        o.drop(locket, false);
        assertTrue(o.getInventory().contains(s -> PalaCaptive.isLocket(s) && t.getUUID().equals(PalaCaptive.captiveIn(s))));
        assertTrue(PalaCaptive.isCaptive(t.getUUID()));
    }

    @Test
    void refusedOrNotHisPartner() {
        ServerPlayer o = TestServer.join(server, "Demandeur");
        ServerPlayer t = TestServer.join(server, "Farouche");
        ServerPlayer x = TestServer.join(server, "Autre");
        Core.couple(o, t);
        TestServer.command(x, "pala-age yes");
        o.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(PalaItems.HEART_LOCKET));
        // Used on a player who is not his partner, the locket is refused.
        o.connection.handleUseEntity(x, InteractionHand.MAIN_HAND);
        assertTrue(TestServer.said(o).contains("Seulement avec ta partenaire."));
        o.connection.handleUseEntity(t, InteractionHand.MAIN_HAND);
        // When she denies, she stays free and in survival.
        TestServer.command(t, "couple medaillon deny");
        assertTrue(TestServer.said(o).contains("a refusé le médaillon."));
        assertFalse(PalaCaptive.isCaptive(t.getUUID()));
        assertEquals(GameType.SURVIVAL, t.gameMode());
    }

    @Test
    void theCarrierLeavingSetsHerFreeAndAnOfflineReleaseWaitsForHerLogin() {
        ServerPlayer o = TestServer.join(server, "Partant");
        ServerPlayer t = held(o, "Restee", 10_500);
        // When the carrier disconnects, she is freed at once.
        server.getPlayerList().remove(o);
        assertFalse(PalaCaptive.isCaptive(t.getUUID()));
        assertEquals(GameType.SURVIVAL, t.gameMode());
        o = TestServer.join(server, "Veilleur");
        ServerPlayer t2 = held(o, "Endormie", 10_600);
        server.getPlayerList().remove(t2);
        // She is offline when the locket is used on a block, so only a "release" state is stored
        // in her data.
        Core.useOn(o, o.getMainHandItem(), new BlockPos(10_601, 69, 1));
        assertEquals("release", PalaStorage.get().data(t2.getUUID()).captive.state);
        // On her next login the stored release is applied: she gets the message and is back in
        // survival.
        t2 = TestServer.join(server, "Endormie");
        assertTrue(TestServer.said(t2).contains("Tu es sortie du médaillon pendant ton absence."));
        assertEquals(GameType.SURVIVAL, t2.gameMode());
    }
}

/*
 * Drives a shared test server tick by tick and checks the per-tick player logic: idle kicks,
 * effects and modifiers from worn items, weighted boots on landing, elevator blocks, ring repairs,
 * the incognito team and the slime pad. The server and its overworld are set once in start and
 * used by all tests, so each test puts its player at its own X (1000 to 1500) to keep them apart.
 * Players come from at, which joins, positions, announces the client version and discards the join
 * messages before the test acts.
 */
package fr.lanrario.pala;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.core.PalaClientVersion;
import fr.lanrario.pala.core.PalaConfig;
import fr.lanrario.pala.core.PalaStorage;
import fr.lanrario.pala.network.ClientHelloPayload;

import java.util.Set;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Ce que chaque tick serveur fait aux joueurs : AFK, équipement porté, bottes plombées, ascenseurs, bagues, incognito. */
class EventsTickTest {
    /**
     * Shared by all tests in the class, so config changes carry over between tests; that is why
     * the AFK test restores afkKickMinutes at its end.
     */
    static MinecraftServer server;
    static ServerLevel level;

    @BeforeAll
    static void start() {
        server = TestServer.start();
        level = server.overworld();
    }

    /**
     * Joins under name and teleports into the overworld at the given position with no relative
     * flags and zero yaw and pitch.
     */
    static ServerPlayer at(String name, double x, double y, double z) {
        ServerPlayer p = TestServer.join(server, name);
        p.teleportTo(level, x, y, z, Set.of(), 0F, 0F, true);
        // Comme un client Pala : la version est annoncée à l'arrivée.
        ServerPlayNetworking.receive(p, new ClientHelloPayload(PalaClientVersion.serverVersion()));
        // Reading said here discards the join and hello messages, so later checks see only what
        // the test triggers.
        TestServer.said(p);
        return p;
    }

    @Test
    void stillPlayerIsKickedAfterTheAfkDelayButNotOneWhoMovesOrIsRanked() {
        // One minute keeps the test short: 65 loops of 20 ticks is 1300 ticks, 65 seconds at 20
        // ticks per second, just past the delay.
        PalaConfig.get().afkKickMinutes = 1;
        ServerPlayer still = at("Statue", 1000.5, 64, 0.5);
        ServerPlayer mover = at("Danseur", 1002.5, 64, 0.5);
        ServerPlayer ranked = at("Heros", 1004.5, 64, 0.5);
        // The rank is what spares this player, who never moves yet must stay connected.
        PalaStorage.get().data(ranked.getUUID()).rank = "heros";
        for (int s = 0; s < 65; s++) {
            // Only the yaw changes each second, never the position, and that is enough for the
            // mover to stay connected.
            mover.setYRot(s);
            TestServer.ticks(server, 20);
        }
        assertTrue(still.connection.isDisconnected());
        assertTrue(still.connection.disconnectReason.getString().contains("Expulse pour AFK (1 min sans activite)."));
        assertFalse(mover.connection.isDisconnected() || ranked.connection.isDisconnected());
        // Back at the same spot after a break: the old idle count is not resumed.
        ServerPlayer napper = at("Sieste", 1006.5, 64, 0.5);
        TestServer.ticks(server, 20 * 50);
        // Takes the player off the server's list, then gives one second of ticks before the same
        // name rejoins at the same spot.
        server.getPlayerList().remove(napper);
        TestServer.ticks(server, 20);
        ServerPlayer back = at("Sieste", 1006.5, 64, 0.5);
        // 50 seconds before leaving plus 20 after rejoining is 70 seconds, past the one-minute
        // delay, so this holds only if the idle count restarts on rejoin.
        TestServer.ticks(server, 20 * 20);
        assertFalse(back.connection.isDisconnected());
        // Puts back the value the other tests run with.
        PalaConfig.get().afkKickMinutes = 10;
    }

    @Test
    void wornPiecesGiveTheirEffectsAndModifiersOnlyWhileWorn() {
        ServerPlayer p = at("Mannequin", 1100.5, 64, 0.5);
        p.setItemSlot(EquipmentSlot.HEAD, new ItemStack(PalaItems.FISHBOWL));
        ItemStack plate = new ItemStack(PalaItems.PALADIUM_CHESTPLATE);
        CompoundTag amulet = new CompoundTag();
        // The amulet is a string under the key amulet in the chestplate's custom data; with the
        // helmet, a single tick must yield blindness and fire resistance.
        amulet.putString("amulet", "magma_amulet");
        plate.set(DataComponents.CUSTOM_DATA, CustomData.of(amulet));
        p.setItemSlot(EquipmentSlot.CHEST, plate);
        p.setItemSlot(EquipmentSlot.FEET, new ItemStack(PalaItems.ROLLER));
        server.tickServer();
        assertTrue(p.hasEffect(MobEffects.BLINDNESS) && p.hasEffect(MobEffects.FIRE_RESISTANCE));
        // The roller boots are recognised by this modifier id on movement speed; taking the boots
        // off and ticking once must remove it again.
        Identifier roller = Identifier.fromNamespaceAndPath("pala", "roller_speed");
        assertTrue(p.getAttribute(Attributes.MOVEMENT_SPEED).hasModifier(roller));
        p.setItemSlot(EquipmentSlot.FEET, ItemStack.EMPTY);
        server.tickServer();
        assertFalse(p.getAttribute(Attributes.MOVEMENT_SPEED).hasModifier(roller));
    }

    @Test
    void weightedBootsExplodeOnLandingAfterALongFall() {
        ServerPlayer p = at("Plomb", 1200.5, 80, 0.5);
        p.setItemSlot(EquipmentSlot.FEET, new ItemStack(PalaItems.WEIGHTED_BOOTS));
        // Airborne with a 10-block fall already counted, the player wearing the boots gets
        // resistance on the next tick.
        p.setOnGround(false);
        p.fallDistance = 10;
        server.tickServer();
        assertTrue(p.hasEffect(MobEffects.RESISTANCE));
        // Touching the ground on the following tick sends the explosion message and costs the
        // boots exactly one point of durability.
        p.setOnGround(true);
        server.tickServer();
        assertTrue(TestServer.said(p).contains("EXPLOSION !!!!"));
        assertEquals(1, p.getItemBySlot(EquipmentSlot.FEET).getDamageValue());
    }

    @Test
    void elevatorTakesAJumpUpAndASneakDown() {
        BlockPos low = new BlockPos(1300, 64, 0);
        // Two elevator blocks six apart; the player starts standing on the lower one at Y 65.
        BlockPos high = low.above(6);
        level.setBlock(low, PalaBlocks.ELEVATOR.defaultBlockState(), 3);
        level.setBlock(high, PalaBlocks.ELEVATOR.defaultBlockState(), 3);
        ServerPlayer p = at("Liftier", 1300.5, 65, 0.5);
        server.tickServer();
        p.teleportTo(1300.5, 65.4, 0.5); // saut
        // A rise of 0.4 between ticks is taken as a jump and lands the player on top of the upper
        // block, 70 + 1 = 71.
        server.tickServer();
        assertEquals(71, p.getY());
        TestServer.ticks(server, 10);
        // Sneaking on the upper block brings the player back to 65, on top of the lower one.
        p.setShiftKeyDown(true);
        server.tickServer();
        assertEquals(65, p.getY());
    }

    @Test
    void ringRepairsDamagedPalaPiecesFromItsCharges() {
        ServerPlayer p = at("Joaillier", 1400.5, 64, 0.5);
        ItemStack ring = new ItemStack(PalaItems.SMALL_RING);
        ItemStack sword = new ItemStack(PalaItems.PALADIUM_SWORD);
        sword.setDamageValue(10);
        ItemStack other = new ItemStack(net.minecraft.world.item.Items.DIAMOND_SWORD);
        other.setDamageValue(10);
        // Slots 9 to 11 are in the main inventory, outside the hotbar, so the ring acts without
        // being held or worn.
        p.getInventory().setItem(9, ring);
        p.getInventory().setItem(10, sword);
        p.getInventory().setItem(11, other);
        // After 80 ticks the Pala sword falls from 10 to 8 damage while the ring rises from 0 to
        // 2, and the diamond sword stays at 10, so only Pala pieces are mended.
        TestServer.ticks(server, 80);
        assertEquals(8, sword.getDamageValue());
        assertEquals(2, ring.getDamageValue());
        assertEquals(10, other.getDamageValue());
    }

    @Test
    void hoodHelmetHidesTheNameTagAndSlimePadLifts() {
        ServerPlayer p = at("Capuche", 1500.5, 64, 0.5);
        p.setItemSlot(EquipmentSlot.HEAD, new ItemStack(PalaItems.HOOD_HELMET));
        TestServer.ticks(server, 20);
        // Wearing the hood puts the player on the scoreboard team named pala_incognito.
        assertEquals("pala_incognito", server.getScoreboard().getPlayersTeam("Capuche").getName());
        p.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        // The pad sits just under the player's feet at 63; once the hood is off, 20 ticks must
        // clear the team and lift the player to at least Y 66.
        level.setBlock(new BlockPos(1500, 63, 0), PalaBlocks.SLIME_PAD.defaultBlockState(), 3);
        TestServer.ticks(server, 20);
        assertEquals(null, server.getScoreboard().getPlayersTeam("Capuche"));
        assertTrue(p.getY() >= 66);
    }
}

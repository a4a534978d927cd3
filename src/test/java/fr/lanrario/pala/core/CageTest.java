/*
 * Tests the couple cage, a block of eight parts placed by an owner and offered to his partner.
 * Once she accepts by command, she is held at the cage centre at half scale. There she cannot be
 * hurt, break blocks or hit, and she is pulled back if moved out. cage() lays a stone floor and
 * places the cage at a given x (9000, 9100, … so tests stay apart). caged() joins a partner,
 * couples her to the owner, sets her three blocks away and runs the offer and the acceptance.
 * Other tests cover feeding, release, refusals, freedom when the cage breaks or the couple ends,
 * and release while she is offline.
 */
package fr.lanrario.pala.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.TestServer;
import fr.lanrario.pala.machine.PalaCageBlock;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** La cage du couple : posée, proposée, acceptée ; la captive y est tenue, nourrie, puis libérée. */
class CageTest {
    static MinecraftServer server;
    static ServerLevel level;

    @BeforeAll
    static void start() {
        server = TestServer.start();
        level = server.overworld();
    }

    /** Un sol de pierre, la cage posée dessus par le propriétaire ; renvoie l'origine. */
    static BlockPos cage(ServerPlayer owner, int x) {
        // The floor runs 10 × 10, from x-4 to x+5 and from z -4 to 5, at y 69. The cage is placed
        // against the floor block at (x, 69, 0), so its origin is the block above.
        for (int dx = -4; dx <= 5; dx++)
            for (int dz = -4; dz <= 5; dz++) level.setBlockAndUpdate(new BlockPos(x + dx, 69, dz), Blocks.STONE.defaultBlockState());
        owner.teleportTo(level, x - 2.5, 70, 0.5, Set.of(), 0, 0, true);
        Core.useOn(owner, new ItemStack(PalaBlocks.CAGE.asItem()), new BlockPos(x, 69, 0));
        // The owner's hand is emptied after placing the cage, so the next click on it is
        // empty-handed.
        owner.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        return new BlockPos(x, 70, 0);
    }

    static void click(ServerPlayer p, BlockPos pos) {
        // The click uses whatever the player holds: bread feeds the captive, and an empty hand
        // either offers the cage or opens it.
        Core.useOn(p, p.getMainHandItem(), pos);
    }

    static ServerPlayer caged(ServerPlayer owner, String name, BlockPos origin) {
        ServerPlayer t = TestServer.join(server, name);
        Core.couple(owner, t);
        // 3.5 blocks east of the origin is close enough for the offer, unlike the 20.5 blocks
        // tried in refusedTooFarOrInCombat.
        t.teleportTo(level, origin.getX() + 3.5, 70, 0.5, Set.of(), 0, 0, true);
        click(owner, origin);
        TestServer.command(t, "couple cage accept");
        return t;
    }

    @Test
    void placedCageTakesThePartnerWhoAcceptsAndHoldsHer() {
        ServerPlayer o = TestServer.join(server, "Geolier");
        BlockPos origin = cage(o, 9000);
        for (int part = 0; part < 8; part++) {
            // Part index bits: bit 0 is the x offset, bit 1 the z offset and bit 2 the y offset.
            // For example, part 6 (binary 110) sits at offset (0, 1, 1).
            BlockPos p = origin.offset(part & 1, part >> 2 & 1, part >> 1 & 1);
            assertEquals(part, level.getBlockState(p).getValue(PalaCageBlock.PART));
        }
        ServerPlayer t = TestServer.join(server, "Oiselle");
        Core.couple(o, t);
        t.teleportTo(level, 9003.5, 70, 0.5, Set.of(), 0, 0, true);
        TestServer.said(t);
        // The offer also works when the upper part is clicked instead of the origin.
        click(o, origin.above());
        assertTrue(TestServer.said(t).contains("Geolier veut te mettre en cage"));
        TestServer.command(t, "couple cage accept");
        assertTrue(PalaCage.isCaged(t.getUUID()));
        // She is placed at x 9001 and z 1, the middle of the two-block-wide cage that starts at
        // (9000, 0).
        assertEquals(new Vec3(9001, 70.0625, 1), t.position());
        assertEquals(0.5, t.getAttributeValue(Attributes.SCALE), 1e-9);
        // Ni dégâts, ni casse, ni coups.
        assertFalse(t.hurtServer(level, level.damageSources().magic(), 5));
        // The floor block she tries to break is outside the cage; the break fails and the hit on
        // the owner leaves him at full health.
        assertFalse(t.gameMode.destroyBlock(new BlockPos(9003, 69, 0)));
        t.connection.handleAttack(o);
        assertEquals(o.getMaxHealth(), o.getHealth(), 1e-6);
        // Sortie de la cage : ramenée au centre.
        t.teleportTo(level, 9005.5, 70, 3.5, Set.of(), 0, 0, true);
        TestServer.ticks(server, 1);
        assertEquals(new Vec3(9001, 70.0625, 1), t.position());
    }

    @Test
    void theOwnerFeedsHerAndLetsHerOut() {
        ServerPlayer o = TestServer.join(server, "Nourricier");
        BlockPos origin = cage(o, 9100);
        ServerPlayer t = caged(o, "Affamee", origin);
        // Food is lowered to 4 so the rise from feeding shows; one bread of the three is used.
        t.getFoodData().setFoodLevel(4);
        o.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, new ItemStack(Items.BREAD, 3));
        click(o, origin);
        assertTrue(t.getFoodData().getFoodLevel() > 4);
        assertEquals(2, o.getMainHandItem().getCount());
        ServerPlayer other = TestServer.join(server, "Curieux");
        // A third player standing near the cage gets the occupied message and cannot break it.
        other.teleportTo(level, 9097.5, 70, 0.5, Set.of(), 0, 0, true);
        click(other, origin);
        assertTrue(TestServer.said(other).contains("Cette cage est occupée."));
        assertFalse(other.gameMode.destroyBlock(origin));
        o.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        click(o, origin);
        assertFalse(PalaCage.isCaged(t.getUUID()));
        assertTrue(TestServer.said(t).contains("Nourricier t'a fait sortir de la cage."));
        assertEquals(1.0, t.getAttributeValue(Attributes.SCALE), 1e-9);
        // Once released she stands more than 0.75 blocks from the centre (9101, 1) on at least one
        // axis, outside the middle of the cage.
        assertTrue(Math.abs(t.getX() - 9101) > 0.75 || Math.abs(t.getZ() - 1) > 0.75);
    }

    @Test
    void refusedTooFarOrInCombat() {
        ServerPlayer o = TestServer.join(server, "Refuse");
        BlockPos origin = cage(o, 9200);
        ServerPlayer t = TestServer.join(server, "Libre");
        Core.couple(o, t);
        t.teleportTo(level, 9220.5, 70, 0.5, Set.of(), 0, 0, true);
        click(o, origin);
        assertTrue(TestServer.said(o).contains("doit être près de la cage"));
        t.teleportTo(level, 9203.5, 70, 0.5, Set.of(), 0, 0, true);
        click(o, origin);
        TestServer.command(t, "couple cage deny");
        assertTrue(TestServer.said(o).contains("a refusé la cage."));
        // Being hit by another player puts her in combat, so this offer is refused and she stays
        // out of the cage.
        TestServer.join(server, "Agresseur").connection.handleAttack(t);
        click(o, origin);
        assertTrue(TestServer.said(o).contains("Impossible en combat."));
        assertFalse(PalaCage.isCaged(t.getUUID()));
    }

    @Test
    void breakingTheCageOrEndingTheCoupleFreesHer() {
        ServerPlayer o = TestServer.join(server, "Casseur");
        BlockPos origin = cage(o, 9300);
        ServerPlayer t = caged(o, "Chanceuse", origin);
        // Breaking the upper part removes the whole cage, origin included; the freedom message
        // comes one tick later.
        assertTrue(o.gameMode.destroyBlock(origin.above()));
        assertTrue(level.getBlockState(origin).isAir());
        TestServer.ticks(server, 1);
        assertTrue(TestServer.said(t).contains("La cage a disparu : tu es libre."));
        assertFalse(PalaCage.isCaged(t.getUUID()));
        BlockPos second = cage(o, 9400);
        // This first click happens while she is still by the broken cage, about 100 blocks away.
        // She is then moved close and the offer is made again.
        click(o, second);
        t.teleportTo(level, 9403.5, 70, 0.5, Set.of(), 0, 0, true);
        click(o, second);
        TestServer.command(t, "couple cage accept");
        assertTrue(PalaCage.isCaged(t.getUUID()));
        // Ending the couple with unown frees her from the cage.
        TestServer.command(t, "unown");
        assertFalse(PalaCage.isCaged(t.getUUID()));
    }

    @Test
    void releasedWhileAwayShesOutAtHerNextLogin() {
        ServerPlayer o = TestServer.join(server, "Absent");
        BlockPos origin = cage(o, 9500);
        ServerPlayer t = caged(o, "Dormeuse", origin);
        server.getPlayerList().remove(t);
        // She is offline when the owner opens the cage, so only the state "release" is stored. On
        // her next login she gets the message, is free, and stands within 6 blocks of the cage
        // centre.
        click(o, origin);
        assertEquals("release", PalaStorage.get().data(t.getUUID()).cage.state);
        t = TestServer.join(server, "Dormeuse");
        assertTrue(TestServer.said(t).contains("Tu es sortie de la cage pendant ton absence."));
        assertFalse(PalaCage.isCaged(t.getUUID()));
        assertTrue(t.position().distanceTo(new Vec3(9501, 70, 1)) < 6);
    }
}

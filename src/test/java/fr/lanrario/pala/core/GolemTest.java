/*
 * Exercises the faction golem: a guardian stone used inside a claimed chunk, with three paladium
 * ore blocks in the inventory, summons an iron golem whose UUID is kept in the faction's golem
 * field. The helpers base and summon build a stone-floored claimed chunk at a given x and perform
 * the summon. Each test uses its own x, 160 blocks apart, so the claims and golems stay apart on
 * the shared server. The tests go on to feed the golem, buy skills with its points, check which
 * players it targets, fell it with the hammer and rebuild it from a block structure.
 */
package fr.lanrario.pala.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.TestServer;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Golem de faction : invoqué par la pierre du gardien dans un claim, nourri, il garde le claim et rend sa pierre en tombant. */
class GolemTest {
    static MinecraftServer server;
    static ServerLevel level;

    @BeforeAll
    static void start() {
        server = TestServer.start();
        level = server.overworld();
    }

    /** Un chef, sa faction et son claim au chunk de x, avec un sol de pierre. */
    static PalaFactions.Faction base(ServerPlayer chief, String name, int x) {
        // Each x used is a multiple of 16, so this 16×16 floor at y 69 covers exactly one chunk,
        // with z running 0 to 15.
        for (int dx = 0; dx < 16; dx++)
            for (int dz = 0; dz < 16; dz++) level.setBlockAndUpdate(new BlockPos(x + dx, 69, dz), Blocks.STONE.defaultBlockState());
        // The chief is moved into that chunk before "f claim" so that this chunk is the one
        // claimed.
        chief.teleportTo(level, x + 2.5, 70, 2.5, Set.of(), 0, 0, true);
        PalaFactions.Faction f = TestServer.faction(chief, name);
        TestServer.command(chief, "f claim");
        return f;
    }

    /**
     * Puts the stone in the main hand, adds the three paladium blocks, uses the stone on the chunk
     * centre and returns the first iron golem in the chunk's column between y 60 and 80. get(0)
     * throws if no golem is there.
     */
    static IronGolem summon(ServerPlayer chief, ItemStack stone, int x) {
        chief.setItemInHand(InteractionHand.MAIN_HAND, stone);
        chief.getInventory().add(new ItemStack(PalaBlocks.PALADIUM_ORE_BLOCK.asItem(), 3));
        Core.useOn(chief, stone, new BlockPos(x + 8, 69, 8));
        return level.getEntitiesOfClass(IronGolem.class, new net.minecraft.world.phys.AABB(x, 60, 0, x + 16, 80, 16)).get(0);
    }

    @Test
    void aStoneAndThreePaladiumBlocksInTheClaimMakeAGuard() {
        ServerPlayer chief = TestServer.join(server, "Forgeron");
        // Used at 0,69,0, outside any claim, the stone is refused.
        Core.useOn(chief, new ItemStack(PalaItems.GUARDIAN_STONE), new BlockPos(0, 69, 0));
        assertTrue(TestServer.said(chief).contains("Le golem s'invoque dans un claim de votre faction."));
        PalaFactions.Faction f = base(chief, "Enclume", 16_000);
        // Inside the claim but with no paladium blocks, the summon is refused.
        Core.useOn(chief, new ItemStack(PalaItems.GUARDIAN_STONE), new BlockPos(16_008, 69, 8));
        assertTrue(TestServer.said(chief).contains("Il faut 3 blocs de paladium dans l'inventaire"));
        IronGolem golem = summon(chief, new ItemStack(PalaItems.GUARDIAN_STONE), 16_000);
        assertTrue(TestServer.said(chief).contains("Le golem de Enclume monte la garde (niveau 1)."));
        assertEquals(golem.getUUID().toString(), f.golem);
        // The summon uses up all three blocks and the stone in hand.
        assertEquals(0, chief.getInventory().countItem(PalaBlocks.PALADIUM_ORE_BLOCK.asItem()));
        assertTrue(chief.getMainHandItem().isEmpty());
        assertEquals("Golem de Enclume (niv. 1)", golem.getCustomName().getString().replaceAll("§.", ""));
        TestServer.command(chief, "golem");
        assertTrue(TestServer.said(chief).contains("Golem de Enclume : niveau 1"));
        // The refusal leaves the first golem in place, so the helper's lookup still finds it and
        // does not throw.
        summon(chief, new ItemStack(PalaItems.GUARDIAN_STONE), 16_000);
        assertTrue(TestServer.said(chief).contains("Votre faction a déjà un golem."));
        // Renaming keeps the golem's (low) health
        float health = golem.getHealth();
        // The renamer takes its new name from the stack's CUSTOM_NAME. The level suffix is kept
        // after the new name.
        ItemStack renamer = new ItemStack(PalaItems.GUARDIAN_RENAMER);
        renamer.set(DataComponents.CUSTOM_NAME, Component.literal("Titan"));
        chief.setItemInHand(InteractionHand.MAIN_HAND, renamer);
        chief.connection.handleUseEntity(golem, InteractionHand.MAIN_HAND);
        assertTrue(TestServer.said(chief).contains("Le golem s'appelle désormais Titan."));
        assertEquals("Titan (niv. 1)", golem.getCustomName().getString().replaceAll("§.", ""));
        assertEquals(health, golem.getHealth(), 1e-6);
    }

    @Test
    void fedWithPaladiumItLevelsUpAndItsPointsBuySkills() {
        ServerPlayer chief = TestServer.join(server, "Eleveur");
        base(chief, "Etable", 16_160);
        IronGolem golem = summon(chief, new ItemStack(PalaItems.GUARDIAN_STONE), 16_160);
        chief.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(PalaItems.PALADIUM_INGOT, 2));
        // Two uses with a stack of two ingots bring the golem to level 2.
        chief.connection.handleUseEntity(golem, InteractionHand.MAIN_HAND);
        chief.connection.handleUseEntity(golem, InteractionHand.MAIN_HAND);
        assertTrue(TestServer.said(chief).contains("Le golem passe niveau 2 !"));
        TestServer.command(chief, "golem skill combattant");
        assertTrue(TestServer.said(chief).contains("Golem : combattant rang 1."));
        // The expected damage follows the test's formula: 6 + 0.5 × 2 = 7, times 1.1 for
        // combattant rank 1, which gives 7.7.
        assertEquals((6 + 0.5 * 2) * 1.1, golem.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE), 1e-9);
        TestServer.command(chief, "golem skill fermier");
        // Once the Guerrier path has a skill, a Fermier skill is refused as incompatible.
        assertTrue(TestServer.said(chief).contains("Voies Guerrier et Fermier incompatibles."));
        TestServer.command(chief, "golem skill berserker");
        TestServer.command(chief, "golem skill berserker");
        // Buying berserker twice ends with the "no free point" reply.
        assertTrue(TestServer.said(chief).contains("pas de point libre"));
    }

    @Test
    void itTargetsIntrudersInTheClaimButNotMembersOrWhitelisted() {
        ServerPlayer chief = TestServer.join(server, "Seigneur");
        base(chief, "Donjon", 16_320);
        IronGolem golem = summon(chief, new ItemStack(PalaItems.GUARDIAN_STONE), 16_320);
        ServerPlayer friend = TestServer.join(server, "Ami");
        ServerPlayer intruder = TestServer.join(server, "Intrus");
        // The friend stands inside the claimed chunk; the intruder is placed there only later.
        friend.teleportTo(level, 16_330.5, 70, 10.5, Set.of(), 0, 0, true);
        chief.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(PalaItems.GUARDIAN_WHITELIST));
        // The whitelist item is in the chief's hand when the command runs. The reply lists the
        // name in lowercase.
        TestServer.command(chief, "whitelistgolem add Ami");
        assertTrue(TestServer.said(chief).contains("Whitelist du golem : ami"));
        TestServer.ticks(server, 20);
        // After twenty ticks with only the chief and the whitelisted friend in the claim, the
        // golem has no target.
        assertNull(golem.getTarget());
        intruder.teleportTo(level, 16_332.5, 70, 12.5, Set.of(), 0, 0, true);
        TestServer.ticks(server, 20);
        // Once a non-member enters the claim, the next twenty ticks make that player the target.
        assertSame(intruder, golem.getTarget());
        // Il ne blesse pas les siens.
        assertTrue(!chief.hurtServer(level, level.damageSources().mobAttack(golem), 5));
    }

    @Test
    void theHammerOfAnOfficerFellsItAndTheStoneKeepsItsLevel() {
        ServerPlayer chief = TestServer.join(server, "Bourreau");
        ServerPlayer member = TestServer.join(server, "Soldat");
        PalaFactions.Faction f = base(chief, "Hache", 16_480);
        // The member is added as a plain UUID string, without any officer role.
        f.members.add(member.getUUID().toString());
        IronGolem golem = summon(chief, new ItemStack(PalaItems.GUARDIAN_STONE), 16_480);
        chief.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(PalaBlocks.PALADIUM_ORE_BLOCK.asItem(), 1));
        // Feeding one paladium ore block before the fall is what makes the returned stone read
        // level 3.
        chief.connection.handleUseEntity(golem, InteractionHand.MAIN_HAND);
        member.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(PalaItems.GUARDIAN_HAMMER));
        member.connection.handleAttack(golem);
        // The hammer in a plain member's hand does not fell the golem.
        assertTrue(TestServer.said(member).contains("Seul un chef ou co-chef de la faction peut abattre son golem."));
        chief.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(PalaItems.GUARDIAN_HAMMER));
        chief.connection.handleAttack(golem);
        assertTrue(golem.isDeadOrDying());
        assertTrue(TestServer.said(chief).contains("Le golem de votre faction est tombé : sa pierre vous revient."));
        // The faction's golem field is reset to an empty string once the golem falls.
        assertEquals("", f.golem);
        ItemStack stone = chief.getInventory().getItem(findStone(chief));
        assertEquals("Golem niveau 3", stone.get(DataComponents.LORE).lines().get(0).getString().replaceAll("§.", ""));
        // The returned stack is removed from its slot first, so that summon puts the same stack in
        // the hand without a second copy staying in the inventory.
        chief.getInventory().setItem(findStone(chief), ItemStack.EMPTY);
        IronGolem again = summon(chief, stone, 16_480);
        // The stone's stored level carries over to the new golem.
        assertEquals("Golem de Hache (niv. 3)", again.getCustomName().getString().replaceAll("§.", ""));
    }

    @Test
    void aGuardianBlockStructureBecomesTheGolem() {
        ServerPlayer chief = TestServer.join(server, "Architecte");
        base(chief, "Statue", 16_640);
        // The structure is a body block with paladium blocks to the east and west and the guardian
        // block on top. The stone is used on that top block.
        BlockPos body = new BlockPos(16_648, 70, 8);
        level.setBlockAndUpdate(body, PalaBlocks.PALADIUM_ORE_BLOCK.defaultBlockState());
        level.setBlockAndUpdate(body.east(), PalaBlocks.PALADIUM_ORE_BLOCK.defaultBlockState());
        level.setBlockAndUpdate(body.west(), PalaBlocks.PALADIUM_ORE_BLOCK.defaultBlockState());
        level.setBlockAndUpdate(body.above(), PalaBlocks.GUARDIAN_BLOCK.defaultBlockState());
        Core.useOn(chief, new ItemStack(PalaItems.GUARDIAN_STONE), body.above());
        assertTrue(TestServer.said(chief).contains("Le golem de Statue monte la garde"));
        // A successful build removes the structure's blocks, so the body, the east block and the
        // head are checked to be air.
        assertTrue(level.getBlockState(body).isAir() && level.getBlockState(body.east()).isAir() && level.getBlockState(body.above()).isAir());
    }

    /**
     * Scans every inventory slot for the first guardian stone and fails the test if none is found.
     */
    private static int findStone(ServerPlayer p) {
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) if (p.getInventory().getItem(i).is(PalaItems.GUARDIAN_STONE)) return i;
        throw new AssertionError("pas de pierre");
    }
}

/*
 * Tests for four raid items, sharing one server: the online detector reads its custom name and
 * reports whether that player is online, the chest explorer reports a container's contents for one
 * point of durability, the agro stone makes a mob target the player who uses it on it, and witches
 * killed by a hunter of level 20 drop wither dust. Each test works at its own positions so spawned
 * mobs and drops don't mix.
 */
package fr.lanrario.pala.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.TestServer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Raid kit: online detector, chest explorer, agro stone, and the wither dust of witches. */
class RaidKitTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() { server = TestServer.start(); }

    @Test
    void theDetectorTellsWhetherTheNamedPlayerIsOnline() {
        ServerPlayer p = TestServer.join(server, "Spy");
        TestServer.join(server, "Target");
        ItemStack detector = new ItemStack(PalaItems.ONLINE_DETECTOR);
        // An unnamed detector only asks to be renamed.
        Play.use(p, detector);
        assertTrue(TestServer.said(p).contains("Renommez le détecteur"));
        // The trailing space still finds Target, so the name is trimmed before the lookup.
        detector.set(DataComponents.CUSTOM_NAME, Component.literal("Target "));
        Play.use(p, detector);
        assertTrue(TestServer.said(p).contains("Target est en ligne."));
        detector.set(DataComponents.CUSTOM_NAME, Component.literal("Nobody"));
        Play.use(p, detector);
        assertTrue(TestServer.said(p).contains("Nobody n'est pas en ligne."));
    }

    @Test
    void theExplorerListsAContainerForOnePoint() {
        ServerPlayer p = TestServer.join(server, "Looter");
        BlockPos chest = new BlockPos(3, 64, 3);
        p.level().setBlockAndUpdate(chest, Blocks.CHEST.defaultBlockState());
        ((Container) p.level().getBlockEntity(chest)).setItem(0, new ItemStack(Items.APPLE, 5));
        ((Container) p.level().getBlockEntity(chest)).setItem(4, new ItemStack(Items.APPLE, 2));
        // Sneaking makes the use go to the explorer instead of opening the chest.
        p.setShiftKeyDown(true);
        ItemStack explorer = new ItemStack(PalaItems.CHEST_EXPLORER);
        Play.useOn(p, explorer, chest);
        // The 5 apples in slot 0 and the 2 in slot 4 are reported together as 7.
        assertTrue(TestServer.said(p).contains("Contenu : 7× " + Items.APPLE.getName().getString()));
        // Each listing costs one point of durability.
        assertEquals(1, explorer.getDamageValue());
        p.level().setBlockAndUpdate(chest.east(), Blocks.STONE.defaultBlockState());
        Play.useOn(p, explorer, chest.east());
        assertTrue(TestServer.said(p).contains("Ce bloc n'est pas un conteneur."));
        // Using it on a block that isn't a container costs nothing.
        assertEquals(1, explorer.getDamageValue());
    }

    @Test
    void theAgroStoneMakesTheMobTargetTheUser() {
        ServerPlayer p = TestServer.join(server, "Bait");
        Mob zombie = Play.spawn(p.level(), "zombie", 2, 64, 0);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(PalaItems.AGRO_STONE));
        // The use goes through the connection's entity interaction handler, as a player's click
        // would.
        p.connection.handleUseEntity(zombie, InteractionHand.MAIN_HAND);
        assertSame(p, zombie.getTarget());
        assertTrue(TestServer.said(p).contains("vous prend pour cible."));
        // One use of the agro stone costs one point of durability.
        assertEquals(1, p.getMainHandItem().getDamageValue());
    }

    @Test
    void aWitchKilledByAHunterOfTwentyDropsWitherDust() {
        ServerPlayer p = TestServer.join(server, "Hunter");
        // The first witch dies at x 30 while the player is chasseur 19; the second dies 60 blocks
        // away at x −30 at level 20, so the two drop areas can't overlap.
        Witch low = Play.spawn(p.level(), "witch", 30, 64, 0);
        Play.job(p, "chasseur", 19);
        // 1000 damage kills the witch in one hit, so it drops its loot straight away.
        low.hurtServer(p.level(), p.damageSources().playerAttack(p), 1000);
        Play.job(p, "chasseur", 20);
        Witch witch = Play.spawn(p.level(), "witch", -30, 64, 0);
        witch.hurtServer(p.level(), p.damageSources().playerAttack(p), 1000);
        // At level 19 the witch drops no wither dust.
        assertTrue(dust(p, 30) == 0);
        int n = dust(p, -30);
        // At level 20 the drop is one or two.
        assertTrue(n == 1 || n == 2);
    }

    /**
     * Sums the wither dust count of every item entity within 3 blocks of (x, 64, 0).
     */
    static int dust(ServerPlayer p, int x) {
        return p.level().getEntitiesOfClass(ItemEntity.class, new net.minecraft.world.phys.AABB(new BlockPos(x, 64, 0)).inflate(3))
                .stream().filter(e -> e.getItem().is(PalaItems.WITHER_DUST)).mapToInt(e -> e.getItem().getCount()).sum();
    }
}

/*
 * Runs the paladium crusher on one shared server, with each test placing its crusher at its own x.
 * open() places a crusher for a level-8 farmer and returns its menu, load() shift-clicks hotbar
 * slots 0 and 1 into it, and crusher() reads the block entity one above the placement y. Fruits
 * melt into a gauge at 20 ticks each, using coal. Button 0 starts crushing a gauge, and the result
 * appears in the output slot. Tests cover the level lock, the gauge minimum, the busy refusal,
 * creative coal, coal storage and drops, a blocked output, and conversion of an old machine block
 * entity.
 */
package fr.lanrario.pala.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.TestServer;
import fr.lanrario.pala.core.PalaJobs;
import fr.lanrario.pala.machine.PalaCrusherBlockEntity;
import fr.lanrario.pala.machine.PalaCrusherMenu;
import fr.lanrario.pala.machine.PalaMachineBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Paladium crusher: fruits melted into a gauge with their coal, then crushed into the result over ticks. */
class CrusherTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() { server = TestServer.start(); }

    /** A farmer of level 8 opens the crusher beside x, z. */
    private static PalaCrusherMenu open(String name, int x) {
        ServerPlayer p = TestServer.join(server, name);
        Play.job(p, "fermier", 8);
        BlockPos pos = Play.place(p, PalaBlocks.PALADIUM_CRUSHER, new BlockPos(x, 63, 2));
        Play.useOn(p, ItemStack.EMPTY, pos);
        // The cast fails the test if the click did not open a crusher menu.
        return assertInstanceOf(PalaCrusherMenu.class, p.containerMenu);
    }

    private static PalaCrusherBlockEntity crusher(ServerPlayer p, int x) {
        // Placing against y 63 puts the crusher at y 64, which is where this reads.
        return (PalaCrusherBlockEntity) p.level().getBlockEntity(new BlockPos(x, 64, 2));
    }

    /** Hotbar slot 0 and 1 shift-clicked into the machine (menu slots 30 and 31). */
    private static void load(ServerPlayer p, ItemStack a, ItemStack b) {
        p.getInventory().setItem(0, a);
        p.getInventory().setItem(1, b);
        // A shift-click leaves the menu to route each stack to its own slot.
        p.connection.handleContainerClick(30, 0, ContainerInput.QUICK_MOVE);
        p.connection.handleContainerClick(31, 0, ContainerInput.QUICK_MOVE);
    }

    @Test
    void fruitsAndCoalBecomeIngotsAndFarmerXp() {
        PalaCrusherMenu menu = open("Farmer", 2);
        ServerPlayer p = server.getPlayerList().getPlayerByName("Farmer");
        load(p, new ItemStack(PalaItems.EGG_PLANT_FRUIT, 32), new ItemStack(PalaItems.GOLD_MIXED_COAL, 32));
        // 32 fruits at 20 ticks each, plus 2 ticks.
        TestServer.ticks(server, 32 * 20 + 2);
        assertEquals(32, menu.melted(0));
        // The fuel slot is empty: 32 coal used for 32 fruits.
        assertTrue(crusher(p, 2).getItem(PalaCrusherBlockEntity.SLOT_FUEL).isEmpty(), "one coal a fruit");
        // Button 0 starts crushing gauge 0, which resets its melted count at once.
        p.connection.handleContainerButtonClick(0);
        assertEquals(0, menu.melted(0));
        TestServer.ticks(server, 64);
        ItemStack out = crusher(p, 2).getItem(PalaCrusherBlockEntity.SLOT_OUTPUT);
        assertEquals(5, out.getCount());
        assertTrue(out.is(PalaItems.AMETHYST_INGOT));
        // 3 farmer xp per fruit melted; the tolerance allows for floating-point sums.
        assertEquals(32 * 3, PalaJobs.xpOf(p, "fermier"), 1e-9);
    }

    @Test
    void lockedBelowFarmerEight() {
        ServerPlayer p = TestServer.join(server, "Novice");
        Play.job(p, "fermier", 7);
        BlockPos pos = Play.place(p, PalaBlocks.PALADIUM_CRUSHER, new BlockPos(-2, 63, 2));
        TestServer.said(p);
        Play.useOn(p, ItemStack.EMPTY, pos);
        assertTrue(TestServer.said(p).contains("fermier niveau 8 requis (actuel : 7)"));
        // The player still has the inventory menu, so nothing opened.
        assertTrue(p.containerMenu == p.inventoryMenu);
    }

    @Test
    void lowGaugeAndBusyCrusherAreRefused() {
        PalaCrusherMenu menu = open("Hasty", 4);
        ServerPlayer p = server.getPlayerList().getPlayerByName("Hasty");
        load(p, new ItemStack(PalaItems.EGG_PLANT_FRUIT, 6), new ItemStack(PalaItems.CREATIVE_MIXED_COAL));
        TestServer.ticks(server, 6 * 20 + 2);
        TestServer.said(p);
        p.connection.handleContainerButtonClick(0);
        // Six fruits melted, seven needed per item, so the start is refused.
        assertTrue(TestServer.said(p).contains("Jauge trop basse : 6/32 fruits fondus, il en faut 7 pour un objet."));
        p.getInventory().setItem(0, new ItemStack(PalaItems.EGG_PLANT_FRUIT, 1));
        p.connection.handleContainerClick(30, 0, ContainerInput.QUICK_MOVE);
        // One more fruit melts within 21 ticks, bringing the gauge to 7.
        TestServer.ticks(server, 21);
        p.connection.handleContainerButtonClick(0);
        // crushingGauge is 0 while gauge 0 is being crushed; it reads -1 once the crusher is idle.
        assertEquals(0, menu.crushingGauge());
        p.connection.handleContainerButtonClick(0);
        // A second start while busy is refused.
        assertTrue(TestServer.said(p).contains("broie déjà une jauge"));
        // l'infini ne se consomme pas
        assertEquals(1, crusher(p, 4).getItem(PalaCrusherBlockEntity.SLOT_FUEL).getCount());
        TestServer.ticks(server, 20);
        // One ingot from the 7 fruits, 20 ticks after the start.
        assertEquals(1, crusher(p, 4).getItem(PalaCrusherBlockEntity.SLOT_OUTPUT).getCount());
    }

    @Test
    void otherCoalIsStoredAndDroppedWhenBroken() {
        open("Storer", 6);
        ServerPlayer p = server.getPlayerList().getPlayerByName("Storer");
        load(p, ItemStack.EMPTY, new ItemStack(PalaItems.TITANE_MIXED_COAL, 64));
        // After one tick the 64 titane coal have left the fuel slot for the store, so the slot can
        // take the next 10.
        TestServer.ticks(server, 1);
        p.getInventory().setItem(1, new ItemStack(PalaItems.TITANE_MIXED_COAL, 10));
        p.connection.handleContainerClick(31, 0, ContainerInput.QUICK_MOVE);
        TestServer.ticks(server, 2);
        assertEquals(10, crusher(p, 6).getItem(PalaCrusherBlockEntity.SLOT_FUEL).getCount(), "capacity 64");
        // The store holds its full 64, so the extra 10 stay in the fuel slot.
        assertEquals(64, ((PalaCrusherMenu) p.containerMenu).coalStored(2));
        p.connection.handleContainerClose();
        p.gameMode.destroyBlock(new BlockPos(6, 64, 2));
        int dropped = p.level().getEntitiesOfClass(ItemEntity.class, new net.minecraft.world.phys.AABB(new BlockPos(6, 64, 2)).inflate(2))
                .stream().filter(e -> e.getItem().is(PalaItems.TITANE_MIXED_COAL)).mapToInt(e -> e.getItem().getCount()).sum();
        // Breaking the block drops the 64 stored plus the 10 in the slot.
        assertEquals(74, dropped);
    }

    @Test
    void aForeignItemInTheOutputHoldsTheResult() {
        PalaCrusherMenu menu = open("Blocked", 8);
        ServerPlayer p = server.getPlayerList().getPlayerByName("Blocked");
        load(p, new ItemStack(PalaItems.EGG_PLANT_FRUIT, 7), new ItemStack(PalaItems.CREATIVE_MIXED_COAL));
        // Dirt placed in the output slot keeps the result from being delivered.
        crusher(p, 8).setItem(PalaCrusherBlockEntity.SLOT_OUTPUT, new ItemStack(Items.DIRT));
        TestServer.ticks(server, 7 * 20 + 2);
        p.connection.handleContainerButtonClick(0);
        TestServer.ticks(server, 40);
        // After 40 ticks gauge 0 is still being crushed because the output is blocked.
        assertEquals(0, menu.crushingGauge(), "still crushing gauge 0");
        crusher(p, 8).setItem(PalaCrusherBlockEntity.SLOT_OUTPUT, ItemStack.EMPTY);
        TestServer.ticks(server, 1);
        // Once the output is freed, the ingot arrives on the next tick and the crusher goes idle
        // (-1).
        assertTrue(crusher(p, 8).getItem(PalaCrusherBlockEntity.SLOT_OUTPUT).is(PalaItems.AMETHYST_INGOT));
        assertEquals(-1, menu.crushingGauge());
    }

    @Test
    void anOldMachineEntityBecomesACrusherOnTheFirstTick() {
        ServerPlayer p = TestServer.join(server, "Veteran");
        Play.job(p, "fermier", 8);
        BlockPos pos = Play.place(p, PalaBlocks.PALADIUM_CRUSHER, new BlockPos(-6, 63, 2));
        // comme relu d'une ancienne sauvegarde : le block entity machine et ses jauges
        PalaMachineBlockEntity old = new PalaMachineBlockEntity(pos, p.level().getBlockState(pos));
        // The old layout keeps fruit in slot 0 and fuel in slot 1. Dirt in slot 4 has no place in
        // the crusher and is dropped on conversion.
        old.setItem(0, new ItemStack(PalaItems.EGG_PLANT_FRUIT, 5));
        old.setItem(1, new ItemStack(PalaItems.GOLD_MIXED_COAL, 3));
        old.setItem(4, new ItemStack(Items.DIRT, 2));
        // The legacy gauges are keyed by item id.
        old.legacyCrusherGauges().put("pala:egg_plant_fruit", 30);
        p.level().setBlockEntity(old);
        TestServer.said(p);
        Play.useOn(p, ItemStack.EMPTY, pos);
        // Before its first tick, the old entity only answers the click with the update message.
        assertTrue(TestServer.said(p).contains("Crusher en cours de mise à jour"));
        TestServer.ticks(server, 1);
        // One tick replaces the block entity with a crusher that keeps the fruit and the fuel.
        PalaCrusherBlockEntity crusher = assertInstanceOf(PalaCrusherBlockEntity.class, p.level().getBlockEntity(pos));
        assertEquals(5, crusher.getItem(PalaCrusherBlockEntity.SLOT_FRUIT).getCount());
        assertEquals(3, crusher.getItem(PalaCrusherBlockEntity.SLOT_FUEL).getCount());
        Play.useOn(p, ItemStack.EMPTY, pos);
        // The legacy gauge of 30 becomes melted(0) in the new menu.
        assertEquals(30, assertInstanceOf(PalaCrusherMenu.class, p.containerMenu).melted(0));
        assertEquals(2, p.level().getEntitiesOfClass(ItemEntity.class, new net.minecraft.world.phys.AABB(pos).inflate(2))
                .stream().filter(e -> e.getItem().is(Items.DIRT)).mapToInt(e -> e.getItem().getCount()).sum());
    }
}

/*
 * Tests the mount system end to end in the overworld. `barn` builds a barn controller with fences,
 * hay and an optional incubator. `owner` captures a donkey, tames its wild gem at the barn and
 * equips it, which leaves a player with a stored Dancarok. The tests then summon, store, kill,
 * heal, level up and ride that mount. They also cover barn refusals and summon cancelling, the
 * mount inventory and feeding, horn mining, Tedarok frost walking and the share of wild horses
 * tagged as Tedarok.
 */
package fr.lanrario.pala.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.TestServer;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.equine.Horse;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Montures : capture, étable, apprivoisement, invocation, mort et soin, XP, Tedarok sauvages. */
class MountsTest {
    static MinecraftServer server;
    static ServerLevel level;

    @BeforeAll
    static void start() {
        server = TestServer.start();
        level = server.overworld();
        PalaConfig.get().requireSameClientVersion = false;
    }

    /** Un gestionnaire d'enclos en (x, 64, 0) avec 8 barrières, du foin et, au besoin, une couveuse. */
    static BlockPos barn(int x, int fences, boolean hay, boolean incubator) {
        BlockPos ctrl = new BlockPos(x, 64, 0);
        level.setBlockAndUpdate(ctrl, PalaBlocks.BARN_CONTROLLER.defaultBlockState());
        for (int i = 0; i < fences; i++) level.setBlockAndUpdate(ctrl.offset(i - 4, 0, 4), PalaBlocks.BARN_FENCE.defaultBlockState());
        if (hay) level.setBlockAndUpdate(ctrl.offset(4, 1, -4), Blocks.HAY_BLOCK.defaultBlockState());
        if (incubator) level.setBlockAndUpdate(ctrl.offset(-4, -1, -4), PalaBlocks.BARN_INCUBATOR.defaultBlockState());
        return ctrl;
    }

    /**
     * Any entity that `PalaMounts.isMount` accepts within 4 blocks of the player's block counts,
     * so the tests keep players far enough apart.
     */
    static List<Mob> mounts(ServerPlayer p) {
        return level.getEntitiesOfClass(Mob.class, new AABB(p.blockPosition()).inflate(4), PalaMounts::isMount);
    }

    /** Capture un âne, l'apprivoise et l'équipe à l'étable ; rend le joueur posté devant. */
    static ServerPlayer owner(String name, int x) {
        ServerPlayer p = TestServer.join(server, name);
        p.teleportTo(x + 0.5, 64, 2.5);
        BlockPos ctrl = barn(x, 8, true, true);
        p.getInventory().setItem(5, new ItemStack(PalaItems.CAPTURE_STONE_EMPTY));
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(PalaItems.CAPTURE_SWORD));
        Entity donkey = EntityTypes.DONKEY.spawn(level, new BlockPos(x + 1, 64, 2), EntitySpawnReason.EVENT);
        p.connection.handleAttack(donkey);
        assertTrue(donkey.isRemoved());
        // The capture message must report a level from 10 to 15, which is what `1[0-5]` allows.
        assertTrue(TestServer.said(p).matches("(?s).*Dancarok sauvage capturé \\(niveau 1[0-5]\\) !.*"));
        ItemStack wild = p.getInventory().getNonEquipmentItems().stream()
                .filter(s -> s.is(PalaItems.MOUNT_GEM_WILD)).findFirst().orElseThrow();
        // Using the wild gem on the controller must leave the tamed gem in the main hand, and
        // using that gem a second time equips the mount.
        Core.useOn(p, wild.copy(), ctrl);
        assertTrue(p.getMainHandItem().is(PalaItems.MOUNT_GEM));
        Core.useOn(p, p.getMainHandItem(), ctrl);
        assertTrue(TestServer.said(p).contains("Dancarok est équipé ! Touche K ou /monture pour l'invoquer."));
        return p;
    }

    @Test
    void aCapturedDonkeyIsTamedEquippedSummonedAndStoredBackInItsGem() {
        ServerPlayer p = owner("Cavalier", 0);
        TestServer.command(p, "monture invoquer");
        assertTrue(TestServer.said(p).contains("Invocation de Dancarok... ne bougez pas (3 s)."));
        // 60 ticks is the 3 s incantation, after which exactly one mount stands near the player.
        TestServer.ticks(server, 60);
        List<Mob> summoned = mounts(p);
        assertEquals(1, summoned.size());
        assertTrue(TestServer.said(p).contains("Dancarok est invoqué !"));
        TestServer.command(p, "monture info");
        assertTrue(TestServer.said(p).contains("Invoquée."));

        // Invoking again while the mount is out removes it. Sneaking and using an empty hand on
        // the controller then stores the mount back as a gem and clears the stored race.
        TestServer.command(p, "monture invoquer");
        TestServer.ticks(server, 60);
        assertTrue(summoned.get(0).isRemoved());
        p.setShiftKeyDown(true);
        Core.useOn(p, ItemStack.EMPTY, new BlockPos(0, 64, 0));
        assertTrue(TestServer.said(p).contains("Dancarok a été rangé dans sa gemme."));
        assertEquals(1, p.getInventory().countItem(PalaItems.MOUNT_GEM));
        assertTrue(PalaStorage.get().data(p.getUUID()).mount.race.isEmpty());
    }

    @Test
    void anIncompleteBarnRefusesEverythingAndMovingCancelsASummon() {
        ServerPlayer p = TestServer.join(server, "Bricoleur");
        // With only 3 of 8 fences the barn is refused first. With 8 fences but no hay it is
        // refused for the hay, and because nothing gets equipped, invoking fails.
        Core.useOn(p, ItemStack.EMPTY, barn(100, 3, true, false));
        assertTrue(TestServer.said(p).contains("Étable incomplète : 3 / 8 barrières ou fondations d'enclos autour du gestionnaire."));
        Core.useOn(p, ItemStack.EMPTY, barn(200, 8, false, false));
        assertTrue(TestServer.said(p).contains("Étable incomplète : il manque une botte de foin autour du gestionnaire."));
        TestServer.command(p, "monture invoquer");
        assertTrue(TestServer.said(p).contains("Aucune monture équipée (gestionnaire d'enclos)."));

        ServerPlayer q = owner("Impatient", 300);
        TestServer.command(q, "monture invoquer");
        // After 30 ticks, half the incantation, the player moves 5 blocks, and the next tick must
        // cancel the summon. Another 40 ticks pass the 60-tick mark without any mount appearing.
        TestServer.ticks(server, 30);
        q.teleportTo(305, 64, 2);
        TestServer.ticks(server, 1);
        assertTrue(TestServer.said(q).contains("Annulé : vous avez bougé."));
        TestServer.ticks(server, 40);
        assertTrue(mounts(q).isEmpty());
    }

    @Test
    void aDeadMountDropsItsInventoryAndWaitsForBandagesUpTo30Percent() {
        ServerPlayer p = owner("Soigneur", 400);
        PalaStorage.MountData m = PalaStorage.get().data(p.getUUID()).mount;
        // Slot 0 of the mount's inventory is stored as encoded text, and the 4 diamonds must drop
        // as one item entity when the mount dies.
        m.items.put(0, PalaMarket.encode(new ItemStack(Items.DIAMOND, 4), p.registryAccess()));
        TestServer.command(p, "monture invoquer");
        TestServer.ticks(server, 60);
        Mob mount = mounts(p).get(0);
        mount.kill(level);
        assertTrue(mount.isRemoved());
        assertTrue(TestServer.said(p).contains("Dancarok est mort ! Son inventaire est tombé au sol."));
        assertEquals(1, level.getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class,
                new AABB(p.blockPosition()).inflate(4), e -> e.getItem().is(Items.DIAMOND)).size());
        // A dead mount cannot be summoned until it is healed.
        TestServer.command(p, "monture invoquer");
        assertTrue(TestServer.said(p).contains("Votre monture est blessée"));

        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(PalaItems.BANDAGE, 16));
        // Three bandages are used (16 − 3 = 13 left). The mount is alive again with health at 30 %
        // of level × 4, which is 12 at level 10.
        for (int i = 0; i < 3; i++) Core.useOn(p, p.getMainHandItem(), new BlockPos(400, 64, 0));
        assertFalse(m.dead);
        assertEquals(13, p.getMainHandItem().getCount());
        assertEquals(0.3f * m.level * 4, m.health, 1e-3);
    }

    @Test
    void theMountEarnsTheRidersExperienceAndStrangersCannotUseIt() {
        ServerPlayer p = owner("Eleveur", 500);
        PalaStorage.MountData m = PalaStorage.get().data(p.getUUID()).mount;
        int level0 = m.level;
        TestServer.ticks(server, 20);
        // 8 × level experience points, collected while the player is the owner, are enough for
        // exactly one mount level.
        p.giveExperiencePoints(8 * level0);
        TestServer.ticks(server, 20);
        assertEquals(level0 + 1, m.level);
        assertTrue(TestServer.said(p).contains("Dancarok passe niveau " + (level0 + 1) + " !"));

        TestServer.command(p, "monture invoquer");
        TestServer.ticks(server, 60);
        ServerPlayer thief = TestServer.join(server, "Voleur");
        // Another player using the summoned mount is refused.
        thief.connection.handleUseEntity(mounts(p).get(0), InteractionHand.MAIN_HAND);
        assertTrue(TestServer.said(thief).contains("Cette monture ne vous appartient pas."));
    }

    @Test
    void theMountInventoryKeepsOnlyUnlockedSlotsAndFoodRefillsItsHunger() {
        ServerPlayer p = owner("Colporteur", 700);
        PalaStorage.MountData m = PalaStorage.get().data(p.getUUID()).mount;
        p.getInventory().setItem(0, new ItemStack(Items.DIAMOND, 2));
        TestServer.command(p, "monture inventaire");
        // The click on slot 72 picks up the 2 diamonds from the player's inventory slot 0. The
        // click on slot 40, a locked mount slot, leaves them on the cursor. The click on slot 1
        // drops them there, and closing the menu saves only key 1.
        p.connection.handleContainerClick(72, 0, ContainerInput.PICKUP);
        p.connection.handleContainerClick(40, 0, ContainerInput.PICKUP); // verrouillé
        p.connection.handleContainerClick(1, 0, ContainerInput.PICKUP);
        p.connection.handleContainerClose();
        assertEquals(1, m.items.size());
        assertTrue(m.items.containsKey(1));
        assertEquals(0, p.getInventory().countItem(Items.DIAMOND));

        // Two wheat raise food from 5000 to 5240, so each wheat is worth 120 out of 10000.
        m.food = 5000;
        p.getInventory().setItem(3, new ItemStack(Items.WHEAT, 2));
        TestServer.command(p, "monture nourrir");
        assertTrue(TestServer.said(p).contains("Dancarok nourri : 5240 / 10000"));
    }

    @Test
    void aRiddenDancarokMinesAheadWithItsHornAndWalkingCostsFood() {
        ServerPlayer p = owner("Mineur", 800);
        PalaStorage.MountData m = PalaStorage.get().data(p.getUUID()).mount;
        m.horn = PalaMarket.encode(new ItemStack(PalaItems.AMETHYST_HORN), p.registryAccess());
        TestServer.command(p, "monture invoquer");
        TestServer.ticks(server, 60);
        Mob mount = mounts(p).get(0);
        mount.snapTo(800.5, 64, 10.5, 0, 0); // tourné vers le sud (+z)
        p.startRiding(mount);
        // This builds a 3 × 3 stone wall at z = 12 over x 799 to 801 and y 64 to 66, two blocks
        // ahead of the mount.
        for (int y = 64; y < 67; y++) for (int x = 799; x <= 801; x++) level.setBlockAndUpdate(new BlockPos(x, y, 12), Blocks.STONE.defaultBlockState());
        // The mount is nudged 0.02 blocks south each tick for 40 ticks, from z 10.5 to 11.28, with
        // one tick after each move.
        for (int i = 0; i < 40; i++) {
            mount.setPos(800.5, 64, 10.5 + i * 0.02);
            TestServer.ticks(server, 1);
        }
        assertTrue(level.getBlockState(new BlockPos(800, 65, 12)).isAir());
        assertTrue(level.getBlockState(new BlockPos(799, 66, 12)).isAir());
        ItemStack horn = ItemStack.CODEC.parse(p.registryAccess().createSerializationContext(com.mojang.serialization.JsonOps.INSTANCE),
                com.google.gson.JsonParser.parseString(m.horn)).getOrThrow();
        // The horn's damage of 9 matches the 9 stone blocks in the wall, and two of those blocks
        // are checked to be air.
        assertEquals(9, horn.getDamageValue());

        // The mount is raised to open air at y 80, and 20 ticks pass before the food value is
        // read.
        mount.setPos(800.5, 80, 20.5);
        TestServer.ticks(server, 20);
        int food = m.food;
        for (int i = 1; i <= 3; i++) { // 4 blocs par seconde : 1 point de faim chaque fois
            mount.setPos(800.5, 80, 20.5 + i * 4);
            TestServer.ticks(server, 20);
        }
        // Three one-second steps of 4 blocks cost 1 food each, so the total is 3.
        assertEquals(food - 3, m.food);
        p.stopRiding();
        ((net.minecraft.world.entity.animal.equine.AbstractHorse) mount).openCustomInventoryScreen(p); // hors selle : rien
        assertFalse(p.containerMenu instanceof ChestMenu);
        p.startRiding(mount);
        ((net.minecraft.world.entity.animal.equine.AbstractHorse) mount).openCustomInventoryScreen(p);
        assertTrue(p.containerMenu instanceof ChestMenu);
    }

    @Test
    void aRiddenTedarokFreezesTheWaterUnderItsHooves() {
        ServerPlayer p = TestServer.join(server, "Patineuse");
        p.teleportTo(900.5, 64, 0.5);
        PalaStorage.MountData m = new PalaStorage.MountData();
        m.race = "tedarok";
        m.name = "Givre";
        m.level = 10;
        m.health = 20;
        m.food = 100;
        PalaStorage.get().data(p.getUUID()).mount = m;
        TestServer.command(p, "monture invoquer");
        TestServer.ticks(server, 60);
        Mob horse = mounts(p).get(0);
        horse.snapTo(900.5, 64, 0.5, 0, 0);
        // Water is placed under the hooves and two blocks east. Both turn to frosted ice after one
        // tick on the ground, so the freezing reaches at least 2 blocks.
        level.setBlockAndUpdate(new BlockPos(900, 63, 0), Blocks.WATER.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(902, 63, 0), Blocks.WATER.defaultBlockState());
        p.startRiding(horse);
        horse.setOnGround(true);
        TestServer.ticks(server, 1);
        assertTrue(level.getBlockState(new BlockPos(900, 63, 0)).is(Blocks.FROSTED_ICE));
        assertTrue(level.getBlockState(new BlockPos(902, 63, 0)).is(Blocks.FROSTED_ICE));
    }

    @Test
    void aboutAQuarterOfWildHorsesBecomeTedarok() {
        // Sixty horses spawn in a row. Every one must carry the "checked" tag, the tagged count
        // must be between 1 and 34, and each tagged horse's name must end in "Tedarok sauvage".
        for (int i = 0; i < 60; i++) EntityTypes.HORSE.spawn(level, new BlockPos(600 + i, 64, 0), EntitySpawnReason.EVENT);
        List<Horse> horses = level.getEntitiesOfClass(Horse.class, new AABB(590, 60, -5, 670, 70, 5));
        long wild = horses.stream().filter(h -> h.entityTags().contains("pala_wild_mount")).count();
        assertTrue(wild > 0 && wild < 35, "sauvages : " + wild);
        assertTrue(horses.stream().allMatch(h -> h.entityTags().contains("pala_wild_checked")));
        assertTrue(horses.stream().filter(h -> h.entityTags().contains("pala_wild_mount"))
                .allMatch(h -> h.getCustomName().getString().endsWith("Tedarok sauvage")));
    }
}

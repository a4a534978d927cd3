/*
 * Drives the endium ritual through Core.useOn on a totem block: one test runs a full ritual from
 * start to sacrifice, and the other walks through the refusal checks in the order the totem
 * reports them. Both tests use officiant, which gives a player hunter level 20 and stands them
 * near the totem, and one server started once for the class. Each test builds at its own x
 * coordinate, 100 and 300, so their totems, altars and players stay apart on the shared overworld.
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
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Rituel d'endium : clic droit sur le totem, 25 zombies, sacrifice et coffre. */
class RitualTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() {
        server = TestServer.start();
        // Set once for the whole class, before any player joins.
        PalaConfig.get().requireSameClientVersion = false;
    }

    static ServerPlayer officiant(String name, int x) {
        ServerPlayer p = TestServer.join(server, name);
        // Hunter ("chasseur") level 20 is the level the totem demands, as the refusal message in
        // the second test shows.
        PalaStorage.JobData job = new PalaStorage.JobData();
        job.level = 20;
        PalaStorage.get().data(p.getUUID()).jobs.put("chasseur", job);
        p.teleportTo(x + 0.5, 64, 3.5);
        TestServer.said(p);
        return p;
    }

    @Test
    void fourPlayersOnAltarsAndPowderStartTheRitualWhichEndsInSacrificeAndAChest() {
        ServerLevel level = server.overworld();
        BlockPos totem = new BlockPos(100, 64, 0);
        level.setBlockAndUpdate(totem, PalaBlocks.ENDIUM_TOTEM.defaultBlockState());
        ServerPlayer off = officiant("Pretre", 100);
        off.getInventory().setItem(10, new ItemStack(PalaItems.PERLINPINPIN_POWDER, 30));
        off.getInventory().setItem(11, new ItemStack(PalaItems.PERLINPINPIN_POWDER, 15));
        String[] names = {"Victime1", "Victime2", "Victime3", "Victime4"};
        ServerPlayer[] victims = new ServerPlayer[4];
        for (int i = 0; i < 4; i++) {
            // The offsets i*2-3 give altar x values 97, 99, 101 and 103 at y 63, four blocks north
            // (z -4) of the totem, so each victim stands on an altar top at y 64.
            BlockPos altar = totem.offset(i * 2 - 3, -1, -4);
            level.setBlockAndUpdate(altar, PalaBlocks.SACRIFICE_ALTAR.defaultBlockState());
            victims[i] = TestServer.join(server, names[i]);
            victims[i].teleportTo(altar.getX() + 0.5, altar.getY() + 1, altar.getZ() + 0.5);
        }
        Core.useOn(off, ItemStack.EMPTY, totem);
        // The two stacks hold 30 + 15 = 45 powders, so starting the ritual must take 40 across
        // both stacks and leave 5.
        assertEquals(5, off.getInventory().countItem(PalaItems.PERLINPINPIN_POWDER));
        // Only zombies tagged pala_ritual within 6 blocks of the totem are counted, so other mobs
        // cannot change the count of 25.
        List<Zombie> zombies = level.getEntitiesOfClass(Zombie.class, new AABB(totem).inflate(6),
                z -> z.entityTags().contains("pala_ritual"));
        assertEquals(25, zombies.size());
        assertTrue(TestServer.said(victims[0]).contains("Le rituel d'endium commence : tuez les 25 zombies !"));
        Core.useOn(off, ItemStack.EMPTY, totem);
        assertTrue(TestServer.said(off).contains("Le rituel est déjà en cours"));

        server.getPlayerList().remove(victims[3]); // absent au moment du sacrifice
        // Killing 24 of the 25 zombies and waiting 20 ticks must leave the totem in place, because
        // the ritual ends only on the last kill.
        zombies.subList(0, 24).forEach(z -> z.kill(level));
        TestServer.ticks(server, 20);
        assertTrue(level.getBlockState(totem).is(PalaBlocks.ENDIUM_TOTEM));
        zombies.get(24).kill(level);
        TestServer.ticks(server, 20);

        // After the final kill, a victim who is present dies and the officiant survives, and the
        // totem becomes a chest whose slot 13 holds an endium nugget.
        assertFalse(victims[0].isAlive());
        assertTrue(off.isAlive());
        assertTrue(level.getBlockState(totem).is(Blocks.CHEST));
        assertTrue(((ChestBlockEntity) level.getBlockEntity(totem)).getItem(13).is(PalaItems.ENDIUM_NUGGET));
        // The fourth victim was offline at the sacrifice but dies one tick after rejoining, so the
        // sacrifice still reaches that player.
        ServerPlayer back = TestServer.join(server, "Victime4");
        TestServer.ticks(server, 1);
        assertFalse(back.isAlive());
    }

    @Test
    void theTotemRefusesWithoutLevelAltarsPlayersOrPowder() {
        ServerLevel level = server.overworld();
        BlockPos totem = new BlockPos(300, 64, 0);
        level.setBlockAndUpdate(totem, PalaBlocks.ENDIUM_TOTEM.defaultBlockState());
        ServerPlayer novice = TestServer.join(server, "Novice");
        // A player with no hunter level is refused before anything else is checked.
        Core.useOn(novice, ItemStack.EMPTY, totem);
        assertTrue(TestServer.said(novice).contains("Rituel d'endium : chasseur niveau 20 requis."));
        ServerPlayer p = officiant("Officiant", 300);
        Core.useOn(p, ItemStack.EMPTY, totem);
        assertTrue(TestServer.said(p).contains("Il faut 4 autels de sacrifice autour du totem (0 / 4)."));
        // The offsets i-6, -2 and 6 put the altars at x 294 to 297, y 62, z 6, so a player at y 63
        // stands on top of one.
        for (int i = 0; i < 4; i++) level.setBlockAndUpdate(totem.offset(i - 6, -2, 6), PalaBlocks.SACRIFICE_ALTAR.defaultBlockState());
        Core.useOn(p, ItemStack.EMPTY, totem);
        assertTrue(TestServer.said(p).contains("Quatre joueurs doivent se tenir sur les autels (0 / 4)."));
        p.teleportTo(294.5, 63, 6.5); // sur le premier autel
        for (int i = 1; i < 4; i++) TestServer.join(server, "Fidele" + i).teleportTo(294.5 + i, 63, 6.5);
        // The level, the altars and the four standing players now pass, but the officiant holds no
        // powder, so the powder check is the one that fails.
        Core.useOn(p, ItemStack.EMPTY, totem);
        assertTrue(TestServer.said(p).contains("Il faut 40 poudres de perlimpinpin."));
    }
}

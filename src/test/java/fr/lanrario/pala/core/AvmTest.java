/*
 * Tests the "À vos marques" timed objective. The admin, made op in setup, starts the event with
 * /pala avm and checks its goal with /avm, retrying until the random draw gives the wanted goal.
 * The tests then check what counts toward the goal: mined natural stone, and hostile mobs killed
 * rather than peaceful ones. They also check the faction elo reward, its daily cap, and the
 * broadcast when the thirty minutes run out. Elo is read straight from the Faction object that
 * TestServer.faction returns.
 */
package fr.lanrario.pala.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import fr.lanrario.pala.TestServer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * « À vos marques » : l'objectif de 30 min. Il part tout seul à 15h et 21h (horloge murale) : les tests le lancent
 * par la commande d'admin /pala avm, relancée jusqu'à tomber sur l'objectif voulu (tiré au hasard).
 */
class AvmTest {
    static MinecraftServer server;
    /**
     * Op rights let this player run /pala avm; per the test's own note, being op also keeps him
     * from being cut off as AFK during the long wait.
     */
    static ServerPlayer admin;

    @BeforeAll
    static void start() {
        server = TestServer.start();
        admin = TestServer.join(server, "Arbitre");
        server.getPlayerList().op(admin.getUUID());
    }

    /**
     * Up to 60 draws. Each one runs /pala avm and then /avm, and returns as soon as the admin's
     * chat contains the goal text; if the goal never comes up, the test fails.
     */
    static void startWith(String goal) {
        for (int i = 0; i < 60; i++) {
            TestServer.command(admin, "pala avm");
            TestServer.command(admin, "avm");
            if (TestServer.said(admin).contains(goal)) return;
        }
        fail("objectif jamais tiré : " + goal);
    }

    @Test
    void mining300NaturalBlocksGivesSevenEloToTheFaction() {
        ServerPlayer p = TestServer.join(server, "Mineur");
        PalaFactions.Faction f = TestServer.faction(p, "Pioche");
        startWith("miner 300 blocs");
        assertTrue(TestServer.said(p).contains("[À vos marques] 30 min pour miner 300 blocs !"));
        BlockPos pos = new BlockPos(40, 70, 40);
        // The same spot is refilled with stone by code before every break. Each break therefore
        // removes a block no player placed, and 300 breaks meet the goal exactly.
        for (int i = 0; i < 300; i++) {
            p.level().setBlockAndUpdate(pos, Blocks.STONE.defaultBlockState());
            p.gameMode.destroyBlock(pos);
        }
        assertTrue(TestServer.said(p).contains("Objectif rempli : +7 elo pour Pioche !"));
        // The +7 reward takes the faction from 1000 to 1007.
        assertEquals(1007, f.elo);
    }

    @Test
    void blocksPlacedByPlayersAndOtherBlocksDoNotCount() {
        ServerPlayer p = TestServer.join(server, "Tricheur");
        startWith("miner 300 blocs");
        BlockPos floor = new BlockPos(60, 69, 60);
        p.level().setBlockAndUpdate(floor, Blocks.STONE.defaultBlockState());
        // This stone is placed by the player on top of the floor block, so breaking it must not
        // count.
        Core.useOn(p, new ItemStack(Items.STONE), floor);
        assertTrue(p.level().getBlockState(floor.above()).is(Blocks.STONE));
        p.gameMode.destroyBlock(floor.above());
        // Dirt set by code is not stone, so breaking it must not count either; progress stays at 0
        // / 300.
        p.level().setBlockAndUpdate(floor.above(), Blocks.DIRT.defaultBlockState());
        p.gameMode.destroyBlock(floor.above());
        TestServer.said(p);
        TestServer.command(p, "avm");
        assertTrue(TestServer.said(p).contains(": 0 / 300"));
        // The floor stone was set by code, not by a player, so this break counts: 1 / 300.
        p.gameMode.destroyBlock(floor);
        TestServer.command(p, "avm");
        assertTrue(TestServer.said(p).contains(": 1 / 300"));
    }

    @Test
    void hostileKillsCountAndFactionEloIsCappedAtSeventyADay() {
        ServerPlayer first = TestServer.join(server, "Chasseur0");
        PalaFactions.Faction f = TestServer.faction(first, "Meute");
        startWith("tuer 40 monstres");
        // A cow is not hostile, so the count stays at 0 / 40.
        kill(first, EntityTypes.COW);
        TestServer.command(first, "avm");
        assertTrue(TestServer.said(first).contains(": 0 / 40"));
        // Eleven players each meet the goal. The first ten add 7 each, 70 in all, which reaches
        // the day's cap, so the eleventh gets the cap message and elo ends at 1000 + 70 = 1070.
        for (int n = 0; n < 11; n++) {
            ServerPlayer p = n == 0 ? first : TestServer.join(server, "Chasseur" + n);
            // New hunters are added to the faction's member list directly, as UUID strings.
            if (n > 0) f.members.add(p.getUUID().toString());
            for (int i = 0; i < 40; i++) kill(p, EntityTypes.ZOMBIE);
            String said = TestServer.said(p);
            assertTrue(said.contains(n < 10 ? "Objectif rempli : +7 elo pour Meute !" : "(limite de 70 elo du jour atteinte)"), said);
        }
        assertEquals(1070, f.elo);
    }

    @Test
    void endsAfterThirtyMinutesWithABroadcast() {
        // L'arbitre est op : l'AFK ne le coupe pas pendant la demi-heure.
        ServerPlayer p = admin;
        startWith("monstres");
        // 30 × 60 × 20 = 36000 ticks is thirty minutes at 20 ticks per second, plus 40 ticks of
        // margin for the end broadcast.
        TestServer.ticks(server, 30 * 60 * 20 + 40);
        assertTrue(TestServer.said(p).contains("[À vos marques] Terminé : 0 joueur(s) ont rempli l'objectif."));
        TestServer.command(p, "avm");
        assertTrue(TestServer.said(p).contains("Pas d'event « À vos marques » en cours"));
    }

    /**
     * Spawns the mob one block east and sets its health to 1, so a single attack through the
     * network handler kills it and credits the player.
     */
    private static void kill(ServerPlayer p, EntityType<? extends Mob> type) {
        Mob mob = type.spawn(p.level(), p.blockPosition().east(), EntitySpawnReason.EVENT);
        mob.setHealth(1);
        p.connection.handleAttack(mob);
    }
}

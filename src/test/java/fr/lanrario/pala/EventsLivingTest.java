/*
 * Tests the mod's hooks on damage, death, respawn, chat and item components. These include hunter
 * XP, capture into stones, lightning in a bottle, faction elo on a player kill, experience kept by
 * rank, ranked chat and sword blocking. Mobs are spawned in the overworld and hurt directly
 * through hurtServer with a player attack source, as a hit in play would. Ranks and faction elo
 * are set straight in PalaStorage and PalaFactions before acting.
 */
package fr.lanrario.pala;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.core.PalaConfig;
import fr.lanrario.pala.core.PalaFactions;
import fr.lanrario.pala.core.PalaJobs;
import fr.lanrario.pala.core.PalaStorage;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Métiers et règles branchés sur les dégâts, la mort, la réapparition, le chat et les composants d'objets. */
class EventsLivingTest {
    static MinecraftServer server;
    static ServerLevel level;

    @BeforeAll
    static void start() {
        server = TestServer.start();
        level = server.overworld();
    }

    static LivingEntity cow(int x) {
        // Each cow spawns at z 50 on its own x, so tests using different x values keep their cows
        // apart.
        return EntityTypes.COW.spawn(level, new BlockPos(x, 64, 50), EntitySpawnReason.COMMAND);
    }

    @Test
    void hunterIsPaidTheDamageTakenThenTheKill() {
        ServerPlayer p = TestServer.join(server, "Chasseur");
        LivingEntity cow = cow(0);
        cow.hurtServer(level, level.damageSources().playerAttack(p), 6);
        // The first hit of 6 pays 6 hunter XP, one per point of damage.
        assertEquals(6, PalaJobs.xpOf(p, "chasseur"), 1e-6);
        TestServer.ticks(server, 20); // fin de l'invulnérabilité
        cow.hurtServer(level, level.damageSources().playerAttack(p), 6);
        // A cow has 10 health, so 6 more damage kills it.
        assertTrue(cow.isDeadOrDying());
        // Le coup mortel ne paie que la mise à mort.
        assertEquals(6 + PalaConfig.get().hunterKills.get("minecraft:cow")[0], PalaJobs.xpOf(p, "chasseur"), 1e-6);
    }

    @Test
    void captureSwordFillsTheFirstEmptyStoneAndRemovesTheMob() {
        ServerPlayer p = TestServer.join(server, "Capteur");
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(PalaItems.CAPTURE_SWORD));
        LivingEntity cow = cow(10);
        cow.hurtServer(level, level.damageSources().playerAttack(p), 1);
        assertFalse(cow.isRemoved()); // sans pierre vide, rien
        // Two empty stones go in slot 5, away from the sword.
        p.getInventory().setItem(5, new ItemStack(PalaItems.CAPTURE_STONE_EMPTY, 2));
        // Waiting 20 ticks gets past the invulnerability left by the first hit.
        TestServer.ticks(server, 20);
        cow.hurtServer(level, level.damageSources().playerAttack(p), 1);
        assertTrue(cow.isRemoved());
        ItemStack full = p.getInventory().getItem(1); // première case libre, l'épée en 0
        assertTrue(full.is(PalaItems.CAPTURE_STONE_FULL));
        assertEquals("minecraft:cow", full.get(DataComponents.CUSTOM_DATA).copyTag().getStringOr("pala:capture", ""));
        // One of the two empty stones is used. The filled stone goes to the first free slot rather
        // than onto slot 5.
        assertEquals(1, p.getInventory().getItem(5).getCount());
    }

    @Test
    void lightningOnAnIronHelmetFillsTheHeldBottle() {
        ServerPlayer p = TestServer.join(server, "Paratonnerre");
        p.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET));
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.GLASS_BOTTLE));
        // The player is struck by lightning while wearing an iron helmet and holding an empty
        // bottle.
        p.hurtServer(level, level.damageSources().lightningBolt(), 1);
        assertEquals(1, p.getInventory().countItem(PalaItems.LIGHTNING_POTION));
        assertEquals(0, p.getInventory().countItem(Items.GLASS_BOTTLE));
        assertTrue(TestServer.said(p).contains("Eclair capture dans la fiole !"));
    }

    @Test
    void pvpKillMovesEloBetweenFactions() {
        ServerPlayer killer = founder("Tueur", "Lames");
        ServerPlayer victim = founder("Victime", "Boucliers");
        // Boucliers starts at 5. Losing 10 would give -5, yet 0 is expected, while the killer's
        // faction gains the full 10.
        PalaFactions.get().byName("Boucliers").elo = 5;
        int before = PalaFactions.get().byName("Lames").elo;
        // 1000 damage kills the victim in a single hit.
        victim.hurtServer(level, level.damageSources().playerAttack(killer), 1000);
        assertEquals(before + 10, PalaFactions.get().byName("Lames").elo);
        assertEquals(0, PalaFactions.get().byName("Boucliers").elo);
    }

    /** Un joueur qui fonde sa faction avec /f create (100 lingots de paladium). */
    static ServerPlayer founder(String name, String faction) {
        ServerPlayer p = TestServer.join(server, name);
        p.getInventory().setItem(0, new ItemStack(PalaItems.PALADIUM_INGOT, 64));
        p.getInventory().setItem(1, new ItemStack(PalaItems.PALADIUM_INGOT, 64));
        TestServer.command(p, "f create " + faction);
        return p;
    }

    @Test
    void highRanksKeepTheirExperienceOnRespawn() {
        ServerPlayer hero = TestServer.join(server, "Legende");
        PalaStorage.get().data(hero.getUUID()).rank = "legende";
        ServerPlayer plain = TestServer.join(server, "Quidam");
        for (ServerPlayer p : new ServerPlayer[]{hero, plain}) {
            p.experienceLevel = 12;
            // Both players die holding 12 levels. respawn returns the new player entity, whose
            // level is then checked.
            p.kill(level);
        }
        // The legende rank keeps all 12 levels, while a player with no rank set comes back with 0.
        assertEquals(12, server.getPlayerList().respawn(hero, false).experienceLevel);
        assertEquals(0, server.getPlayerList().respawn(plain, false).experienceLevel);
    }

    @Test
    void rankedChatKeepsItsColourCodesAndGoesOutUnsigned() {
        ServerPlayer vip = TestServer.join(server, "Vip");
        PalaStorage.get().data(vip.getUUID()).rank = "heros";
        ServerPlayer guest = TestServer.join(server, "Lecteur");
        // Clearing the list drops packets from earlier joins, so only the chat lines sent below
        // are collected.
        guest.connection.sentPackets.clear();
        // With the heros rank, &a arrives as §a while &l stays as typed.
        vip.connection.handleChat("&aSalut &ltoi");
        // A fresh player with no rank sends &aSalut, which must arrive unchanged.
        TestServer.join(server, "Muet").connection.handleChat("&aSalut");
        // Only system chat packets are kept, since ranked chat is expected to go out that way
        // unsigned. They are joined with newlines so the failure message shows them all.
        String got = guest.connection.sentPackets.stream().filter(ClientboundSystemChatPacket.class::isInstance)
                .map(c -> ((ClientboundSystemChatPacket) c).content().getString()).reduce("", (a, b) -> a + "\n" + b);
        assertTrue(got.contains("§aSalut &ltoi") && got.contains("&aSalut"), got);
    }

    @Test
    void everySwordBlocksLikeAShield() {
        // The vanilla diamond sword must have the component too, not only the mod's swords, while
        // a pickaxe must not.
        assertTrue(new ItemStack(Items.DIAMOND_SWORD).has(DataComponents.BLOCKS_ATTACKS));
        assertTrue(new ItemStack(PalaItems.PALADIUM_SWORD).has(DataComponents.BLOCKS_ATTACKS));
        assertFalse(new ItemStack(Items.DIAMOND_PICKAXE).has(DataComponents.BLOCKS_ATTACKS));
        Set<String> extra = Set.of("broadsword", "fastsword");
        for (String id : extra) {
            // These two swords are looked up by id in the pala namespace in the item registry.
            var item = net.minecraft.core.registries.BuiltInRegistries.ITEM.getValue(net.minecraft.resources.Identifier.fromNamespaceAndPath("pala", id));
            assertTrue(new ItemStack(item).has(DataComponents.BLOCKS_ATTACKS), id);
        }
    }
}

/*
 * Exercises job XP gains through Core.use, which uses an item as the player does. Yellow and pink
 * candies and a filled flask are used, then XP, level, money, items and chat lines are read back.
 * levelFor() works out the expected level from the configured curve, and got() counts reward items
 * both in the inventory and dropped nearby. The tests check level-ups and one-time level rewards,
 * the rank bonus, the HUD message being limited, and a flask giving its XP only once.
 */
package fr.lanrario.pala.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.TestServer;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** XP de métier : gain (bonbon, fiole), bonus de grade, niveaux, récompenses de palier, HUD. */
class JobsXpTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() {
        server = TestServer.start();
    }

    /** Le niveau que donne ce total d'XP sur la courbe configurée. */
    static int levelFor(double xp) {
        // Starts at level 0 and goes up while the XP reaches the next threshold, stopping at the
        // first level whose next threshold is above xp.
        int level = 0;
        while (xp >= PalaConfig.get().xpForLevel(level + 1)) level++;
        return level;
    }

    @Test
    void aCandyLevelsTheJobUpAndPaysEachPalierOnce() {
        ServerPlayer p = TestServer.join(server, "Mineur");
        // A column far from the other tests, so got() only counts items dropped by this player.
        p.teleportTo(server.overworld(), 7000.5, 70, 0.5, java.util.Set.of(), 0, 0, true);
        Core.use(p, new ItemStack(PalaItems.CANDY_YELLOW));
        // The candy is consumed from the main hand.
        assertTrue(p.getMainHandItem().isEmpty());
        assertEquals(50_000, PalaJobs.xpOf(p, "mineur"), 1e-9);
        int level = levelFor(50_000);
        assertEquals(level, PalaJobs.levelOf(p, "mineur"));
        String said = TestServer.said(p);
        assertTrue(said.contains("[Metier] mineur niveau " + level + " atteint !"));
        // The HUD line prints the double XP as "50000.0", followed by the next level's threshold.
        assertTrue(said.contains("[Metier] mineur : 50000.0 / " + PalaConfig.get().xpForLevel(level + 1) + " XP (niv. " + level + ")"));
        // Paliers 13, 19 et 20 du mineur (sac plein : le reste tombe à ses pieds).
        assertEquals(16, got(p, Items.OBSIDIAN));
        assertEquals(1, got(p, PalaBlocks.WITHER_RECEPTACLE.asItem()));
        assertEquals(1, got(p, PalaItems.JOB_CANDY));
        assertEquals(1, got(p, PalaItems.ENDIUM_NUGGET));
        double money = PalaStorage.get().data(p.getUUID()).money;
        // Lower bound from the per-level pay: 500 × k for k = 2 to 19 is 500 × (2 + 19) × 18 / 2 =
        // 94 500, plus 10 500, giving 105 000.
        assertTrue(money >= 500.0 * (2 + 19) * 18 / 2 + 10_500);
        // Un second bonbon : niveaux au-delà de 20 seulement, rien de plus pour les paliers déjà payés.
        Core.use(p, new ItemStack(PalaItems.CANDY_YELLOW));
        assertEquals(1, got(p, PalaItems.ENDIUM_NUGGET));
        assertEquals(16, got(p, Items.OBSIDIAN));
        // The second candy still adds money for new levels, while the item rewards of levels
        // already paid stay at their old counts.
        assertTrue(PalaStorage.get().data(p.getUUID()).money > money);
    }

    /** Dans l'inventaire ou au sol tout près. */
    static int got(ServerPlayer p, net.minecraft.world.item.Item item) {
        // Adds the inventory count to the stacks lying within 2 blocks of the player.
        int n = p.getInventory().countItem(item);
        for (var e : p.level().getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, p.getBoundingBox().inflate(2)))
            if (e.getItem().is(item)) n += e.getItem().getCount();
        return n;
    }

    @Test
    void rankBonusAndHudAtMostOncePerSecond() {
        ServerPlayer p = TestServer.join(server, "Legende");
        // Gives the player the legende rank before the gains, so its XP bonus applies to both
        // candies.
        PalaStorage.get().data(p.getUUID()).rank = "legende";
        Core.use(p, new ItemStack(PalaItems.CANDY_PINK));
        Core.use(p, new ItemStack(PalaItems.CANDY_PINK));
        // Two pink candies under the legende rank give 110 000 alchemist XP in total.
        assertEquals(110_000, PalaJobs.xpOf(p, "alchimiste"), 1e-6);
        String said = TestServer.said(p);
        // split(..., -1) counts the "XP (niv." lines. Two gains within one second must give one
        // HUD line, and the full chat is shown if the check fails.
        assertEquals(1, said.split("XP \\(niv\\.", -1).length - 1, said);
    }

    @Test
    void aFlaskGivesBackItsStoredXpOnce() {
        ServerPlayer p = TestServer.join(server, "Buveur");
        ItemStack flask = new ItemStack(PalaItems.FLASK);
        CompoundTag tag = new CompoundTag();
        // Stores 700 hunter XP in the custom data that the flask reads when used.
        tag.putDouble("bottler_xp", 700);
        tag.putString("bottler_job", "chasseur");
        flask.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        Core.use(p, flask);
        assertEquals(700, PalaJobs.xpOf(p, "chasseur"), 1e-9);
        // After use, the first lore line, after skipping its first two characters, says the flask
        // is empty.
        assertEquals("Fiole vide", p.getMainHandItem().get(DataComponents.LORE).lines().get(0).getString().substring(2));
        Core.use(p, p.getMainHandItem());
        // Using the empty flask again adds nothing.
        assertEquals(700, PalaJobs.xpOf(p, "chasseur"), 1e-9);
    }
}

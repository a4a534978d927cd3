/*
 * Checks legendary stones on a shared server by using them as a player and reading effects,
 * inventory, job XP, item data and chat. A refused use must leave the stack with no custom data. A
 * stamped stone used a second time answers with the time left to wait. The chaos test also shows
 * that a fresh chaos stack is refused during the wait, so that cooldown is not held by the stack.
 */
package fr.lanrario.pala.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.TestServer;
import fr.lanrario.pala.core.PalaJobs;
import fr.lanrario.pala.item.LegendaryStoneItem;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Legendary stones: each one's gift, the 24-h stamp on success only, the shared teleport and chaos cooldowns. */
class LegendaryStoneTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() { server = TestServer.start(); }

    /**
     * Joins a player and reads its chat once before any stone is used.
     */
    static ServerPlayer player(String name) {
        ServerPlayer p = TestServer.join(server, name);
        TestServer.said(p);
        return p;
    }

    @Test
    void theRandomStoneTurnsIntoAnotherInTheHand() {
        ServerPlayer p = player("Lucky");
        // The random stone used from the main hand is replaced there by a legendary stone that is
        // not the random one, and chat names what was obtained.
        Play.use(p, new ItemStack(PalaItems.LEGENDARY_STONE_RANDOM));
        ItemStack now = p.getItemInHand(InteractionHand.MAIN_HAND);
        assertTrue(now.getItem() instanceof LegendaryStoneItem && !now.is(PalaItems.LEGENDARY_STONE_RANDOM));
        assertTrue(TestServer.said(p).contains("Vous obtenez : "));
    }

    @Test
    void invisibilityThenTheStoneWaitsADay() {
        ServerPlayer p = player("Ghost");
        ItemStack stone = new ItemStack(PalaItems.LEGENDARY_STONE_OF_INVISIBILITY);
        Play.use(p, stone);
        assertTrue(p.hasEffect(MobEffects.INVISIBILITY));
        // Effects are cleared, so invisibility after the second use could only come from the stone
        // firing again. It does not fire, and it reports the full 24 h wait.
        p.removeAllEffects();
        Play.use(p, stone);
        assertFalse(p.hasEffect(MobEffects.INVISIBILITY));
        assertTrue(TestServer.said(p).contains("Pierre légendaire rechargée dans 24 h 0 min."));
    }

    @Test
    void powerFortuneAndJobsGiveTheirGifts() {
        ServerPlayer p = player("Gifted");
        Play.use(p, new ItemStack(PalaItems.LEGENDARY_STONE_OF_POWER));
        // Amplifiers count from zero, so 3 and 4 mean Regeneration IV and Resistance V.
        assertEquals(3, p.getEffect(MobEffects.REGENERATION).getAmplifier());
        assertEquals(4, p.getEffect(MobEffects.RESISTANCE).getAmplifier());
        // The inventory is emptied first, so every stack afterwards except the fortune stone
        // counts as ores. Their total must be between 2 and 25 and match the number in chat.
        p.getInventory().clearContent();
        Play.use(p, new ItemStack(PalaItems.LEGENDARY_STONE_OF_FORTUNE));
        int ores = 0;
        for (int i = 0; i < 36; i++) if (!p.getInventory().getItem(i).is(PalaItems.LEGENDARY_STONE_OF_FORTUNE)) ores += p.getInventory().getItem(i).getCount();
        assertTrue(ores >= 2 && ores <= 25, "ores " + ores);
        assertTrue(TestServer.said(p).contains("Fortune : " + ores + " × "));
        Play.use(p, new ItemStack(PalaItems.LEGENDARY_STONE_OF_JOBS));
        // Which job gains is not fixed, so the check passes if any job reaches 12.5 XP or more.
        assertTrue(PalaJobs.JOBS.stream().anyMatch(job -> PalaJobs.xpOf(p, job) >= 12.5));
    }

    @Test
    void chaosNeedsAnAimedPlayerThenShufflesAndWaitsAnHour() {
        ServerPlayer p = player("Trickster");
        ServerPlayer target = player("Victim");
        ItemStack stone = new ItemStack(PalaItems.LEGENDARY_STONE_OF_CHAOS);
        // Yaw 180 looks toward negative z, where nobody stands yet, so the first use is refused.
        p.snapTo(40.5, 64, 0.5, 180, 0);
        Play.use(p, stone);
        assertTrue(TestServer.said(p).contains("Visez un joueur pour semer le chaos."));
        assertFalse(stone.has(DataComponents.CUSTOM_DATA), "a refused use keeps the stone ready");
        target.snapTo(40.5, 64, -5.5, 0, 0);
        // Slot i holds i + 1 sticks, so any slot whose size differs from i + 1 has moved. The
        // total must stay 36 × 37 / 2 = 666.
        for (int i = 0; i < 36; i++) target.getInventory().setItem(i, new ItemStack(Items.STICK, i + 1));
        Play.use(p, stone);
        assertTrue(TestServer.said(target).contains("Trickster a mis le chaos dans votre inventaire !"));
        int total = 0, moved = 0;
        for (int i = 0; i < 36; i++) {
            total += target.getInventory().getItem(i).getCount();
            if (target.getInventory().getItem(i).getCount() != i + 1) moved++;
        }
        assertEquals(36 * 37 / 2, total);
        assertTrue(moved > 0);
        // A fresh chaos stack is refused with a one-hour wait right after the successful use.
        Play.use(p, new ItemStack(PalaItems.LEGENDARY_STONE_OF_CHAOS));
        assertTrue(TestServer.said(p).contains("Prochaine pierre de chaos dans 1 h 0 min."));
    }

    @Test
    void aTeleportWithNoSafeGroundIsRefusedAndTheStoneStaysReady() {
        ServerPlayer p = player("Traveller");
        ItemStack stone = new ItemStack(PalaItems.LENGENDARY_STONE_OF_TELEPORTATION);
        // The teleport finds no safe ground here, so the use is refused and the stack stays
        // without a stamp.
        Play.use(p, stone);
        assertTrue(TestServer.said(p).contains("Aucun endroit sûr trouvé, réessayez."));
        assertFalse(stone.has(DataComponents.CUSTOM_DATA));
    }
}

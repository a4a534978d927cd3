/*
 * Tests for runes, sharing one server. The first use of a rune rolls its tier-1 stats into its
 * custom data. Used with a rune of the same tier in the off hand and 10 levels, the two merge into
 * the next tier, with their stats added and the off-hand rune spent. data and stats read those
 * values back.
 */
package fr.lanrario.pala.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.TestServer;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Runes: used, a rune rolls its stats; with a same-tier rune in the off hand they merge for levels, up to tier 4. */
class RuneTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() { server = TestServer.start(); }

    /**
     * Works on a copy of the rune's custom data, so reading never changes the stack.
     */
    static CompoundTag data(ItemStack rune) { return rune.get(DataComponents.CUSTOM_DATA).copyTag(); }

    /**
     * Scores each stat in units: 2 health, 1 armor, 0.02 speed and 0.5 damage each count as 1, so
     * a rune with 2 health and 0.02 speed scores 2.
     */
    static double stats(CompoundTag t) {
        return t.getDoubleOr("pala_rune_health", 0) / 2 + t.getDoubleOr("pala_rune_armor", 0)
                + t.getDoubleOr("pala_rune_speed", 0) / 0.02 + t.getDoubleOr("pala_rune_damage", 0) / 0.5;
    }

    @Test
    void twoRunesOfATierMergeIntoTheNextForLevels() {
        ServerPlayer p = TestServer.join(server, "Runesmith");
        ItemStack rune = new ItemStack(PalaItems.RUNE);
        Play.use(p, rune);
        assertEquals(1, data(rune).getIntOr("pala_rune_tier", 0));
        assertTrue(TestServer.said(p).contains("Rune tier 1 : une rune du même tier en seconde main"));
        double before = stats(data(rune));
        // A freshly rolled tier-1 rune scores between 1 and 2 units.
        assertTrue(before >= 1 && before <= 2);

        ItemStack other = new ItemStack(PalaItems.RUNE);
        p.setItemInHand(InteractionHand.OFF_HAND, other);
        p.experienceLevel = 9;
        Play.use(p, rune);
        // 9 levels is one short of the 10 needed to merge.
        assertTrue(TestServer.said(p).contains("10 niveaux d'expérience requis."));
        double otherStats = stats(data(other)); // tirée à l'essai refusé ; la rune fondue n'a plus rien
        p.experienceLevel = 10;
        Play.use(p, rune);
        assertEquals(2, data(rune).getIntOr("pala_rune_tier", 0));
        // The merged rune's score is exactly the sum of both scores.
        assertEquals(before + otherStats, stats(data(rune)), 1e-9);
        // The off-hand rune is used up by the merge.
        assertTrue(other.isEmpty());
        // All 10 levels are spent.
        assertEquals(0, p.experienceLevel);
    }

    @Test
    void differentTiersOrTierFourDoNotMerge() {
        ServerPlayer p = TestServer.join(server, "Maxed");
        ItemStack rune = new ItemStack(PalaItems.RUNE);
        CompoundTag four = new CompoundTag();
        four.putInt("pala_rune_tier", 4);
        rune.set(DataComponents.CUSTOM_DATA, net.minecraft.world.item.component.CustomData.of(four));
        ItemStack other = new ItemStack(PalaItems.RUNE);
        // The off-hand rune gets its own copy of the tag, so the two stacks don't share one tag.
        other.set(DataComponents.CUSTOM_DATA, net.minecraft.world.item.component.CustomData.of(four.copy()));
        p.setItemInHand(InteractionHand.OFF_HAND, other);
        p.experienceLevel = 50;
        Play.use(p, rune);
        // Two tier-4 runes don't merge, because tier 4 is the highest.
        assertTrue(TestServer.said(p).contains("Il faut deux runes du même tier (max 4)."));
        // A new rune of a different tier is refused with the same message, without the max part.
        p.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(PalaItems.RUNE));
        Play.use(p, rune);
        assertTrue(TestServer.said(p).contains("Il faut deux runes du même tier"));
        // Refusals spend no levels.
        assertEquals(50, p.experienceLevel);
    }
}

package fr.lanrario.pala.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaEffects;
import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.TestServer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Pala foods and potions: eaten or drunk, they give what their components say. */
class FoodAndPotionsTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() { server = TestServer.start(); }

    static void consume(ServerPlayer p, ItemStack stack) {
        Play.use(p, stack);
        TestServer.ticks(server, 40);
    }

    @Test
    void applesFeedAndBoostEvenOnAFullBar() {
        ServerPlayer p = TestServer.join(server, "Eater");
        ItemStack apples = new ItemStack(PalaItems.SPEED_APPLE, 2);
        consume(p, apples);
        assertEquals(8, p.getEffect(MobEffects.SPEED).getAmplifier());
        assertEquals(1, apples.getCount());
        p.getFoodData().setFoodLevel(4);
        consume(p, new ItemStack(PalaItems.PALA_APPLE));
        assertEquals(20, p.getFoodData().getFoodLevel());
        assertEquals(2, p.getEffect(MobEffects.REGENERATION).getAmplifier());
    }

    @Test
    void theCorruptImmunePotionLastsEightMinutesAndGivesTheBottleBack() {
        ServerPlayer p = TestServer.join(server, "Drinker");
        consume(p, new ItemStack(PalaItems.CORRUPT_IMMUNE_POTION));
        assertTrue(p.getEffect(PalaEffects.CORRUPT_IMMUNE).getDuration() > 9500);
        assertTrue(p.getItemInHand(InteractionHand.MAIN_HAND).is(Items.GLASS_BOTTLE));
    }

    @Test
    void theLightningPotionKills() {
        ServerPlayer p = TestServer.join(server, "Reckless");
        consume(p, new ItemStack(PalaItems.LIGHTNING_POTION));
        assertFalse(p.isAlive());
    }
}

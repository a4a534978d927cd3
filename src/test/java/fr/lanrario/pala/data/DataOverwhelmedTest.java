/*
 * Checks that overwhelmed at level 1 gives a chestplate room for two amulets. A player wears the
 * enchanted paladium chestplate and, while sneaking, uses three different amulets in turn: the
 * first two succeed and the third fails with a message. embed puts a fresh amulet stack in the
 * main hand, uses it in the air and returns the game's interaction result.
 */
package fr.lanrario.pala.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.TestServer;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** L'enchantement pala:overwhelmed livré ajoute une place d'amulette au plastron. */
class DataOverwhelmedTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() {
        server = TestServer.start();
    }

    static InteractionResult embed(ServerPlayer p, Item amulet) {
        ItemStack stack = new ItemStack(amulet);
        p.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return p.gameMode.useItem(p, p.level(), stack, InteractionHand.MAIN_HAND);
    }

    @Test
    void overwhelmedOneHoldsTwoAmulets() {
        ServerPlayer p = TestServer.join(server, "Chasseresse");
        ItemStack chest = new ItemStack(PalaItems.PALADIUM_CHESTPLATE);
        chest.enchant(p.level().registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(
                ResourceKey.create(Registries.ENCHANTMENT, Identifier.fromNamespaceAndPath("pala", "overwhelmed"))), 1);
        p.setItemSlot(EquipmentSlot.CHEST, chest);
        p.setShiftKeyDown(true);
        assertEquals(InteractionResult.SUCCESS, embed(p, PalaItems.VOYANCE_AMULET));
        assertEquals(InteractionResult.SUCCESS, embed(p, PalaItems.COMBAT_AMULET));
        // The third amulet is refused with FAIL and a message saying there is no more room, which
        // shows that the limit is exactly two and not more.
        assertEquals(InteractionResult.FAIL, embed(p, PalaItems.DISCRETION_AMULET));
        assertTrue(TestServer.said(p).contains("Plus de place pour une amulette"));
    }
}

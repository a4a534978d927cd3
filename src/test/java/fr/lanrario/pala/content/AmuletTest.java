/*
 * Tests embedding amulets into a worn chestplate by using them while sneaking. A chestplate holds
 * one amulet, plus one more place per level of the pala overwhelmed enchantment. The same amulet
 * cannot be embedded twice. Only some chestplates are accepted, and the green paladium one refuses
 * the hunter amulet. Each test keeps the chest stack it created and checks it after use.
 */
package fr.lanrario.pala.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.TestServer;
import fr.lanrario.pala.item.AmuletItem;
import fr.lanrario.pala.item.HunterAmuletItem;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Chestplate amulets: sneak + use embeds one; one place, more with Overwhelmed; never twice the same. */
class AmuletTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() { server = TestServer.start(); }

    /**
     * Joins a player, equips the given stack as its chestplate, makes it sneak and drains its
     * chat. The same stack object is equipped, so the caller can inspect it afterwards.
     */
    static ServerPlayer wearing(String name, ItemStack chest) {
        ServerPlayer p = TestServer.join(server, name);
        p.setItemSlot(EquipmentSlot.CHEST, chest);
        p.setShiftKeyDown(true);
        TestServer.said(p);
        return p;
    }

    @Test
    void anAmuletIsEmbeddedOnceAndFillsThePlace() {
        ItemStack chest = new ItemStack(PalaItems.PALADIUM_CHESTPLATE);
        ServerPlayer p = wearing("Seer", chest);
        ItemStack amulet = new ItemStack(PalaItems.VOYANCE_AMULET);
        Play.use(p, amulet);
        assertTrue(AmuletItem.has(chest, "pala_voyance_amulet"));
        // A successful use consumes the amulet stack.
        assertTrue(amulet.isEmpty());
        assertTrue(TestServer.said(p).contains("Amulette de voyance incrustée dans le plastron."));
        Play.use(p, new ItemStack(PalaItems.VOYANCE_AMULET));
        // A second amulet of the same kind is refused.
        assertTrue(TestServer.said(p).contains("porte déjà une amulette de voyance"));
        ItemStack hunter = new ItemStack(PalaItems.HUNTER_AMULET);
        Play.use(p, hunter);
        // The single place is already taken, so the hunter amulet is refused and not consumed.
        assertEquals(1, hunter.getCount());
        assertTrue(TestServer.said(p).contains("Plus de place pour une amulette"));
    }

    @Test
    void overwhelmedGivesAPlacePerLevel() {
        ItemStack chest = new ItemStack(PalaItems.ENDIUM_CHESTPLATE);
        ServerPlayer p = wearing("Fighter", chest);
        // Level 1 of the enchantment gives 1 + 1 = 2 places.
        chest.enchant(p.level().registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                .getOrThrow(ResourceKey.create(Registries.ENCHANTMENT, Identifier.fromNamespaceAndPath("pala", "overwhelmed"))), 1);
        Play.use(p, new ItemStack(PalaItems.COMBAT_AMULET));
        Play.use(p, new ItemStack(PalaItems.HUNTER_AMULET));
        assertTrue(AmuletItem.has(chest, "pala_combat_amulet"));
        assertTrue(AmuletItem.has(chest, HunterAmuletItem.TAG));
        // A third amulet exceeds the two places.
        Play.use(p, new ItemStack(PalaItems.DISCRETION_AMULET));
        assertTrue(TestServer.said(p).contains("Plus de place"));
    }

    @Test
    void onlyASneakingWearerOfAnAcceptedChestplate() {
        ServerPlayer p = wearing("Wrong", new ItemStack(PalaItems.TITANE_CHESTPLATE));
        ItemStack amulet = new ItemStack(PalaItems.DAEMON_AMULET);
        // A titane chestplate is not accepted, so this use does nothing.
        Play.use(p, amulet);
        p.setItemSlot(EquipmentSlot.CHEST, new ItemStack(PalaItems.PALADIUM_GREEN_CHESTPLATE));
        p.setShiftKeyDown(false);
        // The green chestplate is accepted, but the player is no longer sneaking, so this use also
        // does nothing.
        Play.use(p, amulet);
        // Both refused uses left the amulet stack whole.
        assertEquals(1, amulet.getCount());
        assertTrue(TestServer.said(p).contains("Portez un plastron en paladium ou en endium"));
        // le vert prend les amulettes, pas celle du chasseur
        p.setShiftKeyDown(true);
        // The player is sneaking again with an accepted chestplate, so the daemon amulet is
        // embedded.
        Play.use(p, amulet);
        assertTrue(amulet.isEmpty());
        ItemStack hunter = new ItemStack(PalaItems.HUNTER_AMULET);
        Play.use(p, hunter);
        assertEquals(1, hunter.getCount());
    }
}

/*
 * Tests armour outfits switched with /wardrobe or /armoire and with a WardrobeSwitchPayload
 * received as if from the client. The dressed helper joins a player wearing a named diamond helmet
 * and a diamond chestplate and drains their chat. A switch stores the worn armour, with its
 * components, in the current outfit and equips the target outfit. The outfits are kept in
 * PalaStorage, and a WardrobePayload is sent to the player. The tests check the round trip, the
 * 500 ms gap between switches, switching to the outfit already worn, and refusals with a menu
 * open, in combat or under the Curse of Binding.
 */
package fr.lanrario.pala.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.TestServer;
import fr.lanrario.pala.network.WardrobePayload;
import fr.lanrario.pala.network.WardrobeSwitchPayload;

import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /wardrobe et WardrobeSwitchPayload : cinq tenues d'armure rangées en JSON. */
class WardrobeTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() {
        server = TestServer.start();
    }

    static ServerPlayer dressed(String name) {
        ServerPlayer p = TestServer.join(server, name);
        ItemStack helmet = new ItemStack(Items.DIAMOND_HELMET);
        // The custom name is used to show that item components survive storage and come back.
        helmet.set(DataComponents.CUSTOM_NAME, Component.literal("Couronne"));
        p.setItemSlot(EquipmentSlot.HEAD, helmet);
        p.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.DIAMOND_CHESTPLATE));
        // Drains the join messages so that the next said only holds the switch replies.
        TestServer.said(p);
        return p;
    }

    @Test
    void switchingStoresTheWornOutfitAndBringsItBackWithItsComponents() throws Exception {
        ServerPlayer p = dressed("Coquette");
        TestServer.command(p, "wardrobe 2");
        // The sync sent to the player reports outfit 2 as active and still carries the named
        // helmet as its first stack.
        List<WardrobePayload> sync = Core.payloads(p, WardrobePayload.class);
        assertEquals(2, sync.get(0).active());
        assertEquals("Couronne", sync.get(0).stacks().get(0).getHoverName().getString());
        assertTrue(TestServer.said(p).contains("Tenue 2 (vide) : armure rangée dans la tenue 1."));
        // Outfit 2 was empty, so the head slot is now clear.
        assertTrue(p.getItemBySlot(EquipmentSlot.HEAD).isEmpty());

        // The gap is measured in real time, not in ticks, so the test sleeps past it.
        Thread.sleep(600); // au-delà des 500 ms entre deux changements
        // This item is worn while outfit 2 is active, so switching away stores it in outfit 2
        // under feet.
        p.setItemSlot(EquipmentSlot.FEET, new ItemStack(Items.IRON_HELMET));
        // Received as if sent by the client, and one server tick is run before the checks.
        ServerPlayNetworking.receive(p, new WardrobeSwitchPayload(1));
        TestServer.ticks(server, 1);
        assertEquals("Couronne", p.getItemBySlot(EquipmentSlot.HEAD).getHoverName().getString());
        assertTrue(p.getItemBySlot(EquipmentSlot.CHEST).is(Items.DIAMOND_CHESTPLATE));
        assertTrue(p.getItemBySlot(EquipmentSlot.FEET).isEmpty());
        // Outfit 2 now holds the item left in the feet slot.
        assertTrue(PalaStorage.get().data(p.getUUID()).wardrobe.outfits.get(2).containsKey("feet"));
    }

    @Test
    void aSecondSwitchWithinHalfASecondOrToTheWornOutfitDoesNothing() {
        ServerPlayer p = dressed("Presse");
        TestServer.command(p, "wardrobe 1");
        // Outfit 1 is already worn, so switching to it is refused.
        assertTrue(TestServer.said(p).contains("Tu portes déjà la tenue 1."));
        // armoire runs the same switch. This switch to outfit 3 succeeds and starts the 500 ms
        // gap.
        TestServer.command(p, "armoire 3");
        // This comes within 500 ms of the previous switch, so nothing happens: the head slot stays
        // empty and outfit 3 stays active.
        TestServer.command(p, "wardrobe 1");
        assertTrue(p.getItemBySlot(EquipmentSlot.HEAD).isEmpty());
        assertEquals(3, PalaStorage.get().data(p.getUUID()).wardrobe.active);
    }

    @Test
    void switchingIsRefusedWithAMenuOpenInCombatOrUnderTheCurseOfBinding() {
        ServerPlayer p = dressed("Prudente");
        // An open chest menu blocks the switch.
        p.openMenu(new SimpleMenuProvider((id, inv, pl) -> ChestMenu.threeRows(id, inv, new SimpleContainer(27)),
                Component.literal("Coffre")));
        TestServer.command(p, "wardrobe 2");
        assertTrue(TestServer.said(p).contains("Ferme le menu ouvert avant de changer de tenue."));
        p.closeContainer();

        ServerPlayer foe = TestServer.join(server, "Ennemie");
        // A hit from another player puts p in combat.
        p.hurtServer(p.level(), p.level().damageSources().playerAttack(foe), 1);
        TestServer.command(p, "wardrobe 2"); // la commande est bloquée en combat, le payload non
        ServerPlayNetworking.receive(p, new WardrobeSwitchPayload(2));
        // The remaining combat time is printed in seconds and must read between 10 and 19.
        assertTrue(TestServer.said(p).matches("(?s).*Pas de changement de tenue en combat \\(1\\d s\\)\\..*"));

        ServerPlayer cursed = dressed("Maudite");
        ItemStack chest = cursed.getItemBySlot(EquipmentSlot.CHEST);
        // A Curse of Binding on the worn chestplate refuses the switch, and outfit 1 stays active.
        chest.enchant(cursed.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.BINDING_CURSE), 1);
        TestServer.command(cursed, "wardrobe 2");
        assertTrue(TestServer.said(cursed).contains("Malédiction du lien sur ton plastron : changement de tenue refusé."));
        assertEquals(1, PalaStorage.get().data(cursed.getUUID()).wardrobe.active);
    }
}

package fr.lanrario.pala.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.TestServer;
import fr.lanrario.pala.item.EndiumUpgradeItem;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Endium armour upgrades: sneak + use embeds the upgrade in the worn piece, which then gives its effect. */
class EndiumUpgradeTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() { server = TestServer.start(); }

    @Test
    void anUpgradeEmbeddedInTheWornHelmetGivesItsEffect() {
        ServerPlayer p = TestServer.join(server, "Diver");
        ItemStack helmet = new ItemStack(PalaItems.ENDIUM_HELMET);
        p.setItemSlot(EquipmentSlot.HEAD, helmet);
        p.setShiftKeyDown(true);
        ItemStack upgrade = new ItemStack(PalaItems.ENDIUM_UPGRADE_AQUA, 2);
        Play.use(p, upgrade);
        assertTrue(EndiumUpgradeItem.has(helmet, "aqua"));
        assertEquals(1, upgrade.getCount());
        assertTrue(helmet.get(DataComponents.LORE).lines().get(0).getString().contains("respiration aquatique"));
        assertTrue(TestServer.said(p).contains("Amélioration respiration aquatique incrustée."));
        TestServer.ticks(server, 2);
        assertTrue(p.hasEffect(MobEffects.WATER_BREATHING));

        Play.use(p, upgrade);
        assertEquals(1, upgrade.getCount());
        assertTrue(TestServer.said(p).contains("déjà l'amélioration respiration aquatique"));
    }

    @Test
    void withoutSneakingOrTheEndiumPieceInItsSlotNothingHappens() {
        ServerPlayer p = TestServer.join(server, "Clumsy");
        p.setItemSlot(EquipmentSlot.CHEST, new ItemStack(PalaItems.ENDIUM_CHESTPLATE));
        ItemStack upgrade = new ItemStack(PalaItems.ENDIUM_UPGRADE_HASTE);
        p.setShiftKeyDown(true);
        Play.use(p, upgrade);
        p.setItemSlot(EquipmentSlot.LEGS, new ItemStack(PalaItems.PALADIUM_LEGGINGS));
        Play.use(p, upgrade);
        p.setItemSlot(EquipmentSlot.LEGS, new ItemStack(PalaItems.ENDIUM_LEGGINGS));
        p.setShiftKeyDown(false);
        Play.use(p, upgrade);
        assertEquals(1, upgrade.getCount());
        assertFalse(EndiumUpgradeItem.has(p.getItemBySlot(EquipmentSlot.LEGS), "haste"));
        assertTrue(TestServer.said(p).contains("Portez la pièce d'armure en endium concernée"));
    }

    @Test
    void featherBootsCancelFallDamage() {
        ServerPlayer p = TestServer.join(server, "Jumper");
        p.setItemSlot(EquipmentSlot.FEET, new ItemStack(PalaItems.ENDIUM_BOOTS));
        assertTrue(p.hurtServer(p.level(), p.damageSources().fall(), 2));
        p.setShiftKeyDown(true);
        Play.use(p, new ItemStack(PalaItems.ENDIUM_UPGRADE_FEATHER));
        assertFalse(p.hurtServer(p.level(), p.damageSources().fall(), 2));
    }
}

/*
 * Puts Pala items on the local player of a joined client and ticks the game to check their
 * client-side effects. These cover the fall and jump speed under a slimy helmet with a block
 * overhead, world remeshing when goggles are put on and taken off, and an upgrade line in an
 * inventory tooltip. The AfterEach hook empties the head slot and closes any screen so each test
 * starts with nothing worn.
 */
package fr.lanrario.pala.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaItems;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Objets qui agissent côté client : casque gluant, lunettes de vision véritable, info-bulle du grinder. */
class ClientItemsTest {
    static Minecraft mc;

    @BeforeAll
    static void start() throws Exception {
        mc = TestClient.join("Alice");
    }

    @AfterEach
    void undress() {
        mc.player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        mc.gui.setScreen(null);
    }

    @Test
    void slimyHelmetClimbsUnderABlockAndSlowsTheFall() {
        mc.player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(PalaItems.SLIMY_HELMET));
        mc.player.setDeltaMovement(0, -0.5, 0);
        mc.tick();
        // The first tick keeps the fall speed at exactly -0.5 because nothing is above the head
        // yet.
        assertEquals(-0.5, mc.player.getDeltaMovement().y, 1e-9); // rien au-dessus de la tête
        // juste au-dessus de la tête, là où elle sera après le prochain tick de chute (0,5 plus bas)
        mc.level.setBlock(BlockPos.containing(mc.player.getX(), mc.player.getY() - 0.5 + 1.9, mc.player.getZ()), Blocks.STONE.defaultBlockState(), 3);
        mc.tick();
        assertEquals(-0.3, mc.player.getDeltaMovement().y, 1e-9);
        // Jump is held for a single tick under the block, and the result is a purely vertical
        // speed of exactly 0.1.
        TestClient.key(mc, 44, true); // saut
        mc.tick();
        TestClient.key(mc, 44, false);
        assertEquals(new Vec3(0, 0.1, 0), mc.player.getDeltaMovement());
    }

    @Test
    void trueVisionGogglesRemeshTheWorldWhenPutOnAndOff() {
        // The count is taken first, so the final check covers only this test: one remesh when the
        // goggles go on and one when they come off, which gives +2.
        int meshes = mc.levelRenderer.allChangedCount;
        mc.player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(PalaItems.TRUE_VISION_GOGGLES));
        mc.tick();
        mc.tick();
        assertTrue(TrueVisionClient.active());
        mc.player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        mc.tick();
        assertTrue(!TrueVisionClient.active());
        assertEquals(meshes + 2, mc.levelRenderer.allChangedCount);
    }

    @Test
    void grinderUpgradesAreListedInTheTooltip() {
        CompoundTag tag = new CompoundTag();
        // The speed upgrade is stored as the int 2 in the pickaxe's custom data, and the tooltip
        // shows it as "2/3".
        tag.putInt("pala_mod_speed", 2);
        ItemStack pick = new ItemStack(Items.DIAMOND_PICKAXE);
        pick.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        mc.player.getInventory().setItem(0, pick);
        TestClient.key(mc, 8, true); // E
        mc.tick();
        TestClient.key(mc, 8, false);
        // case 0 de la barre en (8, 142) dans l'inventaire 176 x 166 centré
        String tooltip = mc.extractFrame((854 - 176) / 2 + 16, (480 - 166) / 2 + 150).drawnText().toString();
        assertTrue(tooltip.contains("§6Vitesse §e2/3"), tooltip);
    }
}

/*
 * Tests the veil forge menu. The forge block is placed once, and each run opens it with an
 * empty-hand use, then quick-moves a piece and a catalyst from the hotbar into it. Slots 0 and 1
 * are the inputs and slot 2 is the result, which take picks up and drops into the inventory. The
 * tests cover veiling armour with an amulet, adding the god totem to a veiled piece and stripping
 * both marks with a water bucket. They also check that non-pieces, stacked pieces and repeated
 * marks are refused, and that the smelt modifier engraves the god pickaxe only once. Each result
 * is checked through its custom data flags and lore lines.
 */
package fr.lanrario.pala.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.TestServer;
import fr.lanrario.pala.veil.VeilForgeMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Forge du voile : pièce + catalyseur donnent la pièce liée ; le seau d'eau la délie ; gravure des outils God. */
class VeilForgeTest {
    static MinecraftServer server;
    /**
     * Placed once for the whole class; every forge call opens this block.
     */
    static final BlockPos FORGE = new BlockPos(0, 64, 2);

    @BeforeAll
    static void start() {
        server = TestServer.start();
        server.overworld().setBlockAndUpdate(FORGE, PalaBlocks.VEIL_FORGE.defaultBlockState());
    }

    /** Le joueur ouvre la forge puis y passe (maj-clic) la pièce et le catalyseur. */
    static VeilForgeMenu forge(ServerPlayer p, ItemStack piece, ItemStack catalyst) {
        // Using the forge with an empty hand opens its menu, which the cast below relies on.
        Core.useOn(p, ItemStack.EMPTY, FORGE);
        VeilForgeMenu menu = (VeilForgeMenu) p.containerMenu;
        // Copied so that a test can forge the same piece stack again later.
        p.getInventory().setItem(1, piece.copy());
        p.getInventory().setItem(2, catalyst);
        // With three forge slots ahead of the inventory, menu slots 31 and 32 are hotbar slots 1
        // and 2. Quick-moving them lets the menu accept or refuse each stack, and the refusal test
        // checks that a refused stack never reaches slots 0 and 1.
        p.connection.handleContainerClick(31, 0, ContainerInput.QUICK_MOVE);
        p.connection.handleContainerClick(32, 0, ContainerInput.QUICK_MOVE);
        return menu;
    }

    /** Prend le résultat et le range dans l'inventaire. */
    static ItemStack take(ServerPlayer p) {
        // Taking the result from slot 2 uses up the inputs. The carried stack is copied before it
        // is dropped into menu slot 33, which is hotbar slot 3.
        p.connection.handleContainerClick(2, 0, ContainerInput.PICKUP);
        ItemStack out = p.containerMenu.getCarried().copy();
        p.connection.handleContainerClick(33, 0, ContainerInput.PICKUP);
        return out;
    }

    /**
     * A stack with no custom data reads as an empty tag, so absent flags fall back to the defaults
     * passed to the getters.
     */
    static CompoundTag data(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    @Test
    void anAmuletVeilsAPieceUsingOneAmuletAndTheRestComesBackOnClose() {
        ServerPlayer p = TestServer.join(server, "Forgeronne");
        VeilForgeMenu menu = forge(p, new ItemStack(Items.DIAMOND_CHESTPLATE), new ItemStack(PalaItems.ARMOR_VEIL_AMULET, 3));
        ItemStack veiled = take(p);
        assertTrue(veiled.is(Items.DIAMOND_CHESTPLATE));
        // The veiled flag must be set and exactly one lore line added.
        assertTrue(data(veiled).getBooleanOr("pala_veiled", false));
        assertEquals(1, veiled.getOrDefault(DataComponents.LORE, ItemLore.EMPTY).lines().size());
        // Taking the result used up the piece and left no result behind.
        assertTrue(menu.getSlot(0).getItem().isEmpty());
        assertTrue(menu.getSlot(2).getItem().isEmpty());
        p.connection.handleContainerClose();
        // One of the 3 amulets was used, and the other 2 come back when the menu closes.
        assertEquals(2, p.getInventory().countItem(PalaItems.ARMOR_VEIL_AMULET));
        assertEquals(1, p.getInventory().countItem(Items.DIAMOND_CHESTPLATE));
    }

    @Test
    void aVeiledPieceTakesTheGodTotemTooAndAWaterBucketStripsBoth() {
        ServerPlayer p = TestServer.join(server, "Alchimiste");
        forge(p, new ItemStack(Items.IRON_HELMET), new ItemStack(PalaItems.ARMOR_VEIL_AMULET));
        ItemStack veiled = take(p);
        p.connection.handleContainerClose();
        // The inventory is cleared between runs so that item counts and slot contents reflect only
        // the next run.
        p.getInventory().clearContent();
        forge(p, veiled, new ItemStack(PalaItems.ARMOR_VEIL_AMULET));
        // A piece that is already veiled gives no result for a second amulet.
        assertTrue(p.containerMenu.getSlot(2).getItem().isEmpty()); // déjà voilée
        p.connection.handleContainerClose();
        p.getInventory().clearContent();
        // The veiled flag is kept and the god totem flag is added beside it.
        forge(p, veiled, new ItemStack(PalaItems.TOTEM_OF_IMMORTALITY_OF_GOD));
        ItemStack both = take(p);
        assertTrue(data(both).getBooleanOr("pala_veiled", false) && data(both).getBooleanOr("pala_god_totem", false));
        p.connection.handleContainerClose();
        p.getInventory().clearContent();
        // The water bucket removes both flags and also the lore component itself, not just its
        // lines.
        forge(p, both, new ItemStack(Items.WATER_BUCKET));
        ItemStack bare = take(p);
        assertFalse(data(bare).contains("pala_veiled") || data(bare).contains("pala_god_totem"));
        assertFalse(bare.has(DataComponents.LORE));
    }

    @Test
    void theForgeRefusesWhatIsNotAPieceOrACatalyst() {
        ServerPlayer p = TestServer.join(server, "Curieuse");
        // Neither a stick as the piece nor a diamond as the catalyst is placed in the input slots.
        VeilForgeMenu menu = forge(p, new ItemStack(Items.STICK), new ItemStack(Items.DIAMOND));
        assertTrue(menu.getSlot(0).getItem().isEmpty());
        assertTrue(menu.getSlot(1).getItem().isEmpty());
        p.connection.handleContainerClose();
        p.getInventory().clearContent();
        // A stack of two pieces is refused, so no result is offered.
        forge(p, new ItemStack(Items.DIAMOND_CHESTPLATE, 2), new ItemStack(PalaItems.ARMOR_VEIL_AMULET));
        assertTrue(p.containerMenu.getSlot(2).getItem().isEmpty());
    }

    @Test
    void theSmeltModifierEngravesAGodPickaxeOnce() {
        ServerPlayer p = TestServer.join(server, "Mineuse");
        Item god = PalaItems.PICKAXE_OF_THE_GOD;
        forge(p, new ItemStack(god), new ItemStack(PalaItems.GOD_PICKAXE_AUTO_SMELT));
        ItemStack engraved = take(p);
        assertEquals(1, data(engraved).getIntOr("pala_mod_smelt", 0));
        // The lore line starts with two characters before the label, which substring(2) drops.
        assertEquals("Fonte automatique", engraved.get(DataComponents.LORE).lines().get(0).getString().substring(2));
        p.connection.handleContainerClose();
        p.getInventory().clearContent();
        // The pickaxe already carries the smelt modifier, so a second one gives nothing.
        forge(p, engraved, new ItemStack(PalaItems.GOD_PICKAXE_AUTO_SMELT));
        assertTrue(p.containerMenu.getSlot(2).getItem().isEmpty());
        p.connection.handleContainerClose();
        p.getInventory().clearContent();
        // The veil amulet does not apply to the god pickaxe.
        forge(p, new ItemStack(god), new ItemStack(PalaItems.ARMOR_VEIL_AMULET));
        assertTrue(p.containerMenu.getSlot(2).getItem().isEmpty());
    }
}

/*
 * Tests secret blocks. A placed secret block keeps a mimic block state, and camouflage paste
 * records a look on a sneaking right-click or a left click, then copies that look onto a secret
 * block on a plain right-click. The block still behaves as its own kind, so a disguised trapdoor
 * still opens. place puts stone at (x, 63, 2) and uses the block item on it, so each secret block
 * sits at y 64 and starts out mimicking that stone. Each test works in its own x range on the
 * shared level, and the last one covers the secret chest and the switch probe.
 */
package fr.lanrario.pala.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.TestServer;
import fr.lanrario.pala.secret.SecretBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Blocs secrets : pâte de camouflage, apparence gardée par le bloc, coffre secret, sonde. */
class SecretBlocksTest {
    static MinecraftServer server;
    static ServerLevel level;

    @BeforeAll
    static void start() {
        server = TestServer.start();
        level = server.overworld();
    }

    /** Pose le bloc secret avec son objet sur de la pierre en (x, 63, 2). */
    static BlockPos place(ServerPlayer p, Block block, int x) {
        BlockPos ground = new BlockPos(x, 63, 2);
        level.setBlockAndUpdate(ground, Blocks.STONE.defaultBlockState());
        // The item is used on the stone, so the new block appears on its top face, which is the
        // position returned.
        Core.useOn(p, new ItemStack(block), ground);
        return ground.above();
    }

    static SecretBlockEntity secret(BlockPos pos) {
        // The cast fails if nothing was placed, because the position then holds no
        // SecretBlockEntity.
        return (SecretBlockEntity) level.getBlockEntity(pos);
    }

    @Test
    void thePasteCopiesALookOntoASecretBlockThatKeepsItsBehaviour() {
        ServerPlayer p = TestServer.join(server, "Espionne");
        BlockPos trapdoor = place(p, PalaBlocks.SECRET_TRAPDOOR, 0);
        assertTrue(secret(trapdoor).mimic().is(Blocks.STONE));
        BlockPos glass = new BlockPos(3, 64, 2);
        level.setBlockAndUpdate(glass, Blocks.GLASS.defaultBlockState());
        p.setShiftKeyDown(true);
        // Sneaking while using the paste on glass records the glass look instead of applying
        // anything, and the stack of 2 is kept for the next step.
        Core.useOn(p, new ItemStack(PalaItems.CAMOUFLAGE_PASTE, 2), glass);
        assertTrue(TestServer.said(p).contains("Camouflage mémorisé : " + Blocks.GLASS.getName().getString()));
        p.setShiftKeyDown(false);
        // Without sneaking, the held paste applies the recorded glass look to the trapdoor and
        // uses up one paste, taking the count from 2 to 1.
        Core.useOn(p, p.getMainHandItem(), trapdoor);
        assertTrue(secret(trapdoor).mimic().is(Blocks.GLASS));
        assertEquals(1, p.getMainHandItem().getCount());
        assertTrue(TestServer.said(p).contains("Camouflage appliqué : " + Blocks.GLASS.getName().getString()));

        // L'apparence survit à une sauvegarde puis un rechargement du bloc.
        SecretBlockEntity reloaded = new SecretBlockEntity(trapdoor, level.getBlockState(trapdoor));
        // Passes the block entity's saved data into a fresh instance, showing that the mimic state
        // is part of what gets stored.
        reloaded.loadWithComponents(secret(trapdoor).saveWithoutMetadata(level.registryAccess()), level.registryAccess());
        assertTrue(reloaded.mimic().is(Blocks.GLASS));
        // Using the trapdoor with an empty hand still opens it, so the disguise changes only its
        // look.
        Core.useOn(p, ItemStack.EMPTY, trapdoor);
        assertTrue(level.getBlockState(trapdoor).getValue(TrapDoorBlock.OPEN));
    }

    @Test
    void aLeftClickMemorizesAndADoorChangesOnBothHalves() {
        ServerPlayer p = TestServer.join(server, "Menuisier");
        BlockPos door = place(p, PalaBlocks.SECRET_DOOR, 10);
        BlockPos dirt = new BlockPos(13, 64, 2);
        level.setBlockAndUpdate(dirt, Blocks.DIRT.defaultBlockState());
        p.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, new ItemStack(PalaItems.CAMOUFLAGE_PASTE));
        // Starting to break the dirt while holding the paste records its look and leaves the dirt
        // block in place.
        p.gameMode.startDestroyBlock(dirt, Direction.UP);
        assertTrue(level.getBlockState(dirt).is(Blocks.DIRT));
        Core.useOn(p, p.getMainHandItem(), door);
        assertTrue(secret(door).mimic().is(Blocks.DIRT));
        // A door spans two blocks, and both the lower and the upper half must take the dirt look.
        assertTrue(secret(door.above()).mimic().is(Blocks.DIRT));
    }

    @Test
    void nothingToApplyAFluidLookOrCreativeModeChangeWhatThePasteDoes() {
        ServerPlayer p = TestServer.join(server, "Apprentie");
        BlockPos stairs = place(p, PalaBlocks.SECRET_STAIRS, 20);
        ItemStack paste = new ItemStack(PalaItems.CAMOUFLAGE_PASTE);
        // With no look recorded yet, applying the paste only shows a hint and leaves the count at
        // 1.
        Core.useOn(p, paste, stairs);
        assertTrue(TestServer.said(p).contains("Shift + clic droit sur un bloc pour mémoriser son apparence."));
        assertEquals(1, paste.getCount());
        BlockPos water = new BlockPos(23, 64, 2);
        level.setBlockAndUpdate(water, Blocks.WATER.defaultBlockState());
        p.setShiftKeyDown(true);
        // Water, a fluid, is refused as a camouflage.
        Core.useOn(p, paste, water);
        assertTrue(TestServer.said(p).contains("Ce bloc ne peut pas servir de camouflage."));

        // Un bloc secret prête son camouflage, pas son propre état.
        BlockPos other = place(p, PalaBlocks.SECRET_STAIRS, 26);
        secret(other).setMimic(Blocks.GLASS.defaultBlockState());
        // Sneak-using the paste on a secret block disguised as glass records glass, as the later
        // check on the first stairs shows.
        Core.useOn(p, paste, other);
        p.setShiftKeyDown(false);
        p.setGameMode(GameType.CREATIVE);
        // In creative mode the glass look is applied, yet the paste count stays at 1.
        Core.useOn(p, paste, stairs);
        assertTrue(secret(stairs).mimic().is(Blocks.GLASS));
        assertEquals(1, paste.getCount());
    }

    @Test
    void theSecretChestKeepsItsItemsAndTheProbeFindsHiddenSwitches() {
        ServerPlayer p = TestServer.join(server, "Contrebandier");
        BlockPos chest = place(p, PalaBlocks.SECRET_CHEST, 30);
        p.getInventory().setItem(0, new ItemStack(Items.EMERALD, 9));
        // Using the secret chest with emeralds in hand opens a chest menu rather than placing the
        // item.
        Core.useOn(p, p.getInventory().getItem(0), chest);
        assertTrue(p.containerMenu instanceof ChestMenu);
        // Menu index 27 + 27 skips the 27 chest slots and the 27 main-inventory slots to reach
        // hotbar slot 0, where the emeralds are, and a quick move sends all 9 into the chest.
        p.connection.handleContainerClick(27 + 27, 0, ContainerInput.QUICK_MOVE);
        p.connection.handleContainerClose();
        assertEquals(0, p.getInventory().countItem(Items.EMERALD));
        // Breaking the chest must drop its contents, so the emerald counts of item entities within
        // 2 blocks must add up to 9.
        p.gameMode.destroyBlock(chest);
        assertEquals(9, level.getEntitiesOfClass(ItemEntity.class, new AABB(chest).inflate(2), e -> e.getItem().is(Items.EMERALD))
                .stream().mapToInt(e -> e.getItem().getCount()).sum());

        BlockPos lever = place(p, PalaBlocks.SECRET_LEVER, 40);
        TestServer.said(p);
        // The probe names the hidden lever and the block it is disguised as.
        Core.useOn(p, new ItemStack(PalaItems.SWITCH_PROBE), lever);
        assertTrue(TestServer.said(p).contains("Mécanisme secret : " + PalaBlocks.SECRET_LEVER.getName().getString()
                + " (camouflé en " + Blocks.STONE.getName().getString() + ")"));
        // Probing the lever does not switch it.
        assertFalse(level.getBlockState(lever).getValue(LeverBlock.POWERED));
        // The stone under the lever is not a secret block, so the probe finds nothing there.
        Core.useOn(p, new ItemStack(PalaItems.SWITCH_PROBE), lever.below());
        assertTrue(TestServer.said(p).contains("Aucun mécanisme secret ici."));
    }
}

package fr.lanrario.pala.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.TestServer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Tools and gear of the god: multitool pickaxes from level 10, never worn out, level 25 boosts, elytra and totem. */
class GodToolsTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() { server = TestServer.start(); }

    @Test
    void fromLevelTenThePickaxeAndHammerMineAxeAndShovelBlocks() {
        ServerPlayer p = TestServer.join(server, "Miner");
        p.setOnGround(true);
        var dirt = Blocks.DIRT.defaultBlockState();
        var log = Blocks.CHEST.defaultBlockState();
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(PalaItems.PICKAXE_OF_THE_GOD_LEVEL10));
        assertEquals(8f, p.getDestroySpeed(dirt));
        assertEquals(8f, p.getDestroySpeed(log));
        assertTrue(p.hasCorrectToolForDrops(log));
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(PalaItems.HAMMER_OF_THE_GOD[10]));
        assertEquals(8f, p.getDestroySpeed(dirt));
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(PalaItems.PICKAXE_OF_THE_GOD_LEVEL9));
        assertTrue(p.getDestroySpeed(dirt) < 8f);
    }

    @Test
    void godToolsNeverWearAndLevelTwentyFiveBoostsWhileHeld() {
        ServerPlayer p = TestServer.join(server, "Digger");
        ItemStack pick = new ItemStack(PalaItems.PICKAXE_OF_THE_GOD_LEVEL25);
        p.setItemInHand(InteractionHand.MAIN_HAND, pick);
        for (int i = 0; i < 3; i++) {
            BlockPos pos = new BlockPos(3, 64, i);
            p.level().setBlockAndUpdate(pos, Blocks.STONE.defaultBlockState());
            p.gameMode.destroyBlock(pos);
        }
        assertEquals(0, pick.getDamageValue());
        TestServer.ticks(server, 2);
        assertTrue(p.hasEffect(MobEffects.SPEED));
        assertTrue(p.hasEffect(MobEffects.HASTE));
        ItemStack hammer = new ItemStack(PalaItems.HAMMER_OF_THE_GOD[3]);
        p.setItemInHand(InteractionHand.MAIN_HAND, hammer);
        p.level().setBlockAndUpdate(new BlockPos(4, 64, 0), Blocks.STONE.defaultBlockState());
        p.gameMode.destroyBlock(new BlockPos(4, 64, 0));
        assertEquals(0, hammer.getDamageValue());
    }

    @Test
    void theElytraOfGodCancelsFallAndWallDamageOnly() {
        ServerPlayer p = TestServer.join(server, "Glider");
        p.setItemSlot(EquipmentSlot.CHEST, new ItemStack(PalaItems.ELYTRA_OF_GOD));
        assertFalse(p.hurtServer(p.level(), p.damageSources().fall(), 6));
        assertFalse(p.hurtServer(p.level(), p.damageSources().flyIntoWall(), 6));
        assertEquals(p.getMaxHealth(), p.getHealth());
        assertTrue(p.hurtServer(p.level(), p.damageSources().generic(), 2));
        assertEquals(p.getMaxHealth() - 2, p.getHealth(), 1e-6);
    }

    @Test
    void theTotemOfGodSavesEveryTimeAndStays() {
        ServerPlayer p = TestServer.join(server, "Immortal");
        p.getInventory().setItem(20, new ItemStack(PalaItems.TOTEM_OF_IMMORTALITY_OF_GOD));
        for (int i = 0; i < 2; i++) {
            p.hurtServer(p.level(), p.damageSources().generic(), 1000);
            assertTrue(p.isAlive());
            assertEquals(p.getMaxHealth(), p.getHealth());
            assertTrue(p.hasEffect(MobEffects.REGENERATION));
        }
        assertTrue(p.getInventory().getItem(20).is(PalaItems.TOTEM_OF_IMMORTALITY_OF_GOD));
        p.hurtServer(p.level(), p.damageSources().genericKill(), 1000);
        assertFalse(p.isAlive(), "absolute damage goes through");
    }

    @Test
    void godFoodFeedsWithoutBeingEatenUp() {
        ServerPlayer p = TestServer.join(server, "Glutton");
        p.getFoodData().setFoodLevel(2);
        ItemStack apple = new ItemStack(PalaItems.PALADIUM_APPLE_OF_GOD);
        Play.use(p, apple);
        TestServer.ticks(server, 40);
        assertEquals(6, p.getFoodData().getFoodLevel());
        assertTrue(p.hasEffect(MobEffects.ABSORPTION));
        assertEquals(1, apple.getCount());
    }

    @Test
    void theGodFireworkPullsAGliderTowardThreeBlocksATick() {
        ServerPlayer p = TestServer.join(server, "Flyer");
        ItemStack rocket = new ItemStack(PalaItems.FIREWORK_OF_THE_GOD_LEVEL25);
        assertEquals(net.minecraft.world.InteractionResult.PASS, Play.use(p, rocket), "only while gliding");
        p.setPose(net.minecraft.world.entity.Pose.FALL_FLYING);
        Play.use(p, rocket);
        TestServer.ticks(server, 8);
        assertTrue(p.getDeltaMovement().length() > 2.0, "speed " + p.getDeltaMovement().length());
        assertEquals(1, rocket.getCount());
    }
}

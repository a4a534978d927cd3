package fr.lanrario.pala.content;

import fr.lanrario.pala.core.PalaStorage;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** What a player does in the content tests: use an item, use a block, place a block, have a job level. */
final class Play {
    private Play() {}

    /** Uses the stack, put in the main hand, on air. */
    static InteractionResult use(ServerPlayer p, ItemStack stack) {
        p.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return p.gameMode.useItem(p, p.level(), stack, InteractionHand.MAIN_HAND);
    }

    /** Uses the stack, put in the main hand, on the top face of the block at pos. */
    static InteractionResult useOn(ServerPlayer p, ItemStack stack, BlockPos pos) {
        p.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return p.gameMode.useItemOn(p, p.level(), stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    /** Places the block on top of a stone block put at below, as the player would; returns where it stands. */
    static BlockPos place(ServerPlayer p, Block block, BlockPos below) {
        if (p.level().getBlockState(below).isAir()) p.level().setBlockAndUpdate(below, Blocks.STONE.defaultBlockState());
        useOn(p, new ItemStack(block.asItem()), below);
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        return below.above();
    }

    /** The stack on the cursor, put down on a slot of the open menu with a left click. */
    static void put(ServerPlayer p, int slot, ItemStack stack) {
        p.containerMenu.setCarried(stack);
        p.connection.handleContainerClick(slot, 0, ContainerInput.PICKUP);
    }

    /** A vanilla mob of that id spawned at the position. */
    @SuppressWarnings("unchecked")
    static <T extends Entity> T spawn(ServerLevel level, String id, double x, double y, double z) {
        Entity e = EntityType.byString("minecraft:" + id).orElseThrow().create(level, EntitySpawnReason.COMMAND);
        e.snapTo(x, y, z, 0, 0);
        level.addFreshEntity(e);
        return (T) e;
    }

    /** The first stack of that item in the player's 36 main slots, or EMPTY. */
    static ItemStack find(ServerPlayer p, Item item) {
        for (int i = 0; i < 36; i++) if (p.getInventory().getItem(i).is(item)) return p.getInventory().getItem(i);
        return ItemStack.EMPTY;
    }

    /** The job level as the job data store keeps it. */
    static void job(ServerPlayer p, String job, int level) {
        PalaStorage.get().data(p.getUUID()).jobs.computeIfAbsent(job, k -> new PalaStorage.JobData()).level = level;
    }
}

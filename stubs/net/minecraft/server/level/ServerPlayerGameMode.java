// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.server.level;

import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.level.GameType;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;
    private GameType previousGameModeForPlayer;

    public ServerPlayerGameMode(ServerPlayer player) { this.player = player; }

    public GameType getGameModeForPlayer() { return gameModeForPlayer; }

    public boolean changeGameModeForPlayer(GameType type) {
        if (type == gameModeForPlayer) return false;
        setGameModeForPlayer(type, gameModeForPlayer);
        // Unlike the game, which also sends every player the player-info update for the new mode,
        // this stub only refreshes the player's own abilities.
        player.onUpdateAbilities();
        return true;
    }

    /** A player uses the item in a hand: Fabric's UseItemCallback, then the item. */
    public net.minecraft.world.InteractionResult useItem(ServerPlayer player, net.minecraft.world.level.Level level, net.minecraft.world.item.ItemStack stack, net.minecraft.world.InteractionHand hand) {
        net.minecraft.world.InteractionResult r = net.fabricmc.fabric.api.event.player.UseItemCallback.EVENT.invoker().interact(player, level, hand);
        if (r != net.minecraft.world.InteractionResult.PASS) return r;
        if (gameModeForPlayer == GameType.SPECTATOR || player.getCooldowns().isOnCooldown(stack)) return net.minecraft.world.InteractionResult.PASS;
        int count = stack.getCount();
        r = stack.getItem().use(level, player, hand);
        if (r instanceof net.minecraft.world.InteractionResult.Success s && s.heldItemTransformedTo() != null && s.heldItemTransformedTo() != stack) {
            player.setItemInHand(hand, s.heldItemTransformedTo());
        } else if (player.isCreative() && r.consumesAction()) {
            stack.setCount(count);
        }
        return r;
    }

    /** A player uses a hand on a block: Fabric's UseBlockCallback, then the block, then the item. */
    public net.minecraft.world.InteractionResult useItemOn(ServerPlayer player, net.minecraft.world.level.Level level, net.minecraft.world.item.ItemStack stack, net.minecraft.world.InteractionHand hand, net.minecraft.world.phys.BlockHitResult hit) {
        net.minecraft.world.InteractionResult r = net.fabricmc.fabric.api.event.player.UseBlockCallback.EVENT.invoker().interact(player, level, hand, hit);
        if (r != net.minecraft.world.InteractionResult.PASS) return r;
        // In the game, a spectator who uses a block that has a menu, such as a chest, gets that
        // menu opened; this stub returns PASS for every spectator.
        if (gameModeForPlayer == GameType.SPECTATOR) return net.minecraft.world.InteractionResult.PASS;
        net.minecraft.world.level.block.state.BlockState state = level.getBlockState(hit.getBlockPos());
        boolean bypass = player.isSecondaryUseActive() && !(player.getMainHandItem().isEmpty() && player.getOffhandItem().isEmpty());
        if (!bypass) {
            r = state.useItemOn(stack, level, player, hand, hit);
            if (r.consumesAction()) return r;
            if (r instanceof net.minecraft.world.InteractionResult.TryEmptyHandInteraction && hand == net.minecraft.world.InteractionHand.MAIN_HAND) {
                r = state.useWithoutItem(level, player, hit);
                if (r.consumesAction()) return r;
            }
        }
        if (stack.isEmpty() || player.getCooldowns().isOnCooldown(stack)) return net.minecraft.world.InteractionResult.PASS;
        int count = stack.getCount();
        r = stack.getItem().useOn(new net.minecraft.world.item.context.UseOnContext(player, hand, hit));
        if (player.isCreative()) stack.setCount(count);
        return r;
    }

    /** A left click that starts breaking a block (START_DESTROY_BLOCK): Fabric's AttackBlockCallback; the mining itself is destroyBlock. */
    public net.minecraft.world.InteractionResult startDestroyBlock(net.minecraft.core.BlockPos pos, net.minecraft.core.Direction face) {
        return net.fabricmc.fabric.api.event.player.AttackBlockCallback.EVENT.invoker().interact(player, player.level(), net.minecraft.world.InteractionHand.MAIN_HAND, pos, face);
    }

    /** A player breaks a block: Fabric's BEFORE and AFTER events around the removal, then the tool wear and the drops. */
    public boolean destroyBlock(net.minecraft.core.BlockPos pos) {
        ServerLevel level = player.level();
        net.minecraft.world.level.block.state.BlockState state = level.getBlockState(pos);
        net.minecraft.world.level.block.entity.BlockEntity be = level.getBlockEntity(pos);
        if (!net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(level, player, pos, state, be)) {
            net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents.CANCELED.invoker().onBlockBreakCanceled(level, player, pos, state, be);
            return false;
        }
        // The game also refuses the break when the held item cannot break blocks in creative, as a
        // sword, or when the block is operator-only and the player may not use it; this stub
        // checks only air and mayBuild.
        if (state.isAir() || !player.getAbilities().mayBuild) return false;
        net.minecraft.world.level.block.Block block = state.getBlock();
        net.minecraft.world.level.block.state.BlockState removed = block.playerWillDestroy(level, pos, state, player);
        boolean changed = level.removeBlock(pos, false);
        if (changed) block.destroy(level, pos, removed);
        if (!player.isCreative()) {
            net.minecraft.world.item.ItemStack tool = player.getMainHandItem();
            net.minecraft.world.item.ItemStack used = tool.copy();
            boolean correct = player.hasCorrectToolForDrops(removed);
            tool.getItem().mineBlock(tool, level, removed, pos, player);
            if (changed && correct) block.playerDestroy(level, player, pos, removed, be, used);
        }
        net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(level, player, pos, state, be);
        return true;
    }

    protected void setGameModeForPlayer(GameType type, GameType previous) {
        previousGameModeForPlayer = previous;
        gameModeForPlayer = type;
        Abilities a = player.getAbilities();
        boolean creative = type == GameType.CREATIVE, spectator = type == GameType.SPECTATOR;
        a.mayfly = creative || spectator;
        a.instabuild = creative;
        a.invulnerable = creative || spectator;
        a.flying = spectator || (creative && a.flying);
        a.mayBuild = type != GameType.ADVENTURE && !spectator;
    }
}


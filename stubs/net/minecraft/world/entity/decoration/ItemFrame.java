// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class ItemFrame extends net.minecraft.world.entity.Entity {
    private ItemStack item = ItemStack.EMPTY;
    private Direction direction = Direction.SOUTH;
    private BlockPos pos = BlockPos.ZERO;
    private int rotation;

    public ItemFrame(EntityType<? extends ItemFrame> type, Level level) { super(type, level); }
    public ItemFrame(Level level, BlockPos pos, Direction direction) {
        this(EntityTypes.ITEM_FRAME, level);
        this.pos = pos;
        this.direction = direction;
        setPos(pos.getX() + 0.5 - direction.getStepX() * 0.46875, pos.getY() + 0.5 - direction.getStepY() * 0.46875, pos.getZ() + 0.5 - direction.getStepZ() * 0.46875);
    }

    @Override public Direction getDirection() { return direction; }
    public BlockPos getPos() { return pos; }
    public ItemStack getItem() { return item; }
    public void setItem(ItemStack stack) { setItem(stack, true); }
    /**
     * updateNeighbours is ignored; in the game, true also updates the comparator output of the
     * block the frame hangs on.
     */
    public void setItem(ItemStack stack, boolean updateNeighbours) { item = stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(1); }
    public int getRotation() { return rotation; }
    public void setRotation(int rotation) { this.rotation = rotation % 8; }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        if (!item.isEmpty()) output.store("Item", ItemStack.CODEC, item);
        output.putInt("ItemRotation", rotation);
        output.putInt("Facing", direction.ordinal());
        output.putInt("TileX", pos.getX());
        output.putInt("TileY", pos.getY());
        output.putInt("TileZ", pos.getZ());
    }
    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        item = input.read("Item", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        rotation = input.getIntOr("ItemRotation", 0);
        direction = Direction.values()[Math.floorMod(input.getIntOr("Facing", Direction.SOUTH.ordinal()), 6)];
        pos = new BlockPos(input.getIntOr("TileX", 0), input.getIntOr("TileY", 0), input.getIntOr("TileZ", 0));
    }
}

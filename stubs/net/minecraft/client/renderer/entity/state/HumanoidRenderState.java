// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

public class HumanoidRenderState extends ArmedEntityRenderState {
    public float attackTime;
    public int ticksUsingItem;
    public HumanoidArm attackArm = HumanoidArm.RIGHT;
    public InteractionHand useItemHand = InteractionHand.MAIN_HAND;
    public boolean isCrouching;
    public boolean isFallFlying;
    public boolean isVisuallySwimming;
    public boolean isPassenger;
    public boolean isUsingItem;
    public ItemStack headEquipment = ItemStack.EMPTY;
    public ItemStack chestEquipment = ItemStack.EMPTY;
    public ItemStack legsEquipment = ItemStack.EMPTY;
    public ItemStack feetEquipment = ItemStack.EMPTY;

    /** The stack being used in the hand on this side, or EMPTY when that arm is not using an item. */
    public ItemStack getUseItemStackForArm(HumanoidArm arm) {
        if (!isUsingItem) return ItemStack.EMPTY;
        HumanoidArm usingArm = useItemHand == InteractionHand.MAIN_HAND ? mainArm : mainArm.getOpposite();
        if (arm != usingArm) return ItemStack.EMPTY;
        return arm == HumanoidArm.RIGHT ? rightHandItemStack : leftHandItemStack;
    }
}

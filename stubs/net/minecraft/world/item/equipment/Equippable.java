// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.item.equipment;

import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public record Equippable(EquipmentSlot slot, Holder<SoundEvent> equipSound, Optional<ResourceKey<EquipmentAsset>> assetId,
        boolean dispensable, boolean swappable, boolean damageOnHurt) {

    public static Builder builder(EquipmentSlot slot) { return new Builder(slot); }

    /**
     * Unlike the game's version, this does not refuse the swap when the worn item carries an
     * enchantment that prevents armor change, and it plays no equip sound.
     */
    public InteractionResult swapWithEquipmentSlot(ItemStack stack, Player player) {
        ItemStack current = player.getItemBySlot(slot);
        if (ItemStack.isSameItemSameComponents(stack, current)) return InteractionResult.FAIL;
        ItemStack worn = stack.copyWithCount(1);
        player.setItemSlot(slot, worn);
        stack.shrink(1);
        if (!current.isEmpty()) {
            if (stack.isEmpty()) return InteractionResult.SUCCESS.heldItemTransformedTo(current.copy());
            if (!player.getInventory().add(current.copy())) player.drop(current.copy(), false);
        }
        return InteractionResult.SUCCESS.heldItemTransformedTo(stack);
    }

    public static class Builder {
        private final EquipmentSlot slot;
        private Holder<SoundEvent> equipSound = SoundEvents.ARMOR_EQUIP_GENERIC;
        private Optional<ResourceKey<EquipmentAsset>> assetId = Optional.empty();
        private boolean dispensable = true;
        private boolean swappable = true;
        private boolean damageOnHurt = true;

        Builder(EquipmentSlot slot) { this.slot = slot; }

        public Builder setEquipSound(Holder<SoundEvent> sound) { equipSound = sound; return this; }

        public Builder setAsset(ResourceKey<EquipmentAsset> asset) { assetId = Optional.of(asset); return this; }

        public Builder setDamageOnHurt(boolean value) { damageOnHurt = value; return this; }

        public Equippable build() { return new Equippable(slot, equipSound, assetId, dispensable, swappable, damageOnHurt); }
    }
}

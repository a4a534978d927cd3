package fr.lanrario.pala.mixin;

import fr.lanrario.pala.core.PalaConfig;
import fr.lanrario.pala.core.PalaItemStacker;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Drives the item stacking: remembers a one-item template for piles, lets
 * {@link PalaItemStacker} tick, pick up and relabel item entities, and turns off
 * vanilla's neighbour merging while stacking is enabled.
 */
@Mixin(ItemEntity.class)
public abstract class PalaItemStackMixin implements PalaItemStacker.Stacked {
    /**
     * Null until a server tick sees this entity with a positive extra count; afterwards it changes
     * only through pala$setTemplate.
     */
    @Unique
    private ItemStack pala$template;

    @Override
    public ItemStack pala$template() { return pala$template; }

    @Override
    public void pala$setTemplate(ItemStack template) { this.pala$template = template; }

    @Inject(method = "tick", at = @At("HEAD"))
    private void pala$rememberTemplate(CallbackInfo ci) {
        ItemEntity self = (ItemEntity) (Object) this;
        // Copied with a count of 1 so later changes to the entity's own stack count leave the
        // template unchanged. Empty items are skipped because they give no usable template.
        if (pala$template == null && !self.level().isClientSide() && !self.getItem().isEmpty() && PalaItemStacker.extra(self) > 0) {
            pala$template = self.getItem().copyWithCount(1);
        }
    }

    /**
     * Runs at TAIL, after vanilla's own tick logic for this entity, so the stacker sees the state
     * that tick left behind.
     */
    @Inject(method = "tick", at = @At("TAIL"))
    private void pala$stack(CallbackInfo ci) {
        ItemEntity self = (ItemEntity) (Object) this;
        if (!self.level().isClientSide()) {
            PalaItemStacker.tick(self);
        }
    }

    /** Vanilla merging of neighbouring item entities is skipped while our stacking is enabled. */
    @Inject(method = "mergeWithNeighbours", at = @At("HEAD"), cancellable = true)
    private void pala$noVanillaMerge(CallbackInfo ci) {
        // The config is checked on every call rather than cached here.
        if (PalaConfig.get().itemStackEnabled) ci.cancel();
    }

    /** Lets the stacker handle a player touching a pile; vanilla pickup is skipped when it does. */
    @Inject(method = "playerTouch", at = @At("HEAD"), cancellable = true)
    private void pala$takePile(Player player, CallbackInfo ci) {
        ItemEntity self = (ItemEntity) (Object) this;
        if (!self.level().isClientSide() && PalaItemStacker.playerTouch(self, player)) {
            ci.cancel();
        }
    }

    /** Tells the stacker about the new item before it replaces the current one. */
    @Inject(method = "setItem", at = @At("HEAD"))
    private void pala$splitOnChange(ItemStack next, CallbackInfo ci) {
        ItemEntity self = (ItemEntity) (Object) this;
        // At HEAD the entity still holds its old item, so the stacker can compare it with next
        // before it is replaced.
        if (self.level() != null && !self.level().isClientSide()) {
            PalaItemStacker.onSetItem(self, next);
        }
    }

    /** Keep the stack-size label in sync with whatever just landed on the entity. */
    @Inject(method = "setItem", at = @At("TAIL"))
    private void pala$relabel(ItemStack next, CallbackInfo ci) {
        ItemEntity self = (ItemEntity) (Object) this;
        // Empty stacks are skipped, so clearing the item never triggers a relabel.
        if (self.level() != null && !self.level().isClientSide() && !next.isEmpty()) {
            PalaItemStacker.updateLabel(self);
        }
    }
}

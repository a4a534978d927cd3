/*
 * Hooks the start of continueAttack. When the attack key is held, missTime is not positive, the
 * player is using an item and Blockhit is on, a targeted non-air block makes the main hand swing.
 * A punch packet is sent only when swing returns true. The hook never cancels, so vanilla
 * continueAttack runs afterwards.
 */
package fr.lanrario.pala.mixin.client;

import fr.lanrario.pala.client.spc.feature.impl.OldAnimationsMod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.game.ServerboundPunchPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * OldAnimationsMod — Blockhit : quand le clic gauche continu tombe sur un
 * bloc pendant que le joueur utilise un objet, la main principale swing
 * et le coup est envoyé au serveur.
 */
@Mixin(Minecraft.class)
public abstract class SpcOldBlockhitMixin {

    /**
     * These shadows give the client's current player, hit result, level and miss timer.
     */
    @Shadow public LocalPlayer player;
    @Shadow public HitResult hitResult;
    @Shadow public ClientLevel level;
    @Shadow protected int missTime;

    @Inject(method = "continueAttack", at = @At("HEAD"))
    private void pala$blockhitSwing(boolean down, CallbackInfo ci) {
        try {
            // Any failed condition returns before the hit result is inspected.
            if (!down || this.missTime > 0 || this.player == null || this.level == null
                    || !this.player.isUsingItem()
                    || !OldAnimationsMod.on("Blockhit"))
                return;
            // Both tests are needed: a BlockHitResult can have type MISS, and those are rejected.
            if (this.hitResult instanceof BlockHitResult blockHit
                    && this.hitResult.getType() == HitResult.Type.BLOCK
                    && !this.level.getBlockState(blockHit.getBlockPos()).isAir()) {
                InteractionHand hand = InteractionHand.MAIN_HAND;
                ItemStack item = this.player.getItemInHand(hand);
                // The attack animation of the held item drives the swing; when swing returns
                // false, nothing is sent.
                if (this.player.swing(hand, item.getAttackAnimation(), false)) {
                    this.player.connection.send(ServerboundPunchPacket.INSTANCE);
                }
            }
        } catch (Throwable t) {
            // Any Throwable goes to OldAnimationsMod.fail, and vanilla continueAttack still
            // proceeds.
            OldAnimationsMod.fail(t);
        }
    }
}

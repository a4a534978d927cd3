/*
 * Adds a health or TNT-timer label to an entity's render state after vanilla has filled it in. The
 * label is built only for primed TNT or an eligible living entity, and only when the matching mod
 * is active. It is then put into the first free text slot. The mod that built the label is kept in
 * a local, so any Throwable disables only that mod. If no mod was picked yet, the error is
 * swallowed.
 */
package fr.lanrario.pala.mixin.client;

import fr.lanrario.pala.client.spc.feature.Mod;
import fr.lanrario.pala.client.spc.feature.impl.HealthIndicatorMod;
import fr.lanrario.pala.client.spc.feature.impl.TntTimerMod;

import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityAttachment;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mods « pose du nameTag » (EntityRenderer.extractRenderState).
 *
 * Le label (timer de TNT ou indicateur de vie) prend la place du name tag
 * s'il est vide, sinon celle de scoreText s'il est vide, sinon il est
 * ajouté en suffixe du name tag déjà posé.
 */
@Mixin(EntityRenderer.class)
public abstract class SpcEntityLabelMixin {

    /**
     * Shadowed so the hook can read the dispatcher's camera and ask it for the squared distance
     * given to the label builders.
     */
    @Shadow
    @Final
    protected EntityRenderDispatcher entityRenderDispatcher;

    @Inject(method = "extractRenderState(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/client/renderer/entity/state/EntityRenderState;F)V",
            at = @At("TAIL"))
    private void pala$label(Entity entity, EntityRenderState state, float partialTick, CallbackInfo ci) {
        // Returns before either label builder runs while the dispatcher has no camera.
        if (entityRenderDispatcher.camera == null) return;
        // Stays null until a mod is chosen, so nothing is disabled for an error thrown before
        // that.
        Mod owner = null;
        try {
            Component label = null;
            // TNT is tested first; a PrimedTnt is not a LivingEntity, so both branches can never
            // apply to one entity.
            if (entity instanceof PrimedTnt tnt && TntTimerMod.active()) {
                owner = TntTimerMod.get();
                // Only the TNT label also receives partialTick.
                label = TntTimerMod.get().label(tnt, entityRenderDispatcher.distanceToSqr(entity), partialTick);
            } else if (entity instanceof LivingEntity living && HealthIndicatorMod.active() && HealthIndicatorMod.eligible(living)) {
                owner = HealthIndicatorMod.get();
                label = HealthIndicatorMod.get().label(living, entityRenderDispatcher.distanceToSqr(entity));
            }
            // A null label means the entity gets no label.
            if (label == null) return;
            // If the name tag is already "Steve" and scoreText is free, the label goes into
            // scoreText. If both are taken, the name tag becomes "Steve" + " " + label.
            if (state.nameTag == null) {
                // sans point d'attache du name tag, le label n'est pas affiché
                Vec3 anchor = entity.getAttachments().getNullable(EntityAttachment.NAME_TAG, 0, entity.getYRot(partialTick));
                if (anchor == null) return;
                state.nameTag = label;
                state.nameTagAttachment = anchor;
            } else if (state.scoreText == null) {
                state.scoreText = label;
            } else {
                // copy() gives a MutableComponent to append to, so the component the state held
                // before is not changed.
                state.nameTag = state.nameTag.copy().append(" ").append(label);
            }
        } catch (Throwable t) {
            // Hands the error to the mod that built the label; a failure before a mod was chosen
            // is dropped.
            if (owner != null) owner.disableAfterError(t);
        }
    }
}

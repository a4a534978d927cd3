package fr.lanrario.pala.mixin.client;

import fr.lanrario.pala.client.PalaLeashClient;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Leash ropes between players. At the end of {@code extractRenderState} — after the
 * vanilla leash extraction for this frame — one leash state per rope known to
 * {@link PalaLeashClient} is appended, so the rope is drawn by the vanilla leash
 * rendering. The culling hook keeps the entity rendered while a rope's span is
 * visible even though the entity itself is not.
 */
@Mixin(EntityRenderer.class)
public abstract class SpcPlayerLeashMixin {

    @Shadow @Final protected EntityRenderDispatcher entityRenderDispatcher;

    @Inject(method = "extractRenderState(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/client/renderer/entity/state/EntityRenderState;F)V",
            at = @At("TAIL"))
    private void pala$playerLeash(Entity entity, EntityRenderState state, float partialTicks,
                                  CallbackInfo ci) {
        try {
            // Each entry is a two-element array holding the two ends of one rope.
            List<Entity[]> ropes = PalaLeashClient.ropes(entity);
            if (ropes.isEmpty()) {
                return;
            }
            // A new list is built, so vanilla's entries come first and its list is not modified.
            // With no vanilla list, it is sized for the ropes alone.
            List<EntityRenderState.LeashState> leashes = state.leashStates == null
                    ? new ArrayList<>(ropes.size()) : new ArrayList<>(state.leashStates);
            for (Entity[] rope : ropes) {
                leashes.add(PalaLeashClient.state(rope[0], rope[1], entity, this.entityRenderDispatcher, partialTicks));
            }
            // Assigned only after every state is built. A RuntimeException partway through leaves
            // the vanilla list in place and drops these ropes for this frame.
            state.leashStates = leashes;
        } catch (RuntimeException ignored) {
        }
    }

    // The rope can reach far outside the entity's bounding box: when vanilla culls the
    // entity, it is still rendered if the box spanning both rope ends is visible.
    @Inject(method = "shouldRender", at = @At("RETURN"), cancellable = true)
    private void pala$playerLeashCulling(Entity entity, Frustum frustum, double x, double y, double z,
                                        float partialTicks, CallbackInfoReturnable<Boolean> cir) {
        // Already rendered, so there is nothing to extend.
        if (cir.getReturnValueZ()) {
            return;
        }
        try {
            // Only entities within render distance are considered.
            List<Entity[]> ropes = PalaLeashClient.ropes(entity);
            if (ropes.isEmpty() || !entity.shouldRender(x, y, z)) {
                return;
            }
            // Inflated by 0.5 so the merged box keeps a margin around this end of the rope.
            AABB bbox = entity.getBoundingBox().inflate(0.5);
            for (Entity[] rope : ropes) {
                // Either slot may hold this entity, and the other slot is the far end.
                Entity farEnd = rope[0] == entity ? rope[1] : rope[0];
                // Box enclosing this entity and the other end of the rope.
                if (frustum.isVisible(bbox.minmax(farEnd.getBoundingBox()))) {
                    // One visible rope is enough to render the entity.
                    cir.setReturnValue(true);
                    return;
                }
            }
        } catch (RuntimeException ignored) {
        }
    }
}

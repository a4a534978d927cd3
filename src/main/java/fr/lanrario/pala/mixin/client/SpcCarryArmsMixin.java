package fr.lanrario.pala.mixin.client;

import fr.lanrario.pala.core.PalaCarry;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Pose « porté dans les bras » : si un passager du joueur rendu est un joueur
 * marqué « dans les bras » ({@link PalaCarry}), on lève les bras du porteur pour
 * tenir son passager.
 *
 * <p>Purement cosmétique et 100 % client : s'applique à la fin de
 * {@code PlayerModel.setupAnim}. Try/catch : une erreur ici ne doit jamais
 * crasher un frame.
 */
@Mixin(PlayerModel.class)
public abstract class SpcCarryArmsMixin {

        /**
         * The full descriptor picks the AvatarRenderState overload. TAIL lets this pose overwrite
         * the arms vanilla just set.
         */
        @Inject(method = "setupAnim(Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;)V",
                        at = @At("TAIL"))
        private void pala$carryArms(AvatarRenderState state, CallbackInfo ci) {
                try {
                        Minecraft mc = Minecraft.getInstance();
                        // The render state carries only an entity id. The lookup gives null when
                        // there is no level or the entity is not loaded.
                        Entity e = mc.level == null ? null : mc.level.getEntity(state.id);
                        if (e == null) return;
                        // Only the first carried player counts, and the arms are posed once.
                        for (Entity passenger : e.getPassengers()) {
                                if (passenger instanceof Player pp && PalaCarry.inArms(pp.getUUID())) {
                                        PlayerModel m = (PlayerModel) (Object) this;
                                        // Angles are in radians: -0.85 is about -49°, arms raised
                                        // forward, and ±0.32 is about 18°, turned inward in
                                        // mirror. zRot is zeroed to remove any side tilt.
                                        m.rightArm.xRot = -0.85f; // levés devant, bras tendus
                                        m.leftArm.xRot = -0.85f;
                                        m.rightArm.yRot = -0.32f; // légèrement rapprochés (tenir)
                                        m.leftArm.yRot = 0.32f;
                                        m.rightArm.zRot = 0f;
                                        m.leftArm.zRot = 0f;
                                        return;
                                }
                        }
                } catch (RuntimeException ignored) {
                        // jamais de crash de rendu
                }
        }
}

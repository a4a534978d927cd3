/*
 * Server-side hook that runs when an arrow hits an entity, before the vanilla hit logic, which
 * still runs afterwards because nothing is cancelled. A mid-life arrow that hits a Wither halves
 * its health and stops there. A switch arrow swaps the positions of the player who shot it and the
 * living entity it hit. Other arrows pass through unchanged.
 */
package fr.lanrario.pala.mixin;

import fr.lanrario.pala.PalaItems;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Flèche Switch : à l'impact, inverse les positions du tireur et de la cible. */
@Mixin(AbstractArrow.class)
public class PalaSwitchArrowMixin {

    @Inject(method = "onHitEntity", at = @At("HEAD"))
    private void pala$switch(EntityHitResult hit, CallbackInfo ci) {
        AbstractArrow arrow = (AbstractArrow) (Object) this;
        // Exits on the client copy so health and positions change only in the server world.
        if (arrow.level().isClientSide()) return;

        // Flèche mi-vie : divise par deux les PV du Wither touché (minimum 1).
        if (arrow.getPickupItemStackOrigin().is(PalaItems.MID_LIFE_ARROW)
                && hit.getEntity() instanceof WitherBoss wither) {
            // 300 health becomes 150; 1.5 would become 0.75, which is raised to 1, so this arrow
            // never kills the Wither by itself.
            wither.setHealth(Math.max(1.0f, wither.getHealth() / 2.0f));
            return;
        }

        // Le reste ne s'applique qu'aux flèches Switch.
        if (!arrow.getPickupItemStackOrigin().is(PalaItems.SWITCH_ARROW)) return;

        // Arrows with no owner, or shot by a mob or dispenser, are ignored, as are non-living
        // targets such as item frames.
        if (!(arrow.getOwner() instanceof ServerPlayer shooter)) return;
        if (!(hit.getEntity() instanceof LivingEntity target)) return;
        // Levels are compared by reference, so a shooter and a target in different dimensions are
        // never swapped.
        if (target.level() != shooter.level()) return;

        // Both positions are captured before either teleport, so moving the shooter first cannot
        // change where the target is sent.
        Vec3 shooterPos = shooter.position();
        Vec3 targetPos = target.position();
        shooter.teleportTo(targetPos.x, targetPos.y, targetPos.z);
        target.teleportTo(shooterPos.x, shooterPos.y, shooterPos.z);
    }
}

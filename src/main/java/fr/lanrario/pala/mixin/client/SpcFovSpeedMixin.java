package fr.lanrario.pala.mixin.client;

import fr.lanrario.pala.client.spc.feature.impl.FovMod;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/** FovMod — « Ignorer effet Speed » : la valeur d'attribut lue pour le
 *  modificateur de FOV est ramenée à ce qu'elle serait sans l'effet Vitesse. */
@Mixin(AbstractClientPlayer.class)
public abstract class SpcFovSpeedMixin {

    /**
     * Only this attribute read inside getFieldOfViewModifier is redirected. The player's actual
     * movement still uses the boosted value.
     */
    @Redirect(method = "getFieldOfViewModifier", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/player/AbstractClientPlayer;getAttributeValue(Lnet/minecraft/core/Holder;)D"))
    private double pala$withoutSpeedEffect(AbstractClientPlayer self, Holder<Attribute> attribute) {
        double value = self.getAttributeValue(attribute);
        if (!FovMod.ignoreSpeed()) return value;
        MobEffectInstance speed = self.getEffect(MobEffects.SPEED);
        if (speed == null) return value;
        // retire le +20 % par niveau de l'effet Vitesse
        return value / (1.0 + 0.2 * (speed.getAmplifier() + 1));
    }
}

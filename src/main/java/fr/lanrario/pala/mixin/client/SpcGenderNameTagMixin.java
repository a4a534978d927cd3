package fr.lanrario.pala.mixin.client;

import fr.lanrario.pala.client.PalaGenderClient;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Sexe du joueur, part cliente : le symbole est ajouté au name tag des
 * joueurs en réécrivant le return de getNameTag.
 */
@Mixin(EntityRenderer.class)
public abstract class SpcGenderNameTagMixin {

    @Inject(method = "getNameTag(Lnet/minecraft/world/entity/Entity;)Lnet/minecraft/network/chat/Component;",
            at = @At("RETURN"), cancellable = true)
    private void pala$genderSymbol(Entity entity, CallbackInfoReturnable<Component> cir) {
        // Non-players and entities without a name tag keep the vanilla result, so no symbol is
        // added to an absent tag.
        if (!(entity instanceof Player player) || cir.getReturnValue() == null) return;
        try {
            Component decorated = PalaGenderClient.decorate(cir.getReturnValue(), player.getUUID());
            // This is an identity check: the return value is replaced only when decorate hands
            // back another object.
            if (decorated != cir.getReturnValue()) cir.setReturnValue(decorated);
        } catch (RuntimeException ignored) {
            // ne jamais casser le nametag: rendu normal si souci
        }
    }
}

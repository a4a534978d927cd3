/*
 * Makes the server's mod-name query return a fixed string in place of the vanilla value.
 */
package fr.lanrario.pala.mixin;

import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Reports a custom server brand. */
@Mixin(MinecraftServer.class)
public class PalaServerBrandMixin {
    @Inject(method = "getServerModName", at = @At("HEAD"), cancellable = true)
    private void pala$brand(CallbackInfoReturnable<String> cir) {
        // Set unconditionally at HEAD, so no config flag can turn it off in this hook.
        cir.setReturnValue("palaclient-reborn-maker");
    }
}

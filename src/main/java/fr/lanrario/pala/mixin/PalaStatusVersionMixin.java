package fr.lanrario.pala.mixin;

import fr.lanrario.pala.Pala;

import net.minecraft.network.protocol.status.ServerStatus;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Remplace {@link ServerStatus.Version#current()} : le serveur annonce la version
 * « 1.7.10.26.3 » avec le protocole réservé 1337.
 */
@Mixin(ServerStatus.Version.class)
public class PalaStatusVersionMixin {

    /**
     * Cancelled at HEAD, so every caller of current() gets this version and protocol. The 1337
     * must match the value tested in SpStatusProtocolMixin.
     */
    @Inject(method = "current", at = @At("HEAD"), cancellable = true)
    private static void pala$version(CallbackInfoReturnable<ServerStatus.Version> cir) {
        // 1337 = protocole réservé, reconnu côté client par SpStatusProtocolMixin.
        cir.setReturnValue(new ServerStatus.Version(Pala.STATUS_VERSION_NAME, Pala.STATUS_PROTOCOL));
    }
}

package fr.lanrario.pala.mixin.client;

import fr.lanrario.pala.Pala;

import net.minecraft.client.multiplayer.ServerData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Un serveur annonçant le protocole réservé 1337 (cf.
 * {@link fr.lanrario.pala.mixin.PalaStatusVersionMixin}) n'est pas marqué
 * « incompatible » : son état passe à SUCCESSFUL.
 */
@Mixin(ServerData.class)
public class SpStatusProtocolMixin {

    /**
     * Rewritten at HEAD, so the stored state is already SUCCESSFUL. Only INCOMPATIBLE is changed,
     * and only if protocol is already set when setState runs.
     */
    @ModifyVariable(method = "setState", at = @At("HEAD"), argsOnly = true)
    private ServerData.State pala$lanraRioCompatible(ServerData.State state) {
        // The cast is needed to read the protocol field of the target.
        ServerData self = (ServerData) (Object) this;
        return (state == ServerData.State.INCOMPATIBLE
                && self.protocol == Pala.STATUS_PROTOCOL)
                ? ServerData.State.SUCCESSFUL : state;
    }
}

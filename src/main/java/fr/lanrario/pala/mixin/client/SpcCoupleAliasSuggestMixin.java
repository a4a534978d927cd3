package fr.lanrario.pala.mixin.client;

import fr.lanrario.pala.client.PalaCoupleClient;

import java.util.Collection;

import net.minecraft.client.multiplayer.ClientSuggestionProvider;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Suggestions Tab : la liste de noms résolue est réécrite en RETURN par
 * {@link PalaCoupleClient#aliasNames}.
 */
@Mixin(ClientSuggestionProvider.class)
public abstract class SpcCoupleAliasSuggestMixin {

    /**
     * Both suggestion sources are rewritten at RETURN, so online player names and custom tab
     * suggestions show the same aliases.
     */
    @Inject(method = {"getOnlinePlayerNames", "getCustomTabSuggestions"}, at = @At("RETURN"), cancellable = true)
    private void pala$aliasNames(CallbackInfoReturnable<Collection<String>> cir) {
        // If aliasNames throws, the vanilla list stays as the returned value.
        try {
            cir.setReturnValue(PalaCoupleClient.aliasNames(cir.getReturnValue()));
        } catch (RuntimeException ignored) {
            // ne jamais casser les suggestions
        }
    }
}

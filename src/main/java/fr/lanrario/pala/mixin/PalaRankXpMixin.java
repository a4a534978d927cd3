/*
 * Both hooks share pala$rank, which looks up the stored rank by UUID for server players and yields
 * null for any other Player, so client-side players always keep vanilla behaviour.
 */
package fr.lanrario.pala.mixin;

import fr.lanrario.pala.core.PalaStorage;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Rank experience perks: gained experience is multiplied by rank, and
 * heros and above drop no experience on death. */
@Mixin(Player.class)
public class PalaRankXpMixin {
    private static String pala$rank(Object self) {
        return self instanceof ServerPlayer sp ? PalaStorage.get().data(sp.getUUID()).rank : null;
    }

    @ModifyVariable(method = "giveExperiencePoints", at = @At("HEAD"), argsOnly = true)
    private int pala$bonus(int points) {
        String rank = pala$rank(this);
        // The argument is rewritten before vanilla uses it; zero or negative amounts, which take
        // experience away, pass through unscaled.
        if (points <= 0 || rank == null) return points;
        return switch (rank) {
            // Math.round rounds half up: 7 points at 1.30 gives 9.1, so 9, and 5 points at 1.10
            // gives 5.5, so 6. Rank names must match exactly, including case.
            case "divinite" -> Math.round(points * 1.30f);
            case "legende" -> Math.round(points * 1.20f);
            case "heros" -> Math.round(points * 1.10f);
            default -> points;
        };
    }

    @Inject(method = "getBaseExperienceReward", at = @At("HEAD"), cancellable = true)
    private void pala$keep(ServerLevel level, CallbackInfoReturnable<Integer> cir) {
        String rank = pala$rank(this);
        if ("heros".equals(rank) || "legende".equals(rank) || "divinite".equals(rank)) {
            // Returning 0 at HEAD skips vanilla's reward computation, so these three ranks drop no
            // experience; other ranks and a null rank keep the vanilla reward.
            cir.setReturnValue(0);
        }
    }
}

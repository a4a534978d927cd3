package fr.lanrario.pala.mixin;

import fr.lanrario.pala.core.PalaConfig;
import fr.lanrario.pala.core.PalaJobs;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** PalaJobs : XP fermier/alchimiste à la prise du résultat de craft. */
@Mixin(ResultSlot.class)
public class PalaCraftXpMixin {

	@Shadow @Final private Player player;

	/**
	 * XP is multiplied by the stack count. For example, taking 3 pumpkin pies gives 12 fermier XP.
	 */
	@Inject(method = "checkTakeAchievements", at = @At("TAIL"))
	private void pala$craftXp(ItemStack stack, CallbackInfo ci) {
		if (!(player instanceof ServerPlayer sp) || stack.isEmpty()) return;
		String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
		// Fermier : pain, et tarte à la citrouille à partir du niveau 11
		if (id.equals("minecraft:bread")) {
			if (PalaJobs.levelOf(sp, "fermier") >= 0) PalaJobs.addXp(sp, "fermier", 1.0 * stack.getCount());
		} else if (id.equals("minecraft:pumpkin_pie") && PalaJobs.levelOf(sp, "fermier") >= 11) {
			PalaJobs.addXp(sp, "fermier", 4.0 * stack.getCount());
		}
		// Alchimiste : XP par objet (row[0]) et niveau requis (row[1]) lus dans la config
		double[] row = PalaConfig.get().alchemistCraft.get(id);
		// row[1] is truncated to int for the level check. Items absent from the config give no
		// alchemist XP. The fermier and alchemist checks are independent, so one item could feed
		// both jobs.
		if (row != null && PalaJobs.levelOf(sp, "alchimiste") >= (int) row[1]) {
			PalaJobs.addXp(sp, "alchimiste", row[0] * stack.getCount());
		}
	}
}

/*
 * Blocks taking a crafting result when a job gate applies. For a result slot and a server player,
 * the item's registry id is looked up in PalaConfig.craftGates, whose values read as job:level.
 * mayPickup returns false if the player's PalaJobs level is lower than that level. A refusal popup
 * is sent at most once every 3 seconds per player, tracked in a shared map.
 */
package fr.lanrario.pala.mixin;

import fr.lanrario.pala.core.PalaConfig;
import fr.lanrario.pala.core.PalaJobs;
import fr.lanrario.pala.network.PalaPopup;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** PalaJobs : craft verrouillé par métier. */
@Mixin(Slot.class)
public class PalaCraftGateMixin {

	/**
	 * Time of each player's last popup in milliseconds, shared by every slot. A concurrent map is
	 * used.
	 */
	private static final Map<UUID, Long> PALA$LAST_POPUP = new ConcurrentHashMap<>();

	@Inject(method = "mayPickup", at = @At("HEAD"), cancellable = true)
	private void pala$craftGate(Player player, CallbackInfoReturnable<Boolean> cir) {
		// The mixin targets every Slot, so non-result slots return before any lookup.
		if (!((Object) this instanceof ResultSlot)) return;
		if (!(player instanceof ServerPlayer sp)) return;
		ItemStack result = ((Slot) (Object) this).getItem();
		if (result.isEmpty()) return;
		String gate = PalaConfig.get().craftGates.get(BuiltInRegistries.ITEM.getKey(result.getItem()).toString());
		// Example: abc:10 splits at the first colon into job abc and level 10. A value without a
		// colon, or with a non-numeric level such as x:1:2, disables the gate.
		if (gate == null || !gate.contains(":")) return;
		String job = gate.substring(0, gate.indexOf(':'));
		int level;
		try { level = Integer.parseInt(gate.substring(gate.indexOf(':') + 1)); } catch (NumberFormatException e) { return; }
		if (PalaJobs.levelOf(sp, job) >= level) return;
		cir.setReturnValue(false);
		long now = System.currentTimeMillis();
		Long last = PALA$LAST_POPUP.get(sp.getUUID());
		// The refusal happens on every check. Only the popup is throttled, with a new one allowed
		// once more than 3000 ms have passed.
		if (last == null || now - last > 3000) {
			PALA$LAST_POPUP.put(sp.getUUID(), now);
			PalaPopup.send(sp, "§cCraft verrouillé : " + job + " niveau " + level + " requis (actuel : " + PalaJobs.levelOf(sp, job) + ").");
		}
	}
}

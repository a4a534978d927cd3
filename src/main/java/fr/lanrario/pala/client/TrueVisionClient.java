package fr.lanrario.pala.client;

import fr.lanrario.pala.PalaItems;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.EquipmentSlot;

/**
 * Vision véritable : active tant que le joueur local porte les lunettes de
 * vision véritable. Les blocs secrets sont teintés dans le maillage des chunks,
 * donc chaque changement d'état relance ce maillage.
 */
public final class TrueVisionClient {

	/** Read by the chunk-meshing threads, hence volatile. */
	private static volatile boolean active;

	private TrueVisionClient() {
	}

	public static void register() {
		ClientTickEvents.END_CLIENT_TICK.register(TrueVisionClient::tick);
	}

	/** true tant que les lunettes sont portées. */
	public static boolean active() {
		return active;
	}

	private static void tick(Minecraft client) {
		boolean wearing = client.player != null
				&& client.player.getItemBySlot(EquipmentSlot.HEAD).is(PalaItems.TRUE_VISION_GOGGLES);
		if (wearing == active) return;
		active = wearing;
		// Without a level there are no chunks to rebuild; the next level meshes with the new state.
		if (client.level != null) {
			client.levelRenderer.allChanged();
		}
	}
}

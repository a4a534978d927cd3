/*
 * Keeps the client's carry arms in step with the server: each CarryPayload replaces the set held
 * by PalaCarry on the client thread, and disconnecting resets it to an empty set.
 */
package fr.lanrario.pala.client;

import fr.lanrario.pala.core.PalaCarry;
import fr.lanrario.pala.network.CarryPayload;

import java.util.Set;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

/** Client du portage : applique les bras reçus du serveur au registre {@link PalaCarry}. */
public final class PalaCarryClient {

	private PalaCarryClient() {}

	public static void register() {
		ClientPlayNetworking.registerGlobalReceiver(CarryPayload.TYPE,
				(payload, context) -> context.client().execute(() -> PalaCarry.setArms(payload.arms())));

		// Cleared on disconnect so arms from one server never linger into the next session.
		ClientPlayConnectionEvents.DISCONNECT.register((handler, client) ->
				PalaCarry.setArms(Set.of()));
	}
}

package fr.lanrario.pala.core;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Taille du corps : les filles sont plus petites par défaut, un joueur porté
 * ou en cage est réduit.
 *
 * <p>Le modificateur placé sur l'attribut SCALE est transient : rien ne survit
 * dans la sauvegarde du joueur, Pala le remet à chaque connexion et le
 * réapplique toutes les secondes.
 */
public final class PalaBodyScale {

    /**
     * Fixed id, so each player has at most one Pala modifier on SCALE and reapplying replaces it
     * instead of stacking.
     */
    private static final Identifier ID =
            Identifier.fromNamespaceAndPath("pala", "body_scale");

    /** Échelle par défaut d'une fille (genre 2). */
    public static final double FEMALE = 0.85;

    /** Échelle d'un joueur porté ou en cage. */
    public static final double CARRIED = 0.5;

    private PalaBodyScale() {}

    public static void register() {
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            update(handler.getPlayer());
        });

        // Rappel lent : toutes les secondes, le modificateur est remis à jour.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Runs one tick in 20, about once a second at the normal 20 ticks per second.
            if (server.getTickCount() % 20 != 0) return;
            for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                update(p);
            }
        });
    }

    /** Facteur voulu : 0.5 si en cage/porté · femaleScale (0.85 hors bornes) fille · 1 sinon. 1 = neutre. */
    public static double target(ServerPlayer player) {
        if (PalaCarry.isCarried(player) || PalaCage.isCaged(player.getUUID())) {
            return CARRIED;
        }
        if (PalaGender.of(player) != 2) return 1.0;
        double v = PalaConfig.get().femaleScale;
        // Configured values outside 0.25–1.5 fall back to 0.85; for example 0.1 gives 0.85, while
        // 1.2 is kept.
        return (v < 0.25 || v > 1.5) ? FEMALE : v;
    }

    /** Applique le bon modificateur — ou le retire au retour à la normale. */
    public static void update(ServerPlayer player) {
        AttributeInstance attr = player.getAttribute(Attributes.SCALE);
        if (attr == null) return;
        // The modifier stores the offset from 1, because ADD_MULTIPLIED_TOTAL multiplies by 1 +
        // amount: 0.85 becomes -0.15, 0.5 becomes -0.5.
        double amount = target(player) - 1.0;

        AttributeModifier current = attr.getModifier(ID);
        // Zero means neutral, so the modifier is removed rather than kept at 0.
        if (amount == 0) {
            if (current != null) attr.removeModifier(ID);
            return;
        }
        // Skips rewriting an unchanged value, since this runs every second for every player.
        if (current != null && current.amount() == amount) return;
        attr.addOrUpdateTransientModifier(new AttributeModifier(
                ID, amount, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    }
}

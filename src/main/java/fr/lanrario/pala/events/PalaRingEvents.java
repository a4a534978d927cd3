package fr.lanrario.pala.events;

import fr.lanrario.pala.item.RingItem;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * Bagues portées : toutes les 40 ticks, comme dans un coffre Pala, chaque bague de
 * l'inventaire répare les pièces endommagées qu'elle accepte (paladium ou endium),
 * armure et main gauche comprises, et s'use d'autant.
 */
public final class PalaRingEvents {

    /**
     * Points réparés par pièce et par passage : le rythme du plus petit coffre, faute d'autre
     * trace pour les bagues portées.
     */
    private static final int PER_ITEM = 1;

    private PalaRingEvents() {}

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            if (server.getTickCount() % 40 != 0) return;
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                repair(player.getInventory());
            }
        });
    }

    /** Même règle que PalaChestBlock.Entity.repair : min(PER_ITEM, charges, dégâts) par pièce. */
    private static void repair(Inventory inv) {
        int size = inv.getContainerSize();
        for (int r = 0; r < size; r++) {
            ItemStack ring = inv.getItem(r);
            if (!(ring.getItem() instanceof RingItem model)) continue;
            for (int i = 0; i < size && RingItem.remaining(ring) > 0; i++) {
                ItemStack piece = inv.getItem(i);
                if (i == r || piece.isEmpty() || !piece.isDamaged() || !model.repairs(piece)) continue;
                int amount = Math.min(PER_ITEM, Math.min(RingItem.remaining(ring), piece.getDamageValue()));
                piece.setDamageValue(piece.getDamageValue() - amount);
                ring.setDamageValue(ring.getDamageValue() + amount);
            }
        }
    }
}

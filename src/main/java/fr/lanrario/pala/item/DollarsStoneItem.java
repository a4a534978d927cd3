/*
 * Turns common blocks into money once a second for each online player who carries this stone. A
 * server tick hook calls sell, which removes all stone, cobblestone, dirt and andesite from the
 * inventory at 0.10 each. The running total is kept as a double in the custom data of the first
 * stone found. Whole hundreds move into the player's money in PalaStorage, and the remainder stays
 * on the stone and is shown in its lore.
 */
package fr.lanrario.pala.item;

import fr.lanrario.pala.core.PalaStorage;
import fr.lanrario.pala.network.PalaPopup;

import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;

public class DollarsStoneItem extends Item {

    private static final String PENDING = "pala_pending";
    private static final double PRICE = 0.10;
    private static final double PAYOUT = 100.0;

    private static final Set<Item> SOLD = Set.of(Items.STONE, Items.COBBLESTONE, Items.DIRT, Items.ANDESITE);

    public DollarsStoneItem(Properties properties) {
        super(properties);
    }

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Runs on ticks whose count is 10 modulo 20, so once every 20 ticks.
            if (server.getTickCount() % 20 != 10) {
                return;
            }
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                sell(player);
            }
        });
    }

    private static void sell(ServerPlayer player) {
        Inventory inv = player.getInventory();
        ItemStack stone = ItemStack.EMPTY;
        // Stops at the first stone found; only that stack holds the pending total.
        for (int i = 0; i < inv.getContainerSize() && stone.isEmpty(); i++) {
            if (inv.getItem(i).getItem() instanceof DollarsStoneItem) {
                stone = inv.getItem(i);
            }
        }
        if (stone.isEmpty()) {
            return;
        }
        int sold = 0;
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (SOLD.contains(s.getItem())) {
                sold += s.getCount();
                inv.setItem(i, ItemStack.EMPTY);
            }
        }
        // Nothing was sold, so the stored total and the lore are left unchanged.
        if (sold == 0) {
            return;
        }

        CompoundTag tag = stone.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        double pending = tag.getDoubleOr(PENDING, 0) + sold * PRICE;
        if (pending >= PAYOUT) {
            // Pays whole hundreds only: pending 95.5 plus 64 cobblestone (6.4) gives 101.9, so 100
            // is paid and 1.9 is kept.
            double paid = Math.floor(pending / PAYOUT) * PAYOUT;
            pending -= paid;
            PalaStorage store = PalaStorage.get();
            store.data(player.getUUID()).money += paid;
            store.markDirty();
            PalaPopup.send(player, "§aDollars stone : +" + (long) paid + " $");
        }
        tag.putDouble(PENDING, pending);
        stone.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        // The lore is rebuilt on each sale from the new pending value, shown to two decimals.
        stone.set(DataComponents.LORE, new ItemLore(List.of(Component.literal(
                String.format("§7En attente : %.2f $ / 100 $", pending)))));
    }
}

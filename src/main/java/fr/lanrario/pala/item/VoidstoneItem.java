package fr.lanrario.pala.item;

import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Voidstone : tant qu'elle est dans l'inventaire, elle supprime chaque seconde le cobblestone et
 * les déchets. VoidstoneMinageItem is the same stone, but it
 * stores the mining blocks instead of deleting them.
 */
public class VoidstoneItem extends Item {

    /** Déchets supprimés : le cobble, et ceux que supprime déjà la voidstone de minage. */
    private static final Set<Item> JUNK = Set.of(Items.COBBLESTONE, Items.DIRT, Items.MOSSY_COBBLESTONE);

    public VoidstoneItem(Properties properties) {
        super(properties);
    }

    @Override
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, EquipmentSlot slot) {
        // Once per second, as the mining voidstone.
        if (!(entity instanceof ServerPlayer player) || player.tickCount % 20 != 0) return;
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            if (JUNK.contains(inv.getItem(i).getItem())) inv.setItem(i, ItemStack.EMPTY);
        }
    }
}

package fr.lanrario.pala.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Bagues de réparation des pièces paladium ou endium. */
public class RingItem extends Item {

    private final boolean endium;

    public RingItem(boolean endium, Properties properties) {
        super(properties);
        this.endium = endium;
    }

    /**
     * Charges restantes : la bague garde toujours son dernier point de durabilité.
     */
    public static int remaining(ItemStack ring) {
        // For example, max damage 100 and damage 0 gives 99 charges, while damage 99 gives 0. The
        // clamp keeps the result at 0 or above.
        return Math.max(0, ring.getMaxDamage() - 1 - ring.getDamageValue());
    }

    /**
     * Matching uses only the registry path prefix. The namespace is not checked.
     */
    public boolean repairs(ItemStack piece) {
        String path = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(piece.getItem()).getPath();
        return endium ? path.startsWith("endium_") : path.startsWith("paladium_");
    }
}

// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.stats;

import net.minecraft.world.item.Item;

public class Stats {
    public static final StatType<Item> ITEM_USED = new StatType<>("minecraft:used");
    public static final StatType<Item> ITEM_PICKED_UP = new StatType<>("minecraft:picked_up");
    public static final StatType<Item> ITEM_CRAFTED = new StatType<>("minecraft:crafted");
}

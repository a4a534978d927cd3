// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.inventory;

import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.block.state.BlockState;

public class AnvilMenu extends ItemCombinerMenu {
    public static final int MAX_NAME_LENGTH = 50;
    private final DataSlot cost = DataSlot.standalone();
    private int repairItemCountCost;
    /**
     * No method in this stub assigns itemName, so it stays null and the rename branch in
     * createResult can only strip an existing custom name, whereas the game's AnvilMenu has a
     * setItemName method that stores the typed name and recomputes the result.
     */
    private String itemName;
    private boolean onlyRenaming;

    public AnvilMenu(int containerId, Inventory inventory) { this(containerId, inventory, ContainerLevelAccess.NULL); }

    public AnvilMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(MenuType.ANVIL, containerId, inventory, access, ItemCombinerMenuSlotDefinition.create()
                .withSlot(0, 27, 47, s -> true).withSlot(1, 76, 47, s -> true).withResultSlot(2, 134, 47).build());
        addDataSlot(cost);
    }

    @Override protected boolean isValidBlock(BlockState state) { return state.is(BlockTags.ANVIL); }

    @Override
    protected boolean mayPickup(Player player, boolean hasStack) {
        return (player.hasInfiniteMaterials() || player.experienceLevel >= cost.get()) && cost.get() > 0;
    }

    @Override
    protected void onTake(Player player, ItemStack stack) {
        // Unlike the game's anvil, which may also damage or break the anvil block when a player
        // without infinite materials takes the result, this stub only charges levels and consumes
        // the inputs.
        if (!player.hasInfiniteMaterials()) player.giveExperienceLevels(-cost.get());
        if (repairItemCountCost > 0) {
            ItemStack addition = inputSlots.getItem(1);
            if (!addition.isEmpty() && addition.getCount() > repairItemCountCost) {
                addition.shrink(repairItemCountCost);
                inputSlots.setItem(1, addition);
            } else {
                inputSlots.setItem(1, ItemStack.EMPTY);
            }
        } else if (!onlyRenaming) {
            inputSlots.setItem(1, ItemStack.EMPTY);
        }
        cost.set(0);
        inputSlots.setItem(0, ItemStack.EMPTY);
    }

    @Override
    public void createResult() {
        ItemStack input = inputSlots.getItem(0);
        onlyRenaming = false;
        cost.set(1);
        int i = 0;
        long baseCost = 0L;
        int renameCost = 0;
        if (input.isEmpty() || !canStoreEnchantments(input)) {
            resultSlots.setItem(0, ItemStack.EMPTY);
            cost.set(0);
            return;
        }
        ItemStack result = input.copy();
        ItemStack addition = inputSlots.getItem(1);
        ItemEnchantments.Mutable enchantments = new ItemEnchantments.Mutable(EnchantmentHelper.getEnchantmentsForCrafting(result));
        baseCost += (long) input.getOrDefault(DataComponents.REPAIR_COST, 0) + (long) addition.getOrDefault(DataComponents.REPAIR_COST, 0);
        repairItemCountCost = 0;
        if (!addition.isEmpty()) {
            boolean book = addition.has(DataComponents.STORED_ENCHANTMENTS);
            if (result.isDamageableItem() && input.isValidRepairItem(addition)) {
                int repair = Math.min(result.getDamageValue(), result.getMaxDamage() / 4);
                if (repair <= 0) {
                    resultSlots.setItem(0, ItemStack.EMPTY);
                    cost.set(0);
                    return;
                }
                int used;
                for (used = 0; repair > 0 && used < addition.getCount(); used++) {
                    result.setDamageValue(result.getDamageValue() - repair);
                    i++;
                    repair = Math.min(result.getDamageValue(), result.getMaxDamage() / 4);
                }
                repairItemCountCost = used;
            } else {
                if (!book && (!result.is(addition.getItem()) || !result.isDamageableItem())) {
                    resultSlots.setItem(0, ItemStack.EMPTY);
                    cost.set(0);
                    return;
                }
                if (result.isDamageableItem() && !book) {
                    int left = input.getMaxDamage() - input.getDamageValue();
                    int right = addition.getMaxDamage() - addition.getDamageValue();
                    int total = left + right + result.getMaxDamage() * 12 / 100;
                    int damage = Math.max(0, result.getMaxDamage() - total);
                    if (damage < result.getDamageValue()) {
                        result.setDamageValue(damage);
                        i += 2;
                    }
                }
                // This loop accepts every enchantment on the addition and charges its level,
                // halved with a minimum of 1 for books, whereas the game's anvil also skips
                // enchantments that cannot go on the item or clash with ones already on it, and
                // charges each by its anvil cost times its level.
                for (Map.Entry<Holder<Enchantment>, Integer> e : EnchantmentHelper.getEnchantmentsForCrafting(addition).entrySet()) {
                    Holder<Enchantment> holder = e.getKey();
                    int current = enchantments.getLevel(holder);
                    int level = e.getValue();
                    level = current == level ? level + 1 : Math.max(level, current);
                    level = Math.min(level, holder.value().getMaxLevel());
                    enchantments.set(holder, level);
                    i += book ? Math.max(1, level / 2) : level;
                    if (input.getCount() > 1) i = 40;
                }
            }
        }
        if (itemName != null && !itemName.isBlank()) {
            if (!itemName.equals(input.getHoverName().getString())) {
                renameCost = 1;
                i += renameCost;
                result.set(DataComponents.CUSTOM_NAME, Component.literal(itemName));
            }
        } else if (input.has(DataComponents.CUSTOM_NAME)) {
            renameCost = 1;
            i += renameCost;
            result.remove(DataComponents.CUSTOM_NAME);
        }
        int total = i <= 0 ? 0 : (int) Math.max(0L, Math.min(baseCost + i, Integer.MAX_VALUE));
        cost.set(total);
        if (i <= 0) result = ItemStack.EMPTY;
        if (renameCost == i && renameCost > 0) {
            if (cost.get() >= 40) cost.set(39);
            onlyRenaming = true;
        }
        if (cost.get() >= 40 && !player.hasInfiniteMaterials()) result = ItemStack.EMPTY;
        if (!result.isEmpty()) {
            int repairCost = Math.max(result.getOrDefault(DataComponents.REPAIR_COST, 0), addition.getOrDefault(DataComponents.REPAIR_COST, 0));
            if (renameCost != i || renameCost == 0) repairCost = calculateIncreasedRepairCost(repairCost);
            result.set(DataComponents.REPAIR_COST, repairCost);
            result.set(result.is(Items.ENCHANTED_BOOK) ? DataComponents.STORED_ENCHANTMENTS : DataComponents.ENCHANTMENTS, enchantments.toImmutable());
        }
        resultSlots.setItem(0, result);
        broadcastChanges();
    }

    private static boolean canStoreEnchantments(ItemStack stack) {
        return stack.is(Items.ENCHANTED_BOOK) || stack.isDamageableItem() || stack.getItem().getEnchantmentValue() > 0;
    }

    public static int calculateIncreasedRepairCost(int cost) { return (int) Math.min(cost * 2L + 1L, Integer.MAX_VALUE); }

    public int getCost() { return cost.get(); }
}

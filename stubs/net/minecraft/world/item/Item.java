// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.fabricmc.fabric.api.item.v1.DefaultItemComponentEvents;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.component.Consumables;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class Item implements ItemLike {
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();
    public static final Identifier BASE_ATTACK_DAMAGE_ID = Identifier.withDefaultNamespace("base_attack_damage");
    public static final Identifier BASE_ATTACK_SPEED_ID = Identifier.withDefaultNamespace("base_attack_speed");
    public static final int DEFAULT_MAX_STACK_SIZE = 64;

    final Map<DataComponentType<?>, Object> components;
    private final String descriptionId;
    private final Item craftingRemainingItem;
    final Item usingConvertsTo;
    final boolean fireResistant;
    private final int enchantmentValue;
    private final ToolMaterial toolMaterial;
    private final TagKey<Block> mineable;
    private final boolean sword;
    private final TagKey<Item> repairItems;

    public Item(Properties properties) {
        this.components = new LinkedHashMap<>(properties.components);
        this.descriptionId = properties.effectiveDescriptionId();
        this.components.putIfAbsent(DataComponents.ITEM_NAME, Component.translatable(descriptionId));
        this.craftingRemainingItem = properties.craftingRemainingItem;
        this.usingConvertsTo = properties.usingConvertsTo;
        this.fireResistant = properties.fireResistant;
        this.enchantmentValue = properties.enchantmentValue;
        this.toolMaterial = properties.toolMaterial;
        this.mineable = properties.mineable;
        this.sword = properties.sword;
        this.repairItems = properties.repairItems;
    }

    public static int getId(Item item) { return item == null ? 0 : BuiltInRegistries.ITEM.getId(item); }

    public static Item byId(int id) { return BuiltInRegistries.ITEM.byId(id); }

    public DataComponentMap components() {
        DataComponentMap.Builder b = DataComponentMap.builder();
        components.forEach((type, value) -> putRaw(b, type, value));
        return b.build();
    }

    @SuppressWarnings("unchecked")
    private static <T> void putRaw(DataComponentMap.Builder b, DataComponentType<T> type, Object value) { b.set(type, (T) value); }

    /** Stand-in for Fabric's registry-freeze step: runs DefaultItemComponentEvents on every registered item's default components. */
    public static void applyDefaultComponentModifiers(HolderLookup.Provider registries) {
        for (Item item : BuiltInRegistries.ITEM) {
            DataComponentMap.Builder b = DataComponentMap.builder().addAll(item.components());
            DefaultItemComponentEvents.apply(item, b, registries);
            DataComponentMap map = b.build();
            item.components.clear();
            for (DataComponentType<?> type : map.keySet()) item.components.put(type, map.get(type));
        }
    }

    public Holder<Item> builtInRegistryHolder() { return BuiltInRegistries.ITEM.wrapAsHolder(this); }

    @Override public Item asItem() { return this; }

    @SuppressWarnings("unchecked")
    <T> T defaultComponent(DataComponentType<? extends T> type) { return (T) components.get(type); }

    public int getDefaultMaxStackSize() { return (Integer) components.getOrDefault(DataComponents.MAX_STACK_SIZE, 1); }

    public String getDescriptionId() { return descriptionId; }

    public Component getName() { return (Component) components.getOrDefault(DataComponents.ITEM_NAME, Component.translatable(descriptionId)); }

    public Component getName(ItemStack stack) { return stack.getOrDefault(DataComponents.ITEM_NAME, getName()); }

    public ItemStack getCraftingRemainder() { return craftingRemainingItem == null ? ItemStack.EMPTY : new ItemStack(craftingRemainingItem); }

    public int getEnchantmentValue() { return enchantmentValue; }

    public boolean isValidRepairItem(ItemStack repair) { return repairItems != null && repair.is(repairItems); }

    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        Consumable consumable = stack.get(DataComponents.CONSUMABLE);
        if (consumable != null) return consumable.startConsuming(player, stack, hand);
        Equippable equippable = stack.get(DataComponents.EQUIPPABLE);
        if (equippable != null && equippable.swappable()) return equippable.swapWithEquipmentSlot(stack, player);
        // Minecraft also starts using items whose stack can block attacks, such as shields; this
        // stub goes straight to PASS for them.
        return InteractionResult.PASS;
    }

    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }

    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        Consumable consumable = stack.get(DataComponents.CONSUMABLE);
        return consumable != null ? consumable.onConsume(level, entity, stack) : stack;
    }

    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) { return false; }

    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        Consumable consumable = stack.get(DataComponents.CONSUMABLE);
        return consumable != null ? consumable.consumeTicks() : 0;
    }

    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        Consumable consumable = stack.get(DataComponents.CONSUMABLE);
        return consumable != null ? consumable.animation() : ItemUseAnimation.NONE;
    }

    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, EquipmentSlot slot) {}

    public void onCraftedBy(ItemStack stack, Player player) {}

    public boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity miner) {
        // The tool check and the damage per block (2 for swords, 1 otherwise) come from the fields
        // set by the Properties tool helpers, not from the stack's tool component as in Minecraft;
        // an item without a material still returns true here, where Minecraft returns false for an
        // item with no tool component.
        if (toolMaterial != null && !level.isClientSide() && state.getDestroySpeed(level, pos) != 0.0F) {
            stack.hurtAndBreak(sword ? 2 : 1, miner, EquipmentSlot.MAINHAND);
        }
        return true;
    }

    public float getDestroySpeed(ItemStack stack, BlockState state) {
        // A sword has no block tag here, so it mines every block, cobwebs included, at 1.0 and is
        // never correct for drops, whereas Minecraft's sword tool component mines and drops
        // cobwebs faster.
        if (mineable != null && state.is(mineable)) return toolMaterial.speed();
        return 1.0F;
    }

    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) {
        if (toolMaterial == null || mineable == null) return false;
        return !state.is(toolMaterial.incorrectBlocksForDrops()) && state.is(mineable);
    }

    public boolean overrideStackedOnOther(ItemStack stack, Slot slot, ClickAction action, Player player) { return false; }

    public boolean overrideOtherStackedOnMe(ItemStack stack, ItemStack other, Slot slot, ClickAction action, Player player, SlotAccess access) {
        return false;
    }

    @Deprecated
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {}

    public boolean isFoil(ItemStack stack) { return stack.isEnchanted(); }

    @Override
    public String toString() {
        Identifier id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? getClass().getSimpleName() : id.toString();
    }

    public interface TooltipContext {
        TooltipContext EMPTY = () -> null;

        HolderLookup.Provider registries();

        static TooltipContext of(HolderLookup.Provider registries) { return () -> registries; }

        static TooltipContext of(Level level) { return level == null ? EMPTY : of(level.registryAccess()); }
    }

    public static class Properties {
        final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();
        Item craftingRemainingItem;
        Item usingConvertsTo;
        boolean fireResistant;
        int enchantmentValue;
        ToolMaterial toolMaterial;
        TagKey<Block> mineable;
        boolean sword;
        TagKey<Item> repairItems;
        ResourceKey<Item> id;
        private String descriptionPrefix = "item";

        public Properties() {
            components.put(DataComponents.MAX_STACK_SIZE, DEFAULT_MAX_STACK_SIZE);
            components.put(DataComponents.LORE, ItemLore.EMPTY);
            components.put(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
            components.put(DataComponents.RARITY, Rarity.COMMON);
            components.put(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
        }

        public Properties setId(ResourceKey<Item> id) { this.id = id; return this; }

        String effectiveDescriptionId() {
            if (id == null) throw new NullPointerException("Item id not set");
            Identifier l = id.identifier();
            return descriptionPrefix + "." + l.getNamespace() + "." + l.getPath().replace('/', '.');
        }

        public Properties useBlockDescriptionPrefix() { descriptionPrefix = "block"; return this; }

        public Properties stacksTo(int max) { return component(DataComponents.MAX_STACK_SIZE, max); }

        public Properties durability(int max) {
            component(DataComponents.MAX_DAMAGE, max);
            component(DataComponents.MAX_STACK_SIZE, 1);
            return component(DataComponents.DAMAGE, 0);
        }

        public Properties craftRemainder(Item item) { craftingRemainingItem = item; return this; }

        /**
         * Kept as a field here; Minecraft records it as a use-remainder component on the item.
         */
        public Properties usingConvertsTo(Item item) { usingConvertsTo = item; return this; }

        public Properties rarity(Rarity rarity) { return component(DataComponents.RARITY, rarity); }

        /**
         * Only sets a flag; Minecraft instead adds a component that makes the item resist fire
         * damage.
         */
        public Properties fireResistant() { fireResistant = true; return this; }

        public Properties enchantable(int value) { enchantmentValue = value; return this; }

        public Properties food(FoodProperties food) { return food(food, Consumables.DEFAULT_FOOD); }

        public Properties food(FoodProperties food, Consumable consumable) {
            component(DataComponents.FOOD, food);
            return component(DataComponents.CONSUMABLE, consumable);
        }

        public Properties attributes(ItemAttributeModifiers modifiers) { return component(DataComponents.ATTRIBUTE_MODIFIERS, modifiers); }

        public <T> Properties component(DataComponentType<T> type, T value) {
            if (value == null) components.remove(type);
            else components.put(type, value);
            return this;
        }

        private Properties tool(ToolMaterial material, TagKey<Block> mineable, float attackDamage, float attackSpeed) {
            this.toolMaterial = material;
            this.mineable = mineable;
            this.repairItems = material.repairItems();
            durability(material.durability());
            enchantable(material.enchantmentValue());
            component(DataComponents.WEAPON, new net.minecraft.world.item.component.Weapon(sword ? 1 : 2));
            // Only tools with a block tag get a tool component in this stub; Minecraft gives
            // swords one as well.
            if (mineable != null) component(DataComponents.TOOL, new net.minecraft.world.item.component.Tool(mineable, material.speed()));
            return attributes(ItemAttributeModifiers.builder()
                    .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(BASE_ATTACK_DAMAGE_ID, attackDamage + material.attackDamageBonus(), AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                    .add(Attributes.ATTACK_SPEED, new AttributeModifier(BASE_ATTACK_SPEED_ID, attackSpeed, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                    .build());
        }

        public Properties sword(ToolMaterial material, float attackDamage, float attackSpeed) {
            sword = true;
            return tool(material, null, attackDamage, attackSpeed);
        }

        public Properties pickaxe(ToolMaterial material, float attackDamage, float attackSpeed) {
            return tool(material, BlockTags.MINEABLE_WITH_PICKAXE, attackDamage, attackSpeed);
        }

        public Properties axe(ToolMaterial material, float attackDamage, float attackSpeed) {
            return tool(material, BlockTags.MINEABLE_WITH_AXE, attackDamage, attackSpeed);
        }

        public Properties shovel(ToolMaterial material, float attackDamage, float attackSpeed) {
            return tool(material, BlockTags.MINEABLE_WITH_SHOVEL, attackDamage, attackSpeed);
        }

        public Properties hoe(ToolMaterial material, float attackDamage, float attackSpeed) {
            return tool(material, BlockTags.MINEABLE_WITH_HOE, attackDamage, attackSpeed);
        }

        public Properties humanoidArmor(ArmorMaterial material, ArmorType type) {
            durability(type.getDurability(material.durability()));
            attributes(material.createAttributes(type));
            enchantable(material.enchantmentValue());
            repairItems = material.repairIngredient();
            return component(DataComponents.EQUIPPABLE, Equippable.builder(type.getSlot())
                    .setEquipSound(material.equipSound()).setAsset(material.assetId()).build());
        }
    }
}

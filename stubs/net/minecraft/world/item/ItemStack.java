// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemStackWithSlot;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Void) null);

    public static final Codec<ItemStack> CODEC = Codec.of(s -> {
        if (s.isEmpty()) throw new IllegalStateException("Empty ItemStack not allowed");
        return toTree(s);
    }, t -> {
        ItemStack s = fromTree(Codec.asMap(t));
        if (s.isEmpty()) throw new IllegalStateException("Empty ItemStack not allowed");
        return s;
    });
    public static final Codec<ItemStack> OPTIONAL_CODEC = Codec.of(s -> s.isEmpty() ? new LinkedHashMap<String, Object>() : toTree(s),
            t -> t == null || Codec.asMap(t).isEmpty() ? EMPTY : fromTree(Codec.asMap(t)));
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of((buf, s) -> {
        buf.writeVarInt(s.isEmpty() ? 0 : s.getCount());
        if (!s.isEmpty()) ByteBufCodecs.fromCodec(CODEC).encode(buf, s);
    }, buf -> buf.readVarInt() <= 0 ? EMPTY : ByteBufCodecs.fromCodec(CODEC).decode(buf));
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = StreamCodec.of((buf, s) -> {
        if (s.isEmpty()) throw new IllegalStateException("Empty ItemStack not allowed");
        OPTIONAL_STREAM_CODEC.encode(buf, s);
    }, buf -> {
        ItemStack s = OPTIONAL_STREAM_CODEC.decode(buf);
        if (s.isEmpty()) throw new IllegalStateException("Empty ItemStack not allowed");
        return s;
    });
    public static final StreamCodec<RegistryFriendlyByteBuf, List<ItemStack>> OPTIONAL_LIST_STREAM_CODEC =
            OPTIONAL_STREAM_CODEC.apply(ByteBufCodecs.list());
    public static final StreamCodec<RegistryFriendlyByteBuf, List<ItemStack>> LIST_STREAM_CODEC = STREAM_CODEC.apply(ByteBufCodecs.list());

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Optional<?>> patch;

    private ItemStack(Void unused) {
        this.item = null;
        this.patch = new LinkedHashMap<>();
    }

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) { this(item.asItem(), count, new LinkedHashMap<>()); }

    public ItemStack(Holder<Item> item) { this(item.value(), 1); }

    public ItemStack(Holder<Item> item, int count) { this(item.value(), count); }

    public ItemStack(Holder<Item> item, int count, DataComponentPatch components) {
        this(item.value(), count);
        applyComponents(components);
    }

    private ItemStack(Item item, int count, Map<DataComponentType<?>, Optional<?>> patch) {
        this.item = item;
        this.count = count;
        this.patch = patch;
    }

    // ---- persistence: {"id", "count", "components": {"ns:type": value, "!ns:type": {}}}
    private static Map<String, Object> toTree(ItemStack s) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", BuiltInRegistries.ITEM.getKey(s.getItem()).toString());
        if (s.count != 1) m.put("count", s.count);
        Map<String, Object> comps = new LinkedHashMap<>();
        for (Map.Entry<DataComponentType<?>, Optional<?>> e : s.patch.entrySet()) {
            DataComponentType<?> type = e.getKey();
            Identifier key = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type);
            if (key == null || type.isTransient() || type.codec() == null) continue;
            if (e.getValue().isEmpty()) comps.put("!" + key, new LinkedHashMap<String, Object>());
            else comps.put(key.toString(), encodeValue(type, e.getValue().get()));
        }
        if (!comps.isEmpty()) m.put("components", comps);
        return m;
    }

    @SuppressWarnings("unchecked")
    private static <T> Object encodeValue(DataComponentType<T> type, Object value) { return type.codec().toTree((T) value); }

    private static ItemStack fromTree(Map<String, Object> m) {
        Object id = m.get("id");
        if (id == null) throw new IllegalArgumentException("No key id in " + m);
        Identifier itemId = Identifier.parse((String) id);
        if (!BuiltInRegistries.ITEM.containsKey(itemId)) throw new IllegalArgumentException("Unknown item: " + itemId);
        Item item = BuiltInRegistries.ITEM.getValue(itemId);
        // Any number is read as the count, so counts above 99 load here; the game's item codec
        // accepts only counts from 1 to 99.
        int count = m.get("count") instanceof Number n ? n.intValue() : 1;
        ItemStack s = new ItemStack(item, count);
        if (m.get("components") != null) {
            for (Map.Entry<String, Object> e : Codec.asMap(m.get("components")).entrySet()) {
                boolean removed = e.getKey().startsWith("!");
                Identifier key = Identifier.parse(removed ? e.getKey().substring(1) : e.getKey());
                DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(key);
                if (type == null || type.codec() == null) throw new IllegalArgumentException("Unknown component: " + key);
                if (removed) s.remove(type);
                else s.setRaw(type, type.codec().fromTree(e.getValue()));
            }
        }
        return s;
    }

    public static Codec<ItemStackWithSlot> slotCodec() {
        return Codec.of(w -> {
            Map<String, Object> m = toTree(w.stack());
            m.put("Slot", (byte) w.slot());
            return m;
        }, t -> {
            Map<String, Object> m = Codec.asMap(t);
            return new ItemStackWithSlot(m.get("Slot") instanceof Number n ? n.intValue() & 255 : 0, fromTree(m));
        });
    }

    // ---- identity and count
    public Item getItem() { return isEmpty() ? Items.AIR : item; }

    public Holder<Item> getItemHolder() { return getItem().builtInRegistryHolder(); }

    public Holder<Item> typeHolder() { return getItemHolder(); }

    public boolean isEmpty() { return this == EMPTY || item == null || item == Items.AIR || count <= 0; }

    /**
     * Always true here; the game checks the item's required feature flags against the given set.
     */
    public boolean isItemEnabled(FeatureFlagSet flags) { return true; }

    public int getCount() { return isEmpty() ? 0 : count; }

    public void setCount(int count) { this.count = count; }

    public void limitSize(int max) { if (!isEmpty() && count > max) setCount(max); }

    public void grow(int amount) { setCount(count + amount); }

    public void shrink(int amount) { grow(-amount); }

    public void consume(int amount, LivingEntity entity) {
        if (entity == null || !entity.hasInfiniteMaterials()) shrink(amount);
    }

    public ItemStack split(int amount) {
        int n = Math.min(amount, getCount());
        ItemStack out = copyWithCount(n);
        shrink(n);
        return out;
    }

    public ItemStack copy() { return isEmpty() ? EMPTY : new ItemStack(item, count, new LinkedHashMap<>(patch)); }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack s = copy();
        s.setCount(count);
        return s;
    }

    public ItemStack copyAndClear() {
        if (isEmpty()) return EMPTY;
        ItemStack s = copy();
        setCount(0);
        return s;
    }

    public boolean is(Item item) { return getItem() == item; }

    public boolean is(TagKey<Item> tag) { return BuiltInRegistries.ITEM.isInTag(tag, getItem()); }

    public boolean is(Holder<Item> holder) { return getItem() == holder.value(); }

    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.is(b.getItem()); }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) return false;
        return a.isEmpty() && b.isEmpty() || a.patch.equals(b.patch);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        if (a == b) return true;
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    public static int hashItemAndComponents(ItemStack s) { return s.isEmpty() ? 0 : 31 * s.getItem().hashCode() + s.patch.hashCode(); }

    // ---- components
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        if (isEmpty()) return null; // a used-up stack (count 0) has no components, as the game's
        Optional<?> p = patch.get(type);
        if (p != null) return (T) p.orElse(null);
        return item.defaultComponent(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T v = get(type);
        return v != null ? v : fallback;
    }

    public boolean has(DataComponentType<?> type) { return get(type) != null; }

    public <T> T set(DataComponentType<T> type, T value) {
        T old = get(type);
        if (value == null) remove(type);
        else setRaw(type, value);
        return old;
    }

    private void setRaw(DataComponentType<?> type, Object value) {
        if (item == null) return;
        if (Objects.equals(item.components.get(type), value)) patch.remove(type);
        else patch.put(type, Optional.of(value));
    }

    public <T> T remove(DataComponentType<? extends T> type) {
        T old = get(type);
        if (item == null) return old;
        if (item.components.containsKey(type)) patch.put(type, Optional.empty());
        else patch.remove(type);
        return old;
    }

    public <T> T update(DataComponentType<T> type, T fallback, UnaryOperator<T> op) {
        return set(type, op.apply(getOrDefault(type, fallback)));
    }

    public <T, U> T update(DataComponentType<T> type, T fallback, U arg, BiFunction<T, U, T> op) {
        return set(type, op.apply(getOrDefault(type, fallback), arg));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public DataComponentPatch getComponentsPatch() {
        DataComponentPatch.Builder b = DataComponentPatch.builder();
        for (Map.Entry<DataComponentType<?>, Optional<?>> e : patch.entrySet()) {
            if (e.getValue().isPresent()) b.set((DataComponentType) e.getKey(), e.getValue().get());
            else b.remove(e.getKey());
        }
        return b.build();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void applyComponents(DataComponentPatch components) {
        for (Map.Entry<DataComponentType<?>, Optional<?>> e : components.entrySet()) {
            if (e.getValue().isPresent()) setRaw(e.getKey(), e.getValue().get());
            else remove((DataComponentType) e.getKey());
        }
    }

    // ---- stacking and damage
    public int getMaxStackSize() { return getOrDefault(DataComponents.MAX_STACK_SIZE, 1); }

    public boolean isStackable() { return getMaxStackSize() > 1 && (!isDamageableItem() || !isDamaged()); }

    public boolean isDamageableItem() { return has(DataComponents.MAX_DAMAGE) && !has(DataComponents.UNBREAKABLE) && has(DataComponents.DAMAGE); }

    public boolean isDamaged() { return isDamageableItem() && getDamageValue() > 0; }

    public int getDamageValue() { return Math.max(0, Math.min(getOrDefault(DataComponents.DAMAGE, 0), getMaxDamage())); }

    public void setDamageValue(int damage) { set(DataComponents.DAMAGE, Math.max(0, Math.min(damage, getMaxDamage()))); }

    public int getMaxDamage() { return getOrDefault(DataComponents.MAX_DAMAGE, 0); }

    /**
     * The amount is applied unchanged here; the game first runs it through enchantment effects
     * such as Unbreaking and, for a server player, fires the item-durability advancement trigger.
     */
    public void hurtAndBreak(int amount, ServerLevel level, ServerPlayer player, Consumer<Item> onBreak) {
        if (!isDamageableItem() || amount <= 0) return;
        if (player != null && player.hasInfiniteMaterials()) return;
        int damage = getDamageValue() + amount;
        setDamageValue(damage);
        if (damage >= getMaxDamage()) {
            Item broken = getItem();
            shrink(1);
            onBreak.accept(broken);
        }
    }

    public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
        if (entity.level() instanceof ServerLevel level) {
            hurtAndBreak(amount, level, entity instanceof ServerPlayer sp ? sp : null, it -> entity.onEquippedItemBroken(it, slot));
        }
    }

    public void hurtAndBreak(int amount, LivingEntity entity, InteractionHand hand) {
        hurtAndBreak(amount, entity, hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public boolean isValidRepairItem(ItemStack repair) { return getItem().isValidRepairItem(repair); }

    // ---- names and display
    public Component getCustomName() { return get(DataComponents.CUSTOM_NAME); }

    public Component getItemName() { return getItem().getName(this); }

    public Component getHoverName() {
        Component custom = getCustomName();
        return custom != null ? custom : getItemName();
    }

    public Component getStyledHoverName() {
        MutableComponent c = Component.empty().append(getHoverName()).withStyle(getRarity().color());
        if (has(DataComponents.CUSTOM_NAME)) c.withStyle(ChatFormatting.ITALIC);
        return c;
    }

    /**
     * Gives only the name in its rarity color; the game's version also wraps it in square brackets
     * and attaches a hover event that shows the item.
     */
    public Component getDisplayName() {
        return Component.empty().append(getHoverName()).withStyle(getRarity().color());
    }

    public Rarity getRarity() {
        Rarity r = getOrDefault(DataComponents.RARITY, Rarity.COMMON);
        if (!isEnchanted()) return r;
        return switch (r) {
            case COMMON, UNCOMMON -> Rarity.RARE;
            case RARE -> Rarity.EPIC;
            default -> r;
        };
    }

    /**
     * Lists only the styled name, the item's own hover text and the lore; the game's tooltip also
     * adds lines from components such as enchantments and attribute modifiers, and extra details
     * for advanced tooltips.
     */
    public List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        lines.add(getStyledHoverName());
        getItem().appendHoverText(this, context, net.minecraft.world.item.component.TooltipDisplay.DEFAULT, lines::add, flag);
        lines.addAll(getOrDefault(DataComponents.LORE, net.minecraft.world.item.component.ItemLore.EMPTY).lines());
        return lines;
    }

    /**
     * Walks only the attribute-modifier component; the game also passes the modifiers that the
     * stack's enchantments grant.
     */
    public void forEachModifier(EquipmentSlot slot, BiConsumer<Holder<Attribute>, AttributeModifier> action) {
        getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY).forEach(slot, action);
    }

    /**
     * As with the slot form, modifiers granted by enchantments are left out here, unlike the game.
     */
    public void forEachModifier(EquipmentSlotGroup group, BiConsumer<Holder<Attribute>, AttributeModifier> action) {
        getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY).forEach(group, action);
    }

    // ---- enchantments
    public void enchant(Holder<Enchantment> enchantment, int level) {
        ItemEnchantments.Mutable m = new ItemEnchantments.Mutable(getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY));
        m.upgrade(enchantment, level);
        set(DataComponents.ENCHANTMENTS, m.toImmutable());
    }

    public boolean isEnchanted() { return !getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).isEmpty(); }

    // ---- use
    public ItemUseAnimation getUseAnimation() { return getItem().getUseAnimation(this); }

    public SwingAnimation getAttackAnimation() { return SwingAnimation.DEFAULT; }

    public int getUseDuration(LivingEntity entity) { return getItem().getUseDuration(this, entity); }

    public ItemStack finishUsingItem(Level level, LivingEntity entity) {
        Item it = getItem();
        ItemStack result = it.finishUsingItem(this, level, entity);
        if (it.usingConvertsTo != null && (entity == null || !entity.hasInfiniteMaterials())) {
            ItemStack remainder = new ItemStack(it.usingConvertsTo);
            if (result.isEmpty()) return remainder;
            if (entity instanceof Player p && !p.getInventory().add(remainder)) p.drop(remainder, false);
        }
        return result;
    }

    public void releaseUsing(Level level, LivingEntity entity, int timeLeft) {
        ItemStack copy = copy();
        if (getItem().releaseUsing(this, level, entity, timeLeft)) {
            ItemStack after = entity.getUseItem();
            if (after == this && !ItemStack.matches(after, copy)) return;
        }
    }

    public void inventoryTick(Level level, Entity entity, EquipmentSlot slot) {
        if (level instanceof ServerLevel serverLevel) getItem().inventoryTick(this, serverLevel, entity, slot);
    }

    public void onCraftedBy(Player player, int amount) {
        player.awardStat(Stats.ITEM_CRAFTED.get(getItem()), amount);
        getItem().onCraftedBy(this, player);
    }

    public float getDestroySpeed(BlockState state) { return getItem().getDestroySpeed(this, state); }

    public boolean isCorrectToolForDrops(BlockState state) { return getItem().isCorrectToolForDrops(this, state); }

    @Override
    public String toString() { return getCount() + " " + getItem(); }
}

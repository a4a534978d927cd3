/*
 * Turns a consumable upgrade item into a permanent flag on a worn Endium armour piece, and reads
 * that flag back to grant effects. Each instance is bound to one upgrade name, one armour slot and
 * an optional effect. use writes the boolean key pala_upgrade_<name> and a lore line onto the
 * piece. has checks that key only on the four Endium pieces, and both applyWorn and the static
 * fall-damage hook go through it, so a flag on any other stack is ignored.
 */
package fr.lanrario.pala.item;

import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.network.PalaPopup;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.Level;

public class EndiumUpgradeItem extends Item {
    /**
     * Suffix of the custom-data key, and the id that has looks up; label is only the text shown in
     * popups and lore.
     */
    private final String name;
    private final String label;
    private final EquipmentSlot slot;
    /**
     * May be null, in which case applyWorn returns at once.
     */
    private final Holder<MobEffect> effect;
    private final int amplifier;

    public EndiumUpgradeItem(Properties properties, String name, String label, EquipmentSlot slot, Holder<MobEffect> effect, int amplifier) {
        super(properties);
        this.name = name;
        this.label = label;
        this.slot = slot;
        this.effect = effect;
        this.amplifier = amplifier;
    }

    public static boolean isEndium(ItemStack stack) {
        return stack.is(PalaItems.ENDIUM_HELMET) || stack.is(PalaItems.ENDIUM_CHESTPLATE)
                || stack.is(PalaItems.ENDIUM_LEGGINGS) || stack.is(PalaItems.ENDIUM_BOOTS);
    }

    /**
     * False for any non-Endium stack, including an empty slot, so callers can pass whatever the
     * slot holds; a missing custom-data component or key also reads as false.
     */
    public static boolean has(ItemStack piece, String name) {
        if (!isEndium(piece)) {
            return false;
        }
        return piece.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag()
                .getBooleanOr("pala_upgrade_" + name, false);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // The client only reports success; every check and change runs for the server player.
        if (level.isClientSide() || !(player instanceof ServerPlayer sp)) {
            return InteractionResult.SUCCESS;
        }
        ItemStack piece = sp.getItemBySlot(slot);
        // The target is the piece in this item's own slot, and the player must be sneaking; either
        // failure leaves both stacks untouched.
        if (!sp.isShiftKeyDown() || !isEndium(piece)) {
            PalaPopup.send(sp, "§cPortez la pièce d'armure en endium concernée et faites shift + clic droit.");
            return InteractionResult.FAIL;
        }
        if (has(piece, name)) {
            PalaPopup.send(sp, "§cCette pièce a déjà l'amélioration " + label + ".");
            return InteractionResult.FAIL;
        }
        // copyTag gives a copy, so the new key only reaches the stack once the component is set
        // again below, with the piece's other keys carried over.
        CompoundTag data = piece.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        data.putBoolean("pala_upgrade_" + name, true);
        piece.set(DataComponents.CUSTOM_DATA, CustomData.of(data));
        // The existing lore lines are copied into a new list and one line is appended, so lines
        // from earlier upgrades stay.
        List<Component> lore = new ArrayList<>(piece.getOrDefault(DataComponents.LORE, ItemLore.EMPTY).lines());
        lore.add(Component.literal("§5Amélioration : " + label));
        piece.set(DataComponents.LORE, new ItemLore(lore));
        // One upgrade item is consumed per successful use, after both components have been
        // written.
        sp.getItemInHand(hand).shrink(1);
        PalaPopup.send(sp, "§aAmélioration " + label + " incrustée.");
        return InteractionResult.SUCCESS;
    }

    /** Applique l'effet si la pièce améliorée est portée. */
    public void applyWorn(ServerPlayer player) {
        if (effect == null) {
            return;
        }
        ItemStack piece = player.getItemBySlot(slot);
        if (has(piece, name)) {
            // Lasts 260 ticks (13 seconds) with the ambient and particle flags off; it runs out
            // unless applyWorn is called again before then.
            player.addEffect(new MobEffectInstance(effect, 260, amplifier, false, false));
        }
    }

    /** Plume : annulation complète des dégâts de chute. */
    public static void register() {
        // Returning false from ALLOW_DAMAGE cancels the hit: fall damage is dropped entirely when
        // the worn boots carry the feather flag, and all other damage passes.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
            if (entity instanceof ServerPlayer player && source.is(DamageTypeTags.IS_FALL)) {
                return !has(player.getItemBySlot(EquipmentSlot.FEET), "feather");
            }
            return true;
        });
    }
}

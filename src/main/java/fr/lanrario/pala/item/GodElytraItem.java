/*
 * Supplies the item properties and a damage hook for the Elytra of God; the class itself is never
 * instantiated. properties layers components onto a caller's Item.Properties, so the item acts as
 * an unbreakable, fire-resistant glider that is equipped in the chest slot and carries fixed
 * armour bonuses. register adds the fall and wall-collision immunity, keyed on the item being worn
 * in the chest slot.
 */
package fr.lanrario.pala.item;

import fr.lanrario.pala.PalaArmorMaterials;
import fr.lanrario.pala.PalaItems;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Unit;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.equipment.Equippable;

/** Elytra of God : élytre incassable + bonus permanents (armure, toughness, kb résiste). */
public final class GodElytraItem {
    private GodElytraItem() {}

    /** Composants de construction (élytre incassable). */
    public static Item.Properties properties(Item.Properties p) {
        // One modifier id is shared by all three bonuses, which are told apart by attribute and
        // apply only while the item sits in the chest slot group.
        Identifier id = Identifier.fromNamespaceAndPath("pala", "elytra_of_god");
        return p.stacksTo(1)
                .fireResistant()
                .rarity(Rarity.EPIC)
                .component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true)
                .component(DataComponents.UNBREAKABLE, Unit.INSTANCE)
                .component(DataComponents.GLIDER, Unit.INSTANCE)
                .component(DataComponents.EQUIPPABLE, Equippable.builder(EquipmentSlot.CHEST)
                        .setEquipSound(SoundEvents.ARMOR_EQUIP_ELYTRA)
                        .setAsset(PalaArmorMaterials.asset("elytra_of_god"))
                        .setDamageOnHurt(false)
                        .build())
                .component(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.builder()
                        .add(Attributes.ARMOR, new AttributeModifier(id, 8, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.CHEST)
                        .add(Attributes.ARMOR_TOUGHNESS, new AttributeModifier(id, 3, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.CHEST)
                        .add(Attributes.KNOCKBACK_RESISTANCE, new AttributeModifier(id, 0.1, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.CHEST)
                        .build());
    }

    /** Invulnérable aux dégâts de chute et aux collisions. */
    public static void register() {
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
            // Returning false cancels the damage, but only fall damage and flying into a wall, and
            // only while the item is worn on the chest.
            if (entity instanceof ServerPlayer player
                    && player.getItemBySlot(EquipmentSlot.CHEST).is(PalaItems.ELYTRA_OF_GOD)
                    && (source.is(DamageTypeTags.IS_FALL) || source.is(DamageTypes.FLY_INTO_WALL))) {
                return false;
            }
            return true;
        });
    }
}

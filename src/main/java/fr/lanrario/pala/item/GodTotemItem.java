/*
 * Cancels a server player's death when the god totem is anywhere in the inventory or its flag sits
 * on a worn armour piece. The ALLOW_DEATH hook asks hasGodTotem and, on success, restores the
 * player and returns false. Nothing is removed from the player, so the totem saves them on every
 * lethal hit.
 */
package fr.lanrario.pala.item;

import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.veil.ArmorForging;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;

/** Totem of Immortality Of God : présent dans l'inventaire ou incrusté dans une
 *  pièce d'armure, il empêche la mort. Les dégâts absolus le contournent. */
public class GodTotemItem extends Item {
    public GodTotemItem(Properties properties) {
        super(properties);
    }

    public static void register() {
        ServerLivingEntityEvents.ALLOW_DEATH.register((entity, source, amount) -> {
            // Non-players, damage tagged BYPASSES_INVULNERABILITY and players without the totem
            // keep the normal death.
            if (!(entity instanceof ServerPlayer player)
                    || source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)
                    || !hasGodTotem(player)) {
                return true;
            }
            player.setHealth(player.getMaxHealth());
            // Effects are cleared before the new ones are added, so only these three remain:
            // Regeneration II for 45 seconds, Absorption II for 5 and Fire Resistance for 40.
            player.removeAllEffects();
            player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 900, 1));
            player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 100, 1));
            player.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 800, 0));
            player.awardStat(Stats.ITEM_USED.get(PalaItems.TOTEM_OF_IMMORTALITY_OF_GOD));
            player.level().broadcastEntityEvent(player, (byte) 35);
            return false;
        });
    }

    /** Vrai si le totem est dans l'inventaire ou incrusté dans une pièce d'armure. */
    public static boolean hasGodTotem(ServerPlayer player) {
        if (player.getInventory().contains(stack -> stack.is(PalaItems.TOTEM_OF_IMMORTALITY_OF_GOD))) {
            return true;
        }
        // Only the four humanoid armour slots are checked for the embedded key.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot.getType() == EquipmentSlot.Type.HUMANOID_ARMOR
                    && ArmorForging.has(player.getItemBySlot(slot), "pala_god_totem")) {
                return true;
            }
        }
        return false;
    }
}

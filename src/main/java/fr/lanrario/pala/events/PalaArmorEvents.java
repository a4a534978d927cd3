/*
 * Applies the effects of special armour pieces and held items to every online player at the end of
 * every server tick. register hooks the tick event and hands each player to onPlayerTick, which
 * checks each equipment slot through wearing and then refreshes short potion effects, toggles
 * attribute modifiers or acts directly on the player. Attribute modifiers are keyed by fixed
 * identifiers and guarded by hasModifier, so they are added once and removed as soon as the piece
 * is gone. LAST_FALL keeps the weighted-boots fall distance across ticks, from the last airborne
 * tick until landing, when weightedBoom may fire.
 */
package fr.lanrario.pala.events;

import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.PalaItems;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Effets des pièces d'armure et objets spéciaux, appliqués à chaque tick serveur.
 */
public final class PalaArmorEvents {
    private PalaArmorEvents() { }

    public static void register() {
        // This runs twenty times a second for each player, so the effect durations below only need
        // to outlast one tick.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                onPlayerTick(p);
            }
        });
    }

    /**
     * The effect is neither ambient nor shown with particles; each call refreshes it, so it
     * lingers for duration ticks once the piece is removed (blindness at 60 ticks lasts three
     * seconds).
     */
    private static void effect(LivingEntity p, Holder<MobEffect> effect, int duration, int amplifier) {
        p.addEffect(new MobEffectInstance(effect, duration, amplifier, false, false));
    }

    /** Last fall distance seen while airborne with the weighted boots, keyed by player. */
    private static final Map<UUID, Double> LAST_FALL = new HashMap<>();

    /** The weighted boots explode on landing, stronger the longer the fall. */
    static void weightedBoom(ServerPlayer p, double fell) {
        ServerLevel level = p.level();
        net.minecraft.core.BlockPos fallPos = p.blockPosition();
        // Inside protected faction territory the player only gets a popup: no explosion and no
        // boot damage.
        if (!PalaFactionProtect.canAct(p, level, fallPos)) {
            fr.lanrario.pala.network.PalaPopup.send(p, "\u00a7cTerritoire de faction protege.");
            return;
        }
        // Power grows by 0.2 per block fallen: 10 blocks gives 1.5 + 2.0 = 3.5, and the cap of 7.0
        // is reached at 27.5 blocks; from onPlayerTick the fall is always above 3, so power is
        // above 2.1.
        float power = (float) Math.min(1.5 + fell / 5.0, 7.0);
        ItemStack feet = p.getItemBySlot(net.minecraft.world.entity.EquipmentSlot.FEET);
        if (!feet.isEmpty()) {
            // Each explosion costs the boots one durability point and can break them.
            feet.hurtAndBreak(1, p, net.minecraft.world.entity.EquipmentSlot.FEET);
        }
        fr.lanrario.pala.network.PalaPopup.send(p, "\u00a7l\u00a7cEXPLOSION !!!!");
        // The blast is centred on the horizontal middle of the landing block at its floor height,
        // with the player as source, and breaks blocks like TNT.
        level.explode(p, fallPos.getX() + 0.5, fallPos.getY(), fallPos.getZ() + 0.5,
                power, net.minecraft.world.level.Level.ExplosionInteraction.TNT);
    }

    /** La pièce portée existe ET n'est pas brisée. */
    private static boolean wearing(ServerPlayer p, net.minecraft.world.entity.EquipmentSlot slot, net.minecraft.world.item.Item item) {
        ItemStack s = p.getItemBySlot(slot);
        // Pieces for which PalaEndiumDurability.worn is true count as not worn, so a broken piece
        // gives no effect.
        return !s.isEmpty() && s.getItem() == item
                && !fr.lanrario.pala.item.PalaEndiumDurability.worn(s);
    }

    private static void onPlayerTick(ServerPlayer p) {
        // Glass globe: blindness while worn.
        if (wearing(p, net.minecraft.world.entity.EquipmentSlot.HEAD, PalaItems.FISHBOWL)) {
            effect(p, MobEffects.BLINDNESS, 60, 0);
        }

        // Chestplate amulets: fire resistance, night vision, strength, invisibility while sneaking.
        ItemStack chest = p.getItemBySlot(net.minecraft.world.entity.EquipmentSlot.CHEST);
        if (!chest.isEmpty() && (chest.is(PalaItems.PALADIUM_CHESTPLATE)
                || chest.is(PalaItems.PALADIUM_GREEN_CHESTPLATE) || chest.is(PalaItems.ENDIUM_CHESTPLATE))) {
            // A missing tag or key yields an empty string, which matches no amulet.
            String amulet = chest.getOrDefault(net.minecraft.core.component.DataComponents.CUSTOM_DATA,
                    net.minecraft.world.item.component.CustomData.EMPTY)
                    .copyTag().getStringOr("amulet", "");
            if (amulet.equals("magma_amulet")) {
                effect(p, MobEffects.FIRE_RESISTANCE, 70, 0);
            }
            if (fr.lanrario.pala.item.AmuletItem.has(chest, "pala_voyance_amulet")) {
                effect(p, MobEffects.NIGHT_VISION, 260, 0);
            }
            if (fr.lanrario.pala.item.AmuletItem.has(chest, "pala_combat_amulet")) {
                effect(p, MobEffects.STRENGTH, 70, 0);
            }
            // At 30 ticks the invisibility lasts a second and a half after the player stops
            // sneaking.
            if (fr.lanrario.pala.item.AmuletItem.has(chest, "pala_discretion_amulet") && p.isShiftKeyDown()) {
                effect(p, MobEffects.INVISIBILITY, 30, 0);
            }
        }


        // Rollers aux pieds : bonus de vitesse et de hauteur de pas, retirés dès qu'ils ne sont
        // plus portés.
        net.minecraft.world.entity.ai.attributes.AttributeInstance speedAt =
                p.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED);
        net.minecraft.world.entity.ai.attributes.AttributeInstance stepAt =
                p.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.STEP_HEIGHT);
        net.minecraft.resources.Identifier rollerSpeed =
                net.minecraft.resources.Identifier.fromNamespaceAndPath("pala", "roller_speed");
        net.minecraft.resources.Identifier rollerStep =
                net.minecraft.resources.Identifier.fromNamespaceAndPath("pala", "roller_step");
        // ADD_MULTIPLIED_TOTAL with 0.2 multiplies the final speed by 1.2; the step height gains
        // half a block.
        if (wearing(p, net.minecraft.world.entity.EquipmentSlot.FEET, PalaItems.ROLLER)) {
            if (speedAt != null && !speedAt.hasModifier(rollerSpeed)) {
                speedAt.addOrUpdateTransientModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                        rollerSpeed, 0.2, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            }
            if (stepAt != null && !stepAt.hasModifier(rollerStep)) {
                stepAt.addOrUpdateTransientModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                        rollerStep, 0.5, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE));
            }
        } else {
            if (speedAt != null && speedAt.hasModifier(rollerSpeed)) {
                speedAt.removeModifier(rollerSpeed);
            }
            if (stepAt != null && stepAt.hasModifier(rollerStep)) {
                stepAt.removeModifier(rollerStep);
            }
        }

        // Les bottes plombées accélèrent la chute : la gravité augmente pendant la descente.
        net.minecraft.world.entity.ai.attributes.AttributeInstance gravity =
                p.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.GRAVITY);
        net.minecraft.resources.Identifier heavyFall =
                net.minecraft.resources.Identifier.fromNamespaceAndPath("pala", "weighted_boots_fall");
        // Only a real drop of more than 1.5 blocks counts, so ordinary jumps, elytra flight,
        // swimming and creative flight keep normal gravity.
        boolean diving = wearing(p, net.minecraft.world.entity.EquipmentSlot.FEET, PalaItems.WEIGHTED_BOOTS)
                && !p.onGround() && !p.isFallFlying() && !p.isInWater() && !p.getAbilities().flying
                && p.fallDistance > 1.5;
        if (gravity != null) {
            if (diving && !gravity.hasModifier(heavyFall)) {
                // ADD_MULTIPLIED_BASE with 2.0 adds twice the base value, so gravity becomes three
                // times the base while diving; it is taken off on the first tick the condition
                // fails, such as on landing.
                gravity.addOrUpdateTransientModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                        heavyFall, 2.0,
                        net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            } else if (!diving && gravity.hasModifier(heavyFall)) {
                gravity.removeModifier(heavyFall);
            }
        }

        // Weighted boots: remember the fall while airborne, explode on landing after more
        // than 3 blocks.
        if (wearing(p, net.minecraft.world.entity.EquipmentSlot.FEET, PalaItems.WEIGHTED_BOOTS)) {
            if (!p.onGround()) {
                // The distance is stored on every airborne tick, so the value from the last tick
                // before landing is the one read below.
                LAST_FALL.put(p.getUUID(), p.fallDistance);
                if (p.fallDistance > 1.5) {
                    // Amplifier 4 is Resistance V, which cancels damage while the fall lasts.
                    effect(p, MobEffects.RESISTANCE, 20, 4); // damage resistance while falling
                }
            } else {
                // remove consumes the entry, so one landing triggers at most one explosion; a fall
                // of exactly 3.0 blocks does nothing.
                Double fell = LAST_FALL.remove(p.getUUID());
                if (fell != null && fell > 3.0) {
                    weightedBoom(p, fell);
                }
            }
        } else {
            // Taking the boots off mid-air clears the entry, so a later landing cannot explode
            // from a stale fall.
            LAST_FALL.remove(p.getUUID());
        }

        // Paladium set: helmet night vision, boots speed.
        if (wearing(p, net.minecraft.world.entity.EquipmentSlot.HEAD, PalaItems.PALADIUM_HELMET)) {
            effect(p, MobEffects.NIGHT_VISION, 860, 1);
        }
        if (wearing(p, net.minecraft.world.entity.EquipmentSlot.FEET, PalaItems.PALADIUM_BOOTS)) {
            effect(p, MobEffects.SPEED, 80, 0);
        }
        // Paladium Vert : vision nocturne, célérité, vitesse.
        if (wearing(p, net.minecraft.world.entity.EquipmentSlot.HEAD, PalaItems.PALADIUM_GREEN_HELMET)) {
            effect(p, MobEffects.NIGHT_VISION, 860, 1);
        }
        if (wearing(p, net.minecraft.world.entity.EquipmentSlot.LEGS, PalaItems.PALADIUM_GREEN_LEGGINGS)) {
            effect(p, MobEffects.HASTE, 80, 0);
        }
        if (wearing(p, net.minecraft.world.entity.EquipmentSlot.FEET, PalaItems.PALADIUM_GREEN_BOOTS)) {
            effect(p, MobEffects.SPEED, 80, 1);
        }
        // Endium set: night vision, strength, speed.
        if (wearing(p, net.minecraft.world.entity.EquipmentSlot.HEAD, PalaItems.ENDIUM_HELMET)) {
            effect(p, MobEffects.NIGHT_VISION, 860, 1);
        }
        if (wearing(p, net.minecraft.world.entity.EquipmentSlot.CHEST, PalaItems.ENDIUM_CHESTPLATE)) {
            effect(p, MobEffects.STRENGTH, 80, 0);
        }
        if (wearing(p, net.minecraft.world.entity.EquipmentSlot.FEET, PalaItems.ENDIUM_BOOTS)) {
            effect(p, MobEffects.SPEED, 80, 1);
        }

        // Travel leggings: speed; jump chestplate: jump boost.
        if (wearing(p, net.minecraft.world.entity.EquipmentSlot.LEGS, PalaItems.TRAVEL_LEGGINGS)) {
            effect(p, MobEffects.SPEED, 10, 2);
        }
        if (wearing(p, net.minecraft.world.entity.EquipmentSlot.CHEST, PalaItems.JUMP_CHESTPLATE)) {
            effect(p, MobEffects.JUMP_BOOST, 50, 2);
        }

        if (wearing(p, net.minecraft.world.entity.EquipmentSlot.HEAD, PalaItems.SLIMY_HELMET)) {
            // The fall distance is reset every tick, after the weighted-boots code above has read
            // it for this tick.
            p.fallDistance = 0.0;
        }
        if (wearing(p, net.minecraft.world.entity.EquipmentSlot.HEAD, PalaItems.SCUBA_HELMET)) {
            // The air supply is refilled every tick, so the player never runs out underwater.
            p.setAirSupply(p.getMaxAirSupply());
        }
        if (wearing(p, net.minecraft.world.entity.EquipmentSlot.HEAD, PalaItems.CAVE_HELMET)) {
            effect(p, MobEffects.NIGHT_VISION, 260, 0);
        }

        // Travel boots: extra step height while worn.
        net.minecraft.world.entity.ai.attributes.AttributeInstance step =
                p.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.STEP_HEIGHT);
        net.minecraft.resources.Identifier stepId =
                net.minecraft.resources.Identifier.fromNamespaceAndPath(
                        "pala", "travel_boots_step");
        if (step != null) {
            boolean wearingTravel = wearing(p,
                    net.minecraft.world.entity.EquipmentSlot.FEET, PalaItems.TRAVEL_BOOTS);
            // Same add-once, remove-when-gone pattern as the rollers, with its own identifier
            // adding 0.4 to step height.
            if (wearingTravel && !step.hasModifier(stepId)) {
                step.addOrUpdateTransientModifier(new net.minecraft.world.entity.ai.attributes
                        .AttributeModifier(stepId, 0.4,
                        net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE));
            } else if (!wearingTravel && step.hasModifier(stepId)) {
                step.removeModifier(stepId);
            }
        }

        // Chaque amélioration d'endium applique ses propres effets portés.
        for (fr.lanrario.pala.item.EndiumUpgradeItem upgrade : PalaItems.ENDIUM_UPGRADES) {
            // Every upgrade in the list is called for every player on every tick; each decides on
            // its own whether it applies.
            upgrade.applyWorn(p);
        }

        // Hang glider in hand / offhand while airborne: slow falling keeps you aloft.
        if ((p.getMainHandItem().is(PalaItems.HANG_GLIDER) || p.getOffhandItem().is(PalaItems.HANG_GLIDER))
                && !p.onGround() && !p.isFallFlying() && p.fallDistance > 1.0) {
            effect(p, MobEffects.SLOW_FALLING, 10, 0);
        }

        // God-level pickaxe or hammer in hand: speed and haste.
        ItemStack hand = p.getMainHandItem();
        if (!hand.isEmpty() && (hand.getItem() == PalaItems.PICKAXE_OF_THE_GOD_LEVEL25
                || hand.getItem() == PalaItems.HAMMER_OF_THE_GOD[25])) {
            // Speed III and Haste IV last only 8 and 3 ticks, so they vanish almost at once after
            // switching items.
            effect(p, MobEffects.SPEED, 8, 2);
            effect(p, MobEffects.HASTE, 3, 3);
        }

        // Slime pad: lifts the player two blocks up.
        ServerLevel world = p.level();
        net.minecraft.core.BlockPos pos = p.blockPosition();
        // The pad is detected both at the player's block and the one below, so standing on top of
        // it or inside its block both trigger it.
        if (world.getBlockState(pos).getBlock() == PalaBlocks.SLIME_PAD
                || world.getBlockState(pos.below()).getBlock() == PalaBlocks.SLIME_PAD) {
            // The player is snapped to the centre of the block column and placed two blocks above
            // their block position.
            p.teleportTo(pos.getX() + 0.5, pos.getY() + 2, pos.getZ() + 0.5);
        }

        // Magnet: pull dropped items into the inventory / the XP orbs into the bar.
        fr.lanrario.pala.item.MagnetItem.attractItems(p);
        fr.lanrario.pala.item.MagnetItem.attractExperience(p);
    }

}

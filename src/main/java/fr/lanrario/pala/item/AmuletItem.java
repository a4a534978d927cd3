/*
 * Sets an amulet into a paladium or endium chestplate, stored as a boolean flag in the
 * chestplate's custom data, and registers the death listener tied to one such flag. use checks on
 * the server in a fixed order: sneaking with an accepting chestplate, flag not already set, a free
 * slot. Only then does it write the flag and use up one amulet. has is the shared reader that
 * takes any tag name.
 */
package fr.lanrario.pala.item;

import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.network.PalaPopup;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

public class AmuletItem extends Item {

    /**
     * Custom data key written as true on the chestplate; a different key marks a different amulet
     * kind.
     */
    private final String tag;
    private final String label;

    public AmuletItem(Properties properties, String tag, String label) {
        super(properties);
        this.tag = tag;
        this.label = label;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Nothing happens on the client; the checks and the effect run only on the server.
        if (level.isClientSide() || !(player instanceof ServerPlayer sp)) {
            return InteractionResult.SUCCESS;
        }
        ItemStack chest = sp.getItemBySlot(EquipmentSlot.CHEST);
        if (!sp.isShiftKeyDown() || !acceptsAmulets(chest)) {
            PalaPopup.send(sp, "§cPortez un plastron en paladium ou en endium et faites shift + clic droit.");
            return InteractionResult.FAIL;
        }
        if (has(chest, tag)) {
            PalaPopup.send(sp, "§cCe plastron porte déjà une " + label + ".");
            return InteractionResult.FAIL;
        }
        // The capacity rule lives in HunterAmuletItem.hasFreeSlot, which is given both the player
        // and the chestplate.
        if (!HunterAmuletItem.hasFreeSlot(sp, chest)) {
            PalaPopup.send(sp, "§cPlus de place pour une amulette (enchantement Overwhelmed : +1 place par niveau).");
            return InteractionResult.FAIL;
        }
        // copyTag gives a separate tag, so the edited copy must be set back on the stack for the
        // flag to persist.
        CompoundTag data = chest.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        data.putBoolean(tag, true);
        chest.set(DataComponents.CUSTOM_DATA, CustomData.of(data));
        sp.getItemInHand(hand).shrink(1);
        // Capitalises the label's first letter, so the label must be non-empty; "amulette" becomes
        // "Amulette".
        PalaPopup.send(sp, "§a" + Character.toUpperCase(label.charAt(0)) + label.substring(1) + " incrustée dans le plastron.");
        return InteractionResult.SUCCESS;
    }

    public static boolean acceptsAmulets(ItemStack chest) {
        return chest.is(PalaItems.PALADIUM_CHESTPLATE)
                || chest.is(PalaItems.PALADIUM_GREEN_CHESTPLATE)
                || chest.is(PalaItems.ENDIUM_CHESTPLATE);
    }

    public static boolean has(ItemStack chest, String tag) {
        // An empty stack or missing custom data gives false.
        return !chest.isEmpty() && chest.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getBooleanOr(tag, false);
    }

    public static void register() {
        // After each player death, a killing player whose chestplate has the pala_daemon_amulet
        // flag triggers a witch celebration sound at volume 2 and pitch 0.6. The null player
        // argument lets nearby players hear it, the killer included.
        ServerLivingEntityEvents.AFTER_DEATH.register((victim, damageSource) -> {
            if (!(victim instanceof ServerPlayer)) {
                return;
            }
            Entity attacker = damageSource.getEntity();
            if (attacker instanceof ServerPlayer killer
                    && has(killer.getItemBySlot(EquipmentSlot.CHEST), "pala_daemon_amulet")) {
                killer.level().playSound(null, killer.getX(), killer.getY(), killer.getZ(),
                        SoundEvents.WITCH_CELEBRATE, SoundSource.PLAYERS, 2.0f, 0.6f);
            }
        });
    }
}

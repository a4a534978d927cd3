/*
 * Embeds a hunter amulet flag into a worn paladium or endium chestplate, and on each enemy kill by
 * a wearer may force the job boss to spawn. use checks the stance, the chestplate, an existing
 * flag and free capacity, in that order, before writing the flag and consuming one amulet.
 * hasFreeSlot is public and counts every amulet-style key on the chestplate, so other amulets
 * share the same capacity.
 */
package fr.lanrario.pala.item;

import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.core.PalaJobBoss;
import fr.lanrario.pala.network.PalaPopup;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;

/** Amulette du chasseur : 1 chance sur 500 de réveiller le boss de métier sur chaque
 *  ennemi tué par son porteur (effet vérifié à la mort). Emplacements d'amulettes : 1
 *  pour le plastron, +1 par niveau d'Overwhelmed (Pala). */
public class HunterAmuletItem extends Item {
    public static final String TAG = "pala_hunter_amulet";
    /**
     * Compared against nextDouble, which lies in [0, 1), so a roll below 0.002 succeeds.
     */
    private static final double CHANCE = 0.002;

    public HunterAmuletItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (level.isClientSide() || !(player instanceof ServerPlayer sp)) {
            return InteractionResult.SUCCESS;
        }
        ItemStack chest = sp.getItemBySlot(EquipmentSlot.CHEST);
        if (!sp.isShiftKeyDown() || (!chest.is(PalaItems.PALADIUM_CHESTPLATE)
                && !chest.is(PalaItems.ENDIUM_CHESTPLATE))) {
            PalaPopup.send(sp, "§cPortez un plastron en paladium ou en endium et faites shift + clic droit.");
            return InteractionResult.FAIL;
        }
        // Checked before capacity, so a second hunter amulet gets its own message instead of the
        // generic full one.
        if (embedded(chest)) {
            PalaPopup.send(sp, "§cCe plastron porte déjà une amulette du chasseur.");
            return InteractionResult.FAIL;
        }
        if (!hasFreeSlot(sp, chest)) {
            PalaPopup.send(sp, "§cPlus de place pour une amulette (enchantement Overwhelmed : +1 place par niveau).");
            return InteractionResult.FAIL;
        }
        // The flag goes into a copy of the custom data, keeping its other keys, and the copy is
        // then set back on the chestplate.
        CompoundTag tag = chest.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        tag.putBoolean(TAG, true);
        chest.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        sp.getItemInHand(hand).shrink(1);
        PalaPopup.send(sp, "§aAmulette du chasseur incrustée dans le plastron.");
        return InteractionResult.SUCCESS;
    }

    /** Emplacement libre sur le plastron ? 1 place de base,
     *  +1 place par niveau d'Overwhelmed (Pala). */
    public static boolean hasFreeSlot(ServerPlayer player, ItemStack chest) {
        CompoundTag tag = chest.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // A non-empty string under the key amulet takes one place on its own.
        int used = tag.getStringOr("amulet", "").isEmpty() ? 0 : 1;
        for (String key : tag.keySet()) {
            // Each true boolean key of the form pala_..._amulet takes one more place; the hunter
            // flag itself matches this pattern.
            if (key.startsWith("pala_") && key.endsWith("_amulet") && tag.getBooleanOr(key, false)) {
                used++;
            }
        }
        // Overwhelmed level on this chestplate, or 0 when the enchantment is missing from the
        // registry or not on the item.
        int level = player.level().registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                .get(ResourceKey.create(Registries.ENCHANTMENT,
                        Identifier.fromNamespaceAndPath("pala", "overwhelmed")))
                .map(holder -> EnchantmentHelper.getItemEnchantmentLevel(holder, chest))
                .orElse(0);
        return used < 1 + level;
    }

    private static boolean embedded(ItemStack chest) {
        return chest.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag()
                .getBooleanOr(TAG, false);
    }

    /** 1/500 à chaque ennemi tué par un porteur d'amulette : réveille le boss du métier. */
    public static void register() {
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            // Only kills of Enemy mobs whose damage-source entity is a server player count; the
            // cast to Level allows the pattern match on ServerLevel.
            if (!(entity instanceof Enemy) || !(source.getEntity() instanceof ServerPlayer player)
                    || !((Level) player.level() instanceof ServerLevel level)) {
                return;
            }
            // The flag is read from the killer's chestplate as worn at the moment of death.
            if (!embedded(player.getItemBySlot(EquipmentSlot.CHEST))
                    || level.getRandom().nextDouble() >= CHANCE) {
                return;
            }
            // The popup is sent only when forceSpawn returns true.
            if (PalaJobBoss.forceSpawn(level.getServer())) {
                PalaPopup.send(player, "§6Votre amulette du chasseur a réveillé le boss de métier !");
            }
        });
    }

}

package fr.lanrario.pala.item;

import net.minecraft.world.item.Item;

/**
 * Amélioration de fonte automatique des outils Of God. It only serves as a catalyst in the Veil
 * Forge (ArmorForging writes pala_mod_smelt, read by PalaSmeltEvents), so it has no behaviour of
 * its own.
 */
public class GodSmeltUpgradeItem extends Item {

    public GodSmeltUpgradeItem(Properties properties) {
        super(properties);
    }
}

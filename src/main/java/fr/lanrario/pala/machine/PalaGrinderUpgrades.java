package fr.lanrario.pala.machine;

import fr.lanrario.pala.PalaItems;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * Améliorations du Grinder : un modifier posé avec un outil ou une pièce d'armure ajoute un
 * niveau {@code pala_mod_<nom>} dans les données de la pièce, affiché dans l'info-bulle.
 */
public final class PalaGrinderUpgrades {

    /** Une amélioration : clé de données ({@code pala_mod_<key>}), nom affiché, niveau maximal. */
    record Mod(String key, String label, int max) {}

    /**
     * Every modifier item maps to its own key. Only smelt and fortune are read elsewhere
     * (PalaSmeltEvents); the others are stored and shown in the tooltip only.
     */
    private static Map<Item, Mod> mods;

    private PalaGrinderUpgrades() {}

    /**
     * Built on first use, so the item fields are read only then. Caps: smelt is a flag
     * (PalaSmeltEvents only tests it), the others stop at 3 so fortune cannot grow without end.
     */
    private static synchronized Map<Item, Mod> mods() {
        if (mods == null) {
            mods = new LinkedHashMap<>();
            mods.put(PalaItems.SPEED_MODIFIER, new Mod("speed", "Vitesse", 3));
            mods.put(PalaItems.DAMAGE_MODIFIER, new Mod("damage", "Dégâts", 3));
            mods.put(PalaItems.SMELT_MODIFIER, new Mod("smelt", "Fonte", 1));
            mods.put(PalaItems.FLAME_MODIFIER, new Mod("flame", "Flamme", 3));
            mods.put(PalaItems.KNOCKBACK_MODIFIER, new Mod("knockback", "Recul", 3));
            mods.put(PalaItems.FORTUNE_MODIFIER, new Mod("fortune", "Fortune", 3));
            mods.put(PalaItems.OBSIDIAN_UPGRADE, new Mod("obsidian", "Obsidienne", 3));
        }
        return mods;
    }

    /** Un outil ou une arme (mining tool or weapon component). */
    public static boolean isUpgradableTool(ItemStack stack) {
        return stack.has(DataComponents.TOOL) || stack.has(DataComponents.WEAPON);
    }

    /** L'amélioration que donne ce modifier, ou {@code null}. */
    static Mod modOf(ItemStack modifier) {
        return mods().get(modifier.getItem());
    }

    static int level(ItemStack piece, Mod mod) {
        return piece.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getIntOr("pala_mod_" + mod.key(), 0);
    }

    /** Ajoute un niveau ; the caller checks the max first. */
    static void apply(ItemStack piece, Mod mod) {
        String key = "pala_mod_" + mod.key();
        CustomData.update(DataComponents.CUSTOM_DATA, piece, tag -> tag.putInt(key, tag.getIntOr(key, 0) + 1));
    }

    /** Lignes d'info-bulle : une par amélioration présente sur la pièce. */
    public static void appendTooltip(ItemStack stack, List<Component> lines) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        for (Mod mod : mods().values()) {
            int lvl = tag.getIntOr("pala_mod_" + mod.key(), 0);
            if (lvl > 0) lines.add(Component.literal("§6" + mod.label() + " §e" + lvl + "/" + mod.max()));
        }
    }
}

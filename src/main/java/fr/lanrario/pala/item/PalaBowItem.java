/*
 * Bow with two upgrades stored as boolean flags in the stack's custom data. apply sets a flag and
 * rebuilds the lore, releaseUsing reads the speed flag to count the draw as longer, and
 * shootProjectile reads the range flag to launch the projectile faster.
 */
package fr.lanrario.pala.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.Level;

/**
 * Arc palatin modulable : deux upgrades cumulables —
 * upgrade de portée (+50 %) et/ou accélération du
 * chargement (+50 %).
 */
public class PalaBowItem extends BowItem {

    /**
     * has() treats a missing key as false, so a new bow has neither upgrade.
     */
    public static final String RANGE = "pala_bow_range";
    public static final String SPEED = "pala_bow_speed";

    public PalaBowItem(Properties p) { super(p); }

    public static boolean has(ItemStack bow, String key) {
        return bow.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getBooleanOr(key, false);
    }

    public static void apply(ItemStack bow, String key) {
        // The tag is copied, changed and written back as new CustomData; applying the same key
        // twice leaves the same result.
        var tag = bow.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        tag.putBoolean(key, true);
        bow.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        // Affiche les upgrades dans la description de l'arc.
        List<Component> lore = new ArrayList<>();
        // The lore is rebuilt from both flags on every apply and replaces any existing lore, so it
        // always matches the flags.
        if (has(bow, RANGE)) lore.add(Component.literal("§aRange +"));
        if (has(bow, SPEED)) lore.add(Component.literal("§bSpeed +"));
        bow.set(DataComponents.LORE, new ItemLore(lore));
    }

    /** Upgrade de vitesse : réduit le temps de chargement (+50 %). */
    @Override
    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        if (has(stack, SPEED)) {
            int duration = getUseDuration(stack, entity);
            int drawn = duration - timeLeft;
            // The draw time is multiplied by 1.5 before the parent computes power; for example, 10
            // ticks drawn becomes ceil(15) = 15, so timeLeft is set to duration minus 15.
            timeLeft = duration - (int) Math.ceil(drawn * 1.5);
        }
        return super.releaseUsing(stack, level, entity, timeLeft);
    }

    /** Upgrade de portée : accélère le projectile (+50 %). */
    @Override
    protected void shootProjectile(LivingEntity shooter, Projectile projectile, int index, float velocity,
            float inaccuracy, float angle, LivingEntity target) {
        // No stack is passed to this method, so the bow is taken from the shooter's current use
        // item and its type is checked before the flag is read.
        ItemStack bow = shooter.getUseItem();
        float v = (bow.getItem() instanceof PalaBowItem && has(bow, RANGE)) ? velocity * 1.5f : velocity;
        super.shootProjectile(shooter, projectile, index, v, inaccuracy, angle, target);
    }
}

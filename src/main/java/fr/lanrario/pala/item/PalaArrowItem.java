/*
 * Makes arrows that carry potion effects: each time an arrow is created, the supplier is read and
 * every effect it returns is added to that arrow.
 */
package fr.lanrario.pala.item;

import java.util.function.Supplier;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Flèche avec effet : applique des effets de potion à l'impact. */
public class PalaArrowItem extends ArrowItem {

    /**
     * Queried once per arrow created, so the arrow carries whatever array the supplier returns at
     * that moment.
     */
    private final Supplier<MobEffectInstance[]> effects;

    public PalaArrowItem(Supplier<MobEffectInstance[]> effects, Properties props) {
        super(props);
        this.effects = effects;
    }

    @Override
    public AbstractArrow createArrow(Level level, ItemStack ammo, LivingEntity shooter, ItemStack weapon) {
        AbstractArrow arrow = super.createArrow(level, ammo, shooter, weapon);
        // Only a plain Arrow gets the effects; any other AbstractArrow the parent returns is
        // passed back unchanged.
        if (arrow instanceof Arrow a) {
            for (MobEffectInstance e : effects.get()) a.addEffect(e);
        }
        return arrow;
    }
}

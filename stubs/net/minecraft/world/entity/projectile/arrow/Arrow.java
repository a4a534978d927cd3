// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.entity.projectile.arrow;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Arrow extends AbstractArrow {
    /**
     * Effects are not saved with the arrow and are lost on reload; the game keeps them across
     * saves.
     */
    private final List<MobEffectInstance> effects = new ArrayList<>();

    public Arrow(EntityType<? extends Arrow> type, Level level) { super(type, level); }
    public Arrow(Level level, LivingEntity owner, ItemStack pickup, ItemStack weapon) { super(EntityTypes.ARROW, owner, level, pickup, weapon); }
    public Arrow(Level level, double x, double y, double z, ItemStack pickup, ItemStack weapon) { super(EntityTypes.ARROW, x, y, z, level, pickup, weapon); }

    public void addEffect(MobEffectInstance effect) { effects.add(effect); }

    @Override
    protected void doPostHurtEffects(LivingEntity target) {
        super.doPostHurtEffects(target);
        for (MobEffectInstance e : effects) target.addEffect(new MobEffectInstance(e), getOwner() != null ? getOwner() : this);
    }
}

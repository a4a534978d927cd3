// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;

public abstract class ProjectileWeaponItem extends Item {
    public ProjectileWeaponItem(Item.Properties properties) { super(properties); }

    /**
     * Unlike the game, this stub fans shots over a fixed range from -5 to 5 degrees (three shots
     * at -5, 0 and 5) and ignores enchantment-driven spread. Each shot also costs exactly 1
     * durability from the main hand, with no per-ammo cost.
     */
    protected void shoot(ServerLevel level, LivingEntity shooter, ItemStack weapon, List<ItemStack> projectiles, float velocity, float inaccuracy, boolean crit, LivingEntity target) {
        float spread = projectiles.size() > 1 ? 10.0F / (projectiles.size() - 1) : 0.0F;
        for (int i = 0; i < projectiles.size(); i++) {
            ItemStack ammo = projectiles.get(i);
            if (ammo.isEmpty()) continue;
            float angle = projectiles.size() > 1 ? -5.0F + i * spread : 0.0F;
            Projectile projectile = createProjectile(level, shooter, weapon, ammo, crit);
            shootProjectile(shooter, projectile, i, velocity, inaccuracy, angle, target);
            level.addFreshEntity(projectile);
            weapon.hurtAndBreak(1, shooter, net.minecraft.world.entity.EquipmentSlot.MAINHAND);
            if (weapon.isEmpty()) break;
        }
    }

    protected abstract void shootProjectile(LivingEntity shooter, Projectile projectile, int index, float velocity, float inaccuracy, float angle, LivingEntity target);

    protected Projectile createProjectile(net.minecraft.world.level.Level level, LivingEntity shooter, ItemStack weapon, ItemStack ammo, boolean crit) {
        ArrowItem arrowItem = ammo.getItem() instanceof ArrowItem a ? a : (ArrowItem) Items.ARROW;
        net.minecraft.world.entity.projectile.arrow.AbstractArrow arrow = arrowItem.createArrow(level, ammo, shooter, weapon);
        if (crit) arrow.setCritArrow(true);
        return arrow;
    }

    /**
     * This stub always draws a single projectile, so Multishot adds none. Infinity is checked only
     * for plain arrows, not through the game's enchantment ammo-use effects.
     */
    protected static List<ItemStack> draw(ItemStack weapon, ItemStack ammo, LivingEntity shooter) {
        if (ammo.isEmpty()) return List.of();
        List<ItemStack> out = new ArrayList<>();
        boolean infinite = shooter.hasInfiniteMaterials() || ammo.is(Items.ARROW) && shooter.registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT).get(Enchantments.INFINITY)
                .map(h -> EnchantmentHelper.getItemEnchantmentLevel(h, weapon) > 0).orElse(false);
        out.add(infinite ? ammo.copyWithCount(1) : ammo.split(1));
        return out;
    }
}

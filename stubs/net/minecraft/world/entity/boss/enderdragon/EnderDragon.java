// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class EnderDragon extends net.minecraft.world.entity.Mob implements net.minecraft.world.entity.monster.Enemy {
    public EnderDragon(EntityType<? extends EnderDragon> type, Level level) { super(type, level); xpReward = 500; }

    /** The End's fight learns of the death (the game does it at the end of the death animation). */
    @Override
    public void die(net.minecraft.world.damagesource.DamageSource source) {
        super.die(source);
        if (level() instanceof net.minecraft.server.level.ServerLevel level && level.getDragonFight() != null) level.getDragonFight().setDragonKilled(this);
    }
}

/*
 * Exposes three LivingEntity methods through Mixin invokers, so other code can cast a LivingEntity
 * to this interface and call the loot-table drop, the experience drop and the loot check directly.
 */
package fr.lanrario.pala.mixin;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(LivingEntity.class)
public interface PalaLivingLootInvoker {
    @Invoker("dropFromLootTable")
    void pala$dropFromLootTable(ServerLevel level, DamageSource source, boolean playerKill);

    @Invoker("dropExperience")
    void pala$dropExperience(ServerLevel level, Entity attacker);

    @Invoker("shouldDropLoot")
    boolean pala$shouldDropLoot(ServerLevel level);
}

/*
 * Spawns extra hit particles around living targets the local player attacks. The static onAttack
 * hook reads the slider of the most recently constructed instance. Any error disables the mod.
 */
package fr.lanrario.pala.client.spc.feature.impl;

import fr.lanrario.pala.client.spc.feature.Mod;
import fr.lanrario.pala.client.spc.feature.Setting;
import fr.lanrario.pala.client.spc.feature.Type;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class ParticleMultiplierMod extends Mod {

    public static final String AMOUNT = "Quantité";

    /**
     * Set in the constructor. The static onAttack hook needs it and stays inert while it is null
     * or the mod is off.
     */
    private static ParticleMultiplierMod instance;

    public ParticleMultiplierMod() {
        super("particlemultiplier", "ParticleMultiplier", "Multiplie les particules quand tu frappes.", Type.VISUAL);
        addSetting(Setting.slider(AMOUNT, 15f, 5f));
        instance = this;
    }

    // Called after the local player attacks an entity; only living targets count
    public static void onAttack(Entity target) {
        ParticleMultiplierMod m = instance;
        if (m == null || !m.isToggled() || !(target instanceof LivingEntity)) return;
        try {
            LocalPlayer p = Minecraft.getInstance().player;
            if (p == null) return;

            // critical-hit conditions: falling, airborne, not climbing, not in
            // water, not blind, not riding
            boolean critical = p.fallDistance > 0.0D && !p.onGround()
                    && !p.onClimbable() && !p.isInWater()
                    && !p.hasEffect(MobEffects.BLINDNESS) && !p.isPassenger();

            // The slider value is rounded, so 5.4 gives 5 rounds. Each round adds magic crit
            // particles, plus crit particles when the hit is critical.
            int amount = Math.round(m.getSetting(AMOUNT).getCurrentNumber());
            for (int i = 0; i < amount; i++) {
                // Zero or negative amounts skip the loop entirely.
                p.magicCrit(target);
                if (critical) p.crit(target);
            }
        } catch (Throwable t) { m.disableAfterError(t); }
    }
}

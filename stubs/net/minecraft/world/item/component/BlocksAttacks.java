// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.item.component;

import java.util.List;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;

public record BlocksAttacks(float blockDelaySeconds, float disableCooldownScale, List<DamageReduction> damageReductions,
        ItemDamageFunction itemDamage, Optional<TagKey<DamageType>> bypassedBy, Optional<Holder<SoundEvent>> blockSound,
        Optional<Holder<SoundEvent>> disableSound) {

    public record DamageReduction(float horizontalBlockingAngle, Optional<HolderSet<DamageType>> type, float base, float factor) {
        /**
         * This stub takes no damage source and never checks the type set, whereas the game returns
         * 0 for damage types outside it.
         */
        public float resolve(float damage, double angle) {
            if (angle > Math.toRadians(horizontalBlockingAngle)) return 0.0F;
            return Math.max(0.0F, Math.min(damage, base + factor * damage));
        }
    }

    public record ItemDamageFunction(float threshold, float base, float factor) {
        public int apply(float damage) { return damage < threshold ? 0 : (int) Math.floor(base + factor * damage); }
    }
}

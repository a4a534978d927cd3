// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

public class MobEffectInstance implements Comparable<MobEffectInstance> {
    public static final int INFINITE_DURATION = -1;

    private final Holder<MobEffect> effect;
    private int duration, amplifier;
    private boolean ambient, visible, showIcon;
    private MobEffectInstance hiddenEffect;

    public MobEffectInstance(Holder<MobEffect> effect) { this(effect, 0, 0); }
    public MobEffectInstance(Holder<MobEffect> effect, int duration) { this(effect, duration, 0); }
    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) { this(effect, duration, amplifier, false, true); }
    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible) { this(effect, duration, amplifier, ambient, visible, visible); }
    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this(effect, duration, amplifier, ambient, visible, showIcon, null);
    }
    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon, MobEffectInstance hiddenEffect) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = net.minecraft.util.Mth.clamp(amplifier, 0, 255);
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
        this.hiddenEffect = hiddenEffect;
    }
    public MobEffectInstance(MobEffectInstance other) {
        this(other.effect, other.duration, other.amplifier, other.ambient, other.visible, other.showIcon,
                other.hiddenEffect == null ? null : new MobEffectInstance(other.hiddenEffect));
    }

    public Holder<MobEffect> getEffect() { return effect; }
    public int getDuration() { return duration; }
    public int getAmplifier() { return amplifier; }
    public boolean isAmbient() { return ambient; }
    public boolean isVisible() { return visible; }
    public boolean showIcon() { return showIcon; }
    public boolean isInfiniteDuration() { return duration == INFINITE_DURATION; }
    public boolean is(Holder<MobEffect> effect) { return this.effect.equals(effect); }
    public String getDescriptionId() { return effect.value().getDescriptionId(); }
    private boolean hasRemainingDuration() { return isInfiniteDuration() || duration > 0; }
    private boolean isShorterDurationThan(MobEffectInstance other) { return !isInfiniteDuration() && (duration < other.duration || other.isInfiniteDuration()); }

    /** Merges a re-applied effect: stronger replaces (the weaker one kept hidden), same strength extends. */
    public boolean update(MobEffectInstance other) {
        // A different effect makes this stub return false with nothing changed; the game's
        // MobEffectInstance only logs a warning and goes on merging.
        if (!effect.equals(other.effect)) return false;
        boolean changed = false;
        if (other.amplifier > amplifier) {
            if (other.isShorterDurationThan(this)) {
                MobEffectInstance old = hiddenEffect;
                hiddenEffect = new MobEffectInstance(this);
                hiddenEffect.hiddenEffect = old;
            }
            amplifier = other.amplifier;
            duration = other.duration;
            changed = true;
        } else if (isShorterDurationThan(other)) {
            if (other.amplifier == amplifier) {
                duration = other.duration;
                changed = true;
            } else if (hiddenEffect == null) {
                hiddenEffect = new MobEffectInstance(other);
            } else {
                hiddenEffect.update(other);
            }
        }
        if (!other.ambient && ambient || changed) { ambient = other.ambient; changed = true; }
        if (other.visible != visible) { visible = other.visible; changed = true; }
        if (other.showIcon != showIcon) { showIcon = other.showIcon; changed = true; }
        return changed;
    }

    /** One server tick; false once the effect is over (or its tick asked to stop). */
    public boolean tickServer(ServerLevel level, LivingEntity entity, Runnable onEffectUpdated) {
        if (hasRemainingDuration()) {
            int d = isInfiniteDuration() ? entity.tickCount : duration;
            if (effect.value().shouldApplyEffectTickThisTick(d, amplifier) && !effect.value().applyEffectTick(level, entity, amplifier)) return false;
            if (!isInfiniteDuration()) duration--;
            if (duration == 0 && hiddenEffect != null) {
                MobEffectInstance h = hiddenEffect;
                duration = h.duration; amplifier = h.amplifier; ambient = h.ambient; visible = h.visible; showIcon = h.showIcon;
                hiddenEffect = h.hiddenEffect;
                onEffectUpdated.run();
            }
        }
        return hasRemainingDuration();
    }

    @Override
    public int compareTo(MobEffectInstance o) {
        // This stub orders only by ambient, then infinite, then duration; the game also breaks
        // ties by effect colour and uses a different rule when both effects are ambient or very
        // long.
        if (ambient != o.ambient) return ambient ? 1 : -1;
        if (isInfiniteDuration() != o.isInfiniteDuration()) return isInfiniteDuration() ? 1 : -1;
        return Integer.compare(duration, o.duration);
    }
    @Override public boolean equals(Object o) {
        return o instanceof MobEffectInstance m && duration == m.duration && amplifier == m.amplifier && ambient == m.ambient
                && visible == m.visible && showIcon == m.showIcon && effect.equals(m.effect);
    }
    @Override public int hashCode() { return java.util.Objects.hash(effect, duration, amplifier, ambient, visible, showIcon); }
    /**
     * This stub always prints the level and the raw tick count; the game leaves out the level at
     * amplifier 0, writes infinite durations as a word and appends flags for hidden particles or
     * icons.
     */
    @Override public String toString() { return getDescriptionId() + " x " + (amplifier + 1) + ", Duration: " + duration; }
}

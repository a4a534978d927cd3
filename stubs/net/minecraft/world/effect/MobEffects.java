// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

/**
 * Only part of the host's effect list is registered in this stub: instant health, health boost,
 * bad omen and several other host effects have no holder here.
 */
public class MobEffects {
    public static final Holder<MobEffect> SPEED = register("speed", plain(MobEffectCategory.BENEFICIAL, 0x33EBFF)
            .addAttributeModifier(Attributes.MOVEMENT_SPEED, id("effect.speed"), 0.2, Operation.ADD_MULTIPLIED_TOTAL));
    public static final Holder<MobEffect> SLOWNESS = register("slowness", plain(MobEffectCategory.HARMFUL, 0x8BAFE0)
            .addAttributeModifier(Attributes.MOVEMENT_SPEED, id("effect.slowness"), -0.15, Operation.ADD_MULTIPLIED_TOTAL));
    public static final Holder<MobEffect> HASTE = register("haste", plain(MobEffectCategory.BENEFICIAL, 0xD9C043)
            .addAttributeModifier(Attributes.ATTACK_SPEED, id("effect.haste"), 0.1, Operation.ADD_MULTIPLIED_TOTAL));
    public static final Holder<MobEffect> MINING_FATIGUE = register("mining_fatigue", plain(MobEffectCategory.HARMFUL, 0x4A4217)
            .addAttributeModifier(Attributes.ATTACK_SPEED, id("effect.mining_fatigue"), -0.1, Operation.ADD_MULTIPLIED_TOTAL));
    public static final Holder<MobEffect> STRENGTH = register("strength", plain(MobEffectCategory.BENEFICIAL, 0xFFC700)
            .addAttributeModifier(Attributes.ATTACK_DAMAGE, id("effect.strength"), 3.0, Operation.ADD_VALUE));
    /**
     * Always deals magic damage of 6 << amp (amp 0 gives 6, amp 1 gives 12). The host's harming
     * effect heals entities that invert heal and harm, such as undead mobs, and this stub never
     * does.
     */
    public static final Holder<MobEffect> INSTANT_DAMAGE = register("instant_damage", new Ticking(MobEffectCategory.HARMFUL, 0xA9656A, -1) {
        @Override public boolean isInstantenous() { return true; }
        @Override public boolean applyEffectTick(ServerLevel level, LivingEntity e, int amp) { e.hurtServer(level, e.damageSources().magic(), 6 << amp); return true; }
    });
    /**
     * This is a plain effect in this stub. In the host, jump boost also adds one point of safe
     * fall distance per level.
     */
    public static final Holder<MobEffect> JUMP_BOOST = register("jump_boost", plain(MobEffectCategory.BENEFICIAL, 0xFDFF84));
    public static final Holder<MobEffect> NAUSEA = register("nausea", plain(MobEffectCategory.HARMFUL, 0x551D4A));
    public static final Holder<MobEffect> REGENERATION = register("regeneration", new Ticking(MobEffectCategory.BENEFICIAL, 0xCD5CAB, 50) {
        @Override public boolean applyEffectTick(ServerLevel level, LivingEntity e, int amp) { if (e.getHealth() < e.getMaxHealth()) e.heal(1.0f); return true; }
    });
    public static final Holder<MobEffect> RESISTANCE = register("resistance", plain(MobEffectCategory.BENEFICIAL, 0x9146F0));
    public static final Holder<MobEffect> FIRE_RESISTANCE = register("fire_resistance", plain(MobEffectCategory.BENEFICIAL, 0xFF9900));
    public static final Holder<MobEffect> WATER_BREATHING = register("water_breathing", plain(MobEffectCategory.BENEFICIAL, 0x98DAC0));
    public static final Holder<MobEffect> INVISIBILITY = register("invisibility", plain(MobEffectCategory.BENEFICIAL, 0xF6F6F6));
    public static final Holder<MobEffect> BLINDNESS = register("blindness", plain(MobEffectCategory.HARMFUL, 0x1F1F23));
    public static final Holder<MobEffect> NIGHT_VISION = register("night_vision", plain(MobEffectCategory.BENEFICIAL, 0xC2FF66));
    public static final Holder<MobEffect> HUNGER = register("hunger", new Ticking(MobEffectCategory.HARMFUL, 0x587653, 0) {
        @Override public boolean applyEffectTick(ServerLevel level, LivingEntity e, int amp) { if (e instanceof Player p) p.causeFoodExhaustion(0.005f * (amp + 1)); return true; }
    });
    public static final Holder<MobEffect> WEAKNESS = register("weakness", plain(MobEffectCategory.HARMFUL, 0x484D48)
            .addAttributeModifier(Attributes.ATTACK_DAMAGE, id("effect.weakness"), -4.0, Operation.ADD_VALUE));
    public static final Holder<MobEffect> POISON = register("poison", new Ticking(MobEffectCategory.HARMFUL, 0x87A363, 25) {
        @Override public boolean applyEffectTick(ServerLevel level, LivingEntity e, int amp) { if (e.getHealth() > 1.0f) e.hurtServer(level, e.damageSources().magic(), 1.0f); return true; }
    });
    public static final Holder<MobEffect> WITHER = register("wither", new Ticking(MobEffectCategory.HARMFUL, 0x736156, 40) {
        @Override public boolean applyEffectTick(ServerLevel level, LivingEntity e, int amp) { e.hurtServer(level, e.damageSources().wither(), 1.0f); return true; }
    });
    public static final Holder<MobEffect> ABSORPTION = register("absorption", new Ticking(MobEffectCategory.BENEFICIAL, 0x2552A5, 0) {
        @Override public boolean applyEffectTick(ServerLevel level, LivingEntity e, int amp) { return e.getAbsorptionAmount() > 0.0f; }
        @Override public void onEffectStarted(LivingEntity e, int amp) { e.setAbsorptionAmount(Math.max(e.getAbsorptionAmount(), 4 * (1 + amp))); }
    }.addAttributeModifier(Attributes.MAX_ABSORPTION, id("effect.absorption"), 4.0, Operation.ADD_VALUE));
    public static final Holder<MobEffect> SATURATION = register("saturation", new Ticking(MobEffectCategory.BENEFICIAL, 0xF82423, -1) {
        @Override public boolean isInstantenous() { return true; }
        @Override public boolean applyEffectTick(ServerLevel level, LivingEntity e, int amp) { if (e instanceof Player p) p.getFoodData().eat(amp + 1, 1.0f); return true; }
    });
    public static final Holder<MobEffect> GLOWING = register("glowing", plain(MobEffectCategory.NEUTRAL, 0x94A061));
    public static final Holder<MobEffect> LEVITATION = register("levitation", plain(MobEffectCategory.HARMFUL, 0xCEFFFF));
    public static final Holder<MobEffect> LUCK = register("luck", plain(MobEffectCategory.BENEFICIAL, 0x59C106)
            .addAttributeModifier(Attributes.LUCK, id("effect.luck"), 1.0, Operation.ADD_VALUE));
    public static final Holder<MobEffect> SLOW_FALLING = register("slow_falling", plain(MobEffectCategory.BENEFICIAL, 0xF3CFB9));
    public static final Holder<MobEffect> DARKNESS = register("darkness", plain(MobEffectCategory.HARMFUL, 0x292721));

    /** Ticks every (interval >> amplifier) ticks; interval 0 = every tick, -1 = each remaining tick of an instant effect. */
    private static class Ticking extends MobEffect {
        private final int interval;

        Ticking(MobEffectCategory category, int color, int interval) { super(category, color); this.interval = interval; }

        @Override public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
            if (interval < 0) return duration >= 1;
            int i = interval >> amplifier;
            return i <= 0 || duration % i == 0;
        }
    }

    private static MobEffect plain(MobEffectCategory category, int color) { return new MobEffect(category, color); }

    private static Identifier id(String path) { return Identifier.withDefaultNamespace(path); }

    private static Holder<MobEffect> register(String id, MobEffect effect) {
        return Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT, Identifier.withDefaultNamespace(id), effect);
    }
}

package fr.lanrario.pala;

import fr.lanrario.pala.core.PalaCorruption;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/** Every Pala mob effect, registered in {@code BuiltInRegistries.MOB_EFFECT}. */
public final class PalaEffects {

    /**
     * No instances. The class only holds the static registrations.
     */
    private PalaEffects() {}

    /** Corruption effect. */
    public static final Holder<MobEffect> CORRUPTION = register("corruption",
            new PalaCorruption.CorruptionEffect());

    /** Beneficial marker effect: immunity to corruption. */
    public static final Holder<MobEffect> CORRUPT_IMMUNE = register("corrupt_immune",
            new SimpleEffect(MobEffectCategory.BENEFICIAL, 0xB8F2E6));

    /** Effect with no behavior of its own. */
    public static final class SimpleEffect extends MobEffect {
        /**
         * A plain MobEffect with no behaviour beyond its category and colour.
         */
        public SimpleEffect(MobEffectCategory category, int color) {
            super(category, color);
        }
    }

    /**
     * Registers the effect under the "pala" namespace and returns its holder.
     */
    private static Holder<MobEffect> register(String path, MobEffect effect) {
        return Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT,
                Identifier.fromNamespaceAndPath("pala", path), effect);
    }

    /** Forces the static registrations (called from {@link PalaRegistries}). */
    public static void register() {}
}

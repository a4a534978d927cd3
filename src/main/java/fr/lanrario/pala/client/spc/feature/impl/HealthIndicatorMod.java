/*
 * Builds a coloured heart label with current and maximum health for living entities, for render
 * code to draw above them. label() filters in a fixed order: entity type and state, distance
 * against the slider, zero max health, the hurt-only option, then line of sight unless
 * through-walls is checked. The constructor turns the mod on and publishes the instance for get()
 * and active().
 */
package fr.lanrario.pala.client.spc.feature.impl;

import fr.lanrario.pala.client.spc.feature.Mod;
import fr.lanrario.pala.client.spc.feature.Setting;
import fr.lanrario.pala.client.spc.feature.Type;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;

public class HealthIndicatorMod extends Mod {

    public static final String DISTANCE = "Distance (blocs)";
    public static final String ONLY_HURT = "Seulement si blessé";
    public static final String THROUGH_WALLS = "À travers les murs";

    private static HealthIndicatorMod instance;

    public HealthIndicatorMod() {
        super("health_indicator", "Indicateur de vie",
                "Affiche la vie des mobs proches au-dessus de leur tête.", Type.VISUAL);
        addSetting(Setting.slider(DISTANCE, 64.0F, 16.0F));
        addSetting(Setting.checkBox(ONLY_HURT, false));
        addSetting(Setting.checkBox(THROUGH_WALLS, false));
        setToggled(true);
        instance = this;
    }

    public static HealthIndicatorMod get() {
        return instance;
    }

    public static boolean active() {
        return instance != null && instance.isToggled();
    }

    /** Joueurs/armor stands exclus : on ne veut la vie que sur les mobs. */
    public static boolean eligible(LivingEntity entity) {
        // Rejects Avatar and ArmorStand entities, invisible ones and dead ones.
        return !(entity instanceof Avatar)
                && !(entity instanceof ArmorStand)
                && !entity.isInvisible()
                && entity.isAlive();
    }

    /**
     * Libellé de vie de {@code entity}, ou null s'il ne doit rien afficher
     * (hors de portée, déjà à 100 % si « seulement si blessé », masqué par un mur).
     */
    public Component label(LivingEntity entity, double distanceSq) {
        if (!eligible(entity)) {
            return null;
        }
        // The range is floored at 1 block and compared squared, so the caller must pass a squared
        // distance; a 16-block setting rejects anything above 256.
        double max = Math.max(1.0, getSetting(DISTANCE).getCurrentNumber());
        if (distanceSq > max * max) {
            return null;
        }

        float health = entity.getHealth();
        float maxHealth = entity.getMaxHealth();
        // Guards the division below against a zero or negative maximum.
        if (maxHealth <= 0) {
            return null;
        }
        if (getSetting(ONLY_HURT).isCheckToggled() && health >= maxHealth) {
            return null;
        }
        if (!getSetting(THROUGH_WALLS).isCheckToggled()) {
            LocalPlayer player = Minecraft.getInstance().player;
            // With wall checks on, no local player means no label.
            if (player == null || !player.hasLineOfSight(entity)) {
                return null;
            }
        }

        float pct = health / maxHealth;
        // Above 60 % green, above 30 % yellow, otherwise red; for example 7/20 is 0.35 and gives
        // yellow.
        int color = pct > 0.6F ? 0x55FF55 : pct > 0.3F ? 0xFFFF55 : 0xFF5555;
        return Component.literal("♥ " + format(health) + "/" + format(maxHealth))
                .withStyle(s -> s.withColor(color));
    }

    private static String format(float value) {
        // Rounds to one decimal and drops a trailing .0: 19.96 becomes 200/10 = 20 and prints
        // "20", 12.34 prints "12.3"; Locale.ROOT keeps the dot as separator.
        float rounded = Math.round(value * 10F) / 10F;
        if (rounded == Math.floor(rounded)) {
            return Integer.toString((int) rounded);
        }
        return String.format(Locale.ROOT, "%.1f", rounded);
    }
}

/*
 * Lists the player's active potion effects with their vanilla icons, longest remaining first. Each
 * frame, render rebuilds the list, resizes the widget to the widest name and the row count, then
 * draws one 30 px row per effect. In edit mode with nothing active, three example effects are
 * shown.
 */
package fr.lanrario.pala.client.spc.gui.hudeditor.impl;

import fr.lanrario.pala.client.spc.feature.Setting;
import fr.lanrario.pala.client.spc.feature.Type;
import fr.lanrario.pala.client.spc.gui.Render2D;
import fr.lanrario.pala.client.spc.gui.hudeditor.HudMod;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

/**
 * Liste des effets de potion actifs du joueur.
 * Utilise les sprites vanilla des effets via {@link Hud#getMobEffectSprite}.
 */
public class PotionHud extends HudMod {

    private static final String SHOW_TIME = "Afficher la durée";

    public PotionHud() {
        super("potion_status", "Effets", "Affiche tes effets de potion actifs sur le HUD.",
                Type.HUD, 120, 90);
        addStandardSettings(true);
        addSetting(Setting.checkBox(SHOW_TIME, true));
    }

    @Override
    public boolean shouldRender(final Minecraft mc) {
        return mc.player != null && !mc.player.getActiveEffects().isEmpty();
    }

    @Override
    public void render(final GuiGraphicsExtractor g, final Minecraft mc, final boolean editMode) {
        final List<MobEffectInstance> effects = new ArrayList<>();
        if (mc.player != null) {
            effects.addAll(mc.player.getActiveEffects());
        }
        if (editMode && effects.isEmpty()) {
            // Durations are in ticks at 20 per second: Speed II for 60 s, Strength for 45 s and
            // Fire Resistance for 180 s.
            effects.add(new MobEffectInstance(MobEffects.SPEED, 20 * 60, 1));
            effects.add(new MobEffectInstance(MobEffects.STRENGTH, 20 * 45, 0));
            effects.add(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 20 * 180, 0));
        }
        // Infinite effects sort as Integer.MAX_VALUE, so they come first; the rest follow by
        // descending duration.
        effects.sort(Comparator.comparingInt((MobEffectInstance e) -> e.isInfiniteDuration() ? Integer.MAX_VALUE : e.getDuration()).reversed());

        final boolean time = isChecked(SHOW_TIME);
        int width = 60;
        for (final MobEffectInstance e : effects) {
            // Text starts at x 30, after the 18 px icon at x 5. The extra 35 covers that space
            // plus a right margin, and 60 is the floor.
            width = Math.max(width, Render2D.width(name(e), 1f) + 35);
        }
        setW(width);
        final int rowHeight = 30;
        // A minimum height of 30 keeps one row's space when the list is empty.
        setH(Math.max(30, effects.size() * rowHeight));
        drawBackground(g, editMode);

        int y = 0;
        for (final MobEffectInstance e : effects) {
            final var sprite = Hud.getMobEffectSprite(e.getEffect());
            g.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, 5, 5 + y, 18, 18);
            // With the duration shown, the name and time stack at y 5 and 17; without it, the name
            // is centred at y 10.
            Render2D.text(g, name(e), 30, time ? 5 + y : 10 + y, fontColor(), 1f);
            if (time) {
                Render2D.text(g, duration(e), 30, 17 + y, fontColor(), 1f);
            }
            y += rowHeight;
        }
    }

    private static String name(final MobEffectInstance e) {
        String s = e.getEffect().value().getDisplayName().getString();
        if (e.getAmplifier() > 0) {
            s += " " + Component.translatable("enchantment.level." + (e.getAmplifier() + 1)).getString();
        }
        return s;
    }

    private static String duration(final MobEffectInstance e) {
        if (e.isInfiniteDuration()) {
            return "∞";
        }
        // Converts ticks to seconds: 1230 ticks gives 61 s, shown as 1:01.
        final int seconds = Math.max(0, e.getDuration() / 20);
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }
}

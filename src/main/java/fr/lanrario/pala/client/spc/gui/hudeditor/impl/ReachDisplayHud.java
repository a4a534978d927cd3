/*
 * Shows the distance of the local player's last melee hit. registerEvents() must be called once to
 * hook the attack event. The hook stores the distance in a static field that render then reads.
 */
package fr.lanrario.pala.client.spc.gui.hudeditor.impl;

import fr.lanrario.pala.client.spc.feature.Type;
import fr.lanrario.pala.client.spc.gui.hudeditor.HudMod;
import fr.lanrario.pala.client.spc.util.MathUtil;

import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.phys.EntityHitResult;

public class ReachDisplayHud extends HudMod {

    /**
     * Volatile so that the value written in the attack callback is seen by render. It stays 0
     * until the first hit.
     */
    private static volatile double range = 0;

    public ReachDisplayHud() {
        super("reachdisplay", "Portée", "Affiche la distance de ta dernière attaque.",
                Type.HUD, 60, 20);
        addStandardSettings(true);
    }

    public static void registerEvents() {
        // On mesure la portée lors de l'attaque du joueur local, côté client
        AttackEntityCallback.EVENT.register((player, level, hand, entity, hit) -> {
            if (level.isClientSide()) {
                final Minecraft mc = Minecraft.getInstance();
                if (player == mc.player && mc.hitResult instanceof EntityHitResult entityHit) {
                    // Measured from the eyes to the point where the crosshair hit the entity, not
                    // to the entity's centre.
                    range = player.getEyePosition().distanceTo(entityHit.getLocation());
                }
            }
            // PASS lets the attack continue normally.
            return InteractionResult.PASS;
        });
    }

    @Override
    public void render(final GuiGraphicsExtractor g, final Minecraft mc, final boolean editMode) {
        drawCenteredLine(g, MathUtil.round(range, 2) + " blocs", editMode);
    }
}

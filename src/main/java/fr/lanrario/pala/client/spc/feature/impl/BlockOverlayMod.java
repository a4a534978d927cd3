package fr.lanrario.pala.client.spc.feature.impl;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import fr.lanrario.pala.client.spc.feature.Mod;
import fr.lanrario.pala.client.spc.feature.Setting;
import fr.lanrario.pala.client.spc.feature.Type;

import java.awt.Color;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Block Overlay : contour du bloc visé (couleur, épaisseur, ou masqué) et
 * remplissage translucide de sa forme. Branché par SpcLevelRendererMixin.
 */
public class BlockOverlayMod extends Mod {

    public static final String OUTLINE = "Contour";
    public static final String OUTLINE_COLOR = "Couleur du contour";
    public static final String THICKNESS = "Épaisseur";
    public static final String FILL = "Remplissage";
    public static final String FILL_COLOR = "Couleur du remplissage";
    public static final String FILL_ALPHA = "Opacité du remplissage";

    /** Le remplissage déborde un peu de la forme pour ne pas scintiller avec ses faces. */
    private static final double INFLATE = 0.002;

    private static BlockOverlayMod instance;

    public BlockOverlayMod() {
        super("block_overlay", "Block Overlay", "Change le contour du bloc visé et le remplit de couleur.", Type.VISUAL);
        addSetting(Setting.checkBox(OUTLINE, true));
        addSetting(Setting.color(OUTLINE_COLOR, new Color(0, 0, 0)));
        addSetting(Setting.slider(THICKNESS, 10.0F, 2.0F));
        addSetting(Setting.checkBox(FILL, true));
        addSetting(Setting.color(FILL_COLOR, new Color(255, 255, 255)));
        addSetting(Setting.slider(FILL_ALPHA, 255.0F, 60.0F));
        instance = this;
    }

    public static BlockOverlayMod get() {
        return instance;
    }

    public static boolean active() {
        return instance != null && instance.isToggled();
    }

    /** true pour garder le contour vanilla (recoloré). */
    public boolean outline() {
        return getSetting(OUTLINE).isCheckToggled();
    }

    /** Couleur ARGB du contour. */
    public int outlineColor() {
        return getSetting(OUTLINE_COLOR).getRGB();
    }

    /** Épaisseur du contour. */
    public float thickness() {
        // A thickness of 0 would hide the outline, which is what the "Contour" box is for.
        return Math.max(0.1F, getSetting(THICKNESS).getCurrentNumber());
    }

    /**
     * Remplit chaque boîte de la forme. La pose est déjà celle du contour,
     * donc la forme est dessinée dans ses coordonnées de bloc.
     */
    public void submitFilling(PoseStack poseStack, SubmitNodeCollector collector, VoxelShape shape) {
        if (!getSetting(FILL).isCheckToggled() || shape.isEmpty()) {
            return;
        }
        int alpha = Math.round(getSetting(FILL_ALPHA).getCurrentNumber());
        int argb = (alpha << 24) | (getSetting(FILL_COLOR).getRGB() & 0xFFFFFF);
        collector.submitCustomGeometry(poseStack, RenderTypes.debugQuads(), (pose, buffer) -> {
            for (AABB box : shape.toAabbs()) {
                box(pose, buffer, box.inflate(INFLATE), argb);
            }
        });
    }

    /** Les six faces d'une boîte, en quads. */
    private static void box(PoseStack.Pose pose, VertexConsumer buffer, AABB b, int argb) {
        float x0 = (float) b.minX, y0 = (float) b.minY, z0 = (float) b.minZ;
        float x1 = (float) b.maxX, y1 = (float) b.maxY, z1 = (float) b.maxZ;
        quad(pose, buffer, argb, x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1); // bas
        quad(pose, buffer, argb, x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0); // haut
        quad(pose, buffer, argb, x0, y0, z0, x0, y1, z0, x1, y1, z0, x1, y0, z0); // nord
        quad(pose, buffer, argb, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1); // sud
        quad(pose, buffer, argb, x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0); // ouest
        quad(pose, buffer, argb, x1, y0, z0, x1, y1, z0, x1, y1, z1, x1, y0, z1); // est
    }

    private static void quad(PoseStack.Pose pose, VertexConsumer buffer, int argb,
            float ax, float ay, float az, float bx, float by, float bz,
            float cx, float cy, float cz, float dx, float dy, float dz) {
        buffer.addVertex(pose, ax, ay, az).setColor(argb);
        buffer.addVertex(pose, bx, by, bz).setColor(argb);
        buffer.addVertex(pose, cx, cy, cz).setColor(argb);
        buffer.addVertex(pose, dx, dy, dz).setColor(argb);
    }
}

// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.model.object.chest;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.renderer.rendertype.RenderTypes;

/** Chest body; its state is the lid openness (0 closed, 1 open). */
public class ChestModel extends Model<Float> {
    private final ModelPart lid;
    private final ModelPart lock;

    public ChestModel(ModelPart root) {
        super(root, RenderTypes::entitySolid);
        this.lid = root.getChild("lid");
        this.lock = root.getChild("lock");
    }

    public static LayerDefinition createSingleBodyLayer() {
        return body(1, 14, 7);
    }

    public static LayerDefinition createDoubleBodyRightLayer() {
        return body(1, 15, 15);
    }

    public static LayerDefinition createDoubleBodyLeftLayer() {
        return body(0, 15, 0);
    }

    private static LayerDefinition body(float x, float width, float lockX) {
        MeshDefinition mesh = new MeshDefinition();
        mesh.getRoot().addOrReplaceChild("bottom", CubeListBuilder.create().texOffs(0, 19).addBox(x, 0, 1, width, 10, 14), PartPose.ZERO);
        mesh.getRoot().addOrReplaceChild("lid", CubeListBuilder.create().texOffs(0, 0).addBox(x, 0, 0, width, 5, 14), PartPose.offset(0, 9, 1));
        mesh.getRoot().addOrReplaceChild("lock", CubeListBuilder.create().texOffs(0, 0).addBox(lockX, -2, 14, 2, 4, 1), PartPose.offset(0, 9, 1));
        return LayerDefinition.create(mesh, 64, 64);
    }

    @Override
    public void setupAnim(Float openness) {
        super.setupAnim(openness);
        // The lid and lock turn by a positive angle here, up to π/2 at openness 1; the game's
        // chest model negates this angle, so its lid swings the other way.
        float angle = openness * ((float) Math.PI / 2F);
        lid.xRot = angle;
        lock.xRot = angle;
    }
}

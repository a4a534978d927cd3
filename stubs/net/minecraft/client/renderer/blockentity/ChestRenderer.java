// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.renderer.blockentity;

import com.mojang.math.Transformation;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;

import org.joml.Matrix4f;

public class ChestRenderer {
    public static final MultiblockChestResources<ModelLayerLocation> LAYERS = new MultiblockChestResources<>(
            new ModelLayerLocation(Identifier.withDefaultNamespace("chest"), "main"),
            new ModelLayerLocation(Identifier.withDefaultNamespace("double_chest_left"), "main"),
            new ModelLayerLocation(Identifier.withDefaultNamespace("double_chest_right"), "main"));

    /** Turns the model (built facing south) about the block centre to face the given direction. */
    public static Transformation modelTransformation(Direction facing) {
        return new Transformation(new Matrix4f().translation(0.5F, 0.0F, 0.5F)
                .rotateY(-facing.toYRot() * ((float) Math.PI / 180F))
                .translate(-0.5F, 0.0F, -0.5F));
    }
}

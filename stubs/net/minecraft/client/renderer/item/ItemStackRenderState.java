// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Arrays;
import java.util.function.Supplier;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.resources.model.cuboid.ItemTransform;
import net.minecraft.world.item.ItemDisplayContext;

import org.joml.Matrix4f;
import org.joml.Vector3fc;

public class ItemStackRenderState {
    ItemDisplayContext displayContext = ItemDisplayContext.NONE;
    private int activeLayerCount;
    private LayerRenderState[] layers = new LayerRenderState[] {new LayerRenderState()};

    public void clear() {
        displayContext = ItemDisplayContext.NONE;
        for (int i = 0; i < activeLayerCount; i++) layers[i].clear();
        activeLayerCount = 0;
    }

    public boolean isEmpty() {
        return activeLayerCount == 0;
    }

    public LayerRenderState newLayer() {
        if (activeLayerCount == layers.length) {
            layers = Arrays.copyOf(layers, layers.length * 2);
            for (int i = activeLayerCount; i < layers.length; i++) layers[i] = new LayerRenderState();
        }
        return layers[activeLayerCount++];
    }

    /** Submits the active layers for drawing: drawing does nothing in the stand-in. */
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, int overlayCoords, int outlineColor) {
    }

    /**
     * A layer here keeps only its transforms, extents and special renderer, whereas the game's
     * layer also holds quads, render type, tints and foil type, which this stub neither stores nor
     * clears.
     */
    public class LayerRenderState {
        private ItemTransform itemTransform = ItemTransform.NO_TRANSFORM;
        private final Matrix4f localTransform = new Matrix4f();
        private Supplier<Vector3fc[]> extents = () -> new Vector3fc[0];
        private SpecialModelRenderer<Object> specialRenderer;

        public void clear() {
            itemTransform = ItemTransform.NO_TRANSFORM;
            localTransform.identity();
            extents = () -> new Vector3fc[0];
            specialRenderer = null;
        }
    }
}

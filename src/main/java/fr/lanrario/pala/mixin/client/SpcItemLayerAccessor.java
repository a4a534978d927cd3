/*
 * Gives read access to private fields of one item render layer: its item transform, local matrix,
 * extents supplier and special model renderer.
 */
package fr.lanrario.pala.mixin.client;

import java.util.function.Supplier;

import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.resources.model.cuboid.ItemTransform;

import org.joml.Matrix4f;
import org.joml.Vector3fc;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ItemStackRenderState.LayerRenderState.class)
public interface SpcItemLayerAccessor {

    @Accessor("itemTransform")
    ItemTransform pala$itemTransform();

    @Accessor("localTransform")
    Matrix4f pala$localTransform();

    /**
     * The extents array is obtained by calling get() on the returned Supplier.
     */
    @Accessor("extents")
    Supplier<Vector3fc[]> pala$extents();

    /**
     * Typed with Object, so callers can pass any argument type to the renderer.
     */
    @Accessor("specialRenderer")
    SpecialModelRenderer<Object> pala$specialRenderer();
}

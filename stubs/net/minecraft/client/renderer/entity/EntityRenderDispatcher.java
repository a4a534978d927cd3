// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.renderer.entity;

import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntityRenderDispatcher {
    public Camera camera;
    private Map<EntityType<?>, EntityRenderer<?, ?>> renderers = Map.of();

    /** Installs the renderers built on resource reload. */
    public void setRenderers(Map<EntityType<?>, EntityRenderer<?, ?>> renderers) {
        this.renderers = Map.copyOf(renderers);
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T, ?> getRenderer(T entity) {
        return (EntityRenderer<? super T, ?>) renderers.get(entity.getType());
    }

    public double distanceToSqr(Entity entity) {
        return camera == null ? 0.0 : camera.position().distanceToSqr(entity.position());
    }
}

// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.resources.model.EquipmentAssetManager;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

public class EntityRenderDispatcher {
    public Camera camera;
    private Map<EntityType<?>, EntityRenderer<?, ?>> renderers = Map.of();
    private final Map<Integer, EntityRenderer<?, ?>> defaults = new HashMap<>();

    /** Installs the renderers built on resource reload. */
    public void setRenderers(Map<EntityType<?>, EntityRenderer<?, ?>> renderers) {
        this.renderers = Map.copyOf(renderers);
    }

    /** The installed renderer of the entity's type, else one built on first use: the game's renderer of each type is
     *  not modelled, so a player gets the player renderer, any other living entity a humanoid one, the rest a bare one. */
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T, ?> getRenderer(T entity) {
        EntityRenderer<?, ?> installed = renderers.get(entity.getType());
        int kind = entity instanceof Avatar ? 0 : entity instanceof LivingEntity ? 1 : 2;
        return (EntityRenderer<? super T, ?>) (installed != null ? installed : defaults.computeIfAbsent(kind, k -> {
            var context = new EntityRendererProvider.Context(this, new ItemModelResolver(), EntityModelSet.vanilla(), new EquipmentAssetManager());
            if (k == 0) return new AvatarRenderer<AbstractClientPlayer>(context, false);
            if (k == 1) return new LivingEntityRenderer<LivingEntity, HumanoidRenderState, HumanoidModel<HumanoidRenderState>>(context,
                    new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER_INNER_ARMOR)), 0.5F) {
                @Override public HumanoidRenderState createRenderState() { return new HumanoidRenderState(); }
            };
            return new EntityRenderer<Entity, EntityRenderState>(context) {
                @Override public EntityRenderState createRenderState() { return new EntityRenderState(); }
            };
        }));
    }

    public double distanceToSqr(Entity entity) {
        return camera == null ? 0.0 : camera.position().distanceToSqr(entity.position());
    }
}

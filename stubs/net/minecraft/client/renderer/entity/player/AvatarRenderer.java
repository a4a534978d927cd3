// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.renderer.entity.player;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.EquipmentSlot;

public class AvatarRenderer<A extends net.minecraft.world.entity.Avatar> extends net.minecraft.client.renderer.entity.LivingEntityRenderer<A, net.minecraft.client.renderer.entity.state.AvatarRenderState, net.minecraft.client.model.player.PlayerModel> {
    public AvatarRenderer(EntityRendererProvider.Context context, boolean slim) {
        super(context, new PlayerModel(context.bakeLayer(slim ? ModelLayers.PLAYER_SLIM : ModelLayers.PLAYER), slim), 0.5F);
        addLayer(new HumanoidArmorLayer<>(this, new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER_INNER_ARMOR)),
                new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR))));
        // The game adds more layers, such as cape, elytra, arrows and parrots; only armour and
        // held items are here.
        addLayer(new ItemInHandLayer<>(this));
    }

    @Override
    public AvatarRenderState createRenderState() {
        return new AvatarRenderState();
    }

    @Override
    public void extractRenderState(A avatar, AvatarRenderState state, float partialTick) {
        super.extractRenderState(avatar, state, partialTick);
        // Unlike the game, hand items, skin and part flags are not extracted.
        state.id = avatar.getId();
        state.isSpectator = avatar.isSpectator();
        state.isCrouching = avatar.isCrouching();
        state.mainArm = avatar.getMainArm();
        state.isUsingItem = avatar.isUsingItem();
        state.useItemHand = avatar.getUsedItemHand();
        state.headEquipment = avatar.getItemBySlot(EquipmentSlot.HEAD).copy();
        state.chestEquipment = avatar.getItemBySlot(EquipmentSlot.CHEST).copy();
        state.legsEquipment = avatar.getItemBySlot(EquipmentSlot.LEGS).copy();
        state.feetEquipment = avatar.getItemBySlot(EquipmentSlot.FEET).copy();
    }
}

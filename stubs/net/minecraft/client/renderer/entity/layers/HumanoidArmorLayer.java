// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.equipment.Equippable;

public class HumanoidArmorLayer<S extends net.minecraft.client.renderer.entity.state.HumanoidRenderState, M extends net.minecraft.client.model.HumanoidModel<S>, A extends net.minecraft.client.model.HumanoidModel<S>> extends RenderLayer<S, M> {
    private final A innerModel;
    private final A outerModel;

    public HumanoidArmorLayer(RenderLayerParent<S, M> renderer, A innerModel, A outerModel) {
        super(renderer);
        this.innerModel = innerModel;
        this.outerModel = outerModel;
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector submitNodeCollector, int lightCoords, S state, float yRot, float xRot) {
        renderArmorPiece(poseStack, submitNodeCollector, state.chestEquipment, EquipmentSlot.CHEST, lightCoords, state);
        renderArmorPiece(poseStack, submitNodeCollector, state.legsEquipment, EquipmentSlot.LEGS, lightCoords, state);
        renderArmorPiece(poseStack, submitNodeCollector, state.feetEquipment, EquipmentSlot.FEET, lightCoords, state);
        renderArmorPiece(poseStack, submitNodeCollector, state.headEquipment, EquipmentSlot.HEAD, lightCoords, state);
    }

    /** Draws one worn piece with the armour model for its slot; drawing does nothing in the stand-in. */
    private void renderArmorPiece(PoseStack poseStack, SubmitNodeCollector submitNodeCollector, ItemStack item, EquipmentSlot slot, int lightCoords, S state) {
        Equippable equippable = item.get(DataComponents.EQUIPPABLE);
        if (equippable == null || equippable.slot() != slot) return;
        A model = slot == EquipmentSlot.LEGS ? innerModel : outerModel;
        // The game shows only this slot's parts, such as the head for helmets; here every part is
        // drawn.
        model.setupAnim(state);
        if (equippable.assetId().isEmpty()) return;
        Identifier asset = equippable.assetId().get().identifier();
        String layer = slot == EquipmentSlot.LEGS ? "humanoid_leggings/" : "humanoid/";
        // The game draws each layer the equipment asset lists, with dye, trims and glint; this
        // stub draws one texture built from the asset id.
        submitNodeCollector.submitModelPart(model.root(), poseStack, RenderTypes.armorCutoutNoCull(asset.withPath("textures/entity/equipment/" + layer + asset.getPath() + ".png")),
                lightCoords, OverlayTexture.NO_OVERLAY, null, -1, state.outlineColor);
    }
}

package fr.lanrario.pala.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import fr.lanrario.pala.client.spc.feature.impl.GenderModelMod;
import fr.lanrario.pala.core.PalaGender;
import fr.lanrario.pala.core.PalaOldCombat;
import fr.lanrario.pala.veil.ArmorForging;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.resources.model.EquipmentAssetManager;
import net.minecraft.client.resources.model.EquipmentClientInfo;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.equipment.Equippable;

/**
 * Couche de rendu de la poitrine des joueuses : une boîte ancrée sur le torse du
 * modèle joueur, texturée avec le skin, masquée par une armure de torse visible.
 */
public final class GenderChestLayer extends RenderLayer<AvatarRenderState, PlayerModel> {

	private final EquipmentAssetManager equipmentAssets;
	/**
	 * The jacket box is inflated by 0.2 while the base box shrinks by 0.05, so the overlay faces
	 * sit outside the base faces instead of on the same planes.
	 */
	private final ModelPart base = cube(16, 18, -0.05F);
	private final ModelPart jacket = cube(16, 34, 0.2F);

	public GenderChestLayer(LivingEntityRenderer<?, ?, ?> renderer, EquipmentAssetManager equipmentAssets) {
		// This is an unchecked cast. It only holds for a renderer whose model is a PlayerModel;
		// any mismatch shows up later, in getParentModel() inside submit.
		super((RenderLayerParent<AvatarRenderState, PlayerModel>) renderer);
		this.equipmentAssets = equipmentAssets;
	}

	private static ModelPart cube(int u, int v, float grow) {
		// Boîte 8x4x4 texturée à (u, v) sur une feuille 64x64.
		MeshDefinition mesh = new MeshDefinition();
		mesh.getRoot().addOrReplaceChild("chest",
				CubeListBuilder.create().texOffs(u, v).addBox(
						-4.0F, 0.0F, -2.0F,
						8.0F, 4.0F, 4.0F,
						new CubeDeformation(grow)),
				PartPose.ZERO);
		// The child name must match the "chest" name given to addOrReplaceChild. The 64x64 sheet
		// size sets the UV scale for the skin texture.
		return LayerDefinition.create(mesh, 64, 64).bakeRoot().getChild("chest");
	}

	// Collecte via submitModelPart. Le torse du joueur est pris comme parent :
	// la poitrine suit donc la pose du corps.
	@Override
	public void submit(PoseStack poseStack, SubmitNodeCollector collector, int packedLight,
					   AvatarRenderState state, float yRot, float xRot) {
		GenderModelMod mod = GenderModelMod.get();
		if (mod == null || !mod.isToggled() || state.isInvisible || state.isSpectator) return;
		if (state.skin == null) return;
		// Any failure below turns the feature off through disableAfterError instead of escaping
		// the render call.
		try {
			if (!isFemale(state)) return;
			// Une armure portée sur le torse masque la zone : on laisse la pièce
			// d'armure, on ne dessine pas de seins à travers.
			if (wearsChestArmor(state.chestEquipment)) return;
			PlayerModel model = getParentModel();
			if (!model.body.visible) return;

			Identifier texture = state.skin.body().texturePath();
			RenderType renderType = model.renderType(texture);
			int overlay = LivingEntityRenderer.getOverlayCoords(state, 0.0F);

			float size = mod.size();
			// Échelle fixée côté serveur ; une valeur <= 0 masque la poitrine.
			float serverSize = PalaOldCombat.breastScale();
			if (serverSize <= 0.0F) return;
			// Only depth is scaled. With serverSize 1: size 0 gives 0.25*1.1*1.15 = 0.316, and
			// size 1 gives 0.85*1.265 = 1.075.
			float scaleZ = (0.25F + 0.6F * size) * 1.1F * 1.15F * serverSize;
			// Inclinaison vers l'avant, croissante avec la taille.
			float topTilt = -(0.1F + 0.25F * size);

			poseStack.pushPose();
			try {
				// Order matters: root first, then body, then the local offset. That way the box
				// inherits the body pose before being moved 2/16 on Y and -2/16 on Z.
				model.root().translateAndRotate(poseStack);
				model.body.translateAndRotate(poseStack);
				poseStack.translate(0.0F, 0.125F, -0.125F);
				poseStack.rotate(Axis.XP, topTilt);
				// The scale comes after the rotation, so the depth stretches along the tilted
				// axis.
				poseStack.scale(1.0F, 1.0F, scaleZ);
				collector.submitModelPart(base, poseStack, renderType, packedLight, overlay,
						null, -1, state.outlineColor);
				if (state.showJacket && mod.jacket()) {
					collector.submitModelPart(jacket, poseStack, renderType, packedLight, overlay,
							null, -1, state.outlineColor);
				}
			} finally {
				// The pop sits in finally so the stack stays balanced even when a submit throws
				// before the outer catch.
				poseStack.popPose();
			}
		} catch (Throwable t) {
			mod.disableAfterError(t);
		}
	}

	private static boolean isFemale(AvatarRenderState state) {
		Minecraft mc = Minecraft.getInstance();
		// Without a loaded level there is no entity to check, so the chest is not drawn.
		if (mc.level == null) return false;
		Entity entity = mc.level.getEntity(state.id);
		// Only players whose PalaGenderClient.of value is 2 match. Entities that are not players
		// never do.
		return entity instanceof Player player && PalaGenderClient.of(player.getUUID()) == PalaGender.FEMALE;
	}

	/**
	 * Porte-t-il une pièce d'armure visible sur le torse ? Une pièce masquée par
	 * {@link ArmorForging} ne compte pas.
	 */
	private boolean wearsChestArmor(ItemStack chest) {
		if (chest == null || chest.isEmpty()) return false;
		if (ArmorForging.isHidden(EquipmentSlot.CHEST, chest)) return false;
		Equippable equippable = chest.get(DataComponents.EQUIPPABLE);
		if (equippable == null || equippable.assetId().isEmpty()) return false;
		// The item counts as covering only when its equipment asset has at least one humanoid
		// layer.
		return !equipmentAssets.get(equippable.assetId().get())
				.getLayers(EquipmentClientInfo.LayerType.HUMANOID).isEmpty();
	}
}

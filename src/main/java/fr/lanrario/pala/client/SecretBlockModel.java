package fr.lanrario.pala.client;

import fr.lanrario.pala.Pala;
import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.secret.SecretBlocks;

import java.util.List;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.blockgetter.v2.FabricBlockGetter;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.fabricmc.fabric.api.client.renderer.v1.mesh.MutableQuadView;
import net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadEmitter;
import net.fabricmc.fabric.api.client.renderer.v1.model.FabricBlockStateModel;
import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ResolvableModel;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Rend un bloc secret sous la forme du bloc qu'il imite, lu depuis la donnée de
 * rendu du bloc.
 */
public final class SecretBlockModel implements BlockStateModel.UnbakedRoot {

	/**
	 * This is the tolerance for comparing box edges with the block bounds 0 and 1.
	 */
	private static final float EPS = 0.0001F;
	/** Ne journalise qu'une seule erreur de rendu. */
	private static volatile boolean reported;
	private static final int REVEAL_RGB = 0xE040FF;

	public static void register() {
		Block[] blocks = new Block[] {
			PalaBlocks.SECRET_GHOST_BLOCK, PalaBlocks.SECRET_TRAPDOOR,
			PalaBlocks.SECRET_PRESSURE_PLATE, PalaBlocks.SECRET_LEVER, PalaBlocks.SECRET_WOODEN_BUTTON,
			PalaBlocks.SECRET_DOOR, PalaBlocks.SECRET_IRON_DOOR,
			PalaBlocks.SECRET_STAIRS, PalaBlocks.SECRET_CHEST, PalaBlocks.ONE_WAY_GLASS,
			PalaBlocks.SECRET_REDSTONE, PalaBlocks.SECRET_OBSERVER, PalaBlocks.SECRET_DAYLIGHT_DETECTOR,
			PalaBlocks.SECRET_FENCE_GATE, PalaBlocks.SECRET_CLAMBER };

		ModelLoadingPlugin.register(context -> {
			for (Block block : blocks) {
				context.registerBlockStateResolver(block, resolver -> {
					// Chaque état du bloc reçoit un modèle secret.
					for (var state : block.getStateDefinition().getPossibleStates()) {
						// Each state gets a fresh instance, since the bake result depends on that
						// state's shape and facing.
						resolver.setModel(state, new SecretBlockModel());
					}
				});
			}
		});
	}

	@Override
	public void resolveDependencies(ResolvableModel.Resolver resolver) {
		// Rien à résoudre : les modèles du bloc imité sont cherchés au moment du
		// rendu.
	}

	@Override
	public BlockStateModel bake(BlockState state, ModelBaker baker) {
		// Stone's sprite is the particle used when the imitated block's particle cannot be read.
		Material.Baked particle = baker.materials().get(
				new Material(Identifier.withDefaultNamespace("block/stone")), () -> "secret");
		// La forme se lit hors de tout monde ; une forme vide donne une boîte pleine.
		VoxelShape shape = state.getShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO);
		List<AABB> boxes = shape.isEmpty()
				? List.of(FULL)
				: List.copyOf(shape.toAabbs());
		// Le verre à sens unique : face orientée vers le miroir.
		Direction mirror = state.getBlock() instanceof SecretBlocks.OneWayGlass
				? state.getValue(SecretBlocks.OneWayGlass.FACING) : null;
		return new Baked(boxes, mirror, particle);
	}

	@Override
	public Object visualEqualityGroup(BlockState state) {
		// Each state is its own group, so no two states share a baked model.
		return state;
	}

	private static void report(Throwable error) {
		if (reported) {
			return;
		}
		reported = true;
		Pala.LOGGER.error("[LanraRio] Rendu d'un bloc secret impossible, bloc laissé invisible", error);
	}

	/**
	 * L'état dessiné pour une position : le bloc imité lu dans la donnée de
	 * rendu, une pierre partout ailleurs.
	 */
	static BlockState mimic(BlockAndTintGetter level, BlockPos pos) {
		Object data = level == null || pos == null ? null : ((FabricBlockGetter) level).getBlockEntityRenderData(pos);
		// Anything other than a block state in the render data draws stone. This includes missing
		// data, a null level and a null position.
		return data instanceof BlockState mimic ? mimic : Blocks.STONE.defaultBlockState();
	}

	/**
	 * Modèle cuit : tout ce que le bloc affiche passe par les quads fabric émis
	 * à partir du modèle du bloc imité.
	 */
	private record Baked(List<AABB> boxes, Direction mirror, Material.Baked particle)
			implements BlockStateModel, FabricBlockStateModel {
		@Override
		public void collectParts(RandomSource random, List<BlockStateModelPart> parts) {
			// Aucune partie vanilla : tout passe par les quads fabric.
		}

		@Override
		public Material.Baked particleMaterial() {
			return particle;
		}

		@Override
		public int materialFlags() {
			return 0;
		}

		/** La particule suit le bloc imité. */
		@Override
		public Material.Baked particleMaterial(BlockAndTintGetter level, BlockPos pos, BlockState state) {
			try {
				BlockState mimic = mimic(level, pos);
				return ((FabricBlockStateModel) model(mimic)).particleMaterial(level, pos, mimic);
			} catch (Throwable error) {
				report(error);
				// On failure the stone particle is used.
				return particle;
			}
		}

		/**
		 * Les drapeaux sont ceux du bloc imité ; la face vitrée ajoute ceux du
		 * verre.
		 */
		@Override
		public int materialFlags(BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random) {
			try {
				BlockState mimic = mimic(level, pos);
				int flags = ((FabricBlockStateModel) model(mimic)).materialFlags(level, pos, mimic, random);
				if (mirror != null) {
					flags |= ((FabricBlockStateModel) model(GLASS)).materialFlags(level, pos, GLASS, random);
				}
				return flags;
			} catch (Throwable error) {
				report(error);
				// On failure no flags are reported.
				return 0;
			}
		}

		private static BlockStateModel model(BlockState mimic) {
			// The model is looked up on every call, so the model set loaded at that moment is
			// used.
			return Minecraft.getInstance().getModelManager().getBlockStateModelSet().get(mimic);
		}

		@Override
		public void emitQuads(QuadEmitter emitter, BlockAndTintGetter level, BlockPos pos,
				BlockState state, RandomSource random, Predicate<Direction> cullTest) {
			// Une erreur de rendu est journalisée une fois et ne remonte pas ;
			// la transformation posée est toujours retirée.
			boolean highlight = false;
			try {
				BlockState mimic = mimic(level, pos);
				// En vision véritable, les quads sont teintés et rendus émissifs.
				if (TrueVisionClient.active()) {
					emitter.pushTransform(SecretBlockModel::reveal);
					highlight = true;
				}
				// The mirror case always uses full cubes and ignores the shape's boxes.
				if (mirror != null) {
					// Face miroir : le bloc imité ; les autres faces : du verre.
					emit(emitter, level, pos, mimic, random, cullTest, FULL, face -> face == mirror);
					emit(emitter, level, pos, GLASS, random, cullTest, FULL, face -> face != mirror);
				} else {
					// The whole imitated model is emitted once per box and squashed into it.
					for (AABB box : boxes) {
						emit(emitter, level, pos, mimic, random, cullTest, box, null);
					}
				}
			} catch (Throwable error) {
				report(error);
			} finally {
				if (highlight) {
					emitter.popTransform();
				}
			}
		}
	}

	/** Mélange chaque couleur de sommet avec la teinte de révélation et rend le quad émissif. */
	private static boolean reveal(MutableQuadView quad) {
		for (int i = 0; i < 4; i++) {
			int color = quad.color(i);
			// Each channel is averaged with 224, 64 and 255 and alpha is kept. White becomes 239,
			// 159, 255 and black becomes 112, 32, 127.
			int r = (((color >> 16) & 0xff) + 224) / 2;
			int g = (((color >> 8) & 0xff) + 64) / 2;
			int b = ((color & 0xff) + 255) / 2;
			quad.color(i, (color & 0xff000000) | r << 16 | g << 8 | b);
		}
		quad.emissive(true);
		return true;
	}

	private static final AABB FULL = new AABB(0, 0, 0, 1, 1, 1);
	private static final BlockState GLASS = Blocks.GLASS.defaultBlockState();

	/**
	 * Émet la géométrie du bloc source, teintée selon le contexte réel, puis
	 * écrasée dans la boîte quand celle-ci n'est pas pleine. {@code faces}, s'il
	 * est donné, filtre les faces émises.
	 */
	private static void emit(QuadEmitter emitter, BlockAndTintGetter level, BlockPos pos,
			BlockState mimic, RandomSource random, Predicate<Direction> cullTest, AABB box,
			Predicate<Direction> faces) {
		FabricBlockStateModel model = (FabricBlockStateModel) Minecraft.getInstance()
				.getModelManager().getBlockStateModelSet().get(mimic);

		boolean full = isFull(box);
		// Inside a partial box, only faces lying on the block's boundary may be culled by
		// neighbours. The others are always emitted.
		Predicate<Direction> cull = full ? cullTest : face -> touches(box, face) && cullTest.test(face);

		// Per-quad order is face filter, then tint, then squash, so dropped quads are never
		// tinted. Returning false drops the quad.
		emitter.pushTransform(quad -> {
			if (faces != null) {
				Direction face = quad.nominalFace() != null ? quad.nominalFace() : quad.lightFace();
				if (!faces.test(face)) {
					return false;
				}
			}
			tint(quad, mimic, level, pos);
			if (!full) {
				squash(quad, box);
			}
			return true;
		});
		try {
			model.emitQuads(emitter, level, pos, mimic, random, cull);
		} finally {
			emitter.popTransform();
		}
	}

	/**
	 * Applique la teinte du contexte aux faces marquées d'un index de teinte,
	 * puis retire l'index ; les autres faces restent telles quelles.
	 */
	private static void tint(MutableQuadView quad, BlockState mimic, BlockAndTintGetter level, BlockPos pos) {
		int index = quad.tintIndex();
		if (index < 0) {
			return;
		}
		BlockTintSource tint = Minecraft.getInstance().getBlockColors().getTintSource(mimic, index);
		if (tint != null) {
			int rgb = tint.colorInWorld(mimic, level, pos);
			for (int i = 0; i < 4; i++) {
				quad.color(i, multiply(quad.color(i), rgb));
			}
		}
		// The tint index is cleared even when there is no tint source, so no later stage tints the
		// quad again.
		quad.tintIndex(-1);
	}

	private static int multiply(int argb, int rgb) {
		int a = argb >>> 24;
		// This is a per-channel product scaled back to 0 to 255, so 200 under a tint of 128 gives
		// 100. Alpha is kept.
		int r = ((argb >> 16) & 0xff) * ((rgb >> 16) & 0xff) / 255;
		int g = ((argb >> 8) & 0xff) * ((rgb >> 8) & 0xff) / 255;
		int b = (argb & 0xff) * (rgb & 0xff) / 255;
		return a << 24 | r << 16 | g << 8 | b;
	}

	private static boolean isFull(AABB box) {
		// A box counts as full when every side lies within EPS of the unit cube.
		return box.minX < EPS && box.minY < EPS && box.minZ < EPS
				&& box.maxX > 1 - EPS && box.maxY > 1 - EPS && box.maxZ > 1 - EPS;
	}

	private static boolean touches(AABB box, Direction face) {
		return switch (face) {
			case DOWN -> box.minY < EPS;
			case UP -> box.maxY > 1 - EPS;
			case NORTH -> box.minZ < EPS;
			case SOUTH -> box.maxZ > 1 - EPS;
			case WEST -> box.minX < EPS;
			case EAST -> box.maxX > 1 - EPS;
		};
	}

	/**
	 * Écrase une face du modèle d'origine dans la boîte. Les positions sont
	 * mises à l'échelle ; les uv sont interpolés à partir des coins du quad
	 * d'origine.
	 */
	private static void squash(MutableQuadView quad, AABB box) {
		float[][] pos = new float[4][3];
		float[][] uv = new float[4][2];
		for (int i = 0; i < 4; i++) {
			pos[i][0] = quad.x(i);
			pos[i][1] = quad.y(i);
			pos[i][2] = quad.z(i);
			uv[i][0] = quad.u(i);
			uv[i][1] = quad.v(i);
		}

		Direction face = quad.nominalFace();
		// Quads without a nominal face fall back to their light face.
		if (face == null) {
			face = quad.lightFace();
		}
		// Base locale de la face : (a, b) décrivent le quad, normal au troisième axe.
		int axis = face.getAxis().ordinal();
		// By axis ordinal, a face on X uses Y and Z, a face on Y uses X and Z, and a face on Z
		// uses X and Y.
		int a = axis == 0 ? 1 : 0;
		int b = axis == 2 ? 1 : 2;

		float aMin = Float.MAX_VALUE;
		float aMax = -Float.MAX_VALUE;
		float bMin = Float.MAX_VALUE;
		float bMax = -Float.MAX_VALUE;
		for (float[] p : pos) {
			aMin = Math.min(aMin, p[a]);
			aMax = Math.max(aMax, p[a]);
			bMin = Math.min(bMin, p[b]);
			bMax = Math.max(bMax, p[b]);
		}

		// Les uv ne sont recalculés que si le quad a une étendue sur les deux
		// axes ; sinon ils restent inchangés.
		boolean rect = aMax - aMin > EPS && bMax - bMin > EPS;

		double[] min = {box.minX, box.minY, box.minZ};
		double[] size = {box.getXsize(), box.getYsize(), box.getZsize()};
		for (int i = 0; i < 4; i++) {
			float[] np = new float[3];
			for (int k = 0; k < 3; k++) {
				// Positions are taken as block-relative, 0 to 1, and mapped into the box. With a
				// box spanning Y from 0 to 0.5, a vertex at y 1 moves to 0.5.
				np[k] = (float) (min[k] + pos[i][k] * size[k]);
			}
			quad.pos(i, np[0], np[1], np[2]);

			if (rect) {
				// Texture coordinates come from where the scaled vertex falls within the original
				// quad, so the texture is cropped rather than squeezed. A side face moved into a
				// lower half box, from y 0 to 0.5, gets t of 0 and 0.5 and shows half the texture.
				// Clamping keeps the result within the original corners.
				float s = clamp((np[a] - aMin) / (aMax - aMin));
				float t = clamp((np[b] - bMin) / (bMax - bMin));

				// Interpolation bilinéaire des uv des quatre coins d'origine.
				float u = 0;
				float v = 0;
				for (int j = 0; j < 4; j++) {
					// Each original corner is weighted by s or 1 - s depending on which half of
					// the quad it lies in. This assumes an axis-aligned rectangular quad.
					float sj = (pos[j][a] - aMin) / (aMax - aMin) > 0.5f ? s : 1 - s;
					float tj = (pos[j][b] - bMin) / (bMax - bMin) > 0.5f ? t : 1 - t;
					u += sj * tj * uv[j][0];
					v += sj * tj * uv[j][1];
				}
				quad.uv(i, u, v);
			}
		}

		// Une face qui ne touche plus le bord du bloc ne doit plus être éliminée
		// par ses voisins.
		Direction cull = quad.cullFace();
		if (cull != null && !touches(box, cull)) {
			quad.cullFace(null);
		}
	}

	private static float clamp(float f) {
		return Math.max(0, Math.min(1, f));
	}
}

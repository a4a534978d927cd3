// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.resources.model;

import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

/** Baked models by block state; states without one get the missing model. */
public class BlockStateModelSet {
    private final Map<BlockState, BlockStateModel> models;
    private final BlockStateModel missingModel;

    public BlockStateModelSet(Map<BlockState, BlockStateModel> models) {
        this.models = models;
        Material.Baked missing = new Material.Baked(new TextureAtlasSprite(Sheets.BLOCKS_ATLAS, Identifier.withDefaultNamespace("missingno")), false);
        this.missingModel = new BlockStateModel() {
            // Unlike the game's missing model, which draws a textured cube, this missing model
            // adds no parts, so it renders nothing.
            @Override
            public void collectParts(RandomSource random, List<BlockStateModelPart> parts) {
            }

            @Override
            public Material.Baked particleMaterial() {
                return missing;
            }

            @Override
            public int materialFlags() {
                return 0;
            }
        };
    }

    public BlockStateModel get(BlockState state) {
        return models.getOrDefault(state, missingModel);
    }

    public BlockStateModel missingModel() {
        return missingModel;
    }
}

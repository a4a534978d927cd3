// Stand-in: the host's class, reduced to what the mod calls.
package net.fabricmc.fabric.api.client.render.fluid.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.block.FluidModel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;

public interface FluidRenderingRegistry {
    static void register(Fluid still, Fluid flowing, FluidModel.Unbaked model) {
        FluidModels.MODELS.put(still, model);
        FluidModels.MODELS.put(flowing, model);
    }

    static void register(Fluid fluid, FluidModel.Unbaked model) {
        FluidModels.MODELS.put(fluid, model);
    }

    static FluidModel.Unbaked get(Fluid fluid) {
        return FluidModels.MODELS.get(fluid);
    }

    static void setBlockTransparency(Block block, boolean transparent) {
        FluidModels.TRANSPARENCY.put(block, transparent);
    }
}

final class FluidModels {
    static final Map<Fluid, FluidModel.Unbaked> MODELS = new ConcurrentHashMap<>();
    static final Map<Block, Boolean> TRANSPARENCY = new ConcurrentHashMap<>();

    private FluidModels() {}
}

// Stand-in: the host's class, reduced to what the mod calls.
package net.fabricmc.fabric.api.client.model.loading.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.block.Block;

@FunctionalInterface
public interface ModelLoadingPlugin {
    static void register(ModelLoadingPlugin plugin) {
        synchronized (Plugins.ALL) {
            Plugins.ALL.add(plugin);
        }
    }

    void initialize(Context pluginContext);

    interface Context {
        void registerBlockStateResolver(Block block, BlockStateResolver resolver);
    }
}

/** Plugins registered so far, in order; a model reload runs them. */
final class Plugins {
    static final List<ModelLoadingPlugin> ALL = new ArrayList<>();

    private Plugins() {}
}

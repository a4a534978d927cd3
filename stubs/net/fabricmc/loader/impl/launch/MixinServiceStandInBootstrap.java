// Stand-in: Fabric Loader's mixin bootstrap, reduced to what this mod needs.
package net.fabricmc.loader.impl.launch;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

public final class MixinServiceStandInBootstrap implements IMixinServiceBootstrap {
    @Override public String getName() { return "PalaStandIn"; }
    @Override public String getServiceClassName() { return MixinServiceStandIn.class.getName(); }
    @Override public void bootstrap() {}
}

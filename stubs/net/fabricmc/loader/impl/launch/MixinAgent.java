// Stand-in: Fabric Loader's mixin bootstrap, reduced to what this mod needs.
package net.fabricmc.loader.impl.launch;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

/**
 * Java agent doing the loader's part for mixins: it reads the mixin configs named by every fabric.mod.json on
 * the class path, sets the side from pala.env, and applies the mixins to the game's classes as they load.
 */
public final class MixinAgent {
    private MixinAgent() {}

    public static void premain(String args, Instrumentation inst) throws ReflectiveOperationException {
        MixinBootstrap.init();
        for (ModContainer mod : FabricLoader.getInstance().getAllMods()) {
            if (mod.getMetadata().json().has("mixins")) {
                // Entries are read as plain config names; Fabric Loader also accepts objects with
                // config and environment fields, which getAsString rejects here.
                mod.getMetadata().json().getAsJsonArray("mixins").forEach(e -> Mixins.addConfiguration(e.getAsString()));
            }
        }
        boolean client = FabricLoader.getInstance().getEnvironmentType() == EnvType.CLIENT;
        MixinEnvironment.getDefaultEnvironment().setSide(client ? MixinEnvironment.Side.CLIENT : MixinEnvironment.Side.SERVER);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        inst.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                // Only the game's packages reach Mixin, so mixins targeting any other class are
                // never applied, unlike under Fabric Loader's class loader.
                if (name == null || !(name.startsWith("net/minecraft/") || name.startsWith("com/mojang/blaze3d/") || name.startsWith("com/mojang/realmsclient/"))) {
                    return null;
                }
                String dotted = name.replace('/', '.');
                try {
                    byte[] out = MixinServiceStandIn.transformer.transformClassBytes(dotted, dotted, bytes);
                    MixinServiceStandIn.LOADED.add(dotted);
                    return out;
                } catch (Throwable t) {
                    System.err.println("[Mixin] " + dotted + ": " + t);
                    t.printStackTrace();
                    throw t;
                }
            }
        });
    }
}

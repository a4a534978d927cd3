// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.renderer.state;

public class OptionsRenderState {
    public boolean bobView = true;
}

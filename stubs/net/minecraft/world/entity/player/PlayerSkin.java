// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.entity.player;

public record PlayerSkin(net.minecraft.core.ClientAsset.Texture body, net.minecraft.core.ClientAsset.Texture cape, net.minecraft.core.ClientAsset.Texture elytra, Model model, boolean secure) {
    public enum Model {
        WIDE, SLIM
    }
}

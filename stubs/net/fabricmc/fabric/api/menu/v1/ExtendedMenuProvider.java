// Stand-in: the host's class, reduced to what the mod calls.
package net.fabricmc.fabric.api.menu.v1;

import net.minecraft.server.level.ServerPlayer;

public interface ExtendedMenuProvider<D> extends net.minecraft.world.MenuProvider {
    D getScreenOpeningData(ServerPlayer player);
}

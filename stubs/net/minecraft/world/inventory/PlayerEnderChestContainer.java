// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.inventory;

public class PlayerEnderChestContainer extends net.minecraft.world.SimpleContainer {
    public PlayerEnderChestContainer() { super(27); }
}

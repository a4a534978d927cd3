// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.renderer;

import net.minecraft.resources.Identifier;

public class Sheets {
    public static final Identifier BLOCKS_ATLAS = Identifier.withDefaultNamespace("textures/atlas/blocks.png");
    public static final Identifier CHEST_SHEET = Identifier.withDefaultNamespace("textures/atlas/chest.png");
}

// Stand-in: the host's class, reduced to what the mod calls.
package net.fabricmc.fabric.api.permission.v1;

import net.fabricmc.fabric.api.util.TriState;
import net.minecraft.resources.Identifier;

public interface PermissionContextOwner {
    /** No permission provider is installed in the stand-in, so nothing is decided here. */
    default TriState checkPermission(Identifier permission) { return TriState.DEFAULT; }
}

// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.server.permissions;

public interface PermissionCheck {
    boolean check(PermissionSet permissions);

    record AlwaysPass() implements PermissionCheck {
        public static final AlwaysPass INSTANCE = new AlwaysPass();
        @Override public boolean check(PermissionSet permissions) { return true; }
    }

    record Require(Permission permission) implements PermissionCheck {
        @Override public boolean check(PermissionSet permissions) { return permissions.hasPermission(permission); }
    }
}

// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.entity;

import java.util.List;
import net.minecraft.world.phys.Vec3;

public enum EntityAttachment {
    PASSENGER, VEHICLE, NAME_TAG, WARDEN_CHEST;

    /** Where the attachment sits when the type sets none: passengers and name tags on top, vehicle point at the feet. */
    List<Vec3> fallback(float width, float height) {
        return switch (this) {
            case PASSENGER -> List.of(new Vec3(0, height, 0));
            case VEHICLE -> List.of(Vec3.ZERO);
            case NAME_TAG -> List.of(new Vec3(0, height + 0.5, 0));
            case WARDEN_CHEST -> List.of(new Vec3(0, height / 2.0, 0));
        };
    }
}

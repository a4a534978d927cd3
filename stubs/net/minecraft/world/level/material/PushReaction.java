// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.level.material;

public enum PushReaction {
    NORMAL, POPPED, IMMOVEABLE, IGNORE_ENTITY, PUSH_ONLY
}

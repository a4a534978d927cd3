// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;
import net.minecraft.util.context.ContextKeySet;

import static net.minecraft.world.level.storage.loot.parameters.LootContextParams.*;

public class LootContextParamSets {
    public static final ContextKeySet EMPTY = new ContextKeySet(Set.of(), Set.of());
    public static final ContextKeySet ENTITY = new ContextKeySet(Set.of(THIS_ENTITY, ORIGIN, DAMAGE_SOURCE),
            Set.of(THIS_ENTITY, ORIGIN, DAMAGE_SOURCE, ATTACKING_ENTITY, DIRECT_ATTACKING_ENTITY, LAST_DAMAGE_PLAYER));
    public static final ContextKeySet FISHING = new ContextKeySet(Set.of(ORIGIN, TOOL), Set.of(ORIGIN, TOOL, THIS_ENTITY));
    public static final ContextKeySet BLOCK = new ContextKeySet(Set.of(BLOCK_STATE, ORIGIN, TOOL),
            Set.of(BLOCK_STATE, ORIGIN, TOOL, THIS_ENTITY, BLOCK_ENTITY, EXPLOSION_RADIUS));
}

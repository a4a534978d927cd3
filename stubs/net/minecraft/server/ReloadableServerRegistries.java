// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.server;

import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;

public class ReloadableServerRegistries {
    public static class Holder {
        private final HolderLookup.Provider registries;

        public Holder(HolderLookup.Provider registries) { this.registries = registries; }

        public HolderLookup.Provider lookup() { return registries; }

        /** The loot table loaded from the class path for this key, or LootTable.EMPTY. */
        public LootTable getLootTable(ResourceKey<LootTable> key) { return LootTable.load(key.identifier()); }
    }
}

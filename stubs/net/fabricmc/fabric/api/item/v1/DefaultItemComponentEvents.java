// Stand-in: the host's class, reduced to what the mod calls.
package net.fabricmc.fabric.api.item.v1;

import java.util.function.Predicate;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.world.item.Item;

public final class DefaultItemComponentEvents {
    private DefaultItemComponentEvents() {}

    public static final Event<ModifyCallback> MODIFY = EventFactory.createArrayBacked(ModifyCallback.class, ls -> context -> { for (ModifyCallback l : ls) l.modify(context); });

    /** Host entry: runs the listeners for one item, applying their changes to its default components. */
    public static void apply(Item item, DataComponentMap.Builder builder, HolderLookup.Provider registries) {
        MODIFY.invoker().modify((predicate, modifier) -> { if (predicate.test(item)) modifier.modify(builder, registries, item); });
    }

    @FunctionalInterface
    public interface ModifyCallback {
        void modify(ModifyContext context);
    }

    @FunctionalInterface
    public interface ModifyContext {
        void modify(Predicate<Item> itemPredicate, Modifier modifier);
    }

    @FunctionalInterface
    public interface Modifier {
        void modify(DataComponentMap.Builder builder, HolderLookup.Provider registries, Item item);
    }
}

package fr.lanrario.pala.events;

import java.util.List;
import java.util.Optional;

import net.fabricmc.fabric.api.item.v1.DefaultItemComponentEvents;
import net.minecraft.core.component.DataComponents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.item.component.BlocksAttacks;

/** Toutes les épées (id en `_sword` et épées Pala listées) deviennent bloquantes
 *  type bouclier via le component BLOCKS_ATTACKS, déclaré par l'event de
 *  data-components par défaut. */
public final class PalaSwordBlocking {

    private PalaSwordBlocking() {}

    /** Ids d'épées sans le suffixe `_sword` */
    private static final java.util.Set<String> EXTRA_SWORDS = java.util.Set.of(
            "pala:broadsword",  // Épée Large
            "pala:fastsword"    // Épée Rapide
    );

    public static boolean isSword(net.minecraft.world.item.Item item) {
        String id = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(item).toString();
        // Matches any namespace, so vanilla swords ending in _sword block as well.
        return id.endsWith("_sword") || EXTRA_SWORDS.contains(id);
    }

    public static void register() {
        // No block delay and no disable cooldown. Blocking covers 180° for every damage type and
        // reduces damage by -0.5 + 0.5 × damage, so a 10-damage hit loses 4.5 and a 1-damage hit
        // loses nothing. Damage types in the bypasses_shield tag pass through.
        DefaultItemComponentEvents.MODIFY.register(ctx -> ctx.modify(
                PalaSwordBlocking::isSword,
                (builder, registries, item) -> builder.set(DataComponents.BLOCKS_ATTACKS,
                        new BlocksAttacks(
                                0F, 0F,
                                List.of(new BlocksAttacks.DamageReduction(
                                        180F, Optional.empty(), -0.5F, 0.5F)),
                                // pas de "dégâts à l'objet" au blocage
                                new BlocksAttacks.ItemDamageFunction(Float.MAX_VALUE, 0F, 0F),
                                Optional.of(DamageTypeTags.BYPASSES_SHIELD),
                                Optional.empty(),
                                Optional.empty()))));
    }
}

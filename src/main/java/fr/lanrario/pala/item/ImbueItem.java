package fr.lanrario.pala.item;

import fr.lanrario.pala.network.PalaPopup;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * Potion d'imbuition (clic droit) : pendant 100 s, chaque coup direct du joueur applique un effet à la
 * cible selon l'imbuition — feu 5 s, wither II ou poison II (5 s).
 *
 * La bouteille vide revient dans l'inventaire (hors créatif). Tout le flux reste côté serveur.
 */
public class ImbueItem extends Item {

    private record Active(String kind, long until) {}

    /** Imbuition active par joueur (posée via clic droit). */
    private static final Map<UUID, Active> ACTIVE = new ConcurrentHashMap<>();

    private final String kind;

    public ImbueItem(String kind, Properties properties) {
        super(properties);
        this.kind = kind;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (!(player instanceof ServerPlayer sp)) return InteractionResult.SUCCESS;
        // Expiry is wall-clock milliseconds: 100_000 ms is 100 s. A second potion overwrites the
        // entry, so the newest kind replaces the old one and the timer restarts.
        ACTIVE.put(sp.getUUID(), new Active(kind, System.currentTimeMillis() + 100_000L));
        ItemStack stack = sp.getItemInHand(hand);
        if (!sp.isCreative()) {
            stack.shrink(1);
            sp.getInventory().placeItemBackInInventory(new ItemStack(Items.GLASS_BOTTLE), Prediction.SERVER_ONLY);
        }
        // The first letter is upper-cased, so "fire" becomes "Fire Imbue II". The kind must not be
        // empty or substring throws.
        PalaPopup.send(sp, "§5" + kind.substring(0, 1).toUpperCase() + kind.substring(1) + " Imbue II : 1 min 40.");
        return InteractionResult.SUCCESS;
    }

    /** Effet SUR LA CIBLE (serveur) quand l'attaquant direct a une imbuition active. */
    public static void register() {
        ServerLivingEntityEvents.AFTER_DAMAGE.register((entity, source, base, taken, blocked) -> {
            // A hit that deals no damage after reduction applies nothing.
            if (taken <= 0) return;
            Entity direct = source.getDirectEntity();
            // Only the direct entity counts, so a projectile hit does not trigger the effect.
            if (!(direct instanceof ServerPlayer p)) return;
            Active a = ACTIVE.get(p.getUUID());
            // Expired entries stay in the map and are ignored by time alone.
            if (a == null || a.until() < System.currentTimeMillis()) return;
            // Feu : la cible brûle 5 s ; wither ; sinon poison.
            switch (a.kind()) {
                case "fire" -> entity.igniteForSeconds(5);
                // 100 ticks is 5 s, and amplifier 1 is level II. Any kind other than fire or
                // wither falls to poison.
                case "wither" -> entity.addEffect(new MobEffectInstance(MobEffects.WITHER, 100, 1));
                default -> entity.addEffect(new MobEffectInstance(MobEffects.POISON, 100, 1));
            }
        });
    }
}

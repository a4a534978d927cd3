/*
 * Raiding items: an online-detector item class, plus three event hooks that register() sets up for
 * a chest scanner, an aggro stone and a witch drop. The scanner and the stone are recognized by
 * the main-hand stack inside the block-use and entity-use callbacks, and each loses one durability
 * per successful use. The witch hook spawns extra loot for players with a high hunter job level.
 */
package fr.lanrario.pala.item;

import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.core.PalaJobs;
import fr.lanrario.pala.network.PalaPopup;

import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Objets de pillage : détecteur de joueurs, pierre d'agro, scanner de coffre. */
public final class PalaPillageItems {

    private PalaPillageItems() {}

    /** Détecteur : clic-droit → « En ligne » / « Hors ligne » selon le NOM donné à l'objet (enclume). */
    public static class OnlineDetector extends Item {
        public OnlineDetector(Properties p) { super(p); }

        @Override
        public InteractionResult use(Level level, Player player, InteractionHand hand) {
            // Nothing happens on the client; only the server looks up the player and sends the
            // popup.
            if (level.isClientSide()) return InteractionResult.SUCCESS;
            if (!(player instanceof ServerPlayer sp)) return InteractionResult.SUCCESS;
            ItemStack stack = sp.getItemInHand(hand);
            // The check is for a custom name because, without one, the hover name would be the
            // item's default name.
            if (!stack.has(DataComponents.CUSTOM_NAME)) {
                PalaPopup.send(sp, "§7Renommez le détecteur au pseudo du joueur (enclume).");
                return InteractionResult.SUCCESS;
            }
            String name = stack.getHoverName().getString().trim();
            // The name is trimmed before lookup; a null result means no player connected to this
            // server has that name.
            var target = sp.level().getServer().getPlayerList().getPlayerByName(name);
            boolean online = target != null; // en ligne sur CE serveur
            PalaPopup.send(sp, (online ? "§a● " : "§c● ") + name + (online ? " est en ligne." : " n'est pas en ligne."));
            return InteractionResult.SUCCESS;
        }
    }

    public static void register() {
        // Scanner de coffre : shift + clic-droit sur un conteneur avec le scanner.
        UseBlockCallback.EVENT.register((player, world, hand, hit) -> {
            // Only the main-hand event is handled, and each case that does not match returns PASS
            // so normal block use goes on.
            if (world.isClientSide() || hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
            if (!(player instanceof ServerPlayer sp)) return InteractionResult.PASS;
            if (!(sp.isShiftKeyDown() && sp.getMainHandItem().is(PalaItems.CHEST_EXPLORER))) {
                return InteractionResult.PASS;
            }
            var be = world.getBlockEntity(hit.getBlockPos());
            // Any block entity that implements Container qualifies; any other block returns FAIL
            // and costs no durability.
            if (!(be instanceof Container c)) {
                PalaPopup.send(sp, "§cCe bloc n'est pas un conteneur.");
                return InteractionResult.FAIL;
            }
            // LinkedHashMap keeps the order in which slots are first seen, and stacks with the
            // same display name are summed into one entry.
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (int i = 0; i < c.getContainerSize(); i++) {
                ItemStack s = c.getItem(i);
                if (!s.isEmpty()) counts.merge(s.getHoverName().getString(), s.getCount(), Integer::sum);
            }
            if (counts.isEmpty()) {
                PalaPopup.send(sp, "§7Le conteneur est vide.");
            } else {
                StringBuilder sb = new StringBuilder("§6Contenu : §7");
                int shown = 0;
                for (var e : counts.entrySet()) {
                    // At most 8 entries are listed: with 11 names, entries 1 to 8 are written,
                    // then on the ninth shown goes from 8 to 9 and the text ends with "… (+3
                    // autres)".
                    if (shown++ == 8) { sb.append("… (+").append(counts.size() - 8).append(" autres)"); break; }
                    // shown is already incremented here, so only the first entry is written
                    // without a leading comma.
                    sb.append(shown > 1 ? ", " : "").append(e.getValue()).append("× ").append(e.getKey());
                }
                PalaPopup.send(sp, sb.toString());
            }
            // Durability is spent after any scan of a container, including an empty one.
            sp.getMainHandItem().hurtAndBreak(1, sp, EquipmentSlot.MAINHAND);
            return InteractionResult.SUCCESS;
        });

        // Pierre d'agro : clic sur un mob → il te prend pour cible.
        UseEntityCallback.EVENT.register((player, world, hand, entity, hit) -> {
            if (world.isClientSide() || hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
            if (!(player instanceof ServerPlayer sp)) return InteractionResult.PASS;
            // Any Mob qualifies, hostile or not; in every other case the hook passes, so ordinary
            // entity use is left alone.
            if (!(sp.getMainHandItem().is(PalaItems.AGRO_STONE) && entity instanceof Mob mob)) {
                return InteractionResult.PASS;
            }
            mob.setTarget(sp);
            sp.getMainHandItem().hurtAndBreak(1, sp, EquipmentSlot.MAINHAND);
            PalaPopup.send(sp, "§c" + mob.getName().getString() + " vous prend pour cible.");
            return InteractionResult.SUCCESS;
        });

        // Poudre de wither : sorcière tuée au métier chasseur niveau 20+ (1-2).
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            if (!(entity instanceof Witch)) return;
            var killer = source.getEntity();
            if (!(killer instanceof ServerPlayer sp)) return;
            // Only killers with a hunter level of 20 or more get the dust.
            if (PalaJobs.levelOf(sp, "chasseur") < 20) return;
            // nextInt(2) returns 0 or 1, so the drop holds 1 or 2 dust.
            int n = 1 + sp.getRandom().nextInt(2);
            // Spawned as a new item entity half a block above the witch's position, separate from
            // its normal loot.
            entity.level().addFreshEntity(new ItemEntity(entity.level(),
                    entity.getX(), entity.getY() + 0.5, entity.getZ(), new ItemStack(PalaItems.WITHER_DUST, n)));
        });
    }
}

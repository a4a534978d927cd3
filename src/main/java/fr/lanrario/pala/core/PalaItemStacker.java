/*
 * Merges nearby identical item entities into one entity whose real quantity goes beyond a normal
 * stack. The quantity is the visible vanilla stack plus a persistent EXTRA attachment. setTotal()
 * is the single place that splits a total between the two and records a one-item template through
 * the Stacked mixin interface, so the surplus can be rebuilt once the visible stack has emptied
 * (refill). tick() runs merge() and updateLabel() on staggered intervals, playerTouch() hands out
 * the whole total in stack-sized chunks, and onSetItem() moves the surplus into a new entity when
 * the visible item is swapped for a different one. Floating labels are marked in
 * PalaMobStacker.LABEL, so names given by players are left alone.
 */
package fr.lanrario.pala.core;

import com.mojang.serialization.Codec;

import fr.lanrario.pala.mixin.PalaItemEntityAccessor;

import java.util.Objects;
import java.util.UUID;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Item stacker : empile physiquement les ItemEntity identiques.
 * La pile visible reste limitée à la taille maximale de l'objet ; le surplus vit dans une attache
 * persistante et les joueurs le reçoivent lorsqu'ils ramassent la pile visible. */
public final class PalaItemStacker {
    /**
     * Persisted with an int codec, so the surplus is saved with the entity; values are capped at
     * Integer.MAX_VALUE in setTotal.
     */
    public static final AttachmentType<Integer> EXTRA = AttachmentRegistry.create(
            Identifier.fromNamespaceAndPath("pala", "item_stack_extra"),
            builder -> builder
                    .persistent(Codec.INT));
    private static final int MERGE_TICKS = 10;
    private static final int LABEL_TICKS = 20;
    private static final int MAX_ITEM_AGE = 6000;

    /**
     * Implemented on ItemEntity by a mixin; it stores the one-item model used to rebuild the
     * visible stack once it has been consumed.
     */
    public interface Stacked {
        ItemStack pala$template();
        void pala$setTemplate(ItemStack stack);
    }

    private PalaItemStacker() {}

    public static void register() {
        // force l'initialisation de l'attache
        Objects.requireNonNull(EXTRA);
    }

    /**
     * A missing or negative attachment counts as 0, so callers can test the surplus with > 0.
     */
    public static int extra(ItemEntity item) {
        Integer v = PalaMobStacker.at(item).getAttached(EXTRA);
        return v == null ? 0 : Math.max(0, v);
    }

    /**
     * Uses long because a full visible stack plus an extra near Integer.MAX_VALUE would overflow
     * an int.
     */
    public static long total(ItemEntity item) {
        return (long) item.getItem().getCount() + extra(item);
    }

    private static ItemStack template(ItemEntity item) {
        ItemStack visible = item.getItem();
        // Once the visible stack is empty, the stored template is the only record of what the
        // surplus is made of.
        return !visible.isEmpty() ? visible : ((Stacked) item).pala$template();
    }

    /** Répartit une quantité totale entre la pile vanilla visible et l'attache de surplus. */
    public static void setTotal(ItemEntity item, long total) {
        ItemStack model = template(item);
        Stacked stacked = (Stacked) item;
        // A total of zero or less, or no known model, clears the attachment, the template and the
        // visible stack together, leaving an empty entity.
        if (total <= 0 || model == null || model.isEmpty()) {
            PalaMobStacker.at(item).removeAttached(EXTRA);
            stacked.pala$setTemplate(null);
            item.setItem(ItemStack.EMPTY);
            return;
        }
        model = model.copyWithCount(1);
        // The visible part is limited to the item's max stack size, and at least 1: with a stack
        // size of 64, a total of 150 gives 64 visible and 86 extra, while 40 gives 40 visible and
        // no attachment.
        int visible = (int) Math.min(total, Math.max(1, model.getMaxStackSize()));
        long rest = total - visible;
        if (rest > 0) {
            PalaMobStacker.at(item).setAttached(EXTRA, (int) Math.min(Integer.MAX_VALUE, rest));
            stacked.pala$setTemplate(model);
        } else {
            PalaMobStacker.at(item).removeAttached(EXTRA);
            stacked.pala$setTemplate(null);
        }
        item.setItem(model.copyWithCount(visible));
        updateLabel(item);
    }

    /** Recharge le stack monde quand l'item précédent a été consommé. */
    public static boolean refill(ItemEntity item) {
        int rest = extra(item);
        // Acts only when the visible stack is empty and a surplus remains; otherwise there is
        // nothing to restore.
        if (rest <= 0 || !item.getItem().isEmpty()) return false;
        ItemStack model = ((Stacked) item).pala$template();
        if (model == null || model.isEmpty()) {
            fr.lanrario.pala.Pala.LOGGER
                    .warn("[LanraRio] Item stacker : surplus de {} perdu (modèle inconnu)", rest);
            PalaMobStacker.at(item).removeAttached(EXTRA);
            return false;
        }
        // Running the surplus back through setTotal moves up to one stack into view and leaves the
        // rest as extra.
        setTotal(item, rest);
        return true;
    }

    public static void tick(ItemEntity item) {
        if (item.isRemoved()) return;
        // Adding the entity id spreads the entities across different ticks, so they do not all
        // merge or relabel on the same tick.
        int phase = item.tickCount + item.getId();
        if (phase % MERGE_TICKS == 0 && PalaConfig.get().itemStackEnabled) merge(item);
        // merge() may have discarded this entity, so it is checked again before relabelling.
        if (!item.isRemoved() && phase % LABEL_TICKS == 0) updateLabel(item);
    }

    private static boolean mergeable(ItemEntity item) {
        var acc = (PalaItemEntityAccessor) item;
        int age = item.getAge();
        // Vanilla uses Short.MAX_VALUE pickup delay and Short.MIN_VALUE age as "never picked up"
        // and "never despawns" markers, and 6000 ticks is the despawn age, so such items and items
        // about to despawn are never merged; items named by a player are also kept apart.
        return item.isAlive() && !item.getItem().isEmpty()
                && acc.pala$getPickupDelay() != Short.MAX_VALUE
                && age != Short.MIN_VALUE && age < MAX_ITEM_AGE
                && (item.getCustomName() == null || PalaMobStacker.hasOwnLabel(item));
    }

    private static void merge(ItemEntity self) {
        if (!mergeable(self)) return;
        var cfg = PalaConfig.get();
        // The ceiling is forced to at least 1 and at most a fixed bound just under
        // Integer.MAX_VALUE, and the radius is at least half a block.
        long max = Math.max(1L, Math.min(2147483547L, cfg.itemStackMax));
        if (total(self) >= max) return;
        double r = Math.max(0.5, cfg.itemStackRadius);
        ItemStack stack = self.getItem();
        // Candidates must hold the same item with the same components and the same pickup target,
        // so owner-restricted drops only merge with each other.
        var others = self.level().getEntitiesOfClass(ItemEntity.class, self.getBoundingBox().inflate(r),
                e -> e != self && mergeable(e)
                        && ItemStack.isSameItemSameComponents(stack, e.getItem())
                        && java.util.Objects.equals(((PalaItemEntityAccessor) e).pala$getTarget(),
                                ((PalaItemEntityAccessor) self).pala$getTarget()));
        for (ItemEntity o : others) {
            if (self.isRemoved() || o.isRemoved()) continue;
            // The larger total absorbs the smaller: self 10 and other 50 with a ceiling of 64
            // gives room 14, so all 10 move, the other holds 60 and self is discarded.
            ItemEntity into = total(o) > total(self) ? o : self;
            ItemEntity from = into == self ? o : self;
            long room = max - total(into);
            if (room <= 0) continue;
            long moved = Math.min(room, total(from));
            var intoAcc = (PalaItemEntityAccessor) into;
            var fromAcc = (PalaItemEntityAccessor) from;
            // The merged entity keeps the longer pickup delay and the lower age, so merging never
            // makes items pickable sooner or despawn earlier.
            intoAcc.pala$setPickupDelay(Math.max(intoAcc.pala$getPickupDelay(), fromAcc.pala$getPickupDelay()));
            intoAcc.pala$setAge(Math.min(into.getAge(), from.getAge()));
            setTotal(into, total(into) + moved);
            long left = total(from) - moved;
            setTotal(from, left);
            if (left <= 0) from.discard();
            // Once self has been absorbed, the remaining candidates cannot be merged through it,
            // so the loop stops.
            if (self.isRemoved()) return;
        }
    }

    /** Retourne true si l'événement est totalement servi ici. */
    public static boolean playerTouch(ItemEntity item, Player player) {
        // Without a surplus, false lets vanilla pickup handle the entity as usual.
        if (extra(item) <= 0) return false;
        var acc = (PalaItemEntityAccessor) item;
        UUID target = acc.pala$getTarget();
        ItemStack visible = item.getItem();
        // Returning true here blocks vanilla pickup while the entity is still on delay or reserved
        // for another player, which would otherwise take only the visible stack.
        if (acc.pala$getPickupDelay() != 0 || (target != null && !target.equals(player.getUUID()))) return true;
        if (visible.isEmpty()) return true;
        Item kind = visible.getItem();

        ItemStack model = visible.copyWithCount(1);
        long total = total(item);
        long taken = 0;
        int chunkMax = Math.max(1, model.getMaxStackSize());
        // Inventory.add shrinks the stack it is given by what fit, so got is the amount placed: a
        // total of 150 with stacks of 64 offers 64, 64 and 22, and if the second offer only fits
        // 30, taken is 94 and 56 stay on the ground.
        while (taken < total) {
            int chunk = (int) Math.min(chunkMax, total - taken);
            ItemStack give = model.copyWithCount(chunk);
            player.getInventory().add(give);
            int got = chunk - give.getCount();
            taken += got;
            if (got < chunk) break; // inventaire plein
        }
        if (taken <= 0) return true;
        long left = total - taken;
        player.take(item, (int) Math.min(Integer.MAX_VALUE, taken));
        setTotal(item, left);
        if (left <= 0) item.discard();
        // kind was captured before setTotal because the visible stack may be empty by now.
        player.awardStat(Stats.ITEM_PICKED_UP.get(kind), (int) Math.min(Integer.MAX_VALUE, taken));
        player.onItemPickup(item);
        return true;
    }

    /** Appelé quand la pile visible est remplacée : si l'objet change, le surplus part dans une nouvelle entité. */
    public static void onSetItem(ItemEntity item, ItemStack next) {
        int extra = extra(item);
        // An empty replacement is ignored, so refill() can later restore the surplus into the same
        // entity.
        if (extra <= 0 || next.isEmpty()) return;
        ItemStack model = template(item);
        if (model == null || model.isEmpty() || ItemStack.isSameItemSameComponents(model, next)) return;
        ItemStack copy = model.copyWithCount(1);
        // The surplus is removed from the original before the new entity is created, so the same
        // items never exist on both entities.
        PalaMobStacker.at(item).removeAttached(EXTRA);
        ((Stacked) item).pala$setTemplate(null);
        ItemEntity split = new ItemEntity(item.level(), item.getX(), item.getY(), item.getZ(), copy);
        split.setDefaultPickUpDelay();
        setTotal(split, extra);
        item.level().addFreshEntity(split);
    }

    public static void updateLabel(ItemEntity item) {
        if (item.level().isClientSide()) return;
        long total = total(item);
        boolean own = PalaMobStacker.hasOwnLabel(item);
        if (item.getCustomName() != null && !own) return;
        // A label appears only above a total of 1, and when stacking is disabled only on entities
        // that still carry a surplus.
        boolean show = total > 1 && (extra(item) > 0 || PalaConfig.get().itemStackEnabled);
        if (!show) {
            if (own) {
                item.setCustomName(null);
                item.setCustomNameVisible(false);
            }
            PalaMobStacker.at(item).removeAttached(PalaMobStacker.LABEL);
            return;
        }
        Component label = Component.empty()
                .append(item.getItem().getHoverName())
                .append(Component.literal(" \u00D7" + total).withStyle(ChatFormatting.GOLD));
        String text = label.getString();
        // Skips rewriting an unchanged label so the name is not reset every relabel tick.
        if (own && text.equals(item.getCustomName().getString())) return;
        item.setCustomName(label);
        item.setCustomNameVisible(true);
        PalaMobStacker.at(item).setAttached(PalaMobStacker.LABEL, text);
    }
}

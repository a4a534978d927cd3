package fr.lanrario.pala.item;

import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.network.PalaPopup;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Aimant à butin : tant que le joueur le possède (inventaire), les objets au
 * sol et l'expérience convergent vers lui dans un rayon élevé. Le nombre
 * d'aimants ne multiplie pas l'effet. Clic-droit ou clic-droit sur le curseur
 * -> activer / désactiver.
 */
public class MagnetItem extends Item {

    /**
     * RADIUS is a half-width, so the search area is a 16-block cube rather than a sphere. Items in
     * its corners can be up to about 13.9 blocks away.
     */
    private static final double RADIUS = 8.0;
    private static final double PULL_SPEED = 0.45;
    /**
     * The flag marks a disabled magnet. A stack without it counts as enabled, so new magnets start
     * active.
     */
    private static final String OFF = "pala_magnet_off";

    public MagnetItem(Properties p) {
        super(p);
    }

    /** Tire vers le joueur tous les objets au sol dans la zone (si un aimant actif). */
    public static boolean attractItems(ServerPlayer player) {
        // Any single enabled magnet is enough, so carrying several does not make the pull
        // stronger.
        if (!hasMagnet(player)) return false;
        ServerLevel level = player.level();
        Vec3 center = player.position();
        AABB area = new AABB(center.x - RADIUS, center.y - RADIUS, center.z - RADIUS,
                center.x + RADIUS, center.y + RADIUS, center.z + RADIUS);
        for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class, area)) {
            if (!item.isAlive()) continue;
            // Ramassage possible immediatement.
            item.setNoPickUpDelay();
            Vec3 toPlayer = center.subtract(item.position());
            double dist = toPlayer.length();
            // The player's own position gives a zero vector, which has no direction to normalize.
            if (dist < 0.001) continue;
            // Vitesse proportionnelle a la distance, plafonnee.
            double speed = Math.min(PULL_SPEED, dist * 0.2);
            Vec3 motion = toPlayer.normalize().scale(speed);
            item.setDeltaMovement(motion);
        }
        // Returns true whenever a magnet is active, even if nothing was in range.
        return true;
    }

    /** Tire vers le joueur les orbes d'experience dans la zone. */
    public static void attractExperience(ServerPlayer player) {
        if (!hasMagnet(player)) return;
        ServerLevel level = player.level();
        Vec3 center = player.position();
        AABB area = new AABB(center.x - RADIUS, center.y - RADIUS, center.z - RADIUS,
                center.x + RADIUS, center.y + RADIUS, center.z + RADIUS);
        List<ExperienceOrb> orbs = level.getEntitiesOfClass(ExperienceOrb.class, area);
        if (orbs.isEmpty()) return;
        // Annule le cooldown de ramassage de l'experience.
        player.takeXpDelay = 0;
        for (ExperienceOrb orb : orbs) {
            if (!orb.isAlive()) continue;
            Vec3 toPlayer = center.subtract(orb.position());
            double dist = toPlayer.length();
            if (dist < 0.001) continue;
            double speed = Math.min(PULL_SPEED, dist * 0.2);
            orb.setDeltaMovement(toPlayer.normalize().scale(speed));
        }
    }

    /** Vrai si le joueur possède un aimant actif dans son inventaire. */
    public static boolean hasMagnet(ServerPlayer player) {
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (s.is(PalaItems.MAGNET) && isEnabled(s)) return true;
        }
        return false;
    }

    /**
     * A missing tag or a false flag both mean the magnet is enabled.
     */
    public static boolean isEnabled(ItemStack stack) {
        return !stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag()
                .getBooleanOr(OFF, false);
    }

    private static void toggle(ItemStack stack, Player player) {
        boolean enable = !isEnabled(stack);
        // Stores the inverse of the new state, because the key marks "off".
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putBoolean(OFF, !enable));
        // Brillance quand l'aimant est actif.
        stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, enable);
        // The stack is toggled on both sides, but the popup and sound come only from the server.
        if (player instanceof ServerPlayer sp) {
            PalaPopup.send(sp, enable ? "§aAimant activé." : "§7Aimant désactivé.");
            sp.level().playSound(null, sp.getX(), sp.getY(), sp.getZ(),
                    SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.PLAYERS, 0.4f, enable ? 1.2f : 0.8f);
        }
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        toggle(player.getItemInHand(hand), player);
        return InteractionResult.SUCCESS;
    }

    /** Clic-droit sur l'aimant dans un inventaire : bascule l'activation. */
    @Override
    public boolean overrideOtherStackedOnMe(ItemStack stack, ItemStack other, Slot slot,
            ClickAction action, Player player, SlotAccess access) {
        if (action == ClickAction.SECONDARY && other.isEmpty()) {
            toggle(stack, player);
            return true;
        }
        return false;
    }
}

/*
 * Handles right-click use of the legendary stones, on the server only. use() reads the stone's own
 * next-use time from the stack's custom data and sends the stone to a helper for its kind. Each
 * helper returns whether its effect went through, and only then does use() write a new time one
 * day ahead. The random stone skips that check and instead turns itself into one of the six other
 * stones. Teleportation and chaos also check per-player maps keyed by UUID, so even a fresh stone
 * of those kinds stays blocked while the player's shared cooldown runs.
 */
package fr.lanrario.pala.item;

import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.PalaCommands;
import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.core.PalaConfig;
import fr.lanrario.pala.core.PalaJobs;
import fr.lanrario.pala.network.PalaPopup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Les 6 pierres légendaires (clic droit). Chacune a son RECHARGEMENT PERSONNEL 24 h — la pierre aléatoire
 * en est exemptée. La date de prochaine utilisation est stockée dans le CustomData de la PIERRE
 * (chaque pierre a son chrono) ; la téléportation et le chaos ont en plus un chrono PARTAGÉ par joueur.
 */
public class LegendaryStoneItem extends Item {

    public enum Kind { RANDOM, TELEPORTATION, INVISIBILITY, FORTUNE, POWER, JOBS, CHAOS }

    /**
     * Key for the stone's next allowed use, in epoch milliseconds, inside the stack's custom data;
     * a missing key reads as 0, which means usable now.
     */
    private static final String NEXT_USE = "pala_ls_next";
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86 400 000.
     */
    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    /** Cooldown partagé par joueur pour la téléportation et le chaos. */
    private static final Map<UUID, Long> TELEPORT_SHARED = new ConcurrentHashMap<>();
    /**
     * End time of each player's chaos cooldown, keyed by the user's UUID rather than the target's;
     * entries are overwritten and never removed.
     */
    private static final Map<UUID, Long> CHAOS_SHARED = new ConcurrentHashMap<>();

    private final Kind kind;

    public LegendaryStoneItem(Kind kind, Properties properties) {
        super(properties);
        this.kind = kind;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // The client returns early, so every state change, popup and cooldown happens only on the
        // server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (!(player instanceof ServerPlayer sp)) return InteractionResult.SUCCESS;
        ItemStack stack = sp.getItemInHand(hand);
        long now = System.currentTimeMillis();

        long next = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag().getLongOr(NEXT_USE, 0L);
        // Only the time stored on this stack is compared, so each stone keeps its own cooldown; a
        // stone just produced by the random stone has no key and passes.
        if (kind != Kind.RANDOM && next > now) {
            PalaPopup.send(sp, "§cPierre légendaire rechargée dans " + duration(next - now) + ".");
            return InteractionResult.FAIL;
        }

        if (kind == Kind.RANDOM) return openRandom(sp, hand);

        // A branch yields true only when its effect was applied; on false the stone's timer is
        // left unchanged, so a refused teleport or chaos costs nothing.
        boolean used = switch (kind) {
            case TELEPORTATION -> teleport(sp, now);
            case INVISIBILITY -> {
                // 2400 ticks is 2 minutes at 20 ticks per second; the two false flags make the
                // effect non-ambient and hide its particles.
                sp.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 2400, 0, false, false));
                PalaPopup.send(sp, "§7Invisible pendant 2 minutes.");
                yield true;
            }
            case FORTUNE -> fortune(sp);
            case POWER -> {
                // 240 ticks is 12 seconds; amplifiers 3 and 4 give Regeneration IV and Resistance
                // V.
                sp.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 240, 3, true, true));
                sp.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 240, 4, true, true));
                PalaPopup.send(sp, "§6Pouvoir de la pierre légendaire activé.");
                yield true;
            }
            case JOBS -> jobs(sp);
            case CHAOS -> chaos(sp, now);
            // RANDOM has already returned above; this branch only makes the switch cover every
            // constant.
            case RANDOM -> false;
        };
        if (!used) return InteractionResult.FAIL;
        // The tag is read as a copy, so the new time only takes effect once it is set back as a
        // fresh component.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        tag.putLong(NEXT_USE, now + DAY_MS);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        sp.level().playSound(null, sp.getX(), sp.getY(), sp.getZ(),
                SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.0F, 1.0F);
        return InteractionResult.SUCCESS;
    }

    /** Pierre aléatoire : transforme la pierre en une des 6 autres. */
    private static InteractionResult openRandom(ServerPlayer sp, InteractionHand hand) {
        List<Item> stones = List.of(
                PalaItems.LENGENDARY_STONE_OF_TELEPORTATION,
                PalaItems.LEGENDARY_STONE_OF_INVISIBILITY,
                PalaItems.LEGENDARY_STONE_OF_FORTUNE,
                PalaItems.LEGENDARY_STONE_OF_POWER,
                PalaItems.LEGENDARY_STONE_OF_JOBS,
                PalaItems.LEGENDARY_STONE_OF_CHAOS);
        // Uniform pick, so each of the six stones comes out with probability 1/6.
        Item picked = stones.get(ThreadLocalRandom.current().nextInt(stones.size()));
        ItemStack held = sp.getItemInHand(hand);
        held.shrink(1);
        ItemStack result = new ItemStack(picked);
        PalaPopup.send(sp, "§dVous obtenez : " + result.getHoverName().getString());
        sp.level().playSound(null, sp.getX(), sp.getY(), sp.getZ(),
                SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.0F, 1.0F);
        // Pierre = item des mains (stack à 1) : remplacée PAR le résultat ; le reste va à l'inventaire.
        if (held.isEmpty()) return InteractionResult.SUCCESS.heldItemTransformedTo(result);
        sp.getInventory().placeItemBackInInventory(result, Prediction.SERVER_ONLY);
        return InteractionResult.SUCCESS;
    }

    /** Téléportation aléatoire (cooldown 10 min partagé par joueur). */
    private static boolean teleport(ServerPlayer sp, long now) {
        Long shared = TELEPORT_SHARED.get(sp.getUUID());
        if (shared != null && shared > now) {
            PalaPopup.send(sp, "§cProchaine pierre de téléportation dans " + duration(shared - now) + ".");
            return false;
        }
        if (!PalaCommands.randomTeleport(sp)) {
            PalaPopup.send(sp, "§cAucun endroit sûr trouvé, réessayez.");
            return false;
        }
        // The shared 10-minute cooldown starts only after a successful teleport, so a failed
        // search can be retried at once.
        TELEPORT_SHARED.put(sp.getUUID(), now + 10 * 60_000L);
        return true;
    }

    /** Fortune : un filon aléatoire × 2-25 dans l'inventaire. */
    private static boolean fortune(ServerPlayer sp) {
        List<Item> ores = List.of(Items.COAL_ORE, Items.IRON_ORE, Items.COPPER_ORE, Items.GOLD_ORE,
                Items.REDSTONE_ORE, Items.LAPIS_ORE, Items.DIAMOND_ORE, Items.EMERALD_ORE,
                PalaBlocks.AMETHYST_ORE.asItem(), PalaBlocks.TITANE_ORE.asItem(), PalaBlocks.PALADIUM_ORE.asItem());
        Item ore = ores.get(ThreadLocalRandom.current().nextInt(ores.size()));
        // The upper bound is exclusive, so counts run from 2 to 25.
        int count = ThreadLocalRandom.current().nextInt(2, 26);
        ItemStack gift = new ItemStack(ore, count);
        // The name is read before the stack is handed over, because placing it in the inventory
        // may empty it.
        String name = gift.getHoverName().getString();
        sp.getInventory().placeItemBackInInventory(gift, Prediction.SERVER_ONLY);
        PalaPopup.send(sp, "§eFortune : " + count + " × " + name);
        return true;
    }

    /** Pierre de métier : 25-50 % de la progression vers le niveau suivant du métier. */
    private static boolean jobs(ServerPlayer sp) {
        String job = PalaJobs.JOBS
                .get(ThreadLocalRandom.current().nextInt(PalaJobs.JOBS.size()));
        int level = PalaJobs.levelOf(sp, job);
        PalaConfig cfg = PalaConfig.get();
        // XP gap from the current level to the next, raised to at least 50. For example, a 200 XP
        // gap gives an award from 50 up to just under 100, and a 30 XP gap counts as 50, giving
        // 12.5 to 25.
        long step = Math.max(50, cfg.xpForLevel(level + 1) - cfg.xpForLevel(level));
        double amount = step * ThreadLocalRandom.current().nextDouble(0.25, 0.5);
        PalaJobs.addXp(sp, job, amount);
        PalaPopup.send(sp, "§a+" + Math.round(amount) + " XP " + job);
        return true;
    }

    /** Chaos : mélange l'inventaire du joueur VISÉ — ItemStacks déplacés, jamais clonés (cooldown 1 h). */
    private static boolean chaos(ServerPlayer sp, long now) {
        Long shared = CHAOS_SHARED.get(sp.getUUID());
        if (shared != null && shared > now) {
            PalaPopup.send(sp, "§cProchaine pierre de chaos dans " + duration(shared - now) + ".");
            return false;
        }
        ServerPlayer target = lookedAtPlayer(sp, 20);
        if (target == null) {
            PalaPopup.send(sp, "§cVisez un joueur pour semer le chaos.");
            return false;
        }
        Inventory inv = target.getInventory();
        List<ItemStack> items = new ArrayList<>();
        // Slots 0 to 35 are the hotbar and main storage; armour and offhand slots are not touched.
        for (int i = 0; i < 36; i++) items.add(inv.getItem(i));
        Collections.shuffle(items);
        // The same stack objects are written back in a new order, so each item count stays exactly
        // as it was.
        for (int i = 0; i < 36; i++) inv.setItem(i, items.get(i)); // déplacés, jamais clonés
        // The one-hour cooldown falls on the user, and only once a target was found and shuffled.
        CHAOS_SHARED.put(sp.getUUID(), now + 60 * 60_000L);
        PalaPopup.send(sp, "§5Chaos semé chez " + target.getName().getString() + ".");
        PalaPopup.send(target, "§5" + sp.getName().getString() + " a mis le chaos dans votre inventaire !");
        return true;
    }

    /** Le joueur dans l'axe du regard, à portée et avec ligne de vue. */
    private static ServerPlayer lookedAtPlayer(ServerPlayer sp, double range) {
        Vec3 eye = sp.getEyePosition();
        Vec3 look = sp.getLookAngle();
        ServerPlayer best = null;
        // A cosine threshold of 0.97 means a player must lie within about 14 degrees of the look
        // direction; among those, the most centred player wins, not the nearest.
        double bestDot = 0.97;
        for (var other : sp.level().players()) {
            // Distance is measured between player positions, while the angle below uses the user's
            // eyes and the centre of the target's bounding box.
            if (other == sp || other.isSpectator() || other.distanceTo(sp) > range) continue;
            if (!sp.hasLineOfSight(other)) continue;
            Vec3 to = other.getBoundingBox().getCenter().subtract(eye).normalize();
            double dot = to.dot(look);
            if (dot > bestDot) { bestDot = dot; best = other; }
        }
        return best;
    }

    private static String duration(long ms) {
        // Rounds up to whole minutes: 1 ms gives 1 min, 61 000 ms gives 2 min, and 3 600 000 ms
        // gives 60 minutes, shown as 1 h 0 min.
        long minutes = (ms + 59_999) / 60_000;
        return minutes >= 60 ? (minutes / 60) + " h " + (minutes % 60) + " min" : minutes + " min";
    }
}

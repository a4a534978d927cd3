/*
 * Right-clicking a loot box rolls one prize from the weighted table of its tier, gives it to the
 * player and consumes one box. All three tables are built together the first time any of them is
 * needed. Each entry holds a supplier, so its item field is read only when that prize is drawn. A
 * roll draws a number below the table's total weight, walks the entries subtracting weights until
 * the number goes negative, then draws a count in that entry's inclusive range. A roll that yields
 * an empty stack leaves the box unconsumed.
 */
package fr.lanrario.pala.item;

import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.network.PalaPopup;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.util.Prediction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * Boîtes à loot : Basic / Endium / Légendaire.
 *
 * Chaque boîte tire un lot dans une table pondérée (item, quantité min-max, poids).
 */
public class LootBoxItem extends Item {

    public enum Tier { BASIC, ENDIUM, LEGENDARY }

    private record Prize(Supplier<Item> item, int min, int max, int weight) {}

    private static final class Table {
        final List<Prize> prizes = new ArrayList<>();
        /**
         * Running sum of every weight added; it is the exclusive bound of each draw.
         */
        int total;

        Table add(Supplier<Item> item, int min, int max, int weight) {
            prizes.add(new Prize(item, min, max, weight));
            total += weight;
            return this;
        }

        ItemStack roll(RandomSource random) {
            // Example: the BASIC weights total 109. A pick of 25 passes iron (25 − 18 = 7) and
            // lands on gold (7 − 12 < 0), whose count is then 3 plus a draw from 0 to 5, so 3 to
            // 8.
            int pick = random.nextInt(total);
            for (Prize prize : prizes) {
                pick -= prize.weight;
                if (pick < 0) {
                    // Adding 1 to max − min makes both bounds reachable; when min equals max, as
                    // for tools and stones, the count is always that value.
                    int count = prize.min + random.nextInt(prize.max - prize.min + 1);
                    return new ItemStack(prize.item.get(), count);
                }
            }
            // Reached only if the walk ends without a hit; use() treats the empty stack as a
            // failed opening.
            return ItemStack.EMPTY;
        }
    }

    private final Tier tier;

    public LootBoxItem(Tier tier, Properties properties) {
        super(properties);
        this.tier = tier;
    }

    private static Table table(Tier tier) {
        // One null check guards all three tables, so they are built together. ENDIUM weights sum
        // to 100 and LEGENDARY weights to 96, so in the legendary box the random stone comes out
        // 10 times in 96.
        if (BASIC == null) {
            BASIC = new Table()
                    .add(() -> Items.IRON_INGOT, 4, 12, 18)
                    .add(() -> Items.GOLD_INGOT, 3, 8, 12)
                    .add(() -> Items.DIAMOND, 1, 3, 6)
                    .add(() -> Items.EMERALD, 2, 5, 6)
                    .add(() -> PalaItems.AMETHYST_INGOT, 2, 6, 16)
                    .add(() -> PalaItems.TITANE_INGOT, 2, 5, 12)
                    .add(() -> PalaItems.PALADIUM_INGOT, 1, 3, 7)
                    .add(() -> PalaItems.PARTICLE_IRON, 4, 10, 8)
                    .add(() -> PalaItems.PARTICLE_GOLD, 3, 8, 6)
                    .add(() -> PalaItems.PARTICLE_DIAMOND, 2, 5, 4)
                    .add(() -> PalaItems.PARTICLE_AMETHYST, 2, 6, 5)
                    .add(() -> PalaItems.PARTICLE_TITANE, 2, 5, 4)
                    .add(() -> PalaItems.PARTICLE_PALADIUM, 1, 4, 3)
                    .add(() -> PalaItems.PALA_APPLE, 1, 2, 2);
            ENDIUM = new Table()
                    .add(() -> PalaItems.ENDIUM_NUGGET, 2, 6, 45)
                    .add(() -> PalaItems.ENDIUM_INGOT, 1, 2, 18)
                    .add(() -> PalaItems.ENDIUM_PICKAXE, 1, 1, 6)
                    .add(() -> PalaItems.ENDIUM_AXE, 1, 1, 6)
                    .add(() -> PalaItems.ENDIUM_SWORD, 1, 1, 6)
                    .add(() -> PalaItems.ENDIUM_HOE, 1, 1, 5)
                    .add(() -> PalaItems.PALADIUM_INGOT, 3, 8, 10)
                    .add(() -> PalaItems.LEGENDARY_STONE_RANDOM, 1, 1, 2)
                    .add(() -> PalaItems.LEGENDARY_STONE_OF_FORTUNE, 1, 1, 1)
                    .add(() -> PalaItems.LEGENDARY_STONE_OF_POWER, 1, 1, 1);
            LEGENDARY = new Table()
                    .add(() -> PalaItems.LEGENDARY_STONE_OF_POWER, 1, 1, 8)
                    .add(() -> PalaItems.LENGENDARY_STONE_OF_TELEPORTATION, 1, 1, 8)
                    .add(() -> PalaItems.LEGENDARY_STONE_OF_INVISIBILITY, 1, 1, 8)
                    .add(() -> PalaItems.LEGENDARY_STONE_OF_FORTUNE, 1, 1, 8)
                    .add(() -> PalaItems.LEGENDARY_STONE_OF_JOBS, 1, 1, 8)
                    .add(() -> PalaItems.LEGENDARY_STONE_OF_CHAOS, 1, 1, 6)
                    .add(() -> PalaItems.LEGENDARY_STONE_RANDOM, 1, 1, 10)
                    .add(() -> PalaItems.ENDIUM_INGOT, 2, 5, 22)
                    .add(() -> PalaItems.COMPRESSED_ENDIUM, 1, 1, 3)
                    .add(() -> Items.NETHER_STAR, 1, 1, 5)
                    .add(() -> PalaItems.PALADIUM_APPLE_OF_GOD, 1, 1, 3)
                    .add(() -> PalaItems.TOTEM_OF_IMMORTALITY_OF_GOD, 1, 1, 2)
                    .add(() -> Items.ENCHANTED_GOLDEN_APPLE, 1, 2, 5);
        }
        return switch (tier) {
            case BASIC -> BASIC;
            case ENDIUM -> ENDIUM;
            case LEGENDARY -> LEGENDARY;
        };
    }

    private static Table BASIC, ENDIUM, LEGENDARY;

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack box = player.getItemInHand(hand);
        // On the client the player is not a ServerPlayer, so it reports success without rolling;
        // the roll and the reward happen only on the server.
        if (!(player instanceof ServerPlayer sp)) return InteractionResult.SUCCESS;
        ItemStack prize = table(tier).roll(sp.getRandom());
        if (prize.isEmpty()) return InteractionResult.FAIL;
        // The box is consumed only after a non-empty prize has been drawn.
        box.consume(1, sp);
        sp.awardStat(Stats.ITEM_USED.get(this));
        // The label is built before the prize is handed over, because placing it in the inventory
        // may empty the stack.
        String label = prize.getCount() + " × " + prize.getHoverName().getString();
        sp.getInventory().placeItemBackInInventory(prize, Prediction.SERVER_ONLY);
        level.playSound(null, sp.getX(), sp.getY(), sp.getZ(),
                tier == Tier.LEGENDARY ? SoundEvents.PLAYER_LEVELUP : SoundEvents.EXPERIENCE_ORB_PICKUP,
                SoundSource.PLAYERS, 0.7F, 1.0F);
        String prefix = switch (tier) {
            case BASIC -> "§e";
            case ENDIUM -> "§b";
            case LEGENDARY -> "§d";
        };
        PalaPopup.send(sp, prefix + "Boîte ouverte", "§fTu gagnes " + label);
        return InteractionResult.SUCCESS;
    }
}

/*
 * Tracks each player's job progress (a level and a fractional XP total per job name, held in
 * PalaStorage) and turns game events into that XP. Block breaks, taking smelted items and drinking
 * a flask each work out a base amount and pass it to addXp. addXp applies the rank multiplier,
 * reports to PalaPass, raises the level while the next configured threshold is met, grants
 * rewards, marks storage dirty and refreshes a throttled popup HUD. When the held tool has the
 * experience_bottler enchantment, block-break XP goes into a hotbar flask instead; drinkFlask
 * later sends that stored amount back through addXp.
 */
package fr.lanrario.pala.core;

import fr.lanrario.pala.network.PalaPopup;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;

/** Métiers : XP gagnée en cassant/cuisinant, récompenses à chaque palier
 *  jusqu'au niveau 20, paliers symboliques au-delà. */
public final class PalaJobs {
    /**
     * Used by drinkFlask to check the job name read from a flask; an unknown name falls back to
     * "mineur".
     */
    public static final List<String> JOBS = List.of("mineur", "fermier", "chasseur", "alchimiste");

    private PalaJobs() {}

    /**
     * Read-only: getOrDefault with a fresh JobData gives that class's defaults for a job never
     * played and stores nothing in the map.
     */
    public static int levelOf(ServerPlayer player, String job) {
        return PalaStorage.get().data(player.getUUID()).jobs
                .getOrDefault(job, new PalaStorage.JobData()).level;
    }

    public static double xpOf(ServerPlayer player, String job) {
        return PalaStorage.get().data(player.getUUID()).jobs
                .getOrDefault(job, new PalaStorage.JobData()).xp;
    }

    /**
     * Returns the level after the gain; an amount of zero or less returns the current level
     * without touching the pass, storage or HUD.
     */
    public static int addXp(ServerPlayer player, String job, double amount) {
        if (amount <= 0) return levelOf(player, job);
        // Bonus de rang : Héros +5 %, Légende +10 %, Divinité +15 %.
        String rank = PalaStorage.get().data(player.getUUID()).rank;
        // Example: 100 XP for a "legende" player becomes 110. Any other rank, including null,
        // leaves the amount unchanged.
        if ("heros".equals(rank))           amount *= 1.05;
        else if ("legende".equals(rank))    amount *= 1.10;
        else if ("divinite".equals(rank))   amount *= 1.15;
        // La progression de job contribue au Premium Pass (quelle que soit la source,
        // bonus de rang inclus).
        PalaPass.onJobXp(player, job, amount);
        // Unlike levelOf, computeIfAbsent stores the new entry so the increment below persists.
        PalaStorage.JobData data = PalaStorage.get().data(player.getUUID()).jobs
                .computeIfAbsent(job, k -> new PalaStorage.JobData());
        // XP is a running total that level-ups never subtract from, so xpForLevel(n) acts as the
        // cumulative total needed to reach level n.
        data.xp += amount;
        PalaConfig config = PalaConfig.get();
        int before = data.level;
        // Can climb several levels in one call. Example: at level 3, with the total past the
        // thresholds for 4 and 5 but not 6, it loops twice and ends at 5. A threshold of zero or
        // less means no next level, the same sentinel the HUD shows as maximum.
        while (data.level < Integer.MAX_VALUE
                && config.xpForLevel(data.level + 1) > 0
                && data.xp >= config.xpForLevel(data.level + 1)) {
            data.level++;
            // Pets are notified once per level gained; per-level rewards stop after level 20.
            PalaPets.onJobLevel(player, data.level);
            if (data.level <= 20) PalaRewards.grant(player, job, data.level);
        }
        // Only one popup is sent, naming the final level, however many levels were crossed.
        if (data.level > before) {
            PalaPopup.send(player, "§6[Metier] §e" + job + " §7niveau §a" + data.level + " §7atteint !");
            // Paliers symboliques au-delà de 20.
            int from = Math.max(before + 1, 21);
            if (data.level >= from) PalaRewards.grantSymbolic(player, job, from, data.level);
        }
        PalaStorage.get().markDirty();
        // Sent after the level-up popup, subject to the once-per-second throttle.
        sendHud(player, job, data);
        return data.level;
    }

    /**
     * Time in milliseconds of the last HUD popup per player, shared by all jobs.
     */
    private static final java.util.Map<java.util.UUID, Long> LAST_HUD = new java.util.HashMap<>();

    /** HUD en popup : XP obtenue sur le métier / XP pour le prochain
     *  niveau, rafraîchi au plus une fois par seconde. */
    private static void sendHud(ServerPlayer player, String job, PalaStorage.JobData data) {
        long now = System.currentTimeMillis();
        Long last = LAST_HUD.get(player.getUUID());
        // Example: two gains 400 ms apart show only the first update. The level-up popup in addXp
        // is not subject to this limit.
        if (last != null && now - last < 1000) return;
        LAST_HUD.put(player.getUUID(), now);
        var config = fr.lanrario.pala.core.PalaConfig.get();
        long next = config.xpForLevel(data.level + 1);
        String text;
        // Uses the same zero-or-less sentinel as the level loop.
        if (next <= 0) text = "§6[Metier] §e" + job + " §7niveau maximum";
        else text = "§6[Metier] §e" + job + " §7: §e" + String.format(java.util.Locale.ROOT, "%.1f", data.xp)
                + " §7/ §e" + next + " XP §7(niv. " + data.level + ")";
        // The XP total is formatted with Locale.ROOT, so it always shows one decimal with a dot.
        PalaPopup.send(player, text);
    }

    // ===== Mineur : casser des blocs =====
    public static void onBlockBreak(ServerPlayer player, net.minecraft.server.level.ServerLevel level,
                                    net.minecraft.core.BlockPos pos,
                                    net.minecraft.world.level.block.state.BlockState state) {
        // A null override makes the overload below use the configured minerXp table.
        onBlockBreak(player, level, pos, state, null);
    }

    /** {@code xpOverride} : XP minage explicite, null = barème. */
    public static void onBlockBreak(ServerPlayer player, net.minecraft.server.level.ServerLevel level,
                                    net.minecraft.core.BlockPos pos,
                                    net.minecraft.world.level.block.state.BlockState state,
                                    Double xpOverride) {
        // A block with no registry key earns nothing.
        var id = level.registryAccess().lookupOrThrow(net.minecraft.core.registries.Registries.BLOCK)
                .getKey(state.getBlock());
        if (id == null) return;
        PalaConfig config = PalaConfig.get();
        // An override replaces the table value but is still subject to the mining level lock
        // below.
        Double base = xpOverride != null ? xpOverride : config.minerXp.get(id.toString());
        // Blocks missing from the table give no mining XP.
        if (base == null) return;
        // Blocs verrouillés derrière un niveau de mineur :
        // aucun gain d'XP tant que le niveau requis n'est pas atteint.
        int reqMiner = config.minerLevels.getOrDefault(id.toString(), 0);
        // Blocks without an entry default to a requirement of 0.
        if (levelOf(player, "mineur") < reqMiner) return;
        // Bottling happens only if bottleXp found room; otherwise the XP goes to the job. Bottled
        // XP skips the rank bonus here and gets it from addXp when the flask is drunk.
        if (enchantLevel(level, player.getMainHandItem(), "experience_bottler") >= 1
                && bottleXp(player, "mineur", base)) return; // stocké dans la fiole, à boire
        addXp(player, "mineur", base);
    }

    /** Niveau d'un enchantement Pala donné sur un item (0 si absent). */
    public static int enchantLevel(net.minecraft.server.level.ServerLevel level,
                                    net.minecraft.world.item.ItemStack stack, String path) {
        if (stack.isEmpty()) return 0;
        // getOrThrow throws if the named "pala" enchantment is not registered.
        var holder = level.registryAccess()
                .lookupOrThrow(net.minecraft.core.registries.Registries.ENCHANTMENT)
                .getOrThrow(net.minecraft.resources.ResourceKey.create(
                        net.minecraft.core.registries.Registries.ENCHANTMENT,
                        net.minecraft.resources.Identifier.fromNamespaceAndPath("pala", path)));
        return net.minecraft.world.item.enchantment.EnchantmentHelper.getItemEnchantmentLevel(holder, stack);
    }

    /** Stocke l'XP dans une fiole Pala (≤ 1000). True si de la place restait. */
    private static boolean bottleXp(ServerPlayer player, String job, double xp) {
        net.minecraft.world.entity.player.Inventory inv = player.getInventory();
        // Scans only hotbar slots 0 to 8 and fills the first eligible flask in slot order. Stacked
        // flasks are skipped so the stored value belongs to a single item.
        for (int i = 0; i < 9; i++) {
            net.minecraft.world.item.ItemStack stack = inv.getItem(i);
            if (stack.isEmpty() || !stack.is(fr.lanrario.pala.PalaItems.FLASK)
                    || stack.getCount() != 1) continue;
            double stored = stack.getOrDefault(net.minecraft.core.component.DataComponents.CUSTOM_DATA,
                    net.minecraft.world.item.component.CustomData.EMPTY).copyTag()
                    .getDoubleOr("bottler_xp", 0);
            // Full flasks are skipped so the next hotbar flask can take the XP.
            if (stored >= 1000) continue;
            // Caps the flask at 1000. Example: stored 950 and xp 80 give put = 50 and total =
            // 1000.
            double put = Math.min(xp, 1000 - stored);
            // Copied into a final variable so the update lambda can capture it.
            final double total = stored + put;
            net.minecraft.world.item.component.CustomData.update(
                    net.minecraft.core.component.DataComponents.CUSTOM_DATA, stack, tag -> {
                tag.putDouble("bottler_xp", total);
                tag.putString("bottler_job", job);
            });
            // The lore shows the total truncated to an integer, e.g. 999.7 shows as 999.
            stack.set(net.minecraft.core.component.DataComponents.LORE,
                    new net.minecraft.world.item.component.ItemLore(
                            List.of(net.minecraft.network.chat.Component.literal("§7" + job + " : "
                                    + (int) total + " / 1000 XP"))));
            return true;
        }
        return false;
    }

    /** Boit une fiole : rend l'XP stockée. True si quelque chose a été bu. */
    public static boolean drinkFlask(ServerPlayer player, net.minecraft.world.item.ItemStack stack) {
        // A flask with no custom data or no bottler_xp reads 0 and returns false with nothing
        // changed.
        double stored = stack.getOrDefault(net.minecraft.core.component.DataComponents.CUSTOM_DATA,
                net.minecraft.world.item.component.CustomData.EMPTY).copyTag().getDoubleOr("bottler_xp", 0);
        if (stored <= 0) return false;
        String job = stack.getOrDefault(net.minecraft.core.component.DataComponents.CUSTOM_DATA,
                net.minecraft.world.item.component.CustomData.EMPTY).copyTag().getStringOr("bottler_job", "mineur");
        // Guards against a job name in the item data that is not in JOBS.
        if (!JOBS.contains(job)) job = "mineur";
        // Goes through addXp, so the rank bonus and pass progress apply at drinking time.
        addXp(player, job, stored);
        // Resets the data to 0 and the default job; the stack itself is kept and only relabelled.
        net.minecraft.world.item.component.CustomData.update(
                net.minecraft.core.component.DataComponents.CUSTOM_DATA, stack, tag -> {
            tag.putDouble("bottler_xp", 0);
            tag.putString("bottler_job", "mineur");
        });
        stack.set(net.minecraft.core.component.DataComponents.LORE,
                new net.minecraft.world.item.component.ItemLore(
                        List.of(net.minecraft.network.chat.Component.literal("§7Fiole vide"))));
        return true;
    }

    // ===== Chasseur + mineur : récupérer des items cuits =====
    public static void onSmeltTake(ServerPlayer player, net.minecraft.world.item.ItemStack stack) {
        // All amounts below scale with the stack count taken from the furnace.
        if (stack.isEmpty()) return;
        String id = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        boolean meat = id.equals("minecraft:cooked_beef") || id.equals("minecraft:cooked_mutton")
                || id.equals("minecraft:cooked_porkchop") || id.equals("minecraft:cooked_chicken");
        if (meat) {
            if (levelOf(player, "chasseur") >= 0) addXp(player, "chasseur", 10.0 * stack.getCount());
            return;
        }
        if (id.equals("minecraft:cooked_cod") || id.equals("minecraft:cooked_salmon")) {
            // Example: 8 cooked cod give 120 chasseur XP before the rank bonus.
            addXp(player, "chasseur", 15.0 * stack.getCount());
            return;
        }
        // m[0] is XP per item and m[1] is the required miner level. Example: 5 gold ingots at
        // miner level 4 give 150 XP; at level 3 they give nothing. Items missing from the map give
        // nothing.
        double[] m = SMELT_MINER.get(id);
        if (m != null && levelOf(player, "mineur") >= m[1]) addXp(player, "mineur", m[0] * stack.getCount());
    }

    // [xp mineur, niveau requis]
    private static final java.util.Map<String, double[]> SMELT_MINER = java.util.Map.of(
            "minecraft:nether_brick", new double[]{0.1, 1},
            "minecraft:charcoal", new double[]{6, 1},
            "minecraft:iron_ingot", new double[]{8, 2},
            "minecraft:gold_ingot", new double[]{30, 4},
            "pala:amethyst_ingot", new double[]{35, 5},
            "pala:titane_ingot", new double[]{50, 7},
            "pala:paladium_ingot", new double[]{150, 10},
            "pala:paladium_green_ingot", new double[]{200, 12});
}

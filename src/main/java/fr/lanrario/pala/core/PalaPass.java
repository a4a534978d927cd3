/*
 * Runs a seasonal pass: event hooks feed block breaks, kills made by players and job XP into
 * progress(), which matches them against the nine missions that active() picks for the current day
 * and month. Per-player state lives in PalaStorage PassData, and data() resets it lazily on the
 * first access in a new month or day, so progress, summary and claim all read it through data().
 * Completing a mission adds its points, every 500 points make one level up to 35, and claim() pays
 * each reached level once, using the claimed counter. The current picks are cached in static
 * fields shared by all players.
 */
package fr.lanrario.pala.core;

import fr.lanrario.pala.network.PalaPopup;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Palapass : 3 missions quotidiennes + 2 mensuelles par tranche (3 tranches),
 * tirées déterministement depuis la date. 500 points / niveau (35 max) ;
 * les récompenses des niveaux atteints se réclament avec /palapass claim.
 */
public final class PalaPass {

    /** Points par niveau du Palapass. */
    public static final int POINTS_PER_LEVEL = 500;
    /**
     * Caps the displayed and claimable level only; points keep growing past 35 × 500 = 17,500
     * without effect.
     */
    public static final int MAX_LEVEL = 35;

    /**
     * kind selects the event ("break", "kill", "jobxp"); target is a pipe-separated list of
     * registry ids, the "#logs" tag marker, "*" for any job, or a job name or "hostile"; goal is
     * the count to reach; points is what completion adds.
     */
    public record Mission(String id, String label, String kind, String target, int goal, int points) { }

    /**
     * Pool of twelve daily missions, of which active() keeps three per day; ids must start with
     * "d_" so data() clears them at the daily reset.
     */
    private static final List<Mission> DAILY = List.of(
            new Mission("d_stone", "Miner 256 pierres", "break", "minecraft:stone|minecraft:deepslate", 256, 150),
            new Mission("d_coal", "Miner 32 minerais de charbon", "break", "minecraft:coal_ore|minecraft:deepslate_coal_ore", 32, 150),
            new Mission("d_iron", "Miner 16 minerais de fer", "break", "minecraft:iron_ore|minecraft:deepslate_iron_ore", 16, 150),
            new Mission("d_logs", "Couper 64 bûches", "break", "#logs", 64, 150),
            new Mission("d_amethyst", "Miner 8 minerais d'améthyste", "break", "pala:amethyst_ore", 8, 200),
            new Mission("d_zombie", "Tuer 20 zombies", "kill", "minecraft:zombie", 20, 150),
            new Mission("d_skeleton", "Tuer 15 squelettes", "kill", "minecraft:skeleton", 15, 150),
            new Mission("d_creeper", "Tuer 10 creepers", "kill", "minecraft:creeper", 10, 150),
            new Mission("d_hostile", "Tuer 40 monstres", "kill", "hostile", 40, 150),
            new Mission("d_miner", "Gagner 300 XP de mineur", "jobxp", "mineur", 300, 150),
            new Mission("d_farmer", "Gagner 200 XP de fermier", "jobxp", "fermier", 200, 150),
            new Mission("d_hunter", "Gagner 200 XP de chasseur", "jobxp", "chasseur", 200, 150));

    /**
     * Three tiers of three monthly missions; active() keeps two per tier, giving six monthly
     * missions that only the monthly reset clears.
     */
    private static final List<List<Mission>> MONTHLY_TIERS = List.of(
            List.of(
                    new Mission("m1_stone", "Miner 5 000 pierres", "break", "minecraft:stone|minecraft:deepslate", 5_000, 300),
                    new Mission("m1_hostile", "Tuer 200 monstres", "kill", "hostile", 200, 300),
                    new Mission("m1_xp", "Gagner 3 000 XP de métier", "jobxp", "*", 3_000, 300)),
            List.of(
                    new Mission("m2_diamond", "Miner 64 minerais de diamant", "break", "minecraft:diamond_ore|minecraft:deepslate_diamond_ore", 64, 600),
                    new Mission("m2_enderman", "Tuer 50 endermen", "kill", "minecraft:enderman", 50, 600),
                    new Mission("m2_xp", "Gagner 10 000 XP de métier", "jobxp", "*", 10_000, 600)),
            List.of(
                    new Mission("m3_paladium", "Miner 64 minerais de paladium", "break", "pala:paladium_ore", 64, 1000),
                    new Mission("m3_debris", "Miner 16 débris antiques", "break", "minecraft:ancient_debris", 16, 1000),
                    new Mission("m3_xp", "Gagner 30 000 XP de métier", "jobxp", "*", 30_000, 1000)));

    /**
     * Day the cache below was built for; null at start, so the first active() call always builds
     * it.
     */
    private static LocalDate cachedDay;

    private PalaPass() {}

    public static void register() {
        // Only server-side players count; each broken block adds one to every matching "break"
        // mission.
        PlayerBlockBreakEvents.AFTER.register((level, player, pos, state, entity) -> {
            if (player instanceof ServerPlayer sp) {
                progress(sp, "break", state, null, 1);
            }
        });
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            // Only kills whose damage source entity is a server player count, whatever the victim
            // is.
            if (source.getEntity() instanceof ServerPlayer sp) {
                String id = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString();
                // Enemies get "|hostile" appended, so killing a zombie passes
                // "minecraft:zombie|hostile" and advances both the zombie mission and the generic
                // monster mission.
                progress(sp, "kill", null, entity instanceof Enemy ? id + "|hostile" : id, 1);
            }
        });
    }

    /** Fait progresser les missions d'XP de métier. */
    public static void onJobXp(ServerPlayer player, String job, double amount) {
        // Fractional XP is rounded, so 0.4 becomes 0 and is dropped by the amount check in
        // progress(), while 2.5 becomes 3.
        progress(player, "jobxp", null, job, (int) Math.round(amount));
    }

    /**
     * Immutable list handed out by active(), rebuilt once per calendar day.
     */
    private static List<Mission> cached = List.of();

    /**
     * Synchronized so concurrent callers cannot rebuild the cache at the same time.
     */
    public static synchronized List<Mission> active() {
        LocalDate today = LocalDate.now();
        if (today.equals(cachedDay)) {
            return cached;
        }
        List<Mission> out = new ArrayList<>();
        List<Mission> daily = new ArrayList<>(DAILY);
        // Seeding with the epoch day makes every caller on the same day get the same three daily
        // missions, even after a restart.
        Collections.shuffle(daily, new Random(today.toEpochDay()));
        out.addAll(daily.subList(0, 3));
        // One generator seeded by year × 100 + month is shared by the three tiers in order, so the
        // monthly picks stay fixed for the whole month; reordering the tiers would change them.
        Random monthly = new Random(today.getYear() * 100L + today.getMonthValue());
        for (List<Mission> tier : MONTHLY_TIERS) {
            List<Mission> pool = new ArrayList<>(tier);
            Collections.shuffle(pool, monthly);
            // Two of each three are kept; the result is always three daily entries followed by six
            // monthly ones, which summary() relies on to place its headings.
            out.addAll(pool.subList(0, 2));
        }
        cachedDay = today;
        cached = List.copyOf(out);
        return cached;
    }

    /**
     * Creates the pass record on first use, then applies the resets before returning it, so
     * callers always see data for the current day and month.
     */
    private static PalaStorage.PassData data(ServerPlayer player) {
        PalaStorage.PlayerData pd = PalaStorage.get().data(player.getUUID());
        if (pd.pass == null) {
            pd.pass = new PalaStorage.PassData();
        }
        PalaStorage.PassData pass = pd.pass;
        LocalDate today = LocalDate.now();
        // Réinitialisation mensuelle.
        String month = today.getYear() + "-" + today.getMonthValue();
        // A new month wipes all progress, points and claims; setting day to "" forces the daily
        // branch below to run as well.
        if (!month.equals(pass.month)) {
            pass.month = month;
            pass.day = "";
            pass.progress.clear();
            pass.done.clear();
            pass.points = 0;
            pass.claimed = 0;
        }
        // Réinitialisation quotidienne des missions "d_*".
        if (!today.toString().equals(pass.day)) {
            pass.day = today.toString();
            // Only daily ids are removed, so monthly progress survives across days.
            pass.progress.keySet().removeIf(id -> id.startsWith("d_"));
            pass.done.removeIf(id -> id.startsWith("d_"));
        }
        return pass;
    }

    /**
     * For breaks, the block id is compared; for kills and job XP, killId holds the entity id
     * (possibly with "|hostile") or the job name.
     */
    private static boolean matches(Mission mission, BlockState broken, String killId) {
        if (broken != null) {
            if (mission.target().equals("#logs")) {
                // The "#logs" target is tested against the block tag instead of the id list.
                return broken.is(net.minecraft.tags.BlockTags.LOGS);
            }
            String id = BuiltInRegistries.BLOCK.getKey(broken.getBlock()).toString();
            return List.of(mission.target().split("\\|")).contains(id);
        }
        // "*" targets match any job, so every job XP gain counts toward the monthly XP missions.
        if (mission.target().equals("*")) {
            return true;
        }
        // Any part of killId matching any part of the target is enough.
        for (String target : killId.split("\\|")) {
            if (List.of(mission.target().split("\\|")).contains(target)) {
                return true;
            }
        }
        return false;
    }

    private static void progress(ServerPlayer player, String kind, BlockState broken, String killId, int amount) {
        // Zero or negative amounts never count.
        if (amount <= 0) {
            return;
        }
        PalaStorage.PassData pass = null;
        for (Mission mission : active()) {
            if (!mission.kind().equals(kind) || !matches(mission, broken, killId)) {
                continue;
            }
            // Storage is loaded, and resets applied, only once a mission actually matches.
            if (pass == null) {
                pass = data(player);
            }
            if (pass.done.contains(mission.id())) {
                continue;
            }
            // Progress may exceed the goal; summary() clamps the displayed value.
            int value = pass.progress.merge(mission.id(), amount, Integer::sum);
            if (value >= mission.goal()) {
                pass.done.add(mission.id());
                // Levels are compared before and after the points are added: 480 points plus 150
                // gives 630, so the level goes from 0 to 1 and the level-up message is sent.
                int before = Math.min(MAX_LEVEL, pass.points / POINTS_PER_LEVEL);
                pass.points += mission.points();
                int after = Math.min(MAX_LEVEL, pass.points / POINTS_PER_LEVEL);
                PalaPopup.send(player, "§aPalapass : « " + mission.label() + " » terminée (+" + mission.points() + " pts)");
                if (after > before) {
                    PalaPopup.send(player, "§6Palapass niveau " + after + " ! Récompense : /palapass claim");
                }
            }
            // Storage is marked dirty for every matching mission that is not already done, even if
            // the goal is not reached yet.
            PalaStorage.get().markDirty();
        }
    }

    public static String summary(ServerPlayer player) {
        PalaStorage.PassData pass = data(player);
        int level = Math.min(MAX_LEVEL, pass.points / POINTS_PER_LEVEL);
        // The pending count is level minus claimed; claim() keeps claimed at or below level.
        StringBuilder out = new StringBuilder("§6[Palapass] §7niveau §e" + level + "/" + MAX_LEVEL
                + " §7(" + pass.points + " pts) — récompenses à réclamer : §e" + (level - pass.claimed));
        List<Mission> missions = active();
        for (int i = 0; i < missions.size(); i++) {
            Mission m = missions.get(i);
            // Indices 0 to 2 are the daily picks and 3 onward the monthly ones, following the
            // order built by active().
            if (i == 0) {
                out.append("\n§6Quotidiennes :");
            } else if (i == 3) {
                out.append("\n§6Mensuelles :");
            }
            boolean done = pass.done.contains(m.id());
            out.append("\n").append(done ? "§a✔ " : "§7- ").append(m.label())
                    .append(" §8(").append(Math.min(m.goal(), pass.progress.getOrDefault(m.id(), 0)))
                    .append("/").append(m.goal()).append(", ").append(m.points()).append(" pts)");
        }
        return out.toString();
    }

    /** Réclame les récompenses de tous les niveaux atteints et pas encore réclamés. */
    public static void claim(ServerPlayer player) {
        PalaStorage.PassData pass = data(player);
        int level = Math.min(MAX_LEVEL, pass.points / POINTS_PER_LEVEL);
        // Nothing is paid when every reached level has already been claimed.
        if (pass.claimed >= level) {
            PalaPopup.send(player, "§7Aucune récompense de Palapass à réclamer.");
            return;
        }
        PalaStorage storage = PalaStorage.get();
        double money = 0;
        // Every level from the first unclaimed one up to the current one is paid: with claimed 3
        // and level 6 the money is 200 × (4 + 5 + 6) = 3,000 plus one lucky block for level 5; all
        // 35 levels together pay 126,000.
        for (int l = pass.claimed + 1; l <= level; l++) {
            // Argent croissant ; lucky block tous les 5 niveaux, pierre légendaire tous les 10, pépite d'endium au 35.
            money += 200.0 * l;
            if (l % 5 == 0) {
                give(player, fr.lanrario.pala.PalaBlocks.LUCKY_BLOCK_PALADIUM.asItem(), 1);
            }
            if (l % 10 == 0) {
                give(player, fr.lanrario.pala.PalaItems.LEGENDARY_STONE_RANDOM, 1);
            }
            if (l == MAX_LEVEL) {
                give(player, fr.lanrario.pala.PalaItems.ENDIUM_NUGGET, 1);
            }
        }
        // Money goes to the player's stored balance in one addition after the loop.
        storage.data(player.getUUID()).money += money;
        // The start level is saved before claimed is overwritten, for the message below.
        int from = pass.claimed + 1;
        pass.claimed = level;
        storage.markDirty();
        PalaPopup.send(player, String.format("§aPalapass niveaux %d à %d réclamés : +%.0f $ (+ lots tous les 5 niveaux)",
                from, level, money));
    }

    private static void give(ServerPlayer player, net.minecraft.world.item.Item item, int count) {
        // Stacks go through placeItemBackInInventory, handled server-side only.
        player.getInventory().placeItemBackInInventory(new ItemStack(item, count), Prediction.SERVER_ONLY);
    }
}

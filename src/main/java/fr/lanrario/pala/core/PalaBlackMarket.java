/*
 * Opens time-limited merchant shops whose offers are rebuilt on each call but come out the same
 * for the whole opening hour. openSlot() turns the clock into a slot key, or null when closed.
 * open() seeds a Random with that key plus the merchant name, shuffles the merchant's catalog,
 * keeps up to six items and varies their base prices. The result goes to PalaShop.openWith.
 * MERCHANTS is filled once in the static block and never changes; schedule() and merchants() read
 * its keys in insertion order.
 */
package fr.lanrario.pala.core;

import fr.lanrario.pala.network.PalaPopup;

import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Black market : boutiques éphémères. Les offres changent (seed dérivé du
 * créneau + du marchand, donc stables pendant tout le créneau)
 * et les prix varient de ±20%. Marchands : Kilmordra (amélioreurs), Xanoth
 * (explosifs & outils de grief), Egopolis (meubles & générateurs), Aeloria
 * (ensorceleurs & bâtons), Runegard (obsidiennes & piques).
 */
public final class PalaBlackMarket {
    private record Offer(String id, double price) {
    }

    /**
     * LinkedHashMap keeps insertion order, so the names in schedule() and merchants() always come
     * out in the same order.
     */
    private static final Map<String, List<Offer>> MERCHANTS = new LinkedHashMap<>();

    static {
        MERCHANTS.put("kilmordra", List.of(
                new Offer("pala:job_candy", 800), new Offer("pala:furnace_upgrade", 150),
                new Offer("pala:cobblebreaker_amethyst_upgrade", 900), new Offer("pala:fortune_modifier", 400),
                new Offer("pala:amethyst_seedplanter", 1200), new Offer("pala:voidstone", 300),
                new Offer("pala:legendary_stone_random", 2500), new Offer("minecraft:experience_bottle", 25)));
        MERCHANTS.put("xanoth", List.of(
                new Offer("pala:dynamite", 120), new Offer("pala:big_dynamite", 450),
                new Offer("pala:grappin", 600), new Offer("pala:unclaim_finder_green", 1500),
                new Offer("pala:unclaim_finder_orange", 3500), new Offer("pala:spawner_finder", 2500),
                new Offer("minecraft:tnt", 60)));
        MERCHANTS.put("egopolis", List.of(
                new Offer("pala:amethyst_chest", 900), new Offer("pala:titane_chest", 2200),
                new Offer("pala:paladium_hopper", 2500), new Offer("pala:cobblebreaker", 3000),
                new Offer("pala:paladium_furnace", 3200), new Offer("pala:fertility_totem", 4000),
                new Offer("pala:portable_backpack", 1500)));
        MERCHANTS.put("aeloria", List.of(
                new Offer("pala:heal_stick", 1800), new Offer("pala:speed_stick", 1800),
                new Offer("pala:jump_stick", 1500), new Offer("pala:damage_stick", 2200),
                new Offer("pala:orb_heal", 600), new Offer("pala:orb_strength", 600),
                new Offer("pala:small_ring", 2000), new Offer("pala:paladium_sword", 2500)));
        MERCHANTS.put("runegard", List.of(
                new Offer("pala:hardened_obsidian", 120), new Offer("pala:boom_obsidian", 90),
                new Offer("pala:poison_obsidian", 90), new Offer("pala:knockback_obsidian", 90),
                new Offer("pala:iron_spike", 60), new Offer("pala:paladium_spike", 250),
                new Offer("minecraft:obsidian", 30)));
    }

    private PalaBlackMarket() {
    }

    /** Créneau d'ouverture actuel, ou null si fermé.
     * Par défaut : 2h, 17h et 21h. Mercredi et samedi : 2h,
     * 15h et 20h. Chaque ouverture dure une heure (l'heure indiquée). */
    private static String openSlot(LocalDateTime now) {
        DayOfWeek day = now.getDayOfWeek();
        // Despite the name, this is true on Wednesday and Saturday.
        boolean midweek = day == DayOfWeek.WEDNESDAY || day == DayOfWeek.SATURDAY;
        int[] hours = midweek ? new int[]{2, 15, 20} : new int[]{2, 17, 21};
        for (int hour : hours) {
            if (now.getHour() == hour) {
                // For example, Saturday at 15:40 gives "date:15" and Monday at 15:40 gives no
                // slot. The key changes only with the date or the hour, so offers stay fixed for
                // that hour.
                return now.toLocalDate() + ":" + hour;
            }
        }
        // With always-open set, any hour outside the schedule shares one "date:test" key, so the
        // offers stay the same for the rest of that day.
        return PalaConfig.get().blackMarketAlwaysOpen
                ? now.toLocalDate() + ":test" : null;
    }

    public static String schedule() {
        return "§7Black market : lun/mar/jeu/ven/dim 2h, 17h, 21h ; mer/sam 2h, 15h, 20h (une heure). "
                + "Marchands : " + String.join(", ", MERCHANTS.keySet()) + ".";
    }

    public static void open(ServerPlayer player, String merchant) {
        String slot = openSlot(LocalDateTime.now());
        if (slot == null) {
            PalaPopup.send(player, "§cLe black market est fermé.");
            player.sendSystemMessage(Component.literal(schedule()));
            return;
        }
        // Une seule forme du nom, pour la recherche comme pour la graine des offres.
        merchant = merchant.toLowerCase();
        List<Offer> catalog = MERCHANTS.get(merchant);
        if (catalog == null) {
            player.sendSystemMessage(Component.literal(schedule()));
            return;
        }
        // String.hashCode is fixed by the Java spec, so every player and every restart within the
        // same slot gets the same offers and prices.
        Random random = new Random((slot + merchant).hashCode());
        List<Offer> pool = new ArrayList<>(catalog);
        // The shuffle and the price draws that follow use the same Random in turn. Adding or
        // reordering draws would change every later offer for a given slot.
        Collections.shuffle(pool, random);
        Map<String, double[]> prices = new LinkedHashMap<>();
        // Catalogs with six or fewer items show everything, only reordered.
        for (Offer o : pool.subList(0, Math.min(6, pool.size()))) {
            // The factor falls in [0.8, 1.2). For example, 800 with a factor of 1.1 gives 880
            // after rounding.
            double factor = 0.8 + random.nextDouble() * 0.4; // ±20%
            prices.put(o.id(), new double[]{Math.round(o.price() * factor), -1});
        }
        PalaShop.openWith(player, Component.literal("Black market : " + merchant), prices);
    }

    public static Set<String> merchants() {
        // Returns the map's own key view, not a copy.
        return MERCHANTS.keySet();
    }
}

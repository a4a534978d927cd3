package fr.lanrario.pala.core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import fr.lanrario.pala.Pala;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Cours dynamiques du shop : chaque achat fait monter le niveau d'un item, chaque
 * vente le fait baisser. Le niveau (log du multiplicateur de prix) est persisté avec
 * l'horodatage du dernier changement et décroît par demi-vie vers le tarif de base.
 * Formules : {@link PalaShopPricing}.
 */
public final class PalaShopPrices {

    /** Décalage courant d'un item (multiplicateur log, horodaté). */
    public static final class State {
        /**
         * level is ln of the price multiplier (0 = base price). time is the last change in epoch
         * milliseconds.
         */
        public double level;
        public long time;
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Type TYPE = new TypeToken<Map<String, State>>() {}.getType();

    /** Une entrée par item dont le niveau n'est pas nul. */
    private static final Map<String, State> STATES = new HashMap<>();
    /**
     * Set by set() and cleared by save(), so only changed levels cause a write.
     */
    private static boolean dirty;

    private PalaShopPrices() {}

    /** Fichier de persistance utilisé sans base de données. */
    public static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("pala-shop-prices.json");
    }

    /** Le lissage tourne s'il est activé ET géométriquement cohérent. */
    public static boolean dynamic() {
        PalaConfig config = PalaConfig.get();
        // A min factor of zero or less has no logarithm, and max below min gives an empty range.
        // Either one disables smoothing.
        return config.shopDynamicPrices
                && config.shopPriceMinFactor > 0
                && config.shopPriceMaxFactor >= config.shopPriceMinFactor;
    }

    /** Bornes du niveau en log : min(0, ln(facteur min)) et max(0, ln(facteur max)),
     *  0 si le lissage est éteint. */
    public static double lnMin() {
        // Example: min factor 0.5 gives about -0.693. A min factor of 1.5 gives 0, so the base
        // level always stays in range.
        return dynamic() ? Math.min(0.0, Math.log(PalaConfig.get().shopPriceMinFactor)) : 0.0;
    }

    public static double lnMax() {
        return dynamic() ? Math.max(0.0, Math.log(PalaConfig.get().shopPriceMaxFactor)) : 0.0;
    }

    /** Plafond du cours de revente, en multiplicateur du prix d'achat de base ;
     *  0 (sans objet) quand le lissage est éteint. */
    public static double sellCap() {
        // Example: factor 0.5 keeps resale at or below half the base buy price.
        return dynamic() ? PalaConfig.get().shopPriceMinFactor : 0.0;
    }

    /** Variation de niveau par unité d'un item (0 = statique), voir
     *  {@link PalaShopPricing#delta}. */
    public static double delta(double[] base) {
        // Zero when smoothing is off, so trades never move the level.
        if (!dynamic()) return 0.0;
        PalaConfig config = PalaConfig.get();
        return PalaShopPricing.delta(base[0], base.length > 1 ? base[1] : -1,
                config.shopPriceImpact, config.shopPriceImpactValue);
    }

    /** Niveau du cours d'un item, après décroissance par demi-vie depuis le dernier
     *  changement, borné à la plage du lissage. */
    public static double level(String id) {
        if (!dynamic()) return 0.0;
        State state = STATES.get(id);
        if (state == null) return 0.0;
        double decayed = state.level;
        double halfLife = PalaConfig.get().shopPriceHalfLifeHours;
        if (halfLife > 0) {
            // Clamped at zero, so a clock set backwards does not raise the level.
            long elapsed = Math.max(0, System.currentTimeMillis() - state.time);
            // Example: half-life 24 h and 48 h elapsed multiply the level by 0.25. A half-life of
            // zero or less disables decay.
            decayed *= Math.pow(2.0, -elapsed / (halfLife * 3_600_000.0));
        }
        // Re-clamped because the configured bounds may have narrowed since the level was stored.
        return PalaShopPricing.clamp(decayed, lnMin(), lnMax());
    }

    /** Enregistre le niveau d'un item avec l'heure courante ; un niveau quasi nul
     *  supprime l'entrée. */
    public static void set(String id, double level) {
        if (!dynamic()) return;
        // Dropping near-zero levels keeps one entry per shifted item; dirty is set only if an
        // entry existed.
        if (Math.abs(level) < 1.0E-9) {
            if (STATES.remove(id) != null) dirty = true;
            return;
        }
        State state = STATES.computeIfAbsent(id, k -> new State());
        state.level = level;
        // Decay restarts from this level. Callers pass a level computed from the already decayed
        // value.
        state.time = System.currentTimeMillis();
        dirty = true;
    }

    /** Un niveau lu en base : ignoré s'il est illisible ou non fini. */
    private static void putParsed(String id, com.google.gson.JsonElement json) {
        try {
            State s = GSON.fromJson(json, State.class);
            // Non-finite levels are skipped so they never reach Math.exp.
            if (s != null && Double.isFinite(s.level)) STATES.put(id, s);
        } catch (com.google.gson.JsonParseException e) {
            Pala.LOGGER.warn("[LanraRio] Prix du shop {} illisible en base, ignoré : {}",
                    id, e.toString());
        }
    }

    /** Charge les niveaux persistés. Avec une base : lecture de la table, tenue à
     *  jour au rechargement. Sinon le fichier ; illisible → prix remis à la base. */
    public static void load() {
        // Cleared first, so ids missing from the source fall back to the base price.
        STATES.clear();
        if (fr.lanrario.pala.db.PalaDb.active()) {
            fr.lanrario.pala.db.PalaDbDocs.read(DB_STORE).entrySet()
                    .forEach(e -> putParsed(e.getKey(), e.getValue()));
            // Keeps STATES in step with changes that reach the table after loading.
            fr.lanrario.pala.db.PalaDbDocs.onReload(DB_STORE, (changed, removed) -> {
                changed.entrySet().forEach(e -> putParsed(e.getKey(), e.getValue()));
                removed.forEach(STATES::remove);
            });
            return;
        }
        Path path = file();
        // With no file, every item starts at its base price.
        if (!Files.exists(path)) return;
        try (Reader reader = Files.newBufferedReader(path)) {
            Map<String, State> loaded = GSON.fromJson(reader, TYPE);
            if (loaded != null) {
                loaded.forEach((id, state) -> {
                    if (state != null && Double.isFinite(state.level)) STATES.put(id, state);
                });
            }
        } catch (IOException | com.google.gson.JsonParseException e) {
            Pala.LOGGER.warn("[LanraRio] pala-shop-prices.json illisible, prix remis à la base : {}",
                    e.toString());
        }
    }

    /** Nom de la table des niveaux en base. */
    public static final String DB_STORE = "shop_prices";

    public static void saveIfDirty() {
        if (dirty) save();
    }

    /** Écrit tous les niveaux : en base si elle est active, sinon dans le fichier JSON. */
    public static void save() {
        // Cleared before writing. A failed file write is only logged and happens again after the
        // next set().
        dirty = false;
        if (fr.lanrario.pala.db.PalaDb.active()) {
            fr.lanrario.pala.db.PalaDbDocs.write(DB_STORE,
                    GSON.toJsonTree(STATES, TYPE).getAsJsonObject());
            return;
        }
        try (Writer writer = Files.newBufferedWriter(file())) {
            GSON.toJson(STATES, writer);
        } catch (IOException e) {
            Pala.LOGGER.warn("[LanraRio] Écriture pala-shop-prices.json impossible : {}", e.toString());
        }
    }
}

package fr.lanrario.pala.core;

import java.util.Locale;

/**
 * Formules pures du lissage des prix (aucun état) : prix unitaires et montants
 * cumulés d'un achat ou d'une vente de N unités, arrondis au centime.
 */
public final class PalaShopPricing {

    private PalaShopPricing() {}

    /** Arrondi au centime. */
    public static double cents(double value) {
        // Example: 3.14159 gives 3.14.
        return Math.round(value * 100.0) / 100.0;
    }

    /** « 1 234,50 $ » : le format monétaire du shop. */
    public static String format(double value) {
        // Order matters: 1234.5 → "1,234.50" → "1 234.50" → "1 234,50 $".
        return String.format(Locale.ROOT, "%,.2f", value).replace(',', ' ').replace('.', ',') + " $";
    }

    /** Le cours borné à la plage du lissage. */
    public static double clamp(double level, double lnMin, double lnMax) {
        return Math.max(lnMin, Math.min(lnMax, level));
    }

    /** Variation de niveau par unité : ln(1 + impact) × valeur / impactValue, la valeur
     *  étant le prix d'achat de base (ou, à défaut, celui de revente). 0 si un de ces
     *  paramètres n'est pas positif. */
    public static double delta(double baseBuy, double baseSell, double impact, double impactValue) {
        double value = baseBuy > 0 ? baseBuy : Math.max(0, baseSell);
        if (impact <= 0 || impactValue <= 0 || value <= 0) return 0.0;
        // Example: impact 0.1, value 20, impactValue 200 gives ln(1.1) × 0.1, about 0.0095 per
        // unit.
        return Math.log1p(impact) * value / impactValue;
    }

    /** Prix unitaire d'achat au niveau donné : base × e^niveau, au centime. */
    public static double buyUnit(double baseBuy, double level) {
        return cents(baseBuy * Math.exp(level));
    }

    /** Prix unitaire de revente au niveau borné, plafonné à base d'achat × sellCap,
     *  au centime. */
    public static double sellUnit(double baseSell, double baseBuy, double level,
            double lnMin, double lnMax, double sellCap) {
        return cents(sellOne(baseSell, baseBuy, clamp(level, lnMin, lnMax), sellCap));
    }

    private static double sellOne(double baseSell, double baseBuy, double level, double sellCap) {
        double price = baseSell * Math.exp(level);
        // The cap applies only when both sellCap and base buy are positive; sellCap 0 disables it.
        if (sellCap > 0 && baseBuy > 0) price = Math.min(price, baseBuy * sellCap);
        return price;
    }

    /** Achat de N unités : chaque unité paie au niveau courant, qui monte de delta
     *  après chacune (borné). Retourne [total au centime, niveau final]. */
    public static double[] buy(double baseBuy, double level, double delta, double lnMin,
            double lnMax, int n) {
        double total = 0.0;
        double l = clamp(level, lnMin, lnMax);
        for (int i = 0; i < n; i++) {
            // Each unit pays the level before its own step. Example: base 10, level 0, delta 0.1,
            // two units: 10 + 11.05 = 21.05.
            total += baseBuy * Math.exp(l);
            l = clamp(l + delta, lnMin, lnMax);
        }
        // The total is rounded once, so it can differ from n × buyUnit.
        return new double[]{cents(total), l};
    }

    /** Vente de N unités : chaque unité rapporte le prix de revente plafonné au niveau
     *  courant, qui baisse de delta après chacune (borné). Retourne
     *  [total au centime, niveau final]. */
    public static double[] sell(double baseSell, double baseBuy, double level, double delta,
            double lnMin, double lnMax, double sellCap, int n) {
        double total = 0.0;
        double l = clamp(level, lnMin, lnMax);
        for (int i = 0; i < n; i++) {
            total += sellOne(baseSell, baseBuy, l, sellCap);
            l = clamp(l - delta, lnMin, lnMax);
        }
        return new double[]{cents(total), l};
    }
}

package fr.lanrario.pala.client.spc.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

/** Small geometry, rounding and clock helpers for the 2D screens and HUDs. */
public final class MathUtil {
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");

	private MathUtil() {
	}

	/** true when (px, py) lies in the w×h box at (x, y); the right and bottom edges are outside. */
	public static boolean withinBox(final int x, final int y, final int w, final int h, final int px, final int py) {
		return px >= x && px < x + w && py >= y && py < y + h;
	}

	/** true when a and b are at most {@code range} apart. */
	public static boolean withinBoundsRange(final float a, final float b, final float range) {
		return Math.abs(a - b) <= range;
	}

	/** Rounds half up to {@code places} decimals; for example, round(1.25, 1) gives 1.3. */
	public static double round(final double value, final int places) {
		// NaN and infinities have no decimal form and are returned unchanged.
		if (Double.isNaN(value) || Double.isInfinite(value)) return value;
		return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
	}

	/** The real clock time, as HH:mm:ss. */
	public static String timeSeconds() {
		return LocalTime.now().format(TIME);
	}
}

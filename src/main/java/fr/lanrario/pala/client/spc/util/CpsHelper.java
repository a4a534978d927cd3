package fr.lanrario.pala.client.spc.util;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.Minecraft;

/**
 * Clicks per second of the left (0) and right (1) mouse buttons. The clicks are recorded here:
 * each call polls the mouse and counts every press (released → held) it sees.
 */
public final class CpsHelper {
	private static final long WINDOW_MS = 1000L;

	@SuppressWarnings("unchecked")
	private static final Deque<Long>[] CLICKS = new Deque[] {new ArrayDeque<Long>(), new ArrayDeque<Long>()};
	private static final boolean[] WAS_DOWN = new boolean[2];

	private CpsHelper() {
	}

	/** Clics du bouton (0 = gauche, 1 = droit) pendant la dernière seconde. */
	public static int getCPS(final int button) {
		if (button < 0 || button > 1) return 0;
		final long now = System.currentTimeMillis();
		poll(now);
		final Deque<Long> clicks = CLICKS[button];
		// Clicks older than one second drop off the front.
		while (!clicks.isEmpty() && now - clicks.peekFirst() > WINDOW_MS) {
			clicks.pollFirst();
		}
		return clicks.size();
	}

	/**
	 * Called by the HUDs every frame, so a press is missed only if it is shorter than one frame.
	 */
	private static void poll(final long now) {
		final Minecraft mc = Minecraft.getInstance();
		if (mc == null || mc.mouseHandler == null) return;
		record(0, mc.mouseHandler.isLeftPressed(), now);
		record(1, mc.mouseHandler.isRightPressed(), now);
	}

	private static void record(final int button, final boolean down, final long now) {
		// Only the press edge counts; holding the button adds nothing.
		if (down && !WAS_DOWN[button]) {
			CLICKS[button].addLast(now);
		}
		WAS_DOWN[button] = down;
	}
}

package fr.lanrario.pala.client.spc.util;

/**
 * Translators from the current input codes to the legacy codes. Pure
 * functions; an unknown code passes through unchanged.
 */
public final class InputCompat {
	private InputCompat() {
	}

	/**
	 * SDL mouse button → legacy {@code Mouse} index (0=left, 1=right,
	 * 2=middle, other buttons shifted by 10).
	 */
	public static int mouseButton(final int sdlButton) {
		// SDL numbers right as 3 and middle as 2, while the legacy order is left, right, middle.
		if (sdlButton == 1) {
			return 0;
		}
		if (sdlButton == 3) {
			return 1;
		}
		if (sdlButton == 2) {
			return 2;
		}
		// For example, SDL button 4 maps to 14.
		return 10 + sdlButton;
	}

	/**
	 * GLFW key → SDL scancode for the translated set; other codes are
	 * returned unchanged.
	 */
	public static int glfwToSdl(final int glfw) {
		if (glfw < 0) {
			return glfw; // unknown stays unknown
		}
		if (glfw >= 65 && glfw <= 90) {
			// GLFW uses ASCII codes here, so 'C' (67) maps to 6.
			return 4 + (glfw - 65); // A-Z
		}
		if (glfw >= 49 && glfw <= 57) {
			return 30 + (glfw - 49); // 1-9
		}
		if (glfw >= 290 && glfw <= 301) {
			return 58 + (glfw - 290); // F1-F12
		}
		return switch (glfw) {
			case 256 -> 41; // escape
			case 257 -> 40; // return
			case 258 -> 43; // tab
			case 259 -> 42; // backspace
			case 32 -> 44; // space
			// SDL places 0 after 9 (39), while GLFW's '0' (48) comes before '1', so it is mapped
			// on its own.
			case 48 -> 39; // 0
			case 340 -> 225; // lshift
			case 344 -> 229; // rshift
			case 341 -> 224; // lctrl
			case 345 -> 228; // rctrl
			case 342 -> 226; // lalt
			case 346 -> 230; // ralt
			case 262 -> 79; // right
			case 263 -> 80; // left
			case 264 -> 81; // down
			case 265 -> 82; // up
			default -> glfw;
		};
	}
}

// Stand-in: the host's class, reduced to what the mod calls.
package com.mojang.blaze3d.platform;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.network.chat.Component;

/** Key codes are SDL scancodes (keyboard) and SDL button numbers (mouse: 1 left, 2 middle, 3 right). */
public final class InputConstants {
    public static final Key UNKNOWN = Type.KEYBOARD.getOrCreate(-1);
    /** Keys currently held; the client start presses and releases keys here (no window exists). */
    private static final Set<Integer> DOWN = ConcurrentHashMap.newKeySet();

    private InputConstants() {}

    /**
     * In this stub, a key counts as held only if setKeyDown added it, and a negative code is never
     * down; the game's class asks its window for the key's state instead.
     */
    public static boolean isKeyDown(int key) { return key >= 0 && DOWN.contains(key); }

    public static void setKeyDown(int key, boolean down) {
        if (down) DOWN.add(key); else DOWN.remove(key);
    }

    /** Key by its saved name ("key.keyboard.k", "key.mouse.left", ...); UNKNOWN when no code has it. */
    public static Key getKey(String name) {
        for (Type type : Type.values()) {
            for (int code = 0; code < 512; code++) {
                if (Type.keyName(type, code).equals(name)) return type.getOrCreate(code);
            }
        }
        return UNKNOWN;
    }

    public enum Type {
        KEYBOARD("key.keyboard"), SCANCODE("scancode"), MOUSE("key.mouse");

        private final String prefix;
        private final Map<Integer, Key> keys = new ConcurrentHashMap<>();

        Type(String prefix) { this.prefix = prefix; }

        public Key getOrCreate(int code) {
            return keys.computeIfAbsent(code, c -> new Key(keyName(this, c), this, c));
        }

        private static String keyName(Type type, int code) {
            if (code < 0) return type.prefix + ".unknown";
            if (type == MOUSE) {
                return switch (code) {
                    case 1 -> "key.mouse.left";
                    case 2 -> "key.mouse.middle";
                    case 3 -> "key.mouse.right";
                    default -> "key.mouse." + code;
                };
            }
            if (type == SCANCODE) return "scancode." + code;
            String n = sdlName(code);
            return "key.keyboard." + (n != null ? n : "unknown." + code);
        }
    }

    /** SDL scancode → vanilla key name suffix. */
    private static String sdlName(int c) {
        if (c >= 4 && c <= 29) return String.valueOf((char) ('a' + c - 4));
        if (c >= 30 && c <= 38) return String.valueOf((char) ('1' + c - 30));
        if (c >= 58 && c <= 69) return "f" + (c - 57);
        if (c >= 89 && c <= 97) return "keypad." + (c - 88);
        return switch (c) {
            case 39 -> "0"; case 40 -> "enter"; case 41 -> "escape"; case 42 -> "backspace"; case 43 -> "tab";
            case 44 -> "space"; case 45 -> "minus"; case 46 -> "equal"; case 47 -> "left.bracket";
            case 48 -> "right.bracket"; case 49 -> "backslash"; case 51 -> "semicolon"; case 52 -> "apostrophe";
            case 53 -> "grave.accent"; case 54 -> "comma"; case 55 -> "period"; case 56 -> "slash";
            case 57 -> "caps.lock"; case 70 -> "print.screen"; case 71 -> "scroll.lock"; case 72 -> "pause";
            case 73 -> "insert"; case 74 -> "home"; case 75 -> "page.up"; case 76 -> "delete"; case 77 -> "end";
            case 78 -> "page.down"; case 79 -> "right"; case 80 -> "left"; case 81 -> "down"; case 82 -> "up";
            case 83 -> "num.lock"; case 84 -> "keypad.divide"; case 85 -> "keypad.multiply";
            case 86 -> "keypad.subtract"; case 87 -> "keypad.add"; case 88 -> "keypad.enter"; case 98 -> "keypad.0";
            case 99 -> "keypad.decimal"; case 224 -> "left.control"; case 225 -> "left.shift"; case 226 -> "left.alt";
            case 227 -> "left.win"; case 228 -> "right.control"; case 229 -> "right.shift"; case 230 -> "right.alt";
            case 231 -> "right.win";
            default -> null;
        };
    }

    public static final class Key {
        private final String name;
        private final Type type;
        private final int value;

        private Key(String name, Type type, int value) {
            this.name = name;
            this.type = type;
            this.value = value;
        }

        public Type getType() { return type; }

        public int getValue() { return value; }

        public String getName() { return name; }

        /** Printable keyboard keys show their character (as the game does); others their translation key. */
        public Component getDisplayName() {
            String suffix = name.substring(name.lastIndexOf('.') + 1);
            if (type == Type.KEYBOARD && value >= 0 && suffix.length() == 1 && !name.contains("keypad")) {
                return Component.literal(suffix.toUpperCase(java.util.Locale.ROOT));
            }
            return Component.translatable(name);
        }

        @Override public String toString() { return name; }
    }
}

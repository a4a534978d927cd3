// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.resources.language;

import net.minecraft.network.chat.Component;

public class I18n {
    private I18n() {}

    /** The translation of the key in the current language, formatted with the arguments. */
    public static String get(String key, Object... args) {
        return Component.translatable(key, args).getString();
    }
}

// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.FormattedCharSequence;

public interface Component extends com.mojang.brigadier.Message, FormattedText {
    Style getStyle();

    ComponentContents getContents();

    List<Component> getSiblings();

    @Override
    default String getString() { return FormattedText.super.getString(); }

    default MutableComponent copy() {
        MutableComponent m = MutableComponent.create(getContents()).setStyle(getStyle());
        getSiblings().forEach(m::append);
        return m;
    }

    /**
     * The sequence is rebuilt on every call here; the game's MutableComponent caches it and
     * rebuilds it only when the language changes.
     */
    default FormattedCharSequence getVisualOrderText() { return Language.getInstance().getVisualOrder(this); }

    @Override
    default <T> Optional<T> visit(StyledContentConsumer<T> output, Style parent) {
        Style style = getStyle().applyTo(parent);
        Optional<T> r = getContents().visit(output, style);
        if (r.isPresent()) return r;
        for (Component c : getSiblings()) {
            r = c.visit(output, style);
            if (r.isPresent()) return r;
        }
        return Optional.empty();
    }

    @Override
    default <T> Optional<T> visit(ContentConsumer<T> output) {
        Optional<T> r = getContents().visit(output);
        if (r.isPresent()) return r;
        for (Component c : getSiblings()) {
            r = c.visit(output);
            if (r.isPresent()) return r;
        }
        return Optional.empty();
    }

    static MutableComponent literal(String text) { return MutableComponent.create(PlainTextContents.create(text)); }

    static MutableComponent empty() { return MutableComponent.create(PlainTextContents.EMPTY); }

    static MutableComponent translatable(String key) { return MutableComponent.create(new TranslatableContents(key, null, new Object[0])); }

    static MutableComponent translatable(String key, Object... args) { return MutableComponent.create(new TranslatableContents(key, null, args)); }

    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) {
        return MutableComponent.create(new TranslatableContents(key, fallback, args));
    }

    static List<Component> listOf(Component... parts) { return new ArrayList<>(List.of(parts)); }
}

// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.tooltip.DefaultTooltipPositioner;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;
import org.joml.Vector2ic;

/** Nothing is drawn; every piece of text (and tooltip line, and item) is recorded with its on-screen position. */
public class GuiGraphicsExtractor {
    public record DrawnText(String text, int x, int y, int color) {}
    public record Fill(int x1, int y1, int x2, int y2, int color) {}

    private final int guiWidth;
    private final int guiHeight;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private final List<DrawnText> texts = new ArrayList<>();
    private final List<DrawnText> tooltip = new ArrayList<>();
    private final List<Fill> fills = new ArrayList<>();
    private boolean blurred;

    public GuiGraphicsExtractor(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    /** Text drawn this frame, in drawing order, followed by the tooltip set for the frame (if any). */
    public List<DrawnText> drawnText() {
        List<DrawnText> all = new ArrayList<>(texts);
        all.addAll(tooltip);
        return all;
    }

    /** Rectangles filled this frame, in drawing order. */
    public List<Fill> drawnFills() { return List.copyOf(fills); }

    public int guiWidth() { return guiWidth; }

    public int guiHeight() { return guiHeight; }

    public Matrix3x2fStack pose() { return pose; }

    private void record(List<DrawnText> into, String text, int x, int y, int color) {
        Vector2f p = pose.transformPosition(new Vector2f(x, y));
        into.add(new DrawnText(text, Math.round(p.x), Math.round(p.y), color));
    }

    public void text(Font font, String text, int x, int y, int color) { text(font, text, x, y, color, true); }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text != null) record(texts, text, x, y, color);
    }

    public void text(Font font, Component text, int x, int y, int color) { text(font, text, x, y, color, true); }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        if (text != null) text(font, text.getVisualOrderText(), x, y, color, shadow);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color) { text(font, text, x, y, color, true); }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        if (text == null) return;
        StringBuilder plain = new StringBuilder();
        text.accept((index, style, codepoint) -> {
            plain.appendCodePoint(codepoint);
            return true;
        });
        record(texts, plain.toString(), x, y, color);
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color);
    }

    public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int mouseX, int mouseY) {
        tooltip.clear();
        int width = 0;
        for (Component line : lines) width = Math.max(width, font.width(line));
        Vector2ic pos = DefaultTooltipPositioner.INSTANCE.positionTooltip(guiWidth, guiHeight, mouseX, mouseY, width, lines.size() * 10);
        int y = pos.y();
        for (Component line : lines) {
            record(tooltip, line.getString(), pos.x(), y, 0xFFFFFFFF);
            y += 10;
        }
    }

    public void setTooltipForNextFrame(Font font, Component line, int mouseX, int mouseY) {
        setComponentTooltipForNextFrame(font, List.of(line), mouseX, mouseY);
    }

    public void setTooltipForNextFrame(Font font, ItemStack stack, int mouseX, int mouseY) {
        setComponentTooltipForNextFrame(font, Screen.getTooltipFromItem(Minecraft.getInstance(), stack), mouseX, mouseY);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        Vector2f a = pose.transformPosition(new Vector2f(x1, y1)), b = pose.transformPosition(new Vector2f(x2, y2));
        fills.add(new Fill(Math.round(a.x), Math.round(a.y), Math.round(b.x), Math.round(b.y), color));
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {}

    public void outline(int x, int y, int width, int height, int color) {}

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {}

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight, int color) {}

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int srcWidth, int srcHeight, int textureWidth, int textureHeight, int color) {}

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {}

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int textureWidth, int textureHeight, int u, int v,
                           int x, int y, int width, int height) {}

    /** An item is recorded as text too: "[item COUNT ID]". */
    public void item(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) record(texts, "[item " + stack + "]", x, y, 0xFFFFFFFF);
    }

    public void itemDecorations(Font font, ItemStack stack, int x, int y) {}

    public void blurBeforeThisStratum() {
        if (blurred) throw new IllegalStateException("Can only blur once per frame");
        blurred = true;
    }

    /**
     * The rectangle is pushed as given: unlike the game, it is neither transformed by the pose nor
     * intersected with the enclosing scissor, so containsPointInScissor tests only the innermost
     * rectangle in the coordinates it was passed.
     */
    public void enableScissor(int x1, int y1, int x2, int y2) { scissors.push(new int[] {x1, y1, x2, y2}); }

    public boolean containsPointInScissor(int x, int y) {
        int[] r = scissors.peek();
        return r == null || (x >= r[0] && x < r[2] && y >= r[1] && y < r[3]);
    }

    public void disableScissor() {
        if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
        scissors.pop();
    }
}

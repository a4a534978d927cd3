// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.Blaze3D;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public abstract class Screen implements Renderable, GuiEventListener {
    protected final Component title;
    protected final Minecraft minecraft;
    protected final Font font;
    public int width;
    public int height;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    private final List<AbstractWidget> widgetView = new WidgetView();
    private GuiEventListener focused;
    private boolean dragging;

    protected Screen(Component title) {
        this.title = title;
        this.minecraft = Minecraft.getInstance();
        this.font = minecraft == null ? null : minecraft.font;
    }

    /** Sizes the screen and rebuilds its widgets; Fabric's init events run around {@link #init()}. */
    public final void init(int width, int height) {
        this.width = width;
        this.height = height;
        ScreenEvents.clearScreenEvents(this);
        ScreenEvents.BEFORE_INIT.invoker().beforeInit(minecraft, this, width, height);
        clearWidgets();
        setFocused(null);
        init();
        ScreenEvents.AFTER_INIT.invoker().afterInit(minecraft, this, width, height);
    }

    public void resize(int width, int height) { init(width, height); }

    protected void init() {}

    public void added() {}

    public void removed() {}

    public void tick() {}

    public void onClose() { minecraft.gui.setScreen(null); }

    public boolean shouldCloseOnEsc() { return true; }

    public boolean isPauseScreen() { return true; }

    // ---- widgets ----

    protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    protected <T extends GuiEventListener> T addWidget(T listener) {
        children.add(listener);
        return listener;
    }

    protected void removeWidget(GuiEventListener listener) {
        if (listener instanceof Renderable r) renderables.remove(r);
        children.remove(listener);
        if (focused == listener) focused = null;
    }

    protected void clearWidgets() {
        renderables.clear();
        children.clear();
    }

    public List<? extends GuiEventListener> children() { return children; }

    /** Fabric's Screens.getWidgets view: the screen's widgets, where adding/removing changes the screen. */
    public List<AbstractWidget> fabric_getButtons() { return widgetView; }

    // ---- drawing ----

    /** One frame of the screen as the game draws it: Fabric's before/after events around background and content. */
    public void extractRenderStateWithTooltipAndSubtitles(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        ScreenEvents.beforeExtract(this).invoker().beforeExtract(this, graphics, mouseX, mouseY, partialTick);
        extractBackground(graphics, mouseX, mouseY, partialTick);
        extractRenderState(graphics, mouseX, mouseY, partialTick);
        ScreenEvents.afterExtract(this).invoker().afterExtract(this, graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable r : new ArrayList<>(renderables)) r.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (minecraft.level == null) {
            extractPanorama(graphics, partialTick);
        } else {
            extractTransparentBackground(graphics);
        }
    }

    public void extractTransparentBackground(GuiGraphicsExtractor graphics) {
        graphics.fillGradient(0, 0, width, height, 0xC0101010, 0xD0101010);
    }

    /**
     * This draws nothing in the stub, whereas Minecraft draws the title panorama here, so a screen
     * opened with no level gets no background.
     */
    protected void extractPanorama(GuiGraphicsExtractor graphics, float partialTick) {}

    /** The item's tooltip lines, then Fabric's ItemTooltipCallback (fired here, on the client's tooltip path). */
    public static List<Component> getTooltipFromItem(Minecraft minecraft, ItemStack stack) {
        Item.TooltipContext context = Item.TooltipContext.of(minecraft.level);
        // The flag is always NORMAL in this stub, whereas Minecraft passes ADVANCED when the
        // advanced item tooltips option is on.
        List<Component> lines = new ArrayList<>(stack.getTooltipLines(context, minecraft.player, TooltipFlag.NORMAL));
        ItemTooltipCallback.EVENT.invoker().getTooltip(stack, context, TooltipFlag.NORMAL, lines);
        return lines;
    }

    // ---- click events from text ----

    public static void defaultHandleGameClickEvent(ClickEvent event, Minecraft minecraft, Screen screen) {
        if (event instanceof ClickEvent.RunCommand run) {
            String command = run.command().startsWith("/") ? run.command().substring(1) : run.command();
            if (minecraft.getConnection() != null) minecraft.getConnection().sendCommand(command);
        } else if (event instanceof ClickEvent.SuggestCommand suggest) {
            if (screen instanceof ChatScreen chat) chat.insertText(suggest.command(), true);
            else minecraft.gui.setScreen(new ChatScreen(suggest.command()));
        } else if (event instanceof ClickEvent.OpenUrl open) {
            // The link opens at once here, whereas Minecraft first shows a confirmation screen
            // when the chat link prompt option is on. Click kinds not matched below, such as
            // copying to the clipboard, do nothing in this stub.
            Blaze3D.openUri(open.uri());
        } else if (event instanceof ClickEvent.OpenFile open) {
            Blaze3D.openUri(open.file().toURI());
        } else if (event instanceof ClickEvent.Custom custom) {
            if (minecraft.getConnection() != null) minecraft.getConnection().sendCustomClickAction(custom);
        }
    }

    public void setFocused(GuiEventListener listener) {
        if (focused != null && focused != listener) focused.setFocused(false);
        if (listener != null) listener.setFocused(true);
        focused = listener;
    }

    @Override
    public void setFocused(boolean focused) {}

    @Override
    public boolean isFocused() { return true; }

    public Optional<GuiEventListener> getChildAt(double mouseX, double mouseY) {
        for (GuiEventListener child : children) if (child.isMouseOver(mouseX, mouseY)) return Optional.of(child);
        return Optional.empty();
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (GuiEventListener child : new ArrayList<>(children)) {
            if (child.mouseClicked(event, doubleClick)) {
                setFocused(child);
                if (event.button() == 1) dragging = true;
                return true;
            }
        }
        setFocused(null);
        return false;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (event.button() == 1 && dragging) {
            dragging = false;
            if (focused != null) return focused.mouseReleased(event);
        }
        return false;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        return focused != null && dragging && event.button() == 1 && focused.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return getChildAt(mouseX, mouseY).filter(c -> c.mouseScrolled(mouseX, mouseY, scrollX, scrollY)).isPresent();
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Only Escape and the focused child are handled here, whereas Minecraft's screens also
        // move focus with Tab and the arrow keys.
        if (event.isEscape() && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        return focused != null && focused.keyPressed(event);
    }

    @Override
    public boolean keyReleased(KeyEvent event) { return focused != null && focused.keyReleased(event); }

    @Override
    public boolean charTyped(CharacterEvent event) { return focused != null && focused.charTyped(event); }

    private final class WidgetView extends AbstractList<AbstractWidget> {
        private List<AbstractWidget> current() {
            List<AbstractWidget> out = new ArrayList<>();
            for (Renderable r : renderables) if (r instanceof AbstractWidget w) out.add(w);
            return out;
        }

        @Override public AbstractWidget get(int index) { return current().get(index); }

        @Override public int size() { return current().size(); }

        @Override public void add(int index, AbstractWidget widget) {
            renderables.add(widget);
            children.add(widget);
        }

        @Override public AbstractWidget remove(int index) {
            AbstractWidget w = get(index);
            removeWidget(w);
            return w;
        }

        @Override public AbstractWidget set(int index, AbstractWidget widget) {
            AbstractWidget old = remove(index);
            add(index, widget);
            return old;
        }
    }
}

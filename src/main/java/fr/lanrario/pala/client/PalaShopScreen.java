/*
 * A client screen for a shop whose catalogue comes from a server payload. update() turns each
 * payload entry into a Product with a resolved registry item, sorts the products by name, then
 * calls refilter() to build the filtered visible list and make sure something is selected. init()
 * computes the panel geometry. The drawing code and the click hit-tests both read that geometry
 * through the same helper methods, so changing a helper moves the drawn element and its clickable
 * area together. The shared state is selectedId, quantity and scroll. Clicks on the buy and sell
 * buttons send ShopActionPayloads, and every 200th tick sends a ShopOpenPayload.
 */
package fr.lanrario.pala.client;

import fr.lanrario.pala.core.PalaShop;
import fr.lanrario.pala.core.PalaShopPricing;
import fr.lanrario.pala.network.ShopActionPayload;
import fr.lanrario.pala.network.ShopDataPayload;
import fr.lanrario.pala.network.ShopOpenPayload;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Interface marchande : parcourir les items, lire leur prix et leur tendance, acheter ou vendre.
 * Construite à partir des données envoyées par le serveur ({@link ShopDataPayload}).
 */
public class PalaShopScreen extends Screen {

    /** Touche du magasin : la presser ici ferme l'écran, sauf quand un champ de texte a le focus. */
    public static KeyMapping key;

    // ---------- géométrie ----------
    private static final int ROW = 20;
    /**
     * tick() compares this with a running counter using modulo, so a refresh request goes out on
     * every 200th tick after the screen opens.
     */
    private static final int REFRESH_TICKS = 200;

    // ---------- palette propre à l'écran ----------
    private static final int BG        = 0xF0141618;
    private static final int PANE      = 0xFF1D2024;
    private static final int LINE      = 0xFF2E333A;
    private static final int ACCENT    = 0xFFFFAA00;
    private static final int TEXT      = 0xFFFFFFFF;
    private static final int MUTED     = 0xFF9AA3AD;
    private static final int GREEN     = 0xFF55DD77;
    private static final int GOLD      = 0xFFFFC94D;
    private static final int RED       = 0xFFFF6666;
    private static final int BUY_BG    = 0xFFC8541E;
    private static final int SELL_BG   = 0xFF2F9E55;

    /**
     * The latest payload. The price helpers read money, lnMin, lnMax and sellCap from it, so it
     * must be replaced before the products that depend on it are rebuilt.
     */
    private ShopDataPayload data;

    /** Une ligne du catalogue, avec de quoi l'afficher sans le refaire chaque trame. */
    private record Product(ShopDataPayload.Entry entry, Item item, ItemStack stack, String name) {}

    /**
     * Every payload entry that resolved to an item, sorted by lowercase name. selected() searches
     * this list, not the filtered one.
     */
    private final List<Product> products = new ArrayList<>();
    /**
     * The subset of products that matches the search, in the same order. Row drawing, the scroll
     * range and the click-to-index mapping all use this list.
     */
    private final List<Product> visible = new ArrayList<>();

    /**
     * Holds an entry id, not an index, so the selection survives re-sorting, filtering and payload
     * refreshes as long as the id is still present.
     */
    private String selectedId;
    /**
     * Always within 1..PalaShop.MAX_AMOUNT, because every assignment goes through clampQuantity().
     * It survives resizes, because init() writes it back into the recreated field.
     */
    private int quantity = 1;
    /**
     * A pixel offset into the list, kept between 0 and maxScroll().
     */
    private double scroll;
    private int ticks;

    private boolean editingQuantity;   // garde : setValue() remonte au listener, il ne faut pas boucler

    private EditBox search;
    private EditBox quantityBox;

    // Géométrie, recalculée à l'init.
    private int px, py, pw, ph;
    /**
     * The left list viewport sits below the search box; listH is its visible height in pixels.
     */
    private int listX, listY, listW, listH;
    /**
     * The left edge and width of the right-hand details panel.
     */
    private int rx, rw;
    private int contentTop;

    public PalaShopScreen(ShopDataPayload data) {
        super(Component.translatable("gui.pala.shop.title"));
        // This runs before init(), while search is still null, so the first refilter() uses an
        // empty query and keeps every product.
        update(data);
    }

    // ---------- (re)chargement ----------

    /** Recharge le catalogue à partir d'une liste envoyée par le serveur. */
    public void update(ShopDataPayload payload) {
        // The payload is stored first so that price helpers called later by the rendering code use
        // the new market bounds and balance.
        this.data = payload;
        // selectedId is not cleared here. If the new payload still contains it, the selection is
        // kept; otherwise refilter() falls back to the first visible product.
        products.clear();
        for (ShopDataPayload.Entry entry : payload.entries()) {
            // tryParse returns null for a malformed id, which the next line treats the same as an
            // item the registry does not know.
            Identifier key = Identifier.tryParse(entry.id());
            Item item = key == null ? null : BuiltInRegistries.ITEM.getOptional(key).orElse(null);
            if (item == null) {
                continue;                         // identifiant invalide ou item inconnu du registre
            }
            ItemStack stack = new ItemStack(item);
            // The display name is computed once here, because sorting, filtering and every frame
            // of drawing reuse it.
            products.add(new Product(entry, item, stack, stack.getHoverName().getString()));
        }
        // The name is lowercased with Locale.ROOT, so the order ignores case. List.sort is stable,
        // so equal names keep their payload order.
        products.sort(Comparator.comparing(p -> p.name().toLowerCase(Locale.ROOT)));
        refilter();
    }

    @Override
    protected void init() {
        // The panel is capped at 430×250 and keeps an 8-pixel margin on small windows. For
        // example, a width of 320 gives pw = 304 and px = 8.
        pw = Math.min(width - 16, 430);
        ph = Math.min(height - 16, 250);
        px = (width - pw) / 2;
        py = (height - ph) / 2;
        // Leaves 34 pixels at the top of the panel for the title (at py+10) and the subtitle (at
        // py+21).
        contentTop = py + 34;

        listX = px + 8;
        // The list takes 55% of the width left after three 8-pixel gaps. With pw = 430: 406*55/100
        // = 223 for the list, and rw comes out to 183.
        listW = (pw - 24) * 55 / 100;
        rx = listX + listW + 8;
        rw = (px + pw - 8) - rx;
        // The list starts 18 pixels below contentTop, under the 14-pixel search box.
        listY = contentTop + 18;
        listH = (py + ph - 8) - listY;

        // Les champs sont recréés à chaque init ; le texte de recherche est conservé.
        String previous = search == null ? "" : search.getValue();
        // setValue(previous) runs before setResponder, so restoring the text after a resize does
        // not reset scroll or trigger a refilter.
        search = new EditBox(font, listX, contentTop, listW, 14, Component.translatable("gui.pala.shop.search"));
        search.setHint(Component.translatable("gui.pala.shop.search").withStyle(ChatFormatting.DARK_GRAY));
        search.setMaxLength(40);
        search.setValue(previous);
        // Any change to the search text sends the list back to the top before it is refiltered.
        search.setResponder(value -> {
            scroll = 0;
            refilter();
        });
        addRenderableWidget(search);

        quantityBox = new EditBox(font, 0, 0, 40, 14, Component.translatable("gui.pala.shop.quantity"));
        // Four characters allow up to 9999 to be typed; clampQuantity() still bounds the parsed
        // number.
        quantityBox.setMaxLength(4);                // 2304 maxi : 4 chiffres suffisent
        quantityBox.setValue(Integer.toString(quantity));
        quantityBox.setResponder(this::onQuantityTyped);
        addRenderableWidget(quantityBox);
        // The field is created at (0,0) and only gets its real position here, from the right
        // panel's geometry.
        layoutQuantityBox();
    }

    /**
     * Ne garde que les chiffres dans le champ et en déduit la quantité, bornée. Le champ lui-même
     * n'est pas réécrit avec la valeur bornée.
     */
    private void onQuantityTyped(String value) {
        // This is true while the screen writes the field itself, so the responder call that
        // setValue() causes is ignored.
        if (editingQuantity) {
            return;
        }
        // For example, typing "1a2" rewrites the field to "12" and sets quantity to 12. Since the
        // field holds at most four characters, parseInt cannot overflow.
        String digits = value.replaceAll("[^0-9]", "");
        if (!digits.equals(value)) {                 // caractères non numériques : on ne garde que les chiffres
            editingQuantity = true;
            quantityBox.setValue(digits);
            editingQuantity = false;
        }
        if (!digits.isEmpty()) {
            // Typing "0" sets quantity to 1 but leaves "0" in the field. Typing "9999" sets
            // quantity to MAX_AMOUNT.
            quantity = clampQuantity(Integer.parseInt(digits));
        }
        // Champ vidé : la quantité précédente est conservée.
    }

    private static int clampQuantity(long value) {
        // Values below 1 become 1. For example, with quantity 5, Ctrl-minus computes -5 and ends
        // up at 1.
        return (int) Math.max(1L, Math.min(PalaShop.MAX_AMOUNT, value));
    }

    /** Réécrit la quantité d'où qu'elle vienne (boutons, sélection), sans redéclencher le listener. */
    private void setQuantity(int value) {
        // The field is rewritten with the clamped value, so the field and quantity agree after
        // button clicks and selection changes.
        quantity = clampQuantity(value);
        editingQuantity = true;
        quantityBox.setValue(Integer.toString(quantity));
        editingQuantity = false;
    }

    /** Relit la recherche et reconstruit la liste affichée. */
    private void refilter() {
        visible.clear();
        // Before init() there is no field, so the query is empty and every product stays visible.
        String query = search == null ? "" : search.getValue().trim().toLowerCase(Locale.ROOT);
        for (Product product : products) {
            // The lowercased query is matched against the lowercased name or the raw id. For
            // example, "dia" matches the name "Diamond".
            if (!query.isEmpty()
                    && !product.name().toLowerCase(Locale.ROOT).contains(query)
                    && !product.entry().id().contains(query)) {
                continue;
            }
            visible.add(product);
        }
        // Sans sélection valide, prend le premier item visible.
        if (selected() == null && !visible.isEmpty()) {
            // selected() searches all products, so a selection hidden by the current search stays
            // selected. The first visible product is taken only when nothing valid is selected.
            selectedId = visible.get(0).entry().id();
        }
        // The scroll is clamped again because the visible list may have shrunk.
        scroll = Math.max(0, Math.min(scroll, maxScroll()));
    }

    // ---------- accès aux données ----------

    private Product selected() {
        // A linear scan by id. It returns null when selectedId is null or no longer names a
        // product in the catalogue.
        for (Product product : products) {
            if (product.entry().id().equals(selectedId)) {
                return product;
            }
        }
        return null;
    }

    private double maxScroll() {
        // The total height of the rows minus the viewport height. For example, 15 rows with listH
        // = 190 give 300 - 190 = 110.
        return Math.max(0, visible.size() * ROW - listH);
    }

    private boolean buyable(Product p) {
        return p.entry().buy() > 0;     // <= 0 : le marchand ne vend pas
    }

    private boolean sellableItem(Product p) {
        // A sell price of exactly 0 still counts as sellable.
        return p.entry().sell() >= 0;   // < 0 : le marchand ne rachète pas
    }

    /** Prix à l'unité, au niveau actuel du marché. */
    private double buyUnit(Product p) {
        // The unit price depends only on the entry's buy price and market level.
        return PalaShopPricing.buyUnit(p.entry().buy(), p.entry().level());
    }

    private double sellUnit(Product p) {
        ShopDataPayload.Entry e = p.entry();
        // Unlike the buy price, the sell price also depends on the buy price, the payload's market
        // bounds and its sell cap.
        return PalaShopPricing.sellUnit(e.sell(), e.buy(), e.level(), data.lnMin(), data.lnMax(), data.sellCap());
    }

    private double buyTotal(Product p, int n) {
        ShopDataPayload.Entry e = p.entry();
        // Only the first element of the returned array is used, as the total for n units.
        return PalaShopPricing.buy(e.buy(), e.level(), e.delta(), data.lnMin(), data.lnMax(), n)[0];
    }

    private double sellTotal(Product p, int n) {
        ShopDataPayload.Entry e = p.entry();
        // As with buyTotal, only the first element of the result is read as the total.
        return PalaShopPricing.sell(e.sell(), e.buy(), e.level(), e.delta(), data.lnMin(), data.lnMax(), data.sellCap(), n)[0];
    }

    private int owned(Product p) {
        // Counts the item in the local player's inventory. When no player exists, the count is 0.
        return minecraft.player == null ? 0 : PalaShop.owned(minecraft.player.getInventory(), p.item());
    }

    // ---------- géométrie du panneau de droite ----------

    private int moneyY() { return contentTop; }

    /**
     * The row offsets below contentTop set the vertical layout of the right panel. clickShop uses
     * the same methods for its hit areas.
     */
    private int itemY() { return contentTop + 20; }

    private int pricesY() { return contentTop + 60; }

    private int quantityY() { return contentTop + 84; }

    private int totalsY() { return contentTop + 104; }

    private int buttonsY() { return contentTop + 128; }

    private int hintY() { return contentTop + 151; }

    private void layoutQuantityBox() {
        // [ - ][champ][ + ], calés à droite du panneau.
        int plusX = rx + rw - 14;
        // The layout is [−][field][+] from right to left: plus is 14 wide at the right edge, then
        // a 4-pixel gap, then the 40-wide field.
        quantityBox.setX(plusX - 4 - 40);
        quantityBox.setY(quantityY());
    }

    /**
     * Continues the layout leftward: 4 pixels left of the field, the 14-pixel minus button.
     */
    private int minusX() { return rx + rw - 14 - 4 - 40 - 4 - 14; }

    private int plusX() { return rx + rw - 14; }

    /**
     * Two equal buttons with a 6-pixel gap; an odd leftover pixel widens the gap.
     */
    private int buttonW() { return (rw - 6) / 2; }

    // ---------- rendu ----------

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        // Dims the whole screen before drawing the panel.
        graphics.fill(0, 0, width, height, 0x66000000);
        graphics.fill(px, py, px + pw, py + ph, BG);
        graphics.outline(px, py, pw, ph, LINE);

        // Bande d'accent hachurée en haut du panneau.
        for (int segment = 0, x = px; x < px + pw; x += 14, segment++) {
            // Alternating 14-pixel segments. Math.min clips the last segment at the panel's right
            // edge.
            graphics.fill(x, py, Math.min(x + 14, px + pw), py + 5,
                    segment % 2 == 0 ? ACCENT : 0xFF2A2D31);
        }

        // Les deux volets, sous le champ de recherche pour la partie gauche.
        graphics.fill(listX - 2, contentTop - 2, listX + listW + 2, py + ph - 6, PANE);
        // Both panes extend 2 pixels around their content, so the left pane also frames the search
        // box.
        graphics.fill(rx - 2, contentTop - 2, rx + rw + 2, py + ph - 6, PANE);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);

        graphics.centeredText(font, Component.translatable("gui.pala.shop.title").withStyle(ChatFormatting.BOLD),
                px + pw / 2, py + 10, ACCENT);
        graphics.centeredText(font, Component.translatable("gui.pala.shop.subtitle"),
                px + pw / 2, py + 21, MUTED);

        drawList(graphics, mouseX, mouseY);
        drawDetails(graphics, mouseX, mouseY);

        PalaHud.renderOverScreen(graphics);
    }

    /**
     * Draws only the rows that touch the viewport and clips them to the list area with a scissor
     * rectangle.
     */
    private void drawList(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        if (visible.isEmpty()) {
            graphics.centeredText(font, Component.translatable("gui.pala.shop.empty"),
                    listX + listW / 2, listY + 8, MUTED);
            return;
        }

        // Leaves room for the 24-pixel icon column and the scroll bar.
        int textW = listW - 30;
        graphics.enableScissor(listX, listY, listX + listW, listY + listH);
        Product hovered = null;
        // For example, scroll 45 gives first = 2. That row's y is listY + 40 - 45 = listY - 5, and
        // the scissor clips its top.
        int first = (int) (scroll / ROW);
        for (int i = first; i < visible.size(); i++) {
            int y = listY + i * ROW - (int) scroll;
            // Once a row starts below the viewport, every row after it does too, so the loop
            // stops.
            if (y > listY + listH) {
                break;
            }
            Product p = visible.get(i);
            // Hover is tested against the row's visible part only, so a half-clipped row cannot be
            // hovered outside the list. The 6-pixel scroll bar strip is also excluded.
            boolean over = mouseX >= listX && mouseX < listX + listW - 6
                    && mouseY >= Math.max(y, listY) && mouseY < Math.min(y + ROW, listY + listH);

            // The selection highlight takes precedence over the hover tint.
            if (p.entry().id().equals(selectedId)) {
                graphics.fill(listX, y, listX + listW - 6, y + ROW, 0x40FFAA00);
                graphics.fill(listX, y, listX + 2, y + ROW, ACCENT);
            } else if (over) {
                graphics.fill(listX, y, listX + listW - 6, y + ROW, 0x20FFFFFF);
            }
            if (over) {
                hovered = p;
            }

            graphics.item(p.stack(), listX + 4, y + 2);
            graphics.text(font, font.plainSubstrByWidth(p.name(), textW), listX + 24, y + 2, TEXT);
            // § formatting codes colour the buy price green and the sell price gold; a dash marks
            // an unavailable side.
            String buy = buyable(p) ? "§a" + PalaShopPricing.format(buyUnit(p)) : "§8—";
            String sell = sellableItem(p) ? "§6" + PalaShopPricing.format(sellUnit(p)) : "§8—";
            graphics.text(font, font.plainSubstrByWidth(buy + " §8· " + sell, textW + 40),
                    listX + 24, y + 11, MUTED);
        }
        graphics.disableScissor();

        // Barre de défilement.
        double max = maxScroll();
        if (max > 0) {
            int barX = listX + listW - 4;
            graphics.fill(barX, listY, barX + 3, listY + listH, 0xFF2A2D31);
            // The knob is proportional to the share of the list that is visible, with a minimum of
            // 12. For example, 190*190/300 = 120.
            int knob = Math.max(12, listH * listH / (visible.size() * ROW));
            // The knob moves over the track length minus its own size, in proportion to
            // scroll/max.
            int knobY = listY + (int) ((listH - knob) * scroll / max);
            graphics.fill(barX, knobY, barX + 3, knobY + knob, 0xFF8A9099);
        }

        if (hovered != null) {
            // Shows the hovered item's standard item tooltip.
            graphics.setTooltipForNextFrame(font, hovered.stack(), mouseX, mouseY);
        }
    }

    private void drawDetails(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // Solde du joueur, toujours visible.
        int y = moneyY();
        graphics.fill(rx, y, rx + rw, y + 16, 0xFF18261C);
        graphics.outline(rx, y, rw, 16, SELL_BG);
        graphics.text(font, Component.translatable("gui.pala.shop.money"), rx + 5, y + 4, MUTED);
        String money = PalaShopPricing.format(data.money());
        graphics.text(font, money, rx + rw - 5 - font.width(money), y + 4, GREEN);

        Product p = selected();
        // Without a selection, only the balance is drawn.
        if (p == null) {
            return;
        }
        // Ctrl is read on every frame, which matches clickShop, so the labels and totals preview
        // what a click would do.
        boolean ctrl = minecraft.hasControlDown();

        // Item sélectionné + tendance.
        y = itemY();
        graphics.fill(rx, y, rx + 36, y + 36, 0xFF101214);
        graphics.outline(rx, y, 36, 36, ACCENT);
        // Scaling by 2 draws a 32-pixel icon, offset by 2 inside the 36-pixel frame.
        graphics.pose().pushMatrix();
        graphics.pose().translate(rx + 2, y + 2);
        graphics.pose().scale(2f, 2f);
        graphics.item(p.stack(), 0, 0);
        graphics.pose().popMatrix();

        int tx = rx + 42;
        int tw = rw - 42;
        graphics.text(font, font.plainSubstrByWidth(p.name(), tw), tx, y + 2, ACCENT);
        // The level is treated as a logarithm. For example, level 0.1 gives exp(0.1) - 1 ≈ 0.105,
        // shown as "+10,5 %" after the decimal point becomes a comma.
        double percent = (Math.exp(p.entry().level()) - 1.0) * 100.0;
        // Anything that would round to 0.0 % counts as the base price.
        boolean atBase = Math.abs(percent) < 0.05;
        Component trend = atBase
                ? Component.translatable("gui.pala.shop.trend_base")
                : Component.translatable("gui.pala.shop.trend", String.format(Locale.ROOT, "%+.1f %%", percent).replace('.', ','));
        // Above base is shown red (dearer) and below base green (cheaper).
        graphics.text(font, trend, tx, y + 14, atBase ? MUTED : percent > 0 ? RED : GREEN);

        int owned = owned(p);
        graphics.text(font, Component.translatable("gui.pala.shop.owned", owned), tx, y + 26, MUTED);

        // Prix à l'unité.
        y = pricesY();
        graphics.text(font, Component.translatable("gui.pala.shop.buy_price"), rx, y, MUTED);
        String buy = buyable(p) ? PalaShopPricing.format(buyUnit(p)) : Component.translatable("gui.pala.shop.not_sold").getString();
        graphics.text(font, buy, rx + rw - font.width(buy), y, buyable(p) ? GREEN : MUTED);
        graphics.text(font, Component.translatable("gui.pala.shop.sell_price"), rx, y + 11, MUTED);
        String sell = sellableItem(p) ? PalaShopPricing.format(sellUnit(p)) : Component.translatable("gui.pala.shop.not_bought").getString();
        graphics.text(font, sell, rx + rw - font.width(sell), y + 11, sellableItem(p) ? GOLD : MUTED);

        // Quantité : ligne, champ direct, et les deux incréments.
        y = quantityY();
        graphics.text(font, Component.translatable("gui.pala.shop.quantity"), rx, y + 3, TEXT);
        drawButton(graphics, minusX(), y, 14, 14, "−", 0xFF3A3F46, true, mouseX, mouseY);
        drawButton(graphics, plusX(), y, 14, 14, "+", 0xFF3A3F46, true, mouseX, mouseY);

        // Totaux.
        y = totalsY();
        graphics.text(font, Component.translatable("gui.pala.shop.total_buy"), rx, y, MUTED);
        if (buyable(p)) {
            // The buy total turns red when it exceeds the balance the last payload reported.
            double total = buyTotal(p, quantity);
            String s = PalaShopPricing.format(total);
            graphics.text(font, s, rx + rw - font.width(s), y, total > data.money() ? RED : TEXT);
        } else {
            graphics.text(font, "—", rx + rw - font.width("—"), y, MUTED);
        }
        // With Ctrl held, the sell preview uses the whole owned count instead of the chosen
        // quantity.
        int sellCount = ctrl ? owned : quantity;
        graphics.text(font, ctrl
                ? Component.translatable("gui.pala.shop.total_sell_all", owned)
                : Component.translatable("gui.pala.shop.total_sell"), rx, y + 11, MUTED);
        if (sellableItem(p)) {
            // sellTotal is skipped for a count of zero, and 0 is formatted directly.
            String s = sellCount > 0 ? PalaShopPricing.format(sellTotal(p, sellCount)) : PalaShopPricing.format(0.0);
            graphics.text(font, s, rx + rw - font.width(s), y + 11,
                    sellCount <= owned && sellCount > 0 ? TEXT : RED);
        } else {
            graphics.text(font, "—", rx + rw - font.width("—"), y + 11, MUTED);
        }

        // Boutons acheter / vendre.
        y = buttonsY();
        // The sell button is enabled only when the item is sellable and some is owned, which is
        // the same test clickShop applies.
        drawButton(graphics, rx, y, buttonW(), 18, Component.translatable("gui.pala.shop.buy").getString(),
                BUY_BG, buyable(p), mouseX, mouseY);
        drawButton(graphics, rx + rw - buttonW(), y, buttonW(), 18,
                Component.translatable(ctrl ? "gui.pala.shop.sell_all" : "gui.pala.shop.sell").getString(),
                SELL_BG, sellableItem(p) && owned > 0, mouseX, mouseY);

        y = hintY();
        graphics.text(font, Component.translatable("gui.pala.shop.hint_qty"), rx, y, 0xFF6E7781);
        graphics.text(font, Component.translatable("gui.pala.shop.hint_sell"), rx, y + 10, 0xFF6E7781);
    }

    private void drawButton(GuiGraphicsExtractor graphics, int x, int y, int w, int h, String label, int color,
                            boolean enabled, int mouseX, int mouseY) {
        // Disabled buttons never show the hover state.
        boolean over = enabled && inside(mouseX, mouseY, x, y, w, h);
        int fill = enabled ? (over ? brighten(color) : color) : 0xFF33373C;
        graphics.fill(x, y, x + w, y + h, fill);
        // A darker 2-pixel strip along the bottom edge.
        graphics.fill(x, y + h - 2, x + w, y + h, enabled ? 0x40000000 : 0x20000000);
        // (h - 8)/2 centres the label vertically; for h = 18 the text starts 5 pixels down.
        graphics.centeredText(font, Component.literal(label).withStyle(ChatFormatting.BOLD),
                x + w / 2, y + (h - 8) / 2, enabled ? TEXT : 0xFF6E7781);
    }

    private static int brighten(int color) {
        // Adds 30 to each channel and caps it at 255. For example, 0xFFC8541E becomes 0xFFE6723C.
        // Alpha is always forced to opaque.
        int r = Math.min(255, ((color >> 16) & 0xFF) + 30);
        int g = Math.min(255, ((color >> 8) & 0xFF) + 30);
        int b = Math.min(255, (color & 0xFF) + 30);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        // Half-open bounds, so adjacent areas never both claim an edge pixel.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    // ---------- saisie ----------

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Les clics du bouton 1 passent d'abord par la liste et les boutons du magasin.
        if (event.button() == 1 && clickShop(event.x(), event.y())) {
            return true;
        }
        // Any click not taken by clickShop goes to the default handling, which passes it to the
        // child widgets such as the text fields.
        return super.mouseClicked(event, doubleClick);
    }

    /** Sélection dans la liste, réglage de la quantité, achat et vente. */
    private boolean clickShop(double mx, double my) {
        // The list hit area excludes the 6-pixel scroll bar strip, matching the hover test in
        // drawList.
        if (inside(mx, my, listX, listY, listW - 6, listH)) {
            // For example, a click 30 pixels below listY with scroll 45 gives (30 + 45)/20 = row
            // 3.
            int index = (int) ((my - listY + scroll) / ROW);
            if (index >= 0 && index < visible.size()) {
                String id = visible.get(index).entry().id();
                // Choosing a different product resets the quantity to 1. Clicking the selected row
                // again keeps it.
                if (!id.equals(selectedId)) {
                    selectedId = id;
                    setQuantity(1);
                }
                click();
                return true;
            }
            // A click below the last row consumes nothing, so it falls through to the default
            // handling.
            return false;
        }
        Product p = selected();
        if (p == null) {
            return false;
        }
        boolean ctrl = minecraft.hasControlDown();
        // With Ctrl held, the minus and plus buttons step by 10.
        int step = ctrl ? 10 : 1;
        if (inside(mx, my, minusX(), quantityY(), 14, 14)) {
            setQuantity(quantity - step);
            click();
            return true;
        }
        if (inside(mx, my, plusX(), quantityY(), 14, 14)) {
            // Ctrl depuis 1 : on saute à 10 plutôt qu'à 11.
            setQuantity(quantity == 1 && ctrl ? 10 : quantity + step);
            click();
            return true;
        }
        // Actions : 0 = achat, 1 = vente, 2 = tout vendre.
        if (inside(mx, my, rx, buttonsY(), buttonW(), 18) && buyable(p)) {
            // Sends the id, the action code, the clamped quantity and the unit price currently
            // displayed.
            ClientPlayNetworking.send(new ShopActionPayload(p.entry().id(), ShopActionPayload.BUY, quantity, buyUnit(p)));
            click();
            return true;
        }
        // Requires owned > 0 and sellability, the same test that enables the button in
        // drawDetails.
        if (inside(mx, my, rx + rw - buttonW(), buttonsY(), buttonW(), 18) && sellableItem(p) && owned(p) > 0) {
            int action = ctrl ? ShopActionPayload.SELL_ALL : ShopActionPayload.SELL;
            // The quantity is sent with SELL_ALL as well as with SELL.
            ClientPlayNetworking.send(new ShopActionPayload(p.entry().id(), action, quantity, sellUnit(p)));
            click();
            return true;
        }
        return false;
    }

    private void click() {
        // A UI click sound, played after every action that clickShop accepts.
        minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (inside(mouseX, mouseY, listX, listY, listW, listH)) {
            // A positive scrollY (wheel up) moves toward the top. Each notch scrolls one 20-pixel
            // row, clamped to 0..maxScroll().
            scroll = Math.max(0, Math.min(maxScroll(), scroll - scrollY * ROW));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Quand un champ de texte a le focus, on lui laisse le clavier : sinon taper la touche du
        // magasin fermerait le panneau au lieu de s'écrire.
        boolean typing = search.isFocused() || quantityBox.isFocused();
        // key is static and may not be set, so the null check guards the match.
        if (!typing && key != null && key.matches(event)) {
            onClose();
            return true;
        }
        return super.keyPressed(event);
    }

    // ---------- rafraîchissement ----------

    @Override
    public void tick() {
        super.tick();
        // Pre-increment, so the first request goes out on the 200th tick rather than on opening.
        if (++ticks % REFRESH_TICKS == 0) {
            // Redemande périodiquement les données du magasin au serveur.
            ClientPlayNetworking.send(new ShopOpenPayload(true));
        }
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false means the game is not paused while the shop is open.
        return false;
    }
}

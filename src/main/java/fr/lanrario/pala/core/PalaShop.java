/*
 * Runs the server side of the shop along two paths. The dynamic path starts with sendData, which
 * sends the client every valid priced id with its base prices, current level and per-unit delta
 * from PalaShopPrices, plus the smoothing bounds and the player's PalaStorage balance. handle
 * takes each client action, reads the price again from PalaConfig and sends it to buyDynamic or
 * sellDynamic. Those methods price the trade with PalaShopPricing, check the price against the
 * client's expected unit and check room or owned count, then move money and items and store the
 * new level. The fixed-price path is openWith, whose ShopMenu clicks call buy and sell at flat
 * table prices.
 */
package fr.lanrario.pala.core;

import fr.lanrario.pala.network.PalaPopup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Shop : données envoyées au client pour l'écran à cours dynamiques, et menu-coffre
 * 6 lignes (clic gauche = acheter, maj = ×10 ; clic droit = vendre, maj = tout).
 * Les prix [achat, revente ou -1 si non rachetable] viennent de
 * {@link PalaConfig#shopPrices} ; le solde est celui de {@link PalaStorage}.
 */
public final class PalaShop {

    /**
     * Six rows of nine, matching GENERIC_9x6 with 6 rows in ShopMenu; slot ids 0 to 53 are the
     * display grid and higher ids are the player's own inventory.
     */
    private static final int SIZE = 54;

    private PalaShop() {}

    /** Ouvre le shop en envoyant les données à jour au client. */
    public static void open(ServerPlayer player) {
        // Sets the payload's open flag to true, while the refresh after each handled action sends
        // false.
        sendData(player, true);
    }

    /** Pousse les données d'UI au client : les bornes du lissage, l'état des
     *  cours ({@link PalaShopPrices}) et le solde du joueur. */
    public static void sendData(ServerPlayer player, boolean open) {
        Map<String, double[]> prices = PalaConfig.get().shopPrices;
        // Tri déterministe ; les ids inconnus du registre ou sans prix sont exclus.
        java.util.List<String> ids = new java.util.ArrayList<>(prices.keySet());
        // Keeps only ids that resolve to a registered item and have at least one price, so base[0]
        // below always exists.
        ids.removeIf(id -> resolve(id) == null || prices.get(id) == null || prices.get(id).length == 0);
        ids.sort(String::compareTo);
        java.util.List<fr.lanrario.pala.network.ShopDataPayload.Entry> entries =
                new java.util.ArrayList<>(ids.size());
        for (String id : ids) {
            double[] base = prices.get(id);
            // A one-element price array is sent with a resale price of -1, the same not-resalable
            // marker that sellDynamic checks with base.length < 2.
            entries.add(new fr.lanrario.pala.network.ShopDataPayload.Entry(id, base[0],
                    base.length > 1 ? base[1] : -1.0,
                    PalaShopPrices.level(id), PalaShopPrices.delta(base)));
        }
        // The balance is read after any trade in the same call, so the refresh shows the updated
        // amount.
        double money = PalaStorage.get().data(player.getUUID()).money;
        ServerPlayNetworking.send(player, new fr.lanrario.pala.network.ShopDataPayload(
                open, money, PalaShopPrices.lnMin(), PalaShopPrices.lnMax(),
                PalaShopPrices.sellCap(), entries));
    }

    /**
     * Traite une action du client. Le client dit ce qu'il veut, jamais ce qu'il paye :
     * les cours sont relus côté serveur, et tout désaccord avec l'intention (prix qui
     * a bougé, quantité indisponible) refuse l'opération par un popup, sans toucher
     * ni au solde ni à l'inventaire.
     */
    public static void handle(ServerPlayer player, fr.lanrario.pala.network.ShopActionPayload request) {
        // The client payload names only an id, so the entry is taken from the current config; an
        // id removed or unregistered since the screen opened ends here.
        Map<String, double[]> prices = PalaConfig.get().shopPrices;
        double[] base = prices.get(request.id());
        Item item = resolve(request.id());
        if (base == null || base.length == 0 || item == null) {
            PalaPopup.send(player, "§cCet objet n'est plus au shop.");
            sendData(player, false);
            return;
        }
        // Action 0 buys, 1 sells the requested amount, 2 sells everything owned; any other value
        // does nothing but still triggers the refresh.
        switch (request.action()) {
            case 0 -> buyDynamic(player, request.id(), item, base, request.amount(), request.expectedUnit());
            case 1, 2 -> sellDynamic(player, request.id(), item, base,
                    request.action() == 2, request.amount(), request.expectedUnit());
            default -> { }
        }
        // Sent after every outcome, refusals included, so the client always redraws with the
        // server's current levels and balance.
        sendData(player, false);
    }

    /** Écart toléré entre le prix affiché au client et le prix serveur :
     *  1 %, et au moins un centime. */
    private static double tolerance(double expected) {
        // For an expected 200.00 the tolerance is 2.00; for an expected 0.50, 1 % is 0.005, so the
        // 0.01 floor applies.
        return Math.max(0.01, Math.abs(expected) * 0.01);
    }

    private static String name(Item item) {
        return new ItemStack(item).getHoverName().getString();
    }

    /** Montant formaté (« 1 234,50 $ »). */
    private static String money(double value) {
        return fr.lanrario.pala.core.PalaShopPricing.format(value);
    }

    /** Achat tarifé sur le cours lu maintenant, refusé si le prix unitaire a monté
     *  de plus que la tolérance depuis l'affichage. */
    private static void buyDynamic(ServerPlayer player, String id, Item item, double[] base,
            int requested, double expectedUnit) {
        // A base buy price of zero or less marks an item the shop only buys back.
        if (base[0] <= 0) {
            PalaPopup.send(player, "§cCet objet n'est pas vendu par le shop.");
            return;
        }
        // Clamps into 1..MAX_AMOUNT: a request of 0 or -5 becomes 1, and 5000 becomes 2304.
        int amount = Math.max(1, Math.min(PalaShop.MAX_AMOUNT, requested));
        double level = PalaShopPrices.level(id);
        double unit = fr.lanrario.pala.core.PalaShopPricing.buyUnit(base[0], level);
        // Only a rise is refused, because a lower price favours the player. With expected 20.00
        // the tolerance is 0.20, so 20.15 passes and 20.25 is refused.
        if (unit > expectedUnit + tolerance(expectedUnit)) {
            PalaPopup.send(player, "§cLe prix a changé : " + money(unit) + " l'unité. Vérifie et recommence.");
            return;
        }
        // Room is checked before any money moves, so the player is never charged for items that
        // would not fit.
        int room = room(player.getInventory(), item);
        if (room < amount) {
            PalaPopup.send(player, room == 0 ? "§cInventaire plein."
                    : "§cPas assez de place : " + room + " exemplaire(s) au maximum.");
            return;
        }
        // result[0] is the cent-rounded total and result[1] the final level. Each unit is priced
        // after the previous one raised the level, so the total can exceed amount × unit.
        double[] result = fr.lanrario.pala.core.PalaShopPricing.buy(base[0], level,
                PalaShopPrices.delta(base), PalaShopPrices.lnMin(), PalaShopPrices.lnMax(), amount);
        PalaStorage storage = PalaStorage.get();
        PalaStorage.PlayerData data = storage.data(player.getUUID());
        // On refusal nothing has changed yet; the level is only written after the debit below.
        if (data.money < result[0]) {
            PalaPopup.send(player, "§cIl vous faut " + money(result[0])
                    + " (solde : " + money(data.money) + ").");
            return;
        }
        data.money -= result[0];
        storage.markDirty();
        PalaShopPrices.set(id, result[1]);
        int max = new ItemStack(item).getMaxStackSize();
        // Splits the purchase into full stacks. For 150 items with a max stack of 16 this gives
        // nine stacks of 16 and one of 6.
        for (int left = amount; left > 0; ) {
            int count = Math.min(left, max);
            player.getInventory().placeItemBackInInventory(new ItemStack(item, count), Prediction.SERVER_ONLY);
            left -= count;
        }
        PalaPopup.send(player, "§aAchat : " + amount + " × " + name(item) + " (-" + money(result[0]) + ")");
    }

    /**
     * Vente : les piles non modifiées de l'item (hors équipement) sont retirées
     * jusqu'à la quantité demandée (ou tout ce qui est possédé), au cours lu
     * maintenant.
     */
    private static void sellDynamic(ServerPlayer player, String id, Item item, double[] base,
            boolean all, int requested, double expectedUnit) {
        // A missing second price or a negative one means the shop does not buy this item back.
        if (base.length < 2 || base[1] < 0) {
            PalaPopup.send(player, "§cCet objet n'est pas racheté par le shop.");
            return;
        }
        net.minecraft.world.entity.player.Inventory inv = player.getInventory();
        // Counts only stacks with no component changes and outside equipment slots, the same test
        // the removal loop uses.
        int owned = owned(inv, item);
        if (owned == 0) {
            PalaPopup.send(player, "§cVous n'avez pas cet objet (non modifié) à vendre.");
            return;
        }
        // Selling all takes the full owned count without the MAX_AMOUNT clamp; any other request
        // is clamped like a purchase.
        int amount = all ? owned : Math.max(1, Math.min(PalaShop.MAX_AMOUNT, requested));
        // A short inventory refuses the whole sale instead of selling what is there.
        if (owned < amount) {
            PalaPopup.send(player, "§cVous n'en avez que " + owned + " (non modifiés).");
            return;
        }
        double level = PalaShopPrices.level(id);
        double delta = PalaShopPrices.delta(base);
        double lnMin = PalaShopPrices.lnMin(), lnMax = PalaShopPrices.lnMax();
        double sellCap = PalaShopPrices.sellCap();
        // Refus seulement si le prix a baissé de plus que la tolérance : une hausse
        // profite au joueur.
        double unit = fr.lanrario.pala.core.PalaShopPricing.sellUnit(base[1], base[0],
                level, lnMin, lnMax, sellCap);
        // With expected 5.00 the tolerance is 0.05, so 4.96 passes and 4.94 is refused.
        if (unit < expectedUnit - tolerance(expectedUnit)) {
            PalaPopup.send(player, "§cLe prix a changé : " + money(unit) + " l'unité. Vérifie et recommence.");
            return;
        }
        // Because owned >= amount was checked, this loop always removes exactly amount items
        // before any money is credited.
        int left = amount;
        for (ItemStack stack : inv.getNonEquipmentItems()) {
            if (left <= 0) break;
            if (PalaShop.sellable(stack, item)) {
                int taken = Math.min(left, stack.getCount());
                stack.shrink(taken);
                left -= taken;
            }
        }
        // The stacks were shrunk in place, so the inventory is flagged as changed.
        inv.setChanged();
        // Priced from the level read before removal; the level drops by delta after each unit,
        // clamped to the bounds.
        double[] result = fr.lanrario.pala.core.PalaShopPricing.sell(base[1], base[0], level, delta,
                lnMin, lnMax, sellCap, amount);
        PalaStorage storage = PalaStorage.get();
        storage.data(player.getUUID()).money += result[0];
        storage.markDirty();
        PalaShopPrices.set(id, result[1]);
        PalaPopup.send(player, "§6Vente : " + amount + " × " + name(item) + " (+" + money(result[0]) + ")");
    }

    /** Vendable tel quel : l'item exact, sans composant modifié. */
    public static boolean sellable(ItemStack stack, Item item) {
        // An empty components patch means the stack has its item's default components, so a stack
        // with any component change is never counted or sold.
        return !stack.isEmpty() && stack.is(item) && stack.getComponentsPatch().isEmpty();
    }

    /** Nombre d'exemplaires vendables de cet item dans l'inventaire (hors équipement). */
    public static int owned(net.minecraft.world.entity.player.Inventory inv, Item item) {
        int count = 0;
        for (ItemStack stack : inv.getNonEquipmentItems()) {
            if (sellable(stack, item)) count += stack.getCount();
        }
        return count;
    }

    /** Nombre d'exemplaires qui tiennent dans l'inventaire (slots vides et piles
     *  partielles non modifiées du même item). */
    private static int room(net.minecraft.world.entity.player.Inventory inv, Item item) {
        // Empty slots count a full stack and partial unmodified stacks count what they lack. With
        // a max of 64, two empty slots and a stack of 40 give 64 + 64 + 24 = 152.
        int max = new ItemStack(item).getMaxStackSize();
        int room = 0;
        for (ItemStack stack : inv.getNonEquipmentItems()) {
            if (stack.isEmpty()) room += max;
            else if (sellable(stack, item) && stack.getCount() < max) room += max - stack.getCount();
        }
        return room;
    }

    /** Ouvre un menu-coffre de shop à prix fixes sur la table donnée. */
    public static void openWith(ServerPlayer player, Component title, Map<String, double[]> prices) {
        List<String> ids = new ArrayList<>(prices.keySet());
        // Les ids inconnus du registre sont exclus avant la grille : le slot i
        // correspond toujours à ids.get(i).
        ids.removeIf(id -> resolve(id) == null || prices.get(id) == null || prices.get(id).length == 0);
        ids.sort(String::compareTo);
        SimpleContainer display = new SimpleContainer(SIZE);
        // Only the first SIZE sorted ids get an icon; any later ids are not shown and cannot be
        // clicked.
        for (int i = 0; i < Math.min(SIZE, ids.size()); i++) {
            display.setItem(i, displayStack(ids.get(i), prices.get(ids.get(i))));
        }
        // A view of the shown ids, copied into a new list for each menu built by the provider.
        List<String> slots = ids.subList(0, Math.min(SIZE, ids.size()));
        player.openMenu(new SimpleMenuProvider(
                (syncId, inventory, p) -> new ShopMenu(syncId, inventory, display, new ArrayList<>(slots), prices),
                title));
    }

    /** Résout un id en Item : null si l'id est mal formé ou absent du registre. */
    private static Item resolve(String id) {
        // tryParse gives null for a malformed id, so bad config keys are skipped instead of
        // throwing.
        net.minecraft.resources.Identifier key = net.minecraft.resources.Identifier.tryParse(id);
        if (key == null) return null;
        return net.minecraft.core.registries.BuiltInRegistries.ITEM
                .getOptional(key).orElse(null);
    }

    /** Quantité maximale d'une action du shop (36 piles de 64). */
    public static final int MAX_AMOUNT = 36 * 64;

    /** Coffre d'affichage : un clic dans la grille achète ou vend au lieu de
     *  déplacer l'objet. */
    private static final class ShopMenu extends ChestMenu {
        /**
         * Index-aligned with the display container: slot i shows ids.get(i).
         */
        private final List<String> ids;
        private final Map<String, double[]> prices;

        ShopMenu(int id, Inventory inventory, SimpleContainer display, List<String> ids,
                Map<String, double[]> prices) {
            super(MenuType.GENERIC_9x6, id, inventory, display, 6);
            this.ids = ids;
            this.prices = prices;
        }

        @Override
        public void clicked(int slotId, int button, ContainerInput input, Player player) {
            // Grid clicks never reach super.clicked, so an icon can never be picked up or moved.
            if (slotId >= 0 && slotId < SIZE) {
                // Clicks on empty slots past the last id do nothing except resync.
                if (player instanceof ServerPlayer sp && slotId < ids.size()) {
                    // A shift-click arrives as QUICK_MOVE, which is read here as the ×10 or
                    // sell-all modifier.
                    boolean shift = input == ContainerInput.QUICK_MOVE;
                    if (input == ContainerInput.PICKUP || shift) {
                        if (button == 0) {
                            buy(sp, prices, ids.get(slotId), shift ? 10 : 1);
                        } else if (button == 1) {
                            // Integer.MAX_VALUE works as "all" because sell stops when the
                            // inventory runs out of matching stacks.
                            sell(sp, prices, ids.get(slotId), shift ? Integer.MAX_VALUE : 1);
                        }
                    }
                }
                // Resends the full menu state so the client drops any change it displayed for the
                // click.
                sendAllDataToRemote();
                return;
            }
            // Pas de transfert rapide depuis l'inventaire vers la grille.
            if (input == ContainerInput.QUICK_MOVE) {
                sendAllDataToRemote();
                return;
            }
            super.clicked(slotId, button, input, player);
        }

        @Override
        public ItemStack quickMoveStack(Player player, int index) {
            // Returning EMPTY turns off every shift-transfer handled by the parent menu.
            return ItemStack.EMPTY;
        }
    }

    /**
     * Flat pricing with no level change and no room check: 10 diamonds at 200 cost 2000.00.
     */
    private static void buy(ServerPlayer player, Map<String, double[]> prices, String id, int amount) {
        double[] price = prices.get(id);
        Item item = resolve(id);
        if (price == null || item == null) return;
        if (price[0] <= 0) {
            PalaPopup.send(player, "§cCet objet n'est pas vendu par le shop.");
            return;
        }
        PalaStorage storage = PalaStorage.get();
        PalaStorage.PlayerData data = storage.data(player.getUUID());
        double total = price[0] * amount;
        if (data.money < total) {
            PalaPopup.send(player,
                    String.format("§cIl vous faut %.2f $ (solde : %.2f $).", total, data.money));
            return;
        }
        data.money -= total;
        storage.markDirty();
        for (int left = amount; left > 0; ) {
            // Uses the item's default max stack size to split the purchase into stacks.
            int count = Math.min(left, item.getDefaultMaxStackSize());
            player.getInventory().placeItemBackInInventory(new ItemStack(item, count), Prediction.SERVER_ONLY);
            left -= count;
        }
        PalaPopup.send(player, String.format("§aAchat : %d × %s (-%.2f $)",
                amount, new ItemStack(item).getHoverName().getString(), total));
    }

    /**
     * Unlike sellDynamic, this sells whatever is available up to amount and pays only for the
     * items actually removed.
     */
    private static void sell(ServerPlayer player, Map<String, double[]> prices, String id, int amount) {
        double[] price = prices.get(id);
        Item item = resolve(id);
        if (price == null || item == null || price.length < 2 || price[1] < 0) {
            PalaPopup.send(player, "§cCet objet n'est pas racheté par le shop.");
            return;
        }
        net.minecraft.world.entity.player.Inventory inv = player.getInventory();
        int sold = 0;
        for (ItemStack stack : inv.getNonEquipmentItems()) {
            if (sold >= amount) break;
            if (stack.is(item) && stack.getComponentsPatch().isEmpty()) {
                int take = Math.min(amount - sold, stack.getCount());
                stack.shrink(take);
                sold += take;
            }
        }
        if (sold == 0) {
            PalaPopup.send(player, "§cVous n'avez pas cet objet (non modifié) à vendre.");
            return;
        }
        // Right-shift on 70 cobblestone at 0.1 each pays 7.00.
        double total = price[1] * sold;
        PalaStorage storage = PalaStorage.get();
        storage.data(player.getUUID()).money += total;
        storage.markDirty();
        PalaPopup.send(player, String.format("§6Vente : %d × %s (+%.2f $)",
                sold, new ItemStack(item).getHoverName().getString(), total));
    }

    /**
     * Only called with ids that passed the resolve filter in openWith, so the icon always has a
     * real item.
     */
    private static ItemStack displayStack(String id, double[] price) {
        ItemStack icon = new ItemStack(resolve(id));
        java.util.List<net.minecraft.network.chat.Component> lore = new java.util.ArrayList<>();
        lore.add(net.minecraft.network.chat.Component.literal(
                String.format("§aAchat : %.2f $ §7(clic gauche, maj = ×10)", price[0])));
        lore.add(net.minecraft.network.chat.Component.literal(
                price.length > 1 && price[1] >= 0
                        ? String.format("§6Vente : %.2f $ §7(clic droit, maj = tout)", price[1])
                        : "§7Non rachetable"));
        icon.set(net.minecraft.core.component.DataComponents.LORE,
                new net.minecraft.world.item.component.ItemLore(lore));
        return icon;
    }

    /**
     * Builds a new map on every call, keyed by registry id, with values of buy price and resale
     * price, where -1 means not resalable.
     */
    public static Map<String, double[]> defaultPrices() {
        java.util.Map<String, double[]> p = new java.util.HashMap<>();
        // [achat/unité, revente/unité ou -1 si non rachetable]
        String[][] vanilla = {
            {"minecraft:cobblestone", "1", "0.1"}, {"minecraft:dirt", "1", "0.05"},
            {"minecraft:sand", "2", "0.2"}, {"minecraft:gravel", "2", "0.2"},
            {"minecraft:glass", "3", "0.5"}, {"minecraft:oak_log", "4", "1"},
            {"minecraft:spruce_log", "4", "1"}, {"minecraft:birch_log", "4", "1"},
            {"minecraft:coal", "8", "2"}, {"minecraft:iron_ingot", "20", "5"},
            {"minecraft:gold_ingot", "30", "8"}, {"minecraft:copper_ingot", "6", "1.5"},
            {"minecraft:redstone", "5", "1"}, {"minecraft:lapis_lazuli", "8", "2"},
            {"minecraft:quartz", "10", "2"}, {"minecraft:diamond", "200", "50"},
            {"minecraft:emerald", "100", "25"}, {"minecraft:obsidian", "50", "10"},
            {"minecraft:ender_pearl", "40", "10"}, {"minecraft:slime_ball", "15", "3"},
            {"minecraft:string", "5", "1"}, {"minecraft:leather", "10", "2"},
            {"minecraft:bone", "4", "1"}, {"minecraft:gunpowder", "10", "2"},
            {"minecraft:blaze_rod", "40", "10"}, {"minecraft:wheat", "3", "0.5"},
            {"minecraft:carrot", "3", "0.5"}, {"minecraft:potato", "3", "0.5"},
            {"minecraft:sugar_cane", "3", "0.5"}, {"minecraft:bread", "6", "1"},
            {"minecraft:cooked_beef", "8", "2"}, {"minecraft:experience_bottle", "30", "-1"}
        };
        for (String[] row : vanilla) {
            // The table strings are parsed here, so "-1" becomes the -1.0 not-resalable marker.
            p.put(row[0], new double[]{Double.parseDouble(row[1]), Double.parseDouble(row[2])});
        }
        // Objets propres au mod.
        p.put("pala:amethyst_ingot", new double[]{60, 15});
        p.put("pala:titane_ingot", new double[]{120, 30});
        p.put("pala:paladium_ingot", new double[]{400, 100});
        p.put("pala:findium_gem", new double[]{300, 75});
        p.put("pala:lucky_block_paladium", new double[]{1500, -1});
        return p;
    }

}

/*
 * Runs server-side item trades between two players. request stores a pending offer keyed by the
 * target's UUID, and accept uses it to build one Session and open a 9x6 chest menu for each player
 * over the same 54-slot container. Each TradeMenu filters clicks so a player edits only their own
 * four columns and toggles only their own confirmation pane in column 4, and any accepted item
 * move clears both confirmations. When both flags are set, the Session gives each side's items to
 * the other player. Closing either menu instead cancels the trade and returns the items. The
 * finished flag stops later clicks and any cancel after completion.
 */
package fr.lanrario.pala.core;

import fr.lanrario.pala.network.PalaPopup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.component.DataComponents;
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Échange sécurisé inter-joueurs : demande /trade <joueur>, puis
 * inventaire partagé en co-ouverture — chacun n'édite que son côté. Confirmer
 * des deux côtés échange les objets ; toute manipulation remet les deux OK à
 * zéro ; fermer annule et restitue tout.
 */
public final class PalaTrade {

    /**
     * A pending request stays valid for 60 000 ms, one minute after request() stores it.
     */
    private static final long REQUEST_MS = 60_000L;
    /**
     * Keyed by the target's UUID, so a player holds at most one incoming request; a new request to
     * the same target replaces the old one, whoever sent it.
     */
    private static final Map<UUID, Request> REQUESTS = new ConcurrentHashMap<>();

    /**
     * expires is an absolute deadline in epoch milliseconds, compared against
     * System.currentTimeMillis() in accept.
     */
    private record Request(UUID from, long expires) {
    }

    private PalaTrade() {
    }

    public static void request(ServerPlayer from, ServerPlayer to) {
        // Reference comparison of the two player objects; the same player yields the same object.
        if (from == to) {
            PalaPopup.send(from, "§cVous ne pouvez pas échanger avec vous-même.");
            return;
        }
        // No expiry check here: put overwrites any earlier entry for this target, including one
        // that is still valid.
        REQUESTS.put(to.getUUID(), new Request(from.getUUID(),
                System.currentTimeMillis() + REQUEST_MS));
        PalaPopup.send(from, "§aDemande d'échange envoyée à " + to.getScoreboardName() + ".");
        to.sendSystemMessage(Component.literal("§6" + from.getScoreboardName()
                + " §7vous propose un échange : §a/trade accept " + from.getScoreboardName()
                + " §7ou §c/trade deny " + from.getScoreboardName()));
    }

    public static void deny(ServerPlayer to, ServerPlayer from) {
        // Deny only checks the sender, not the deadline, so it also clears an expired request.
        Request r = REQUESTS.get(to.getUUID());
        if (r == null || !r.from().equals(from.getUUID())) {
            PalaPopup.send(to, "§cAucune demande d'échange de " + from.getScoreboardName() + ".");
            return;
        }
        REQUESTS.remove(to.getUUID());
        PalaPopup.send(to, "§7Échange refusé.");
        from.sendSystemMessage(Component.literal("§c" + to.getScoreboardName()
                + " a refusé votre échange."));
    }

    public static void accept(ServerPlayer to, ServerPlayer from) {
        Request r = REQUESTS.get(to.getUUID());
        // An expired request is rejected here but left in the map until it is overwritten or
        // denied.
        if (r == null || !r.from().equals(from.getUUID())
                || r.expires() < System.currentTimeMillis()) {
            PalaPopup.send(to, "§cAucune demande d'échange valide de " + from.getScoreboardName() + ".");
            return;
        }
        // Removed before the menus open, so a second accept of the same request finds nothing.
        REQUESTS.remove(to.getUUID());
        // The requester becomes the left side (columns 0-3) and the accepting player becomes the
        // right side (columns 5-8).
        Session s = new Session(from, to);
        // Each TradeMenu constructor adds itself to s.menus, so both menus exist before the
        // refresh below.
        from.openMenu(new SimpleMenuProvider(
                (id, inv, p) -> new TradeMenu(id, inv, s, true),
                Component.literal("Échange avec " + to.getScoreboardName())));
        to.openMenu(new SimpleMenuProvider(
                (id, inv, p) -> new TradeMenu(id, inv, s, false),
                Component.literal("Échange avec " + from.getScoreboardName())));
        // Draws the confirmation panes only after both menus are registered, so both clients
        // receive the first state.
        s.refresh();
    }

    /** Côté du joueur : colonnes 0-3 à gauche, 5-8 à droite (la colonne 4 porte les vitres). */
    private static boolean ownSide(int slot, boolean left) {
        // Only meaningful for container slots 0-53: slot 22 gives column 4, which belongs to
        // neither side, and slot 14 gives column 5, which belongs to the right side.
        int col = slot % 9;
        return left ? col <= 3 : col >= 5;
    }

    private static final class Session {

        final ServerPlayer left;
        final ServerPlayer right;
        /**
         * Six rows of nine slots, shared by both menus; column 4 of every row is reserved for
         * panes.
         */
        final SimpleContainer container = new SimpleContainer(54);
        boolean leftOk;
        boolean rightOk;
        boolean finished;
        /**
         * Every open menu on this container; refresh pushes the full state to each of them.
         */
        final List<TradeMenu> menus = new ArrayList<>();

        Session(ServerPlayer left, ServerPlayer right) {
            this.left = left;
            this.right = right;
        }

        void refresh() {
            // Row 0 is the left player's pane and row 1 the right player's; rows 2-5 get gray
            // separators. Slot row*9+4 puts row 1 at slot 13.
            for (int row = 0; row < 6; row++) {
                ItemStack pane;
                if (row == 0) {
                    pane = new ItemStack(leftOk ? Items.STAINED_GLASS_PANE.lime()
                            : Items.STAINED_GLASS_PANE.red());
                    pane.set(DataComponents.CUSTOM_NAME, Component.literal(
                            (leftOk ? "§a" : "§c") + left.getScoreboardName()
                                    + (leftOk ? " a confirmé" : " : cliquez pour confirmer")));
                } else if (row == 1) {
                    pane = new ItemStack(rightOk ? Items.STAINED_GLASS_PANE.lime()
                            : Items.STAINED_GLASS_PANE.red());
                    pane.set(DataComponents.CUSTOM_NAME, Component.literal(
                            (rightOk ? "§a" : "§c") + right.getScoreboardName()
                                    + (rightOk ? " a confirmé" : " : cliquez pour confirmer")));
                } else {
                    pane = new ItemStack(Items.STAINED_GLASS_PANE.gray());
                }
                container.setItem(row * 9 + 4, pane);
            }
            // The container is changed directly, so each menu resends its whole state to its
            // client.
            for (TradeMenu m : menus) {
                m.sendAllDataToRemote();
            }
        }

        void complete() {
            // Set first so that the closeContainer calls below, which trigger removed() and then
            // cancel(), return without giving items back again.
            finished = true;
            List<ItemStack> fromLeft = new ArrayList<>();
            List<ItemStack> fromRight = new ArrayList<>();
            for (int i = 0; i < 54; i++) {
                if (i % 9 == 4) {
                    continue;
                }
                // Emptying each slot means a later cancel or close finds nothing left to return.
                ItemStack st = container.removeItemNoUpdate(i);
                if (!st.isEmpty()) {
                    (ownSide(i, true) ? fromLeft : fromRight).add(st);
                }
            }
            // Chacun reçoit le contenu de l'autre côté.
            give(right, fromLeft);
            // Left-column items go to the right player and right-column items go to the left
            // player.
            give(left, fromRight);
            PalaPopup.send(left, "§aÉchange terminé avec " + right.getScoreboardName() + ".");
            PalaPopup.send(right, "§aÉchange terminé avec " + left.getScoreboardName() + ".");
            // Closing both menus ends the trade for both players even though only one of them
            // clicked last.
            left.closeContainer();
            right.closeContainer();
        }

        /**
         * Reached from removed() of the first menu closed; the second close re-enters and stops at
         * the finished check.
         */
        void cancel() {
            if (finished) {
                return;
            }
            finished = true;
            for (int i = 0; i < 54; i++) {
                if (i % 9 == 4) {
                    continue;
                }
                ItemStack st = container.removeItemNoUpdate(i);
                if (!st.isEmpty()) {
                    // Each stack goes back to the player whose columns held it.
                    give(ownSide(i, true) ? left : right, List.of(st));
                }
            }
            PalaPopup.send(left, "§7Échange annulé.");
            PalaPopup.send(right, "§7Échange annulé.");
            left.closeContainer();
            right.closeContainer();
        }

        private static void give(ServerPlayer to, List<ItemStack> stacks) {
            for (ItemStack st : stacks) {
                to.getInventory().placeItemBackInInventory(st, Prediction.SERVER_ONLY);
            }
        }
    }

    /** Interface : clics limités au côté du joueur + vitre de confirmation. */
    private static final class TradeMenu extends ChestMenu {

        private final Session session;
        private final boolean left;

        TradeMenu(int id, Inventory inventory, Session session, boolean left) {
            // Uses the session's shared container with 6 rows; slots 54 and above are this
            // player's own inventory.
            super(MenuType.GENERIC_9x6, id, inventory, session.container, 6);
            this.session = session;
            this.left = left;
            // Registration lets refresh() reach this menu; removed() unregisters it.
            session.menus.add(this);
        }

        @Override
        public void clicked(int slotId, int button, ContainerInput clickType, Player player) {
            // Once the trade has completed or been cancelled, every click is ignored.
            if (session.finished) {
                return;
            }
            // Double-click collect gathers matching items from every slot of the menu, including
            // the other side, so it is refused and the client is resynced to undo its prediction.
            if (clickType == ContainerInput.PICKUP_ALL) {
                // Ramasse-tout bloqué.
                sendAllDataToRemote();
                return;
            }
            // Slots outside 0-53 are the player's own inventory or outside the window;
            // shift-clicks there are refused, and other clicks fall through to the normal handling
            // and reset both confirmations.
            if (slotId < 0 || slotId >= 54) {
                if (clickType == ContainerInput.QUICK_MOVE
                        || clickType == ContainerInput.PICKUP_ALL) {
                    sendAllDataToRemote();
                    return;
                }
            } else if (slotId % 9 == 4) {
                // Vitre de confirmation : seule la sienne passe.
                int row = slotId / 9;
                // Row 0 belongs to the left player and row 1 to the right player; clicks on any
                // other pane only refresh. If the left player confirms while rightOk is already
                // true, both flags become true and the trade completes.
                if ((row == 0 && left) || (row == 1 && !left)) {
                    if (left) {
                        session.leftOk = !session.leftOk;
                    } else {
                        session.rightOk = !session.rightOk;
                    }
                    if (session.leftOk && session.rightOk) {
                        session.complete();
                        return;
                    }
                }
                // Also reached after clicking someone else's pane, so the refresh resyncs the
                // untouched pane on the client.
                session.refresh();
                return;
            } else if (!ownSide(slotId, left)) {
                // Pas son côté.
                sendAllDataToRemote();
                return;
            } else if (clickType == ContainerInput.QUICK_MOVE) {
                // Shift-click from one's own side is refused; quickMoveStack also returns nothing
                // as a second barrier.
                sendAllDataToRemote();
                return;
            }
            // A normal pickup or place in the player's own columns or own inventory.
            super.clicked(slotId, button, clickType, player);
            // Toute manipulation invalide les deux confirmations : personne
            // ne peut ajouter un objet après le clic de l'autre.
            session.leftOk = false;
            session.rightOk = false;
            session.refresh();
        }

        @Override
        public ItemStack quickMoveStack(Player player, int index) {
            // Returning an empty stack disables shift-click transfers wholesale.
            return ItemStack.EMPTY;
        }

        @Override
        public boolean stillValid(Player player) {
            // Becomes false once finished, letting the server close menus that are still open.
            return !session.finished;
        }

        @Override
        public void removed(Player player) {
            // Unregisters before cancel() so the later refresh-free cancel path ignores this menu;
            // cancel() then closes the other player's menu, whose own removed() re-enters cancel()
            // and returns.
            super.removed(player);
            session.menus.remove(this);
            session.cancel();
        }
    }
}

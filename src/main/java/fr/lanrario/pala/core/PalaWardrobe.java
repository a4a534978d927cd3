/*
 * Keeps five armour outfits per player: the active one is worn in the four armour slots, and each
 * other one is stored as a map from slot name to JSON string in the player's wardrobe data. A
 * switch comes from the client payload or the /wardrobe command (and /armoire when that name is
 * free), and both go through switchTo. switchTo checks the player's state, decodes the target
 * outfit, encodes the worn pieces into the active outfit, and only then swaps, saves and syncs.
 * sync sends a preview of all outfits to the client on join and after each change. LAST holds each
 * player's last successful switch time for the cooldown.
 */
package fr.lanrario.pala.core;

import com.google.gson.JsonParser;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.serialization.JsonOps;

import fr.lanrario.pala.Pala;
import fr.lanrario.pala.network.PalaPopup;
import fr.lanrario.pala.network.WardrobePayload;
import fr.lanrario.pala.network.WardrobeSwitchPayload;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.HolderLookup;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentEffectComponents;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

/**
 * Chaque joueur possede 5 tenues d'armure. La tenue active est portee sur le
 * joueur, les autres sont rangees dans le stockage sous forme JSON. La commande
 * existe sous /wardrobe et, si le nom est libre, sous /armoire.
 */
public final class PalaWardrobe {
    /**
     * Outfit numbers run from 1 to OUTFITS, and the command range, data() normalisation and
     * switchTo's bounds check all rely on this.
     */
    public static final int OUTFITS = 5;
    /**
     * This order fixes the order of pieces in list output and the four-per-outfit layout of the
     * stacks sent by sync.
     */
    public static final EquipmentSlot[] SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
    };
    private static final long COOLDOWN_MS = 500;
    /**
     * Written only when a switch completes, so refused attempts don't start the 500 ms cooldown.
     */
    private static final Map<UUID, Long> LAST = new ConcurrentHashMap<>();

    private PalaWardrobe() {}

    public static void register() {
        ServerPlayNetworking.registerGlobalReceiver(WardrobeSwitchPayload.TYPE,
                (payload, ctx) -> switchTo(ctx.player(), payload.outfit()));
        ServerPlayConnectionEvents.JOIN.register((h, s, server) -> sync(h.player));
        // Dropping the entry on disconnect stops the map from growing and resets the cooldown on
        // reconnect.
        ServerPlayConnectionEvents.DISCONNECT.register((h, s) -> LAST.remove(h.player.getUUID()));
        CommandRegistrationCallback.EVENT.register((dispatcher, ctx, sel) -> {
            dispatcher.register(command("wardrobe"));
            // L'alias français n'est ajouté que s'il n'est pas déjà pris.
            if (dispatcher.getRoot().getChild("armoire") == null) {
                dispatcher.register(command("armoire"));
            }
        });
    }

    /**
     * With no argument it lists outfits, and with an integer 1 to 5 it switches; Brigadier rejects
     * other numbers before execution. The switch branch returns 1 even when switchTo refuses,
     * because refusals are reported by popup.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> command(String name) {
        return Commands.literal(name)
                .executes(c -> list(c.getSource().getPlayerOrException()))
                .then(Commands.argument("tenue", IntegerArgumentType.integer(1, OUTFITS))
                        .executes(c -> {
                            switchTo(c.getSource().getPlayerOrException(),
                                    IntegerArgumentType.getInteger(c, "tenue"));
                            return 1;
                        }));
    }

    public static String slotLabel(EquipmentSlot slot) {
        return switch (slot) {
            case HEAD -> "casque";
            case CHEST -> "plastron";
            case LEGS -> "jambières";
            // Covers FEET and any slot not listed above.
            default -> "bottes";
        };
    }

    /**
     * Picks the French possessive by the label's number, e.g. HEAD gives "ton casque" and LEGS
     * gives "tes jambières".
     */
    private static String yours(EquipmentSlot slot) {
        return (slot == EquipmentSlot.HEAD || slot == EquipmentSlot.CHEST ? "ton " : "tes ") + slotLabel(slot);
    }

    /**
     * Creates missing wardrobe data in place and resets an out-of-range active outfit to 1, so
     * callers can read outfits and active without null or range checks.
     */
    private static PalaStorage.WardrobeData data(ServerPlayer player) {
        PalaStorage.PlayerData pd = PalaStorage.get().data(player.getUUID());
        if (pd.wardrobe == null) pd.wardrobe = new PalaStorage.WardrobeData();
        PalaStorage.WardrobeData wd = pd.wardrobe;
        if (wd.outfits == null) wd.outfits = new HashMap<>();
        if (wd.active < 1 || wd.active > OUTFITS) wd.active = 1;
        return wd;
    }

    /**
     * Sends one popup per outfit from 5 down to 1. The active outfit is read from the player's
     * worn armour because it is not kept in storage, and the others only from stored keys, so an
     * unreadable stored piece still counts as present.
     */
    private static int list(ServerPlayer player) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        PalaStorage.WardrobeData wd = data(player);
        for (int n = OUTFITS; n >= 1; n--) {
            List<String> filled = new ArrayList<>();
            for (EquipmentSlot slot : SLOTS) {
                boolean has = n == wd.active
                        ? !player.getItemBySlot(slot).isEmpty()
                        : wd.outfits.containsKey(n) && wd.outfits.get(n).containsKey(slot.getName());
                if (has) filled.add(slotLabel(slot));
            }
            String items = filled.isEmpty() ? "§8vide" : "§f" + String.join(", ", filled);
            // Le titre accompagne la ligne de la tenue 1, envoyée en dernier.
            PalaPopup.send(player, n == 1 ? "§6Armoire §8(/wardrobe <1-5>)" : null,
                    (n == wd.active ? "§a" + n + " (portée)" : "§e" + n) + " §7: " + items);
        }
        return 1;
    }

    /**
     * Échange la tenue portée contre la tenue {@code target} : les pièces portées
     * sont rangées dans la tenue active, celles de la tenue cible sont équipées.
     * Renvoie false si l'échange est refusé.
     */
    public static boolean switchTo(ServerPlayer player, int target) {
        // Payloads can carry any int, so the range is checked again here; out-of-range values are
        // refused without a message.
        if (target < 1 || target > OUTFITS) return false;
        if (!player.isAlive() || player.isSpectator()) {
            PalaPopup.send(player, "§cImpossible de changer de tenue maintenant.");
            return false;
        }
        // containerMenu differs from inventoryMenu while any other container screen is open.
        if (player.containerMenu != player.inventoryMenu) {
            PalaPopup.send(player, "§cFerme le menu ouvert avant de changer de tenue.");
            return false;
        }
        if (PalaCombat.inCombat(player)) {
            PalaPopup.send(player, "§cPas de changement de tenue en combat (" + PalaCombat.secondsLeft(player) + " s).");
            return false;
        }
        long now = System.currentTimeMillis();
        Long last = LAST.get(player.getUUID());
        // For example, with the last switch at 1000 ms and now at 1300 ms, 300 < 500, so the
        // switch is refused silently.
        if (last != null && now - last < COOLDOWN_MS) return false;
        PalaStorage.WardrobeData wd = data(player);
        if (target == wd.active) {
            PalaPopup.send(player, "§7Tu portes déjà la tenue §e" + target + "§7.");
            // Resyncs so the client preview matches the server when the client asked for the
            // outfit it already wears.
            sync(player);
            return false;
        }

        HolderLookup.Provider registries = player.registryAccess();
        // Malédiction du lien : interdit de retirer la pièce, donc aussi d'en
        // changer via /wardrobe (les joueurs en créatif passent).
        if (!player.isCreative()) {
            for (EquipmentSlot slot : SLOTS) {
                ItemStack worn = player.getItemBySlot(slot);
                // PREVENT_ARMOR_CHANGE is the effect carried by Curse of Binding.
                if (!worn.isEmpty() && EnchantmentHelper.has(worn, EnchantmentEffectComponents.PREVENT_ARMOR_CHANGE)) {
                    PalaPopup.send(player, "§cMalédiction du lien sur "
                            + yours(slot) + " : changement de tenue refusé.");
                    return false;
                }
            }
        }

        // Décodage à blanc des 4 pièces entrantes AVANT le moindre échange :
        // une pièce illisible laisse la tenue rangée au lieu de l'effacer.
        Map<String, String> stored = wd.outfits.getOrDefault(target, Map.of());
        // Holds one stack per slot, EMPTY for slots the target outfit has no stored piece for.
        Map<EquipmentSlot, ItemStack> incoming = new EnumMap<>(EquipmentSlot.class);
        for (EquipmentSlot slot : SLOTS) {
            String json = stored.get(slot.getName());
            if (json == null || json.isEmpty()) {
                incoming.put(slot, ItemStack.EMPTY);
                continue;
            }
            // decode returns null on any parse or codec failure, and that refuses the whole switch
            // before anything changes.
            ItemStack stack = decode(json, registries);
            if (stack == null) {
                Pala.LOGGER.warn("[LanraRio] Armoire de {} : {} de la tenue {} illisible, gardé tel quel : {}",
                        player.getName().getString(), slot.getName(), target, json);
                PalaPopup.send(player, "§cPièce illisible dans la tenue " + target
                        + " (" + slotLabel(slot) + ", objet retiré ?) : elle reste rangée, préviens le staff.");
                return false;
            }
            incoming.put(slot, stack);
        }

        // Étape 1 — encoder les pièces portées dans la tenue active AVANT de
        // poser quoi que ce soit.
        Map<String, String> outgoing = new HashMap<>(wd.outfits.getOrDefault(wd.active, Map.of()));
        for (EquipmentSlot slot : SLOTS) {
            ItemStack worn = player.getItemBySlot(slot);
            if (worn.isEmpty()) continue;
            if (outgoing.containsKey(slot.getName())) {
                // Ne jamais effacer des octets déjà rangés : incohérence à signaler.
                Pala.LOGGER.warn("[LanraRio] Armoire de {} : {} déjà rangé dans la tenue portée {}, changement refusé.",
                        player.getName().getString(), slot.getName(), wd.active);
                PalaPopup.send(player, "§cArmoire incohérente (" + slotLabel(slot) + ") : changement refusé, préviens le staff.");
                return false;
            }
            // An empty string from encode is treated as failure, and the switch is aborted before
            // any slot or stored entry changes.
            String json = PalaMarket.encode(worn, registries);
            if (json.isEmpty()) {
                PalaPopup.send(player, "§cImpossible de ranger " + yours(slot) + " : changement refusé.");
                return false;
            }
            outgoing.put(slot.getName(), json);
        }

        // Étape 2 — tout est validé, on pose les 4 pièces d'un coup.
        int previous = wd.active;
        // When nothing was worn, the entry is removed instead of storing an empty map.
        if (outgoing.isEmpty()) wd.outfits.remove(previous);
        else wd.outfits.put(previous, outgoing);
        // The target's pieces now live on the player, which keeps the rule that the active outfit
        // is never stored.
        wd.outfits.remove(target);
        wd.active = target;
        // Setting EMPTY clears a slot; the pieces worn there were already encoded into outgoing.
        for (EquipmentSlot slot : SLOTS) player.setItemSlot(slot, incoming.get(slot));

        LAST.put(player.getUUID(), now);
        PalaStorage.get().markDirty();
        // Writes to disk right away instead of waiting for a later save.
        PalaStorage.get().saveIfDirty(); // sauvegarde immédiate
        sync(player);
        // True only when all four incoming stacks are empty, which picks the message about armour
        // being put away.
        boolean empty = incoming.values().stream().allMatch(ItemStack::isEmpty);
        PalaPopup.send(player, empty
                ? "§aTenue " + target + " (vide) : armure rangée dans la tenue " + previous + "."
                : "§aTenue " + target + " équipée §7(tenue " + previous + " rangée).");
        return true;
    }

    /**
     * Parses the JSON text and decodes it with ItemStack.CODEC using registry-aware ops. A codec
     * error gives an empty result, and malformed JSON throws a RuntimeException; both return null.
     */
    private static ItemStack decode(String json, HolderLookup.Provider registries) {
        try {
            return ItemStack.CODEC
                    .parse(registries.createSerializationContext(JsonOps.INSTANCE), JsonParser.parseString(json))
                    .result().orElse(null);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Renvoie l'aperçu des 5 tenues au client (si le canal est ouvert). */
    public static void sync(ServerPlayer player) {
        // canSend is false when the client has not registered the payload channel.
        if (!ServerPlayNetworking.canSend(player, WardrobePayload.TYPE)) return;
        PalaStorage.WardrobeData wd = data(player);
        HolderLookup.Provider registries = player.registryAccess();
        List<ItemStack> stacks = new ArrayList<>(OUTFITS * SLOTS.length);
        for (int n = 1; n <= OUTFITS; n++) {
            // La tenue portée est sur le joueur, elle n'est plus dans le stockage.
            Map<String, String> outfit = n == wd.active ? Map.<String, String>of()
                    : wd.outfits.getOrDefault(n, Map.of());
            for (EquipmentSlot slot : SLOTS) {
                String json = outfit.get(slot.getName());
                // An unreadable piece shows as EMPTY in the preview but stays in storage.
                ItemStack stack = json == null || json.isEmpty() ? ItemStack.EMPTY : decode(json, registries);
                stacks.add(stack == null ? ItemStack.EMPTY : stack);
            }
        }
        // The list holds 20 stacks: outfit n, slot i sits at index (n-1)*4 + i in SLOTS order.
        ServerPlayNetworking.send(player, new WardrobePayload(wd.active, stacks));
    }
}

package fr.lanrario.pala.core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.mojang.serialization.JsonOps;

import fr.lanrario.pala.Pala;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Place de marché : annonces de vente persistées dans pala-market.json ou en
 * base, statistiques de prix et rendu des annonces expirées à leur vendeur.
 */
public final class PalaMarket {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    public static final class Listing {
        public int id = 0;
        public String sellerUuid = "";
        public String sellerName = "";
        /** Identifiant de repli (compat anciennes annonces) ; l'objet RÉEL — NBT,
         * enchantements, renommage — est dans {@link #stack}. */
        public String itemId = "";
        public int count = 1;
        public double price = 0.0;
        public long createdAt = 0L;
        /** Marqué expiré ; le vendeur récupère les objets via {@link PalaMarket#recover}. */
        public boolean expired = false;
        /** L'objet réel encodé en JSON (composants, enchantements, renommage). */
        public String stack = "";
    }

    /** Objet → JSON. */
    public static String encode(ItemStack stack, HolderLookup.Provider registries) {
        // An encoding failure yields an empty string, which itemOf treats as having no stored
        // stack.
        return ItemStack.CODEC.encodeStart(registries.createSerializationContext(JsonOps.INSTANCE), stack)
                .result().map(e -> e.toString()).orElse("");
    }

    /** L'objet d'une annonce : celui enregistré tel quel, ou un item neuf (repli). */
    public static ItemStack itemOf(Listing listing, HolderLookup.Provider registries) {
        // The encoded stack takes priority because it keeps components such as enchantments and
        // names. If it is empty or does not decode, a plain item is built from itemId and count.
        if (listing.stack != null && !listing.stack.isEmpty()) {
            java.util.Optional<ItemStack> stack = ItemStack.CODEC.parse(registries.createSerializationContext(JsonOps.INSTANCE), JsonParser.parseString(listing.stack)).result();
            if (stack.isPresent()) return stack.get();
        }
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(listing.itemId));
        return new ItemStack(item, listing.count);
    }

    /**
     * This map holds both active and expired listings, keyed by id.
     */
    private final Map<Integer, Listing> listings = new HashMap<>();
    private int nextId = 1;
    private boolean dirty = false;

    private PalaMarket() {}
    private static final PalaMarket INSTANCE = new PalaMarket();
    public static PalaMarket get() { return INSTANCE; }

    // ── Statistiques de prix du marché ──
    // — persistées dans pala-market-stats.json ou en base, alimentées par chaque vente conclue.
    // Clé itemId → [nombre de ventes, total unitaire, min unitaire, max unitaire].
    private static final Type STATS_TYPE = new TypeToken<Map<String, double[]>>() {}.getType();
    /**
     * This stays null until the first call to stats(), which fills it from the database or the
     * file.
     */
    private static Map<String, double[]> stats;
    /** Vrai si pala-market-stats.json existe mais n'a pas pu être lu : il n'est alors pas réécrit. */
    private static boolean statsUnreadable = false;
    /** Prix unitaire de la dernière vente par objet, mémoire de session. */
    public static final Map<String, Double> LAST_UNIT = new HashMap<>();

    private static java.nio.file.Path statsFile() {
        return FabricLoader.getInstance().getConfigDir().resolve("pala-market-stats.json");
    }

    private static Map<String, double[]> stats() {
        if (stats == null) {
            if (fr.lanrario.pala.db.PalaDb.active()) {
                stats = new HashMap<>();
                for (Map.Entry<String, com.google.gson.JsonElement> e : fr.lanrario.pala.db.PalaDbDocs.read(DB_STATS).entrySet()) {
                    try {
                        stats.put(e.getKey(), GSON.fromJson(e.getValue(), double[].class));
                    } catch (com.google.gson.JsonParseException ex) {
                        fr.lanrario.pala.Pala.LOGGER.warn("[LanraRio] Statistique market {} illisible en base : {}", e.getKey(), ex.toString());
                    }
                }
                // Rechargement : statistiques modifiées ou supprimées en base
                // resynchronisées via le rappel.
                fr.lanrario.pala.db.PalaDbDocs.onReload(DB_STATS, (changed, removed) -> {
                    for (Map.Entry<String, com.google.gson.JsonElement> e : changed.entrySet()) {
                        try {
                            stats.put(e.getKey(), GSON.fromJson(e.getValue(), double[].class));
                        } catch (com.google.gson.JsonParseException ex) {
                            fr.lanrario.pala.Pala.LOGGER.warn("[LanraRio] Statistique market {} illisible en base : {}", e.getKey(), ex.toString());
                        }
                    }
                    for (String k : removed) {
                        stats.remove(k);
                    }
                });
            } else {
                stats = new HashMap<>();
                // A missing file leaves the statistics empty. An unreadable file also leaves them
                // empty, but it is then never rewritten, so its earlier content is kept.
                try (java.io.Reader r = java.nio.file.Files.newBufferedReader(statsFile())) {
                    Map<String, double[]> loaded = GSON.fromJson(r, STATS_TYPE);
                    if (loaded != null) stats.putAll(loaded);
                } catch (java.nio.file.NoSuchFileException ignored) {
                } catch (java.io.IOException | com.google.gson.JsonParseException e) {
                    statsUnreadable = true;
                    Pala.LOGGER.warn("[LanraRio] pala-market-stats.json illisible, fichier conservé et non réécrit : {}", e.toString());
                }
            }
        }
        return stats;
    }

    /** Enregistre une vente conclue : volume et prix unitaire. */
    public static void recordSale(String itemId, double unitPrice) {
        // The minimum starts at Double.MAX_VALUE so the first sale always replaces it, and the
        // maximum starts at 0. For example, sales at 5.0 and then 3.0 give [2, 8, 3, 5], which is
        // an average of 4.00.
        double[] s = stats().computeIfAbsent(itemId, k -> new double[] {0, 0, Double.MAX_VALUE, 0});
        s[0] += 1;
        s[1] += unitPrice;
        s[2] = Math.min(s[2], unitPrice);
        s[3] = Math.max(s[3], unitPrice);
        if (fr.lanrario.pala.db.PalaDb.active()) {
            // En base : seule l'entrée de cet objet est écrite.
            fr.lanrario.pala.db.PalaDbDocs.writeOne(DB_STATS, itemId, GSON.toJsonTree(s));
            return;
        }
        // Outside the database, every sale rewrites the whole statistics map, unless the file
        // could not be read at load.
        if (statsUnreadable) return;
        try (java.io.Writer w = java.nio.file.Files.newBufferedWriter(statsFile())) {
            GSON.toJson(stats, w);
        } catch (java.io.IOException e) {
            Pala.LOGGER.warn("[LanraRio] Ecriture pala-market-stats.json impossible : {}", e.toString());
        }
    }

    /** Résumé des statistiques d'un objet. */
    public static String statsOf(String itemId) {
        double[] s = stats().get(itemId);
        // This guards the division by s[0] and keeps the Double.MAX_VALUE starting minimum from
        // ever being shown.
        if (s == null || s[0] == 0) return "§7[Market] Aucune vente enregistrée pour " + itemId + ".";
        return String.format("§6[Market] §7%s : %.0f vente(s), prix unitaire moyen %.2f $, min %.2f $, max %.2f $",
                itemId, s[0], s[1] / s[0], s[2], s[3]);
    }

    public static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("pala-market.json");
    }

    public Listing sell(String sellerUuid, String sellerName, String itemId, int count, double price) {
        Listing l = new Listing();
        // Ids only grow within a run, and load raises nextId above the largest id it reads.
        l.id = nextId++;
        l.sellerUuid = sellerUuid; l.sellerName = sellerName;
        l.itemId = itemId; l.count = count; l.price = price;
        l.createdAt = System.currentTimeMillis();
        listings.put(l.id, l);
        dirty = true;
        return l;
    }

    public Listing byId(int id) { return listings.get(id); }

    public Listing remove(int id) {
        Listing l = listings.remove(id);
        if (l != null) dirty = true;
        return l;
    }

    /** Toutes les annonces actives (non expirées), par id croissante. */
    public List<Listing> all() {
        List<Listing> out = new ArrayList<>(listings.values());
        // Expired listings stay in the map until recovered or purged, but they are left out of
        // this list.
        out.removeIf(l -> l.expired);
        out.sort((a, b) -> Integer.compare(a.id, b.id));
        return out;
    }

    /** Rend au vendeur ses objets expirés. */
    public int recover(net.minecraft.server.level.ServerPlayer seller) {
        int n = 0;
        // The loop runs over a copy because matching listings are removed from the map inside it.
        for (Listing l : new ArrayList<>(listings.values())) {
            // Only listings flagged expired whose sellerUuid equals this player's UUID string are
            // handed back.
            if (l.expired && l.sellerUuid.equals(seller.getUUID().toString())) {
                listings.remove(l.id);
                seller.getInventory().placeItemBackInInventory(itemOf(l, seller.registryAccess()), net.minecraft.util.Prediction.SERVER_ONLY);
                n++;
            }
        }
        if (n > 0) dirty = true;
        return n;
    }

    /** Marque l'état comme modifié, à sauvegarder. */
    public void markDirty() { dirty = true; }

    private static net.minecraft.server.MinecraftServer serverRef = null;
    /** Serveur utilisé pour retrouver les vendeurs en ligne. */
    public static void setServer(net.minecraft.server.MinecraftServer s) { serverRef = s; }

    /** Traite les annonces expirées : vendeur en ligne → objets rendus ;
     * hors ligne → annonce marquée expirée, récupérable via recover. */
    public void purgeExpired(long expiryMs) {
        long now = System.currentTimeMillis();
        // Collecter les ids expirés en premier pour éviter ConcurrentModificationException
        List<Integer> gone = new ArrayList<>();
        for (Listing l : listings.values()) {
            // The comparison is strict, so a listing exactly expiryMs old stays. Listings already
            // marked expired are collected again on every pass, so their items are handed back
            // once the seller is online.
            if (l.expired || (now - l.createdAt) > expiryMs) gone.add(l.id);
        }
        for (int id : gone) {
            Listing l = listings.get(id);
            if (l == null) continue;
            // Marking a listing expired also changes persisted state, so dirty is set for offline
            // sellers too.
            dirty = true;
            boolean online = false;
            try {
                // A malformed sellerUuid makes fromString throw, and that seller is then treated
                // as offline, so the listing is only marked expired.
                online = serverRef != null && serverRef.getPlayerList().getPlayer(java.util.UUID.fromString(l.sellerUuid)) != null;
            } catch (IllegalArgumentException ignored) {}
            // ① Vendeur hors ligne → on NE supprime JAMAIS ; on marque expiré.
            if (!online) {
                l.expired = true;
                continue;
            }
            // ② Vendeur en ligne → on retire l'annonce et on rend l'objet dans
            //    son inventaire, ou au sol si l'inventaire est plein.
            listings.remove(id);
            if (serverRef != null) {
                try {
                    net.minecraft.server.level.ServerPlayer seller = serverRef.getPlayerList().getPlayer(java.util.UUID.fromString(l.sellerUuid));
                    if (seller != null) {
                        ItemStack stack = itemOf(l, seller.registryAccess());
                        if (!stack.isEmpty()) {
                            // Whatever add leaves in the stack is spawned as an item entity at
                            // the seller's position.
                            seller.getInventory().add(stack);
                            if (!stack.isEmpty()) {
                                net.minecraft.world.entity.item.ItemEntity drop = new net.minecraft.world.entity.item.ItemEntity(seller.level(), seller.getX(), seller.getY(), seller.getZ(), stack);
                                seller.level().addFreshEntity(drop);
                            }
                            fr.lanrario.pala.network.PalaPopup.send(seller, "§6[Market] §7Annonce #" + id + " expiree, objets rendus.");
                        }
                    }
                } catch (IllegalArgumentException ignored) {}
            }
        }
    }

    /** Décode une annonce — refus strict des entrées malformées. */
    private static Listing parse(com.google.gson.JsonElement json) {
        Listing l = GSON.fromJson(json, Listing.class);
        // An entry with a missing or non-positive id or an empty itemId yields null, and putParsed
        // skips it.
        if (l == null || l.id <= 0 || l.itemId == null || l.itemId.isEmpty()) return null;
        // Entries without createdAt get the current time so they are not expired at once against a
        // zero timestamp.
        if (l.createdAt <= 0) l.createdAt = System.currentTimeMillis();
        return l;
    }

    /** Documents en base : une annonce (ou une statistique) par entrée, la clé
     * étant l'identifiant. */
    public static final String DB_STORE = "market";
    public static final String DB_STATS = "market_stats";

    private void putParsed(String id, com.google.gson.JsonElement json) {
        try {
            Listing l = parse(json);
            if (l != null) {
                listings.put(l.id, l);
                // If ids 3 and 7 are loaded, nextId becomes 8.
                if (l.id >= nextId) nextId = l.id + 1;
            }
        } catch (com.google.gson.JsonParseException ex) {
            Pala.LOGGER.warn("[LanraRio] Annonce {} illisible en base, ignorée : {}", id, ex.toString());
        }
    }

    public void load() {
        if (fr.lanrario.pala.db.PalaDb.active()) {
            for (Map.Entry<String, com.google.gson.JsonElement> e : fr.lanrario.pala.db.PalaDbDocs.read(DB_STORE).entrySet()) {
                putParsed(e.getKey(), e.getValue());
            }
            // Rechargement : on intègre les annonces modifiées ou supprimées en base.
            fr.lanrario.pala.db.PalaDbDocs.onReload(DB_STORE, (changed, removed) -> {
                for (Map.Entry<String, com.google.gson.JsonElement> e : changed.entrySet()) {
                    putParsed(e.getKey(), e.getValue());
                }
                for (String id : removed) {
                    try {
                        // Database keys are listing ids as text, and a non-numeric key is ignored.
                        listings.remove(Integer.parseInt(id));
                    } catch (NumberFormatException ignored) {
                    }
                }
            });
            return;
        }
        java.nio.file.Path f = file();
        if (!java.nio.file.Files.exists(f)) return;
        try (java.io.Reader r = java.nio.file.Files.newBufferedReader(f)) {
            // The keys of the file are not used; each listing's own id field decides where it is
            // stored.
            Map<?, ?> raw = GSON.fromJson(r, Map.class);
            if (raw == null) return;
            // Reconstruire avec la classe Listing — GSON lit tout Map comme LinkedTreeMap.
            for (Map.Entry<?, ?> e : raw.entrySet()) {
                String json = GSON.toJson(e.getValue());
                Listing l = GSON.fromJson(json, Listing.class);
                if (l == null || l.id <= 0 || l.itemId == null || l.itemId.isEmpty()) continue;
                // Annonces antérieures au champ createdAt : jamais expirer sur 1970.
                if (l.createdAt <= 0) l.createdAt = System.currentTimeMillis();
                listings.put(l.id, l);
                if (l.id >= nextId) nextId = l.id + 1;
            }
        } catch (IOException | JsonParseException e) {
            Pala.LOGGER.warn("[LanraRio] pala-market.json illisible, demarrage vide : {}", e.toString());
        }
    }

    /** Sauvegarde uniquement si l'état a changé. */
    public void saveIfDirty() {
        if (!dirty) return;
        // The flag is cleared before writing, so another save happens only after a later change.
        dirty = false;
        save();
    }

    public void save() {
        if (fr.lanrario.pala.db.PalaDb.active()) {
            // Gson writes the Integer keys as strings, which is the form the reload callback
            // parses back with Integer.parseInt.
            fr.lanrario.pala.db.PalaDbDocs.write(DB_STORE, GSON.toJsonTree(listings).getAsJsonObject());
            return;
        }
        try (java.io.Writer w = java.nio.file.Files.newBufferedWriter(file())) {
            GSON.toJson(listings, w);
        } catch (IOException e) {
            Pala.LOGGER.warn("[LanraRio] Ecriture pala-market.json impossible : {}", e.toString());
        }
    }
}

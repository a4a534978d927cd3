package fr.lanrario.pala.spigot;

import fr.lanrario.pala.Pala;
import fr.lanrario.pala.db.PalaDb;
import fr.lanrario.pala.db.PalaDbDocs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.RegistryOps;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

/**
 * Sacs à dos de /backpack : 54 cases par joueur, un seul coffre en mémoire par
 * propriétaire (deux joueurs qui l'ouvrent voient le même). Sauvegardés en NBT
 * compressé, en base (données binaires {@code backpacks}) si elle est active,
 * sinon dans {@code config/pala-spigot/backpacks/<uuid>.dat}.
 */
public final class SpigotBackpacks {

    private static final String DB_STORE = "backpacks";
    private static final int SIZE = 54;

    /** Sacs chargés, par propriétaire. */
    private static final Map<UUID, SimpleContainer> LOADED = new ConcurrentHashMap<>();
    private static volatile MinecraftServer hooked;

    private SpigotBackpacks() {
    }

    /** Dossier des sacs en mode fichiers. */
    private static Path dir() {
        return SpigotConfig.dataDir().resolve("backpacks");
    }

    static void register() {
        // Un sac chargé appartient au serveur qui l'a lu.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            LOADED.clear();
            hooked = null;
        });
    }

    /** Le sac du joueur, chargé au premier appel puis partagé. */
    public static SimpleContainer get(MinecraftServer server, UUID owner) {
        if (PalaDb.active() && hooked != server) {
            hooked = server;
            // Un sac modifié en base (relu par /pala reload) est rechargé dans le coffre ouvert.
            PalaDbDocs.onBlobReload(DB_STORE, ids -> ids.forEach(id -> {
                try {
                    SimpleContainer open = LOADED.get(UUID.fromString(id));
                    if (open != null) {
                        read(server, PalaDbDocs.blob(DB_STORE, id), open);
                    }
                } catch (IllegalArgumentException ignored) {
                    // id qui n'est pas un UUID : pas un sac de joueur.
                }
            }));
        }
        return LOADED.computeIfAbsent(owner, id -> {
            SimpleContainer container = new SimpleContainer(SIZE);
            byte[] data;
            if (PalaDb.active()) {
                data = PalaDbDocs.blob(DB_STORE, id.toString());
            } else {
                Path file = dir().resolve(id + ".dat");
                try {
                    data = Files.exists(file) ? Files.readAllBytes(file) : null;
                } catch (IOException e) {
                    Pala.LOGGER.error("[LanraRio] Sac à dos de {} illisible", id, e);
                    data = null;
                }
            }
            read(server, data, container);
            return container;
        });
    }

    /** Enregistre le sac du joueur (appelé à la fermeture du menu). Un sac vide est effacé. */
    public static void save(MinecraftServer server, UUID owner) {
        SimpleContainer container = LOADED.get(owner);
        if (container == null) {
            return;
        }
        byte[] data = container.isEmpty() ? null : write(server, container);
        if (PalaDb.active()) {
            PalaDbDocs.writeBlob(DB_STORE, owner.toString(), data);
            return;
        }
        Path file = dir().resolve(owner + ".dat");
        try {
            if (data == null) {
                Files.deleteIfExists(file);
            } else {
                Files.createDirectories(file.getParent());
                Files.write(file, data);
            }
        } catch (IOException e) {
            Pala.LOGGER.error("[LanraRio] Sauvegarde du sac à dos de {} impossible", owner, e);
        }
    }

    /** Remplit {@code container} depuis le NBT compressé ({@code Items} : objets et leur « Slot »). */
    private static void read(MinecraftServer server, byte[] data, SimpleContainer container) {
        container.clearContent();
        if (data == null) {
            return;
        }
        CompoundTag root;
        try {
            root = NbtIo.readCompressed(new ByteArrayInputStream(data), NbtAccounter.unlimitedHeap());
        } catch (IOException e) {
            Pala.LOGGER.error("[LanraRio] Sac à dos illisible, ouvert vide", e);
            return;
        }
        RegistryOps<Tag> ops = server.registryAccess().createSerializationContext(NbtOps.INSTANCE);
        ListTag items = root.getListOrEmpty("Items");
        for (int i = 0; i < items.size(); i++) {
            CompoundTag entry = items.getCompoundOrEmpty(i);
            int slot = entry.getIntOr("Slot", -1);
            if (slot >= 0 && slot < SIZE) {
                ItemStack.OPTIONAL_CODEC.parse(ops, entry).resultOrPartial()
                        .ifPresent(stack -> container.setItem(slot, stack));
            }
        }
    }

    private static byte[] write(MinecraftServer server, SimpleContainer container) {
        RegistryOps<Tag> ops = server.registryAccess().createSerializationContext(NbtOps.INSTANCE);
        ListTag items = new ListTag();
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.getItem(i);
            if (stack.isEmpty()) {
                continue;
            }
            Tag encoded = ItemStack.CODEC.encodeStart(ops, stack).resultOrPartial().orElse(null);
            if (encoded instanceof CompoundTag compound) {
                compound.putInt("Slot", i);
                items.add(compound);
            } else {
                Pala.LOGGER.warn("[LanraRio] Objet du sac à dos non enregistrable (case {}) : {}", i, stack);
            }
        }
        CompoundTag root = new CompoundTag();
        root.put("Items", items);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            NbtIo.writeCompressed(root, out);
        } catch (IOException e) {
            // Écriture en mémoire : ne se produit pas.
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}

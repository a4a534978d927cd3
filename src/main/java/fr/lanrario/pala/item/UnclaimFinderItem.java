/*
 * Scans loaded chunks around a player for storage blocks, either from a finder held in the main
 * hand or from one set into the worn helmet. register() hooks a once-per-second server tick pass.
 * For each player it damages a held finder, or else counts down the helmet's stored seconds. Every
 * fifth pass it also calls scanWith() with the matching radius. use() moves a finder into the
 * helmet by writing its radius and remaining durability into the helmet's custom data and
 * consuming it. scanWith() counts Container block entities per chunk across a (2r+1)² square and
 * reports the top three chunks by share and direction.
 */
package fr.lanrario.pala.item;

import fr.lanrario.pala.network.PalaPopup;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Unclaim Finder : détecteur de stockages dans les chunks chargés autour du joueur.
 * <ul>
 *   <li><b>En main</b> ({@value #DURABILITY} pts) : perd 1 durabilité par seconde et affiche
 *       un résumé toutes les ~5 s.</li>
 *   <li><b>Incrusté dans un casque</b> (Shift + clic droit avec le finder en main, casque porté, finder
 *       presque neuf) : le casque garde le rayon et la durabilité restante du finder, décomptée
 *       chaque seconde tant que le finder n'est pas tenu en main.</li>
 * </ul>
 */
public class UnclaimFinderItem extends Item {

    /**
     * At one point per second, 8400 points last 140 minutes of holding.
     */
    public static final int DURABILITY = 8400;

    /**
     * Radius in chunks around the player's chunk; 2 scans a 5x5 square of 25 chunks.
     */
    private final int radius;

    public UnclaimFinderItem(int radius, Properties props) {
        super(props);
        this.radius = radius;
    }

    /** Clés NBT du casque : rayon et durabilité restante du finder incrusté. */
    private static final String HELMET_RADIUS = "pala_unclaim_radius";
    /**
     * Both keys live in the helmet's custom data and are removed together when the countdown runs
     * out.
     */
    private static final String HELMET_LEFT = "pala_unclaim_left";

    /** Scans réguliers : finder en main ou finder incrusté dans le casque (-1 durabilité par seconde). */
    public static void register() {
        // The handler runs at the end of every server tick; the modulo checks reduce the work to
        // one pass per second.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // At 20 ticks per second, only ticks that are multiples of 20 continue, giving one
            // pass per second.
            if (server.getTickCount() % 20 != 0) return;
            // Every multiple of 100 is also a multiple of 20, so a scan happens on every fifth
            // pass.
            boolean scan = server.getTickCount() % 100 == 0; // ~5 s
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                ItemStack hand = player.getMainHandItem();
                Item held = hand.getItem();
                // Only the main hand counts, and continue skips the helmet, so holding a finder
                // pauses the helmet countdown.
                if (held instanceof UnclaimFinderItem finder) {
                    // hurtAndBreak may break the finder and empty the stack, which the isEmpty
                    // check then uses to skip scanning.
                    hand.hurtAndBreak(1, player, EquipmentSlot.MAINHAND);
                    if (scan && !hand.isEmpty()) scanWith(player, finder.radius);
                    continue;
                }
                ItemStack helmet = player.getItemBySlot(EquipmentSlot.HEAD);
                CompoundTag tag = helmet.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
                // A helmet without the key, or an empty head slot, reads as 0 and is skipped.
                int left = tag.getIntOr(HELMET_LEFT, 0);
                if (left <= 0) continue;
                // Example: left = 1 becomes 0, so both keys are removed, the worn-out message is
                // sent and no scan runs.
                tag.putInt(HELMET_LEFT, left - 1);
                if (left - 1 <= 0) {
                    tag.remove(HELMET_LEFT);
                    tag.remove(HELMET_RADIUS);
                    PalaPopup.send(player, "\u00A77L'unclaim finder du casque est us\u00e9.");
                }
                // copyTag returned a copy, so the changed tag must be written back to the helmet
                // to persist.
                helmet.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
                // A missing radius reads as 0, which scans only the player's own chunk.
                if (scan && left - 1 > 0) scanWith(player, tag.getIntOr(HELMET_RADIUS, 0));
            }
        });
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Without shift, or on the client, the use passes through and nothing is inserted.
        if (level.isClientSide() || !(player instanceof ServerPlayer sp) || !sp.isShiftKeyDown()) {
            return InteractionResult.PASS;
        }
        ItemStack finder = sp.getItemInHand(hand);
        ItemStack helmet = sp.getItemBySlot(EquipmentSlot.HEAD);
        if (helmet.isEmpty()) {
            PalaPopup.send(sp, "\u00A7cPortez un casque pour y incruster l'unclaim finder (shift + clic droit).");
            return InteractionResult.FAIL;
        }
        // A finder with more than 600 points of damage is refused.
        if (finder.getDamageValue() > 600) { // trop usé pour être incrusté
            PalaPopup.send(sp, "\u00A7cSeul un unclaim finder presque neuf peut être incrusté.");
            return InteractionResult.FAIL;
        }
        CompoundTag tag = helmet.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        tag.putInt(HELMET_RADIUS, radius);
        // Stores remaining seconds as max damage minus current damage; any values already in the
        // helmet are overwritten.
        tag.putInt(HELMET_LEFT, finder.getMaxDamage() - finder.getDamageValue());
        helmet.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        // One finder is consumed per insertion.
        finder.shrink(1);
        PalaPopup.send(sp, "\u00A7aUnclaim finder incrust\u00e9 dans le casque.");
        return InteractionResult.SUCCESS;
    }

    /**
     * Chunk coordinates with the number of Container block entities found in that chunk.
     */
    private record ChunkCount(int x, int z, int count) {}

    private static void scanWith(ServerPlayer player, int radius) {
        ServerLevel level = player.level();
        // Shifting right by 4 turns block coordinates into chunk coordinates and rounds negatives
        // down, so block -1 is in chunk -1.
        int pcx = player.blockPosition().getX() >> 4;
        int pcz = player.blockPosition().getZ() >> 4;
        List<ChunkCount> hits = new ArrayList<>();
        int total = 0;
        for (int cx = pcx - radius; cx <= pcx + radius; cx++) {
            for (int cz = pcz - radius; cz <= pcz + radius; cz++) {
                // getChunkNow returns null for chunks that are not already loaded, so the scan
                // never loads chunks.
                LevelChunk chunk = level.getChunkSource().getChunkNow(cx, cz);
                if (chunk == null) continue;
                int count = 0;
                for (BlockEntity be : chunk.getBlockEntities().values()) {
                    // Any block entity that implements Container is counted as one storage.
                    if (be instanceof Container) count++;
                }
                if (count > 0) {
                    hits.add(new ChunkCount(cx, cz, count));
                    total += count;
                }
            }
        }
        // side is used only in the empty-result message; radius 2 gives 25 chunks.
        int side = radius * 2 + 1;
        if (total == 0) {
            PalaPopup.send(player, "\u00A7a[Unclaim finder] \u00A77Rien sur " + side * side + " chunk(s).");
            return;
        }
        // Sorts by count, descending, so the three largest chunks are reported first.
        hits.sort((a, b) -> Integer.compare(b.count(), a.count()));
        var out = new StringBuilder("\u00A7a[Unclaim finder] \u00A7e" + total + " \u00A77stockage(s) :");
        for (int i = 0; i < Math.min(3, hits.size()); i++) {
            ChunkCount h = hits.get(i);
            // Example: 7 of 20 storages gives 35%; each share is rounded on its own, so the shown
            // shares need not add up to 100.
            int pct = Math.round(100f * h.count() / total);
            out.append(" \u00A7e").append(pct).append("% \u00A77").append(direction(h.x() - pcx, h.z() - pcz));
        }
        PalaPopup.send(player, out.toString());
    }

    /**
     * Negative dz is north and negative dx is west ("O"); the distance is the larger of |dx| and
     * |dz|, so dx = -2, dz = 3 gives "(SO 3 ch.)".
     */
    private static String direction(int dx, int dz) {
        if (dx == 0 && dz == 0) return "(ici)";
        String ns = dz < 0 ? "N" : dz > 0 ? "S" : "";
        String ew = dx > 0 ? "E" : dx < 0 ? "O" : "";
        return "(" + ns + ew + " " + Math.max(Math.abs(dx), Math.abs(dz)) + " ch.)";
    }
}

/*
 * Lets a faction place up to three remover blocks inside its own claims. Every 200th server tick,
 * homes of non-members that lie within RADIUS blocks of an active remover are deleted. Placing and
 * breaking the block keep each faction's homeRemovers list of "dimension:x:y:z" keys in step with
 * the world, and both blocked and sweep read that list through near. sweep only counts a remover
 * whose chunk is still in the owning faction's claims, while blocked checks every stored key of
 * the factions the player is not in. register must be called once for the sweep to run.
 */
package fr.lanrario.pala.machine;

import fr.lanrario.pala.core.PalaFactions;
import fr.lanrario.pala.core.PalaStorage;
import fr.lanrario.pala.events.PalaFactionProtect;
import fr.lanrario.pala.network.PalaPopup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class PalaHomeRemoverBlock extends Block {
    /**
     * near compares squared Euclidean distance against this value, so the zone is a sphere of
     * radius 48 rather than a cube.
     */
    public static final int RADIUS = 48;

    public PalaHomeRemoverBlock(BlockBehaviour.Properties p) { super(p); }

    /**
     * The dimension identifier holds one colon of its own, so near and sweep split the key into
     * five parts and rebuild the dimension from the first two.
     */
    private static String key(Level level, BlockPos pos) {
        return level.dimension().identifier() + ":" + pos.getX() + ":" + pos.getY() + ":" + pos.getZ();
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Client-side calls and placements by non-players leave the block in the world without
        // registering it.
        if (!(level instanceof ServerLevel server) || !(placer instanceof ServerPlayer sp)) return;
        PalaFactions.Faction f = PalaFactions.get().byMember(sp.getUUID().toString());
        // The chunk claim at pos must belong to the placer's own faction. Otherwise the block is
        // replaced by air and dropped as an item, so it is not lost.
        if (f == null || PalaFactions.get().byClaim(PalaFactionProtect.key(server, pos)) != f) {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            Block.popResource(level, pos, new ItemStack(this));
            PalaPopup.send(sp, "§cLe home remover se pose dans un claim de votre faction.");
            return;
        }
        if (f.homeRemovers == null) f.homeRemovers = new ArrayList<>();
        // The cap counts every stored key, including removers whose claim has since been lost.
        if (f.homeRemovers.size() >= 3) {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            Block.popResource(level, pos, new ItemStack(this));
            PalaPopup.send(sp, "§c3 home removers maximum par faction.");
            return;
        }
        f.homeRemovers.add(key(level, pos));
        PalaFactions.get().markDirty();
        PalaPopup.send(sp, "§6Home remover actif (rayon " + RADIUS + ") : les homes ennemis seront supprimés.");
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean moved) {
        super.affectNeighborsAfterRemoval(state, level, pos, moved);
        String k = key(level, pos);
        for (String n : PalaFactions.get().names()) {
            PalaFactions.Faction f = PalaFactions.get().byName(n);
            if (f != null && f.homeRemovers != null && f.homeRemovers.remove(k)) {
                PalaFactions.get().markDirty();
            }
        }
    }

    /**
     * The products are taken in long. Example: a remover at 0:64:0 and a point at 30:84:20 give
     * 900+400+400 = 1700 ≤ 2304, so the point is inside. A point at 40:64:30 gives 1600+900 =
     * 2500, so it is outside.
     */
    private static boolean near(String spot, String dim, int x, int y, int z) {
        String[] p = spot.split(":");
        if (p.length < 5 || !(p[0] + ":" + p[1]).equals(dim)) return false;
        long dx = Integer.parseInt(p[2]) - x, dy = Integer.parseInt(p[3]) - y, dz = Integer.parseInt(p[4]) - z;
        return dx * dx + dy * dy + dz * dz <= (long) RADIUS * RADIUS;
    }

    /**
     * Returns true when the player stands within RADIUS of any key stored by a faction the player
     * does not belong to. Membership is matched on the UUID string.
     */
    public static boolean blocked(ServerPlayer player) {
        String dim = player.level().dimension().identifier().toString();
        BlockPos b = player.blockPosition();
        for (String n : PalaFactions.get().names()) {
            PalaFactions.Faction f = PalaFactions.get().byName(n);
            if (f == null || f.homeRemovers == null) continue;
            if (f.members.contains(player.getUUID().toString())) continue;
            for (String spot : f.homeRemovers) {
                if (near(spot, dim, b.getX(), b.getY(), b.getZ())) return true;
            }
        }
        return false;
    }

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Every tick except each 200th returns early, so the full scan of factions and player
            // homes runs only at that interval.
            if (server.getTickCount() % 200 != 0) return;
            sweep(server);
        });
    }

    private static void sweep(MinecraftServer server) {
        PalaFactions factions = PalaFactions.get();
        boolean changed = false;
        for (String n : factions.names()) {
            PalaFactions.Faction f = factions.byName(n);
            if (f == null || f.homeRemovers == null || f.homeRemovers.isEmpty()) continue;
            // Seuls les remover dans un claim encore possédé sont actifs.
            List<String> active = new ArrayList<>();
            for (String spot : f.homeRemovers) {
                String[] p = spot.split(":");
                if (p.length < 5) continue;
                // Shifting right by 4 floors to the chunk index, so x = -1 maps to chunk -1 and x
                // = 33 to chunk 2. y is left out because the claim string compared here holds only
                // the dimension and the chunk x and z.
                String chunk = p[0] + ":" + p[1] + ":" + (Integer.parseInt(p[2]) >> 4) + ":"
                        + (Integer.parseInt(p[4]) >> 4);
                if (f.claims.contains(chunk)) active.add(spot);
            }
            if (active.isEmpty()) continue;
            // Scanne les homes de tous les joueurs hors de la faction.
            for (Map.Entry<String, PalaStorage.PlayerData> e : PalaStorage.get().allPlayers().entrySet()) {
                // Members of the faction are exempt. Home values are read as "dimension:x:y:z"
                // with decimal coordinates, and shorter entries are skipped.
                if (f.members.contains(e.getKey()) || e.getValue().homes == null) continue;
                // Deleting through Iterator.remove lets a home be removed mid-iteration without a
                // ConcurrentModificationException.
                Iterator<Map.Entry<String, String>> it = e.getValue().homes.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, String> home = it.next();
                    String[] h = home.getValue().split(":");
                    if (h.length < 5) continue;
                    String dim = h[0] + ":" + h[1];
                    // Flooring gives the block coordinate, so -0.5 becomes -1, not 0.
                    int x = (int) Math.floor(Double.parseDouble(h[2]));
                    int y = (int) Math.floor(Double.parseDouble(h[3]));
                    int z = (int) Math.floor(Double.parseDouble(h[4]));
                    if (active.stream().anyMatch(spot -> near(spot, dim, x, y, z))) {
                        it.remove();
                        changed = true;
                        // Offline owners lose the home without notice, because the popup only
                        // reaches players who are currently online.
                        ServerPlayer victim = server.getPlayerList().getPlayer(UUID.fromString(e.getKey()));
                        if (victim != null) {
                            PalaPopup.send(victim, "§cVotre home « " + home.getKey()
                                    + " » a été détruit par un home remover.");
                        }
                    }
                }
            }
        }
        // Storage is marked dirty once, after all factions are processed, rather than once per
        // deleted home.
        if (changed) PalaStorage.get().markDirty();
    }
}

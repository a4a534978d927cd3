/*
 * Seats a player on a throne by spawning an invisible armor stand without gravity just under the
 * block and making the player ride it. Only players with a "mineur" level of 20 or more, as given
 * by PalaJobs.levelOf, can sit. Each seat carries a marker tag and a tag with its throne's
 * coordinates, and its UUID is recorded in SEATS with its level. register hooks two server events.
 * Tagged stands that load without being in SEATS are discarded, and once a second each tracked
 * seat that has lost its rider or its throne block is removed.
 */
package fr.lanrario.pala.machine;

import fr.lanrario.pala.core.PalaJobs;
import fr.lanrario.pala.network.PalaPopup;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;

/** Trône : à partir du niveau 20 de mineur, fait s'asseoir le joueur. */
public class PalaThroneBlock extends Block {

    public PalaThroneBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // The client, and anything that is not a server player in a server level, only gets
        // SUCCESS.
        if (level.isClientSide() || !(player instanceof ServerPlayer sp) || !(level instanceof ServerLevel server)) {
            return InteractionResult.SUCCESS;
        }
        if (PalaJobs.levelOf(sp, "mineur") < 20) {
            PalaPopup.send(sp, "§cMineur niveau 20 requis pour s'asseoir sur le trône.");
            return InteractionResult.FAIL;
        }
        // A player already riding something is left alone.
        if (sp.isPassenger()) {
            return InteractionResult.PASS;
        }
        // The search box is the block grown by 0.5 sideways and 2.5 vertically, which reaches a
        // stand placed 1.4 below. Empty leftover seats are cleared, and an occupied one refuses
        // the new rider.
        for (ArmorStand seat : server.getEntitiesOfClass(ArmorStand.class,
                new AABB(pos).inflate(0.5, 2.5, 0.5), s -> s.entityTags().contains(SEAT))) {
            if (seat.getPassengers().isEmpty()) {
                seat.discard();
            } else {
                PalaPopup.send(sp, "§cLe trône est occupé.");
                return InteractionResult.FAIL;
            }
        }

        // Centred on the block and lowered by 1.4, so the rider appears seated on the throne.
        ArmorStand seat = new ArmorStand(server, pos.getX() + 0.5, pos.getY() - 1.4, pos.getZ() + 0.5);
        seat.setInvisible(true);
        seat.setNoGravity(true);
        seat.addTag(SEAT);
        // Tag format is "pala_throne_seat=x:y:z", and home() parses it to find the throne.
        seat.addTag(SEAT + "=" + pos.getX() + ":" + pos.getY() + ":" + pos.getZ());
        seat.setCustomName(Component.literal("§c♛ §6" + sp.getName().getString()));
        seat.setCustomNameVisible(true);
        // Recorded before the stand enters the world, so the ENTITY_LOAD handler finds it tracked
        // and does not discard it.
        SEATS.put(seat.getUUID(), server);
        server.addFreshEntity(seat);
        sp.startRiding(seat);
        return InteractionResult.SUCCESS;
    }

    private static final String SEAT = "pala_throne_seat";
    /** Sièges en cours et leur niveau, pour nettoyage hors chargement de chunk. */
    private static final Map<UUID, ServerLevel> SEATS = new ConcurrentHashMap<>();

    /**
     * For the tag "pala_throne_seat=10:64:-3" it returns (10, 64, -3). It reads only the text
     * after "=". Without that tag it falls back to the stand's own block position.
     */
    private static BlockPos home(Entity seat) {
        for (String t : seat.entityTags()) {
            if (t.startsWith(SEAT + "=")) {
                String[] c = t.substring(SEAT.length() + 1).split(":");
                return new BlockPos(Integer.parseInt(c[0]), Integer.parseInt(c[1]), Integer.parseInt(c[2]));
            }
        }
        return seat.blockPosition();
    }

    public static void register() {
        // Supprime les sièges chargés depuis un save (non suivis).
        ServerEntityEvents.ENTITY_LOAD.register((e, world) -> {
            if (e instanceof ArmorStand && e.entityTags().contains(SEAT) && !SEATS.containsKey(e.getUUID())) {
                e.discard();
            }
        });
        // Supprime le siège si le socle a disparu ou si le joueur en descend.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Tick count modulo 20 means the check runs once per second.
            if (server.getTickCount() % 20 != 0 || SEATS.isEmpty()) {
                return;
            }
            // Iterates over a copy so entries can be removed during the loop.
            for (Map.Entry<UUID, ServerLevel> en : new ArrayList<>(SEATS.entrySet())) {
                // The entity is looked up in the level stored at spawn. A missing or dead seat is
                // only forgotten.
                Entity e = en.getValue().getEntity(en.getKey());
                if (e == null || !e.isAlive()) {
                    SEATS.remove(en.getKey());
                    continue;
                }
                // A seat with no rider, or whose home block is no longer a throne, drops any rider
                // and is removed.
                if (e.getPassengers().isEmpty()
                        || !(en.getValue().getBlockState(home(e)).getBlock() instanceof PalaThroneBlock)) {
                    e.ejectPassengers();
                    e.discard();
                    SEATS.remove(en.getKey());
                }
            }
        });
    }
}

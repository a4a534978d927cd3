package fr.lanrario.pala.client;

import fr.lanrario.pala.mixin.client.SpcEntityRendererAccessor;
import fr.lanrario.pala.network.LeashPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.LeashFenceKnotEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.Vec3;

/** Client side of the lead couples: renders the leads from the last list the server pushed
 *  and a soft magnet that pulls a coupled local player back toward their anchor. */
public final class PalaLeashClient {
    /** Collar point: this far below the target's eyes, and this fraction of its width ahead
     *  of it. */
    private static final double NECK_DROP = 0.2;
    private static final double NECK_FORWARD = 0.25;

    /** Distance at which the base magnet reaches full strength. */
    public static final double COUPLE_RADIUS = 7.0;
    /** Within this distance of the anchor the magnet does nothing. */
    public static final double COUPLE_DEAD_ZONE = 1.5;
    /** Base acceleration toward the anchor (blocks/tick²). */
    private static final double MAGNET = 0.055;
    /** The brake starts this far inside {@link #COUPLE_RADIUS}. */
    private static final double STOP_MARGIN = 0.1;
    /** Extra pull per block past the brake point. */
    private static final double STOP_STIFFNESS = 0.8;
    /** Cap on that extra pull. */
    private static final double STOP_MAX = 0.3;

    /** How many ticks of the holder's motion the magnet aims ahead of them. */
    private static final double HOLDER_LEAD_TICKS = 3.0;

    /** Last leash list pushed by the server, keyed by the leashed player's UUID. */
    private static volatile Map<UUID, LeashPayload.Anchor> leashes = Map.of();

    private PalaLeashClient() {}

    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(LeashPayload.TYPE, (payload, context) ->
                context.client().execute(() -> leashes = Map.copyOf(payload.leashes())));
        // The list is cleared so leads from the previous server are not drawn or pulled in the
        // next world.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> leashes = Map.of());
        ClientTickEvents.END_CLIENT_TICK.register(PalaLeashClient::magnet);
    }

    /** The entity a lead is tied to: the holding player, or the fence knot. */
    private static Entity anchorEntity(Level level, LeashPayload.Anchor anchor) {
        if (anchor.holder() != null) {
            return level.getPlayerByUUID(anchor.holder());
        }
        return LeashFenceKnotEntity.getKnot(level, anchor.knot()).orElse(null);
    }

    /**
     * Whether the player is the first-person camera entity (and not sleeping), or a local
     * player that isn't the camera entity.
     */
    private static boolean hiddenSelf(Player player) {
        Minecraft mc = Minecraft.getInstance();
        Camera camera = mc.gameRenderer.mainCamera();
        if (player == camera.entity() && !camera.isDetached() && !player.isSleeping()) {
            return true;
        }
        return player instanceof LocalPlayer && camera.entity() != player;
    }

    /** Leads to draw along with this entity, each as a {leashed player, anchor} pair. A local
     *  player hidden from view has their lead drawn from the anchor's side instead. */
    public static List<Entity[]> ropes(Entity entity) {
        Map<UUID, LeashPayload.Anchor> current = leashes;
        // Only players and fence knots can be either end of a lead.
        if (current.isEmpty() || !(entity instanceof Player || entity instanceof LeashFenceKnotEntity)) {
            return List.of();
        }
        List<Entity[]> out = new ArrayList<>(1);
        Level level = entity.level();
        if (entity instanceof Player target) {
            LeashPayload.Anchor anchor = current.get(target.getUUID());
            if (anchor != null && !hiddenSelf(target)) {
                Entity end = anchorEntity(level, anchor);
                // The anchor may be unloaded (null) or be the target itself. Neither gets a lead.
                if (end != null && end != target) {
                    out.add(new Entity[]{target, end});
                }
            }
        }
        Player self = Minecraft.getInstance().player;
        // This player is not drawn here, so their lead is added while the anchor entity renders.
        // The anchor must be this exact entity in the same level.
        if (self != null && self != entity && self.level() == level && hiddenSelf(self)) {
            LeashPayload.Anchor anchor = current.get(self.getUUID());
            if (anchor != null && anchorEntity(level, anchor) == entity) {
                out.add(new Entity[]{self, entity});
            }
        }
        return out;
    }

    /** Render state of the lead between the target's collar and the holder's hand, starting
     *  from whichever of the two is being drawn. */
    public static EntityRenderState.LeashState state(Entity target, Entity holder, Entity drawn,
            EntityRenderDispatcher dispatcher, float partialTick) {
        Level level = target.level();
        // This converts degrees to radians.
        float bodyRot = target.getPreciseBodyRotation(partialTick) * 0.017453292F;
        // The collar offset is built facing +Z and then turned to the body's yaw.
        Vec3 neck = new Vec3(0.0, target.getEyeHeight() - NECK_DROP, target.getBbWidth() * NECK_FORWARD)
                .yRot(-bodyRot);
        Vec3 collar = target.getPosition(partialTick).add(neck);
        Vec3 hold = holder.getRopeHoldPosition(partialTick);
        BlockPos targetEyes = BlockPos.containing(target.getEyePosition(partialTick));
        BlockPos holderEyes = BlockPos.containing(holder.getEyePosition(partialTick));
        int targetBlock = blockLight(dispatcher, target, targetEyes);
        int holderBlock = blockLight(dispatcher, holder, holderEyes);
        int targetSky = level.getBrightness(LightLayer.SKY, targetEyes);
        int holderSky = level.getBrightness(LightLayer.SKY, holderEyes);
        EntityRenderState.LeashState state = new EntityRenderState.LeashState();
        // The rope starts at whichever entity is being rendered, and the light values follow the
        // ends.
        if (drawn == target) {
            state.offset = neck;
            state.start = collar;
            state.end = hold;
            state.startBlockLight = targetBlock;
            state.endBlockLight = holderBlock;
            state.startSkyLight = targetSky;
            state.endSkyLight = holderSky;
        } else {
            // From the holder's side, the offset is the hand point relative to the holder's
            // position.
            state.offset = hold.subtract(holder.getPosition(partialTick));
            state.start = hold;
            state.end = collar;
            state.startBlockLight = holderBlock;
            state.endBlockLight = targetBlock;
            state.startSkyLight = holderSky;
            state.endSkyLight = targetSky;
        }
        return state;
    }

    private static int blockLight(EntityRenderDispatcher dispatcher, Entity entity, BlockPos pos) {
        return ((SpcEntityRendererAccessor) dispatcher.getRenderer(entity)).pala$blockLight(entity, pos);
    }

    private static void magnet(Minecraft mc) {
        LocalPlayer player = mc.player;
        Map<UUID, LeashPayload.Anchor> current = leashes;
        if (player == null || mc.level == null || current.isEmpty()) {
            return;
        }
        LeashPayload.Anchor anchor = current.get(player.getUUID());
        if (anchor == null) {
            return;
        }
        // Without the couple flag the lead is only drawn. Riding, spectating and flying players
        // are never pulled.
        if (!anchor.couple() || player.isPassenger() || player.isSpectator() || player.getAbilities().flying) {
            return;
        }
        Vec3 point;
        if (anchor.holder() != null) {
            Player holder = mc.level.getPlayerByUUID(anchor.holder());
            if (holder == null) {
                return;
            }
            // This is the holder's per-tick horizontal displacement. A holder moving 0.2
            // blocks/tick makes the target point 0.6 blocks ahead of them.
            Vec3 ahead = new Vec3(holder.getX() - holder.xo, 0.0, holder.getZ() - holder.zo)
                    .scale(HOLDER_LEAD_TICKS);
            point = holder.position().add(ahead);
        } else {
            // A knot anchor pulls toward the center of its block.
            point = Vec3.atCenterOf(anchor.knot());
        }
        Vec3 to = point.subtract(player.position());
        double distance = to.length();
        double horizontal = Math.sqrt(to.x * to.x + to.z * to.z);
        // Distance includes height, but the pull is horizontal only. With almost no horizontal
        // offset, dividing by it below would blow up, so a player straight above or below the
        // anchor gets no pull.
        if (distance <= COUPLE_DEAD_ZONE || horizontal < 1.0E-4) {
            return;
        }
        double dx = to.x / horizontal;
        double dz = to.z / horizontal;
        Vec3 motion = player.getDeltaMovement();
        // The divisor 5.5 is COUPLE_RADIUS minus COUPLE_DEAD_ZONE, so the pull ramps from zero at
        // the dead zone to full at the radius. At distance 4.25 this gives 0.055 × 0.5 = 0.0275.
        double force = MAGNET * Math.min(1.0, (distance - COUPLE_DEAD_ZONE) / 5.5);
        if (!player.onGround()) {
            // Weaker pull while airborne.
            force *= 0.25;
        }
        double stop = COUPLE_RADIUS - STOP_MARGIN;
        if (distance > stop) {
            // Past the brake point: cancel horizontal motion away from the anchor and pull harder.
            double away = -(motion.x * dx + motion.z * dz);
            // Only the outward part of the horizontal motion is removed. Motion toward the anchor
            // is left as it is.
            if (away > 0.0) {
                motion = motion.add(dx * away, 0.0, dz * away);
            }
            // The brake point is 6.9. At distance 7.1 the extra pull is min(0.3, 0.2 × 0.8) =
            // 0.16. The 0.3 cap is reached from 7.275 onward.
            force += Math.min(STOP_MAX, (distance - stop) * STOP_STIFFNESS);
        }
        // Vertical motion is never changed.
        player.setDeltaMovement(motion.add(dx * force, 0.0, dz * force));
    }

}

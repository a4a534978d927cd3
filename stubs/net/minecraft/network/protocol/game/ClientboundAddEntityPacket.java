// Stand-in: the host's class, reduced to what the host's start uses.
package net.minecraft.network.protocol.game;

import com.mojang.authlib.GameProfile;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Leashable;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.TagValueOutput;

/** An entity the player tracks, sent when it comes in range and again each time it changes: its saved data (the game
 *  sends its synched data instead), the vehicle it rides and the leash holder (-1 for none); a player's profile. */
public record ClientboundAddEntityPacket(int id, UUID uuid, EntityType<?> type, GameProfile profile, CompoundTag data, int vehicle, int leashHolder)
        implements net.minecraft.network.protocol.Packet<ClientGamePacketListener> {
    public static ClientboundAddEntityPacket of(Entity entity) {
        TagValueOutput out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, entity.registryAccess());
        entity.saveWithoutId(out);
        Entity holder = entity instanceof Leashable leashable ? leashable.getLeashHolder() : null;
        return new ClientboundAddEntityPacket(entity.getId(), entity.getUUID(), entity.getType(), entity instanceof Player p ? p.getGameProfile() : null,
                out.buildResult(), entity.isPassenger() ? entity.getVehicle().getId() : -1, holder == null ? -1 : holder.getId());
    }
}

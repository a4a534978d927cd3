package fr.lanrario.pala.client;

import fr.lanrario.pala.core.PalaGender;
import fr.lanrario.pala.network.GenderPayload;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.network.chat.Component;

/**
 * Client-side store of each player's gender (1 or 2), used for name
 * decoration, the tab list and the chest render layer.
 */
public final class PalaGenderClient {

    /**
     * Holds only 1 or 2. A missing key means unset, and of() reads that as 0.
     */
    private static final Map<UUID, Byte> GENDERS = new ConcurrentHashMap<>();

    private PalaGenderClient() {}

    public static void register() {
        // Applied on the client thread, so store updates don't interleave with render-time reads.
        ClientPlayNetworking.registerGlobalReceiver(GenderPayload.TYPE,
                (payload, context) -> context.client().execute(() -> apply(payload)));

        // A fresh server starts with an empty store — drop stale entries
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> GENDERS.clear());

        // Chest layer on player renderers, registered through Fabric's API
        LivingEntityRenderLayerRegistrationCallback.EVENT.register((entityType, renderer, helper, context) -> {
            // Only avatar (player) renderers get the chest layer.
            if (renderer instanceof AvatarRenderer<?> avatarRenderer) {
                helper.register(new GenderChestLayer(avatarRenderer, context.getEquipmentAssets()));
            }
        });
    }

    private static void apply(GenderPayload payload) {
        // A replace payload is a full snapshot. Otherwise entries are applied as a delta on top of
        // the current store.
        if (payload.replace()) GENDERS.clear();
        for (Map.Entry<UUID, Byte> entry : payload.genders().entrySet()) {
            byte gender = entry.getValue();
            // Anything other than 1 or 2 means unset
            if (gender != PalaGender.MALE && gender != PalaGender.FEMALE) {
                GENDERS.remove(entry.getKey());
            } else {
                GENDERS.put(entry.getKey(), gender);
            }
        }
        // Couple display depends on gender, so refresh after every payload, even an empty one.
        PalaCoupleClient.refreshLocal();
    }

    /**
     * Returns 0 for a null UUID or an unknown player.
     */
    public static byte of(UUID uuid) {
        Byte gender = uuid == null ? null : GENDERS.get(uuid);
        return gender == null ? PalaGender.NONE : gender;
    }

    /**
     * Couple name label if there is one, otherwise the name with the gender
     * symbol and couple suffix appended (or unchanged if neither applies).
     */
    public static Component decorate(Component name, UUID uuid) {
        if (name == null) return null;
        byte gender = of(uuid);
        // A couple label replaces the whole name, so the gender symbol and ring are not added.
        Component coupleName = PalaCoupleClient.nameLabel(uuid, gender);
        if (coupleName != null) return coupleName;
        Component symbol = PalaGender.suffix(gender);
        Component ring = PalaCoupleClient.suffix(uuid, gender);
        if (symbol == null && ring == null) return name;
        // Appends go to a copy; the caller's component is left as it was.
        var out = name.copy();
        if (symbol != null) out.append(symbol);
        if (ring != null) out.append(ring);
        return out;
    }

    /** TAB list: decorate the name of the player behind this entry. */
    public static Component decorateTab(Component name, PlayerInfo info) {
        // The entry is matched by identity against each known UUID's PlayerInfo. Players with no
        // gender but a couple entry are caught by the second loop.
        if ((GENDERS.isEmpty() && PalaCoupleClient.tamed().isEmpty()) || info == null) return name;
        var connection = Minecraft.getInstance().getConnection();
        if (connection == null) return name;
        for (UUID uuid : GENDERS.keySet()) {
            if (connection.getPlayerInfo(uuid) == info) return decorate(name, uuid);
        }
        for (UUID uuid : PalaCoupleClient.tamed()) {
            if (connection.getPlayerInfo(uuid) == info) return decorate(name, uuid);
        }
        return name;
    }
}

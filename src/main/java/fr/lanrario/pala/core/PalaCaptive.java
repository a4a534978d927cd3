/*
 * Server-side handling of a locket item that can hold a coupled partner. A request (or a direct
 * capture when consent is off) saves a held CaptiveData record and stamps the item with the
 * partner's id and a random token. The partner then becomes a spectator whose camera follows the
 * holder, or follows an invisible armor-stand camera near the storage block or item frame where
 * the item sits. Each server tick, locate finds the item, remember saves its place, and camera,
 * dimension and game mode are set again. Release paths pick an exit spot, strip the token from the
 * item, and restore camera and mode, or wait for the next join when the partner is offline.
 * ACTIVE, CAMS, MISSING, LAST_LEVEL and PROMPTS are static state shared by every event handler.
 */
package fr.lanrario.pala.core;

import fr.lanrario.pala.Pala;
import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.core.PalaStorage.CaptiveData;
import fr.lanrario.pala.core.PalaStorage.PlayerData;
import fr.lanrario.pala.ironchest.IronChestBlockEntity;
import fr.lanrario.pala.machine.PalaCageBlock;
import fr.lanrario.pala.network.PalaPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.CompoundContainer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.ShulkerBoxBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.Vec3;

/**
 * Le médaillon : le porteur y enferme sa partenaire, qui passe en
 * spectateur et voit par les yeux du porteur, ou depuis le coffre, le
 * tonneau, la boîte de Shulker ou le cadre qui garde l'objet.
 */
public final class PalaCaptive {

    /** Clés NBT de l'objet « médaillon ». */
    static final String KEY_ID = "pala_captive";
    /**
     * The token is a fresh random UUID string made for each capture and stored both in the item
     * and in CaptiveData. A locket whose token differs from the saved one (for example, one filled
     * during an earlier capture of the same partner) is treated as holding nobody by captiveIn and
     * matches.
     */
    static final String KEY_TOKEN = "pala_captive_token";
    /**
     * Display text only: written at capture and read by nameIn. It plays no part in deciding
     * whether the item still holds anyone.
     */
    static final String KEY_NAME = "pala_captive_name";

    /** Marqueur d'un armor_stand-caméra (jeté au chargement s'il est orphelin). */
    private static final String CAM_TAG = "pala_captive_cam";
    /** Validité de la question. */
    private static final long PROMPT_MS = 30_000L;
    /** Ticks d'introuvable tolérés avant de déclarer le médaillon disparu. */
    private static final int GRACE_TICKS = 40;
    /** Rayon (blocs) de la recherche de l'objet autour d'une position connue. */
    private static final int SEARCH_RADIUS = 8;
    /** Hauteur de la caméra au-dessus d'un bloc de rangement. */
    private static final double CAM_ABOVE = 1.3D;

    /** Rose du nom affiché sur la caméra. */
    private static final TextColor PINK = TextColor.fromRgb(0xFF8FCF);

    /** Partenaires actuellement retenues, reconstruites depuis la sauvegarde. */
    private static final Set<UUID> ACTIVE = ConcurrentHashMap.newKeySet();
    /** Partenaire → armor_stand-caméra (en mémoire seulement : une cam perdue est recréée). */
    private static final Map<UUID, UUID> CAMS = new HashMap<>();
    /** Partenaire → ticks d'introuvable consécutifs. */
    private static final Map<UUID, Integer> MISSING = new HashMap<>();
    /** Partenaire → dernière dimension vue, pour reposer la caméra après un changement. */
    private static final Map<UUID, ResourceKey<Level>> LAST_LEVEL = new HashMap<>();
    /** Partenaire demandée → question en attente (en mémoire seulement). */
    private static final Map<UUID, Prompt> PROMPTS = new HashMap<>();
    /** Vrai pendant un setCamera lancé par ce code ; sinon {@link #blockCamera} refuse. */
    private static boolean cameraByPala;
    /** Arrêt du serveur : les cams sont détruites sans toucher à l'état. */
    private static boolean stopping;

    /**
     * One pending question, stored in PROMPTS under the asked partner's UUID. expires is a
     * wall-clock deadline in milliseconds (now + PROMPT_MS). It is checked in request, in answer
     * and in the once-a-second sweep in tick, so each partner has at most one question at a time.
     */
    private record Prompt(UUID owner, String ownerName, long expires) { }

    /** Un point de sortie. */
    public record Spot(ServerLevel level, Vec3 pos) { }

    private PalaCaptive() { }

    // ── NBT de l'objet ────────────────────────────────────────────────

    private static CompoundTag tag(ItemStack stack) {
        // Returns a copy of the item's custom-data compound, or an empty one when the item has
        // none, so callers can edit it freely. Edits only reach the item when written back with
        // stack.set, as fill and empty do.
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    /** L'objet est-il un médaillon ? */
    public static boolean isLocket(ItemStack stack) {
        return stack != null && stack.is(PalaItems.HEART_LOCKET);
    }

    /** L'objet porte-t-il les données d'une partenaire (valides ou non) ? */
    public static boolean isFilled(ItemStack stack) {
        // True as soon as the id key is present, even when the id is malformed or the capture has
        // already ended. captiveIn is the check that also compares the item against the saved
        // state.
        return isLocket(stack) && tag(stack).contains(KEY_ID);
    }

    /** Nom de la partenaire contenue, ou chaîne vide. */
    public static String nameIn(ItemStack stack) {
        return isLocket(stack) ? tag(stack).getStringOr(KEY_NAME, "") : "";
    }

    /**
     * La partenaire contenue dans cet objet, si son jeton correspond encore
     * à l'état enregistré ; sinon {@code null}.
     */
    public static UUID captiveIn(ItemStack stack) {
        if (!isFilled(stack)) {
            return null;
        }
        CompoundTag t = tag(stack);
        // A missing or malformed id parses to null, so the item counts as holding nobody.
        UUID id = parse(t.getStringOr(KEY_ID, ""));
        // The in-memory ACTIVE set is tested before the saved record. After release removes an id
        // from ACTIVE, every leftover locket naming it fails here.
        if (id == null || !ACTIVE.contains(id)) {
            return null;
        }
        CaptiveData d = data(id);
        // All four conditions must hold: a saved record exists, its state is held, its token is
        // non-empty, and the item carries exactly that token. Example: a partner captured twice
        // gets a new token the second time, so the first locket fails the last test.
        if (d == null
                || !"held".equals(d.state)
                || d.token.isEmpty()
                || !d.token.equals(t.getStringOr(KEY_TOKEN, ""))) {
            return null;
        }
        return id;
    }

    private static boolean matches(ItemStack stack, UUID id, String token) {
        // Unlike captiveIn, this only compares an explicit id and token with the item, without
        // ACTIVE or saved state. That lets release still find the item after it has already
        // removed the id from ACTIVE.
        if (!isLocket(stack) || stack.isEmpty()) {
            return false;
        }
        CompoundTag t = tag(stack);
        return id.toString().equals(t.getStringOr(KEY_ID, ""))
                && token.equals(t.getStringOr(KEY_TOKEN, ""));
    }

    private static void fill(ItemStack stack, UUID id, String token, String name) {
        // The three keys are merged into any existing custom data, so other entries on the item
        // are kept. The stack passed in is changed in place.
        CompoundTag t = tag(stack);
        t.putString(KEY_ID, id.toString());
        t.putString(KEY_TOKEN, token);
        t.putString(KEY_NAME, name);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(t));
    }

    /** Vide l'objet de ses données de partenaire. */
    public static void empty(ItemStack stack) {
        CompoundTag t = tag(stack);
        t.remove(KEY_ID);
        t.remove(KEY_TOKEN);
        t.remove(KEY_NAME);
        // When the locket carried nothing else, the component is removed entirely rather than left
        // as an empty compound, so the item is a plain locket again.
        if (t.isEmpty()) {
            stack.remove(DataComponents.CUSTOM_DATA);
        } else {
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(t));
        }
    }

    /**
     * Médaillon dont la partenaire n'est plus retenue : on le vide, l'objet
     * redevient un médaillon ordinaire.
     */
    public static void inventoryTick(ItemStack stack) {
        // A filled locket whose captiveIn is null (partner not in ACTIVE, state not held, or token
        // replaced) is cleared here, so stale lockets empty themselves.
        if (isFilled(stack) && captiveIn(stack) == null) {
            empty(stack);
        }
    }

    // ── État persistant ───────────────────────────────────────────────

    private static CaptiveData data(UUID id) {
        // Returns null for a player with no saved data. Otherwise it returns that player's captive
        // record, creating an empty one in place so callers can read its fields without null
        // checks. Creating it does not mark the storage dirty.
        PlayerData d = id == null ? null : PalaStorage.get().allPlayers().get(id.toString());
        if (d == null) {
            return null;
        }
        if (d.captive == null) {
            d.captive = new CaptiveData();
        }
        return d.captive;
    }

    /**
     * Any malformed string yields null instead of an exception, so a corrupted saved owner id or
     * item tag simply counts as absent.
     */
    private static UUID parse(String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        try {
            return UUID.fromString(value);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /** Partenaire actuellement retenue dans son médaillon. */
    public static boolean isCaptive(UUID id) {
        // Reads only the in-memory ACTIVE set, which rebuild, capture, onJoin and the release
        // paths keep in step with the save.
        return id != null && ACTIVE.contains(id);
    }

    // ── Noms, joueurs, dimensions ─────────────────────────────────────

    private static ServerPlayer online(MinecraftServer server, UUID id) {
        return server == null || id == null ? null : server.getPlayerList().getPlayer(id);
    }

    private static String name(ServerPlayer p) {
        // When PalaCouple returns an owner name for this player, the shown name is
        // PalaCouple.label of that name and the player's gender. Otherwise the plain player name
        // is used.
        String owner = PalaCouple.coupleOwnerName(p.getUUID());
        return owner == null ? p.getName().getString() : PalaCouple.label(owner, PalaGender.of(p));
    }

    private static String nameOf(MinecraftServer server, UUID id) {
        // The live name is preferred. For an offline player it falls back to the name stored in
        // PalaStorage, and to "?" when neither is available.
        ServerPlayer p = online(server, id);
        if (p != null) {
            return name(p);
        }
        PlayerData d = id == null ? null : PalaStorage.get().allPlayers().get(id.toString());
        return d != null && d.name != null ? d.name : "?";
    }

    private static void popup(ServerPlayer p, String text) {
        // Accepts null so callers can pass the result of online() directly for a player who may
        // have left.
        if (p != null) {
            PalaPopup.send(p, text);
        }
    }

    private static ServerLevel level(MinecraftServer server, String dim) {
        // Turns a saved dimension string back into a loaded level. Blank input, an identifier that
        // fails to parse or a dimension the server does not have all give null, which callers
        // treat as no candidate.
        if (server == null || dim == null || dim.isEmpty()) {
            return null;
        }
        try {
            return server.getLevel(ResourceKey.create(Registries.DIMENSION, Identifier.parse(dim)));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Reconstruit l'ensemble des partenaires retenues depuis la sauvegarde. */
    private static void rebuild() {
        // Collects every saved player whose captive state is held, skipping keys that are not
        // valid UUIDs.
        Set<UUID> now = new HashSet<>();
        for (Map.Entry<String, PlayerData> e : PalaStorage.get().allPlayers().entrySet()) {
            CaptiveData c = e.getValue().captive;
            if (c != null && "held".equals(c.state)) {
                UUID id = parse(e.getKey());
                if (id != null) {
                    now.add(id);
                }
            }
        }
        // ACTIVE is updated in place rather than replaced: ids no longer held are dropped first,
        // then newly held ones are added. Ids that stay held are present the whole time.
        ACTIVE.retainAll(now);
        ACTIVE.addAll(now);
    }

    // ── Enregistrement des événements ─────────────────────────────────

    public static void register() {
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            // Reset on every start, so disconnects after a new start are handled by ownerGone
            // again.
            stopping = false;
            rebuild();
        });
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            // Set before the cameras are discarded. While it is true, onLeave skips ownerGone, so
            // disconnects from then on release nobody and the held state stays in the save for the
            // next start.
            stopping = true;
            // Iterates over a copy because discardCam removes each entry from CAMS.
            for (UUID id : List.copyOf(CAMS.keySet())) {
                discardCam(server, id);
            }
        });

        UseEntityCallback.EVENT.register((player, world, hand, entity, hit) -> {
            // Only the server acts. Client-side calls and non-server players pass through
            // untouched.
            if (world.isClientSide() || !(player instanceof ServerPlayer sp)) {
                return InteractionResult.PASS;
            }
            /* Une partenaire enfermée n'interagit avec rien. */
            if (isCaptive(sp.getUUID())) {
                return InteractionResult.FAIL;
            }
            // Frames are checked before the partner branch, so right-clicking a frame that shows
            // someone else's filled locket is refused whatever the player holds.
            if (entity instanceof ItemFrame frame) {
                return frameGuard(sp, frame);
            }
            if (!(entity instanceof ServerPlayer partner)) {
                return InteractionResult.PASS;
            }
            // Only a locket in the main hand starts a request. The same interaction fired for the
            // offhand passes.
            if (hand != InteractionHand.MAIN_HAND || !isLocket(sp.getMainHandItem())) {
                return InteractionResult.PASS;
            }
            request(sp, partner, sp.getMainHandItem());
            // SUCCESS ends the interaction even when request only showed a refusal popup, so
            // right-clicking the partner with a locket never falls through to other handling.
            return InteractionResult.SUCCESS;
        });

        AttackEntityCallback.EVENT.register((player, world, hand, entity, hit) -> {
            if (world.isClientSide() || !(player instanceof ServerPlayer sp)) {
                return InteractionResult.PASS;
            }
            /* Une partenaire enfermée n'attaque pas. */
            if (isCaptive(sp.getUUID())) {
                return InteractionResult.FAIL;
            }
            // Attacking a frame knocks its item out, so the same holder-only rule as
            // right-clicking applies.
            return entity instanceof ItemFrame frame ? frameGuard(sp, frame) : InteractionResult.PASS;
        });

        // A held partner cannot use blocks or items on the server side. Everyone else passes on to
        // other handlers.
        UseBlockCallback.EVENT.register((player, world, hand, hit) ->
                !world.isClientSide() && isCaptive(player.getUUID()) ? InteractionResult.FAIL :
                InteractionResult.PASS);
        UseItemCallback.EVENT.register((player, world, hand) ->
                !world.isClientSide() && isCaptive(player.getUUID()) ? InteractionResult.FAIL :
                InteractionResult.PASS);
        ServerTickEvents.END_SERVER_TICK.register(PalaCaptive::tick);

        ServerPlayConnectionEvents.JOIN.register(
                (handler, sender, server) -> onJoin(server, handler.getPlayer()));
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            // The leaving player is captured before any deferral, so the deferred task still works
            // on the departing player object.
            ServerPlayer left = handler.player;
            /* Traitement ramené sur le thread serveur. */
            if (server.isSameThread()) {
                onLeave(server, left);
            } else {
                server.execute(() -> onLeave(server, left));
            }
        });

        /* Porteur mort avec le médaillon sur lui : la partenaire sort. */
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            // Fires for every player death. ownerGone checks whether the dead player is a holder
            // with the locket actually on them.
            if (entity instanceof ServerPlayer dead) {
                ownerGone(dead, "mort du porteur");
            }
        });

        /* Caméra orpheline au chargement : seules celles connues en mémoire
         * sont gardées. */
        ServerEntityEvents.ENTITY_LOAD.register((entity, level) -> {
            // A tagged camera whose UUID is not a value in CAMS is discarded as it loads. Because
            // CAMS lives only in memory, every camera saved in a chunk before a restart is thrown
            // away, and camFor makes a new one the next time it is needed.
            if (entity instanceof ArmorStand
                    && entity.entityTags().contains(CAM_TAG)
                    && !CAMS.containsValue(entity.getUUID())) {
                entity.discard();
            }
        });
    }

    // ── Demande : question en chat, Oui/Non ───────────────────────────

    private static void request(ServerPlayer owner, ServerPlayer partner, ItemStack held) {
        // Each check that fails shows one popup to the holder and stops: age restriction, a locket
        // that already holds someone, then the couple and state rules in captureBlocked.
        String age = PalaCouple.ageBlocked(owner.getUUID());
        if (age != null) {
            popup(owner, age);
            return;
        }
        // A filled but stale locket passes this check, so an old locket can be reused. capture
        // overwrites its three keys.
        if (isFilled(held) && captiveIn(held) != null) {
            popup(owner, "§7Ce médaillon garde déjà quelqu'un.");
            return;
        }
        String why = captureBlocked(owner, partner);
        if (why != null) {
            popup(owner, why);
            return;
        }
        if (PalaCouple.consentFree()) {
            /* Consentement non requis : capture directe. */
            capture(owner, partner, held);
            return;
        }
        // Wall-clock milliseconds, compared with Prompt.expires. A question that is still running
        // blocks a second one; an expired one is simply overwritten by the put below.
        long now = System.currentTimeMillis();
        Prompt previous = PROMPTS.get(partner.getUUID());
        if (previous != null && previous.expires() > now) {
            popup(owner, "§7Demande déjà envoyée à §d" + name(partner) + "§7, attends sa réponse.");
            return;
        }
        // The holder's display name is stored with the question, so answer can still name the
        // holder after they log off.
        PROMPTS.put(partner.getUUID(), new Prompt(owner.getUUID(), name(owner), now + PROMPT_MS));
        partner.sendSystemMessage(promptMessage(name(owner)));
        popup(owner, "§dDemande envoyée à §f" + name(partner) + "§d. §7Réponse sous 30 s.");
    }

    /** Raison qui empêche la capture, ou {@code null} si elle est possible. */
    private static String captureBlocked(ServerPlayer owner, ServerPlayer partner) {
        // Returns the first failing rule as a ready-made message. request and answer share it, so
        // accepting runs the same checks again with the state at that moment.
        if (!PalaCouple.isCouple(owner.getUUID(), partner.getUUID())) {
            return "§7Seulement avec ta partenaire.";
        }
        if (isCaptive(partner.getUUID())) {
            return "§d" + name(partner) + " §7est déjà dans un médaillon.";
        }
        if (PalaCage.isCaged(partner.getUUID())) {
            return "§d" + name(partner) + " §7est en cage.";
        }
        if (owner.isSpectator() || partner.isSpectator()
                || !owner.isAlive() || !partner.isAlive()) {
            return "§7Impossible pour le moment.";
        }
        if (PalaCombat.inCombat(owner) || PalaCombat.inCombat(partner)) {
            return "§cImpossible en combat.";
        }
        return null;
    }

    /** Question cliquable (/couple medaillon accept|deny). */
    private static Component promptMessage(String ownerName) {
        // Each button runs its command as the clicking partner. The hover text on Yes lists the
        // ways out before she agrees.
        MutableComponent yes = Component.literal("§a§l[Oui]").withStyle(style -> style
                .withClickEvent(new ClickEvent.RunCommand("/couple medaillon accept"))
                .withHoverEvent(new HoverEvent.ShowText(Component.literal(
                        "§aAccepter : tu deviens un objet dans l'inventaire de "
                                + "§d" + ownerName + "§a.\n§7Tu pourras sortir quand tu veux : "
                                + "[Sortir] ou /couple sortir ; /unown finit le couple."))));
        MutableComponent no = Component.literal("§c§l[Non]").withStyle(style -> style
                .withClickEvent(new ClickEvent.RunCommand("/couple medaillon deny"))
                .withHoverEvent(new HoverEvent.ShowText(Component.literal("§cRefuser"))));
        return Component.literal("§d✦ " + ownerName + " §7veut te garder dans son médaillon"
                        + " : tu deviendrais un objet, tu verrais par ses yeux sans pouvoir bouger. ")
                .append(yes).append(Component.literal(" ")).append(no)
                .append(Component.literal(" §8(30 s)"));
    }

    /**
     * Réponse de la partenaire. Sur un oui, les conditions de capture sont
     * revérifiées avant d'enfermer.
     */
    public static int answer(ServerPlayer partner, boolean yes) {
        // The question is removed before it is examined, so a second click, or a click after
        // expiry, finds nothing. An expired entry is dropped here even if the periodic sweep has
        // not reached it yet.
        Prompt prompt = PROMPTS.remove(partner.getUUID());
        if (prompt == null || prompt.expires() <= System.currentTimeMillis()) {
            popup(partner, "§7Aucune demande de médaillon en cours.");
            return 0;
        }
        MinecraftServer server = partner.level().getServer();
        ServerPlayer owner = online(server, prompt.owner());
        // A refusal is reported to both players. popup ignores a null holder who has gone offline
        // meanwhile.
        if (!yes) {
            popup(partner, "§7Demande de §d" + prompt.ownerName() + " §7refusée.");
            popup(owner, "§d" + name(partner) + " §7a refusé le médaillon.");
            return 1;
        }
        if (owner == null) {
            popup(partner, "§d" + prompt.ownerName() + " §7n'est plus connecté.");
            return 0;
        }
        // The holder's main hand is read again, since the locket may have been swapped or filled
        // while the question was pending.
        ItemStack held = owner.getMainHandItem();
        String why = captureBlocked(owner, partner);
        if (why == null && (!isLocket(held) || captiveIn(held) != null)) {
            why = "§d" + name(owner) + " §7ne tient plus de médaillon vide.";
        }
        // 64.0 is a squared distance, so both players must be in the same level and within 8
        // blocks. Example: offsets of 6 and 6 give 72, which is refused.
        if (why == null && (owner.level() != partner.level()
                || owner.distanceToSqr(partner) > 64.0D)) {
            why = "§7Vous êtes trop loin l'un de l'autre.";
        }
        if (why != null) {
            popup(partner, why);
            popup(owner, why);
            return 0;
        }
        capture(owner, partner, held);
        return 1;
    }

    // ── Capture ───────────────────────────────────────────────────────

    private static void capture(ServerPlayer owner, ServerPlayer partner, ItemStack held) {
        MinecraftServer server = owner.level().getServer();
        UUID id = partner.getUUID();
        // Drops any pending question for the partner, including when capture comes straight from
        // request with consent off.
        PROMPTS.remove(id);
        /* Ce qu'elle porte, sa laisse et sa monture sont lâchés avant l'enfermement. */
        PalaCarry.drop(partner);
        PalaPlayerLeash.releaseCouple(server, id);
        partner.stopRiding();

        PlayerData pd = PalaStorage.get().data(id);
        // A new record replaces the previous one entirely. Its fresh random token makes every
        // older locket that names this partner fail captiveIn.
        CaptiveData d = new CaptiveData();
        d.state = "held";
        d.owner = owner.getUUID().toString();
        d.token = UUID.randomUUID().toString();
        // The current game mode name is saved so restore can give it back on release.
        d.mode = partner.gameMode().getName();
        /* Position d'avant capture, repli possible à la sortie. */
        d.homeDim = partner.level().dimension().identifier().toString();
        d.hx = partner.getX();
        d.hy = partner.getY();
        d.hz = partner.getZ();
        // The item starts in the holder's hands, so its first saved place is the holder's
        // position. tickOne refines this through remember.
        d.where = "owner";
        d.dim = owner.level().dimension().identifier().toString();
        d.x = owner.getX();
        d.y = owner.getY();
        d.z = owner.getZ();
        pd.captive = d;
        // The record is saved and the id added to ACTIVE before the item is filled, so the locket
        // is valid under captiveIn from the moment it carries the token.
        PalaStorage.get().markDirty();
        ACTIVE.add(id);

        fill(held, id, d.token, name(partner));
        // Spectator mode plus the holder as camera gives the view through the holder's eyes.
        // tickOne sets both again whenever something changes them.
        partner.setGameMode(GameType.SPECTATOR);
        setCamera(partner, owner);

        ServerLevel level = owner.level();
        level.sendParticles(ParticleTypes.HEART, partner.getX(), partner.getY() + 1.0D,
                partner.getZ(), 10, 0.4D, 0.5D, 0.4D, 0.0D);
        level.playSound(null, owner.getX(), owner.getY(), owner.getZ(),
                SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.0F, 1.2F);
        popup(owner, "§dTu gardes §f" + name(partner) + " §ddans ton médaillon."
                + " §8(clic droit sur un bloc pour la faire sortir)");
        sendExit(partner, name(owner));
        Pala.LOGGER.info("[Pala] Médaillon : {} gardée par {}", name(partner), name(owner));
    }

    /** Message à la partenaire, avec le bouton [Sortir]. */
    private static void sendExit(ServerPlayer partner, String ownerName) {
        MutableComponent exit = Component.literal("§a§l[Sortir]").withStyle(style -> style
                .withClickEvent(new ClickEvent.RunCommand("/couple sortir"))
                .withHoverEvent(new HoverEvent.ShowText(Component.literal(
                        "§aSortir du médaillon tout de suite.\n§7Le couple continue ; /unown y met fin."))));
        partner.sendSystemMessage(Component.literal(
                        "§d✦ Tu es dans le médaillon de " + ownerName
                                + "§d : tu vois par ses yeux, ou depuis le rangement qui le garde. ")
                .append(exit)
                .append(Component.literal(" §8(/couple sortir à tout moment · /unown)")));
    }

    /** setCamera autorisé : passe le verrou de {@link #blockCamera}. */
    private static void setCamera(ServerPlayer p, Entity target) {
        // The flag is raised only for this one call and lowered in finally, so an exception inside
        // setCamera cannot leave blockCamera permanently letting changes through.
        cameraByPala = true;
        try {
            p.setCamera(target);
        } finally {
            cameraByPala = false;
        }
    }

    /** Vrai quand un changement de caméra venu d'ailleurs doit être refusé. */
    public static boolean blockCamera(ServerPlayer p) {
        // True for a held partner whenever a camera change did not come through setCamera above.
        // Any runtime error answers false, so a failure here never blocks a change.
        try {
            return !cameraByPala && ACTIVE.contains(p.getUUID());
        } catch (RuntimeException e) {
            return false;
        }
    }

    // ── Sortie ────────────────────────────────────────────────────────

    /** Sortie demandée par la partenaire ({@code /couple sortir}). 0 sans médaillon. */
    public static int exit(ServerPlayer partner) {
        if (!isCaptive(partner.getUUID())) {
            popup(partner, "§7Tu n'es dans aucun médaillon.");
            return 0;
        }
        MinecraftServer server = partner.level().getServer();
        CaptiveData d = data(partner.getUUID());
        // The holder is looked up before release, because for an online partner release replaces
        // the record and the owner field is gone afterwards.
        ServerPlayer owner = d == null ? null : online(server, parse(d.owner));
        // No preferred spot and not exact, so chooseSpot tries the item's last place, then the
        // holder, then the pre-capture position, then the world spawn.
        release(server, partner.getUUID(), null, false);
        popup(partner, "§dTu es sortie du médaillon.");
        popup(owner, "§f" + name(partner) + " §dest sortie du médaillon.");
        return 1;
    }

    /** Fin du couple : la partenaire sort et sa question en attente tombe. */
    static void onCoupleEnd(MinecraftServer server, UUID tamed) {
        // The pending question is dropped first, so a later click on the old buttons reports that
        // no request is open.
        PROMPTS.remove(tamed);
        if (isCaptive(tamed)) {
            release(server, tamed, null, false);
        }
    }

    /**
     * Clic droit sur un bloc avec le médaillon : le porteur fait sortir la
     * partenaire sur la case visée, s'il y a la place.
     */
    public static InteractionResult releaseHere(ServerPlayer owner, UseOnContext ctx) {
        ItemStack stack = ctx.getItemInHand();
        // A plain or empty locket passes, so normal use of the item continues.
        if (!isFilled(stack)) {
            return InteractionResult.PASS;
        }
        UUID id = captiveIn(stack);
        if (id == null) {
            /* Données périmées : on vide l'objet. */
            empty(stack);
            popup(owner, "§7Ce médaillon est vide.");
            return InteractionResult.SUCCESS;
        }
        CaptiveData d = data(id);
        // Only the recorded holder may release. Anyone else holding the item gets FAIL, which also
        // stops normal use of the item.
        if (d == null || !owner.getUUID().toString().equals(d.owner)) {
            return InteractionResult.FAIL;
        }
        // Only a server level continues. On the client side the click passes.
        if (!(ctx.getLevel() instanceof ServerLevel level)) {
            return InteractionResult.PASS;
        }
        BlockPos clicked = ctx.getClickedPos();
        // Clicking a replaceable block such as tall grass puts the partner in that cell; otherwise
        // the cell on the clicked face is used. Example: clicking the top of stone at y 64 tries y
        // 65.
        BlockPos pos = level.getBlockState(clicked).canBeReplaced()
                ? clicked : clicked.relative(ctx.getClickedFace());
        // Only space and liquids are checked here. Because the release below is exact, this cell
        // is used as it is instead of going through the chooseSpot search.
        if (!room(level, pos)) {
            popup(owner, "§7Pas assez de place ici pour la faire sortir.");
            return InteractionResult.FAIL;
        }
        String partnerName = nameOf(level.getServer(), id);
        // Vec3.atBottomCenterOf places her at the centre of the cell's floor, for example (10.5,
        // 65.0, -3.5) for cell (10, 65, -4).
        release(level.getServer(), id, new Spot(level, Vec3.atBottomCenterOf(pos)), true);
        level.sendParticles(ParticleTypes.HEART, pos.getX() + 0.5D, pos.getY() + 1.0D,
                pos.getZ() + 0.5D, 10, 0.4D, 0.5D, 0.4D, 0.0D);
        popup(owner, "§dTu as fait sortir §f" + partnerName + " §ddu médaillon.");
        popup(online(level.getServer(), id), "§d" + name(owner) + " §7t'a fait sortir du médaillon.");
        return InteractionResult.SUCCESS;
    }

    // ── Libération, et les chemins de secours ─────────────────────────

    /**
     * Libère {@code id}. Avec {@code exact}, la sortie se fait à
     * {@code preferred} ; sinon au premier point sûr parmi {@code preferred},
     * la dernière position de l'objet, le porteur, la position d'avant
     * capture, et enfin le spawn du monde. Hors ligne, la sortie se fait à
     * la connexion.
     */
    static void release(MinecraftServer server, UUID id, Spot preferred, boolean exact) {
        CaptiveData d = data(id);
        // Memory is cleared first, before anything that can throw, so the partner is no longer
        // treated as held even if the spot search or the item cleanup fails.
        ACTIVE.remove(id);
        MISSING.remove(id);
        LAST_LEVEL.remove(id);
        PROMPTS.remove(id);
        // Without a saved record there is nothing to restore; only the memory above is cleared.
        if (d == null) {
            return;
        }
        Spot spot = null;
        try {
            // With exact, preferred is used as given. Otherwise chooseSpot tries its candidates. A
            // thrown error leaves spot null and the world spawn is used below.
            spot = exact && preferred != null ? preferred : chooseSpot(server, d, preferred);
        } catch (RuntimeException e) {
            Pala.LOGGER.error("[Pala] Médaillon : point de sortie", e);
        }
        if (spot == null) {
            spot = spawnSpot(server);
        }
        try {
            // The item is stripped while d still holds the token and owner. The record is only
            // replaced afterwards, and only for an online partner.
            emptyEverywhere(server, d, id);
        } catch (RuntimeException e) {
            Pala.LOGGER.error("[Pala] Médaillon : vidage de l'objet", e);
        }
        discardCam(server, id);
        ServerPlayer p = online(server, id);
        // The mode is copied before the record is replaced by a new empty one.
        String mode = d.mode;
        if (p != null) {
            // An online partner is restored now and her record reset. An offline one keeps the
            // record with state release and the chosen spot, which onJoin applies at her next
            // login.
            PalaStorage.get().data(id).captive = new CaptiveData();
            restore(p, mode, spot);
        } else {
            d.state = "release";
            d.dim = spot.level().dimension().identifier().toString();
            d.x = spot.pos().x;
            d.y = spot.pos().y;
            d.z = spot.pos().z;
        }
        PalaStorage.get().markDirty();
        Pala.LOGGER.info("[Pala] Médaillon : {} sortie ({})", nameOf(server, id),
                p != null ? "en ligne" : "à sa connexion");
    }

    /** Remet caméra, position et mode de jeu (jamais spectateur). */
    private static void restore(ServerPlayer p, String mode, Spot spot) {
        setCamera(p, p);
        // GameType.byName falls back to survival for a null, empty or unknown name, and a saved
        // spectator mode is turned into survival too, so release never leaves her a spectator.
        GameType type = GameType.byName(mode == null ? "" : mode, GameType.SURVIVAL);
        if (type == GameType.SPECTATOR) {
            type = GameType.SURVIVAL;
        }
        // Velocity is set to zero and the current rotation is kept, so only the position and level
        // change.
        p.teleport(new TeleportTransition(spot.level(), spot.pos(), Vec3.ZERO, p.getYRot(), p.getXRot(),
                TeleportTransition.DO_NOTHING));
        p.setGameMode(type);
        // Clears fall distance built up before the teleport, so arriving at the exit spot does not
        // count as a long fall.
        p.resetFallDistance();
    }

    /** Libération de secours après une erreur : sortie au spawn du monde. */
    private static void emergency(MinecraftServer server, UUID id, ServerPlayer p) {
        // Skips the item cleanup and the spot search. It only clears memory, resets the saved
        // record, removes the camera and sends the player to the world spawn.
        ACTIVE.remove(id);
        MISSING.remove(id);
        try {
            CaptiveData d = data(id);
            String mode = d == null ? "" : d.mode;
            PlayerData pd = PalaStorage.get().allPlayers().get(id.toString());
            if (pd != null) {
                pd.captive = new CaptiveData();
                PalaStorage.get().markDirty();
            }
            discardCam(server, id);
            if (p != null) {
                restore(p, mode, spawnSpot(server));
                popup(p, "§7Tu es sortie du médaillon (erreur du serveur).");
            }
        } catch (RuntimeException e) {
            Pala.LOGGER.error("[Pala] Médaillon : libération de secours", e);
            if (p != null) {
                /* Dernier recours : caméra et mode remis directement. */
                cameraByPala = false;
                p.setCamera(p);
                p.setGameMode(GameType.SURVIVAL);
            }
        }
    }

    /** Premier point sûr parmi les candidats, sinon le spawn du monde. */
    private static Spot chooseSpot(MinecraftServer server, CaptiveData d, Spot preferred) {
        // Candidates in priority order: the caller's preferred spot, the item's last saved place,
        // the live holder (skipped when dead or dying) and the pre-capture position. The first one
        // where safeNear finds a cell wins. Example: if the item's last place is a chest ringed
        // with lava, the holder's position is tried next.
        List<Spot> candidates = new ArrayList<>();
        if (preferred != null) {
            candidates.add(preferred);
        }
        ServerLevel objLevel = level(server, d.dim);
        if (objLevel != null) {
            candidates.add(new Spot(objLevel, new Vec3(d.x, d.y, d.z)));
        }
        ServerPlayer owner = online(server, parse(d.owner));
        if (owner != null && !owner.isDeadOrDying()) {
            candidates.add(new Spot(owner.level(), owner.position()));
        }
        ServerLevel home = level(server, d.homeDim);
        if (home != null) {
            candidates.add(new Spot(home, new Vec3(d.hx, d.hy, d.hz)));
        }
        for (Spot c : candidates) {
            Vec3 safe = safeNear(c.level(), BlockPos.containing(c.pos()));
            if (safe != null) {
                return new Spot(c.level(), safe);
            }
        }
        return spawnSpot(server);
    }

    /** Le spawn du monde, ramené en surface ; dernier filet. */
    static Spot spawnSpot(MinecraftServer server) {
        // The heightmap lifts the world's respawn point to the highest motion-blocking block,
        // ignoring leaves, so the search starts at the surface. If no cell passes, that top cell
        // is used as it is.
        ServerLevel overworld = server.overworld();
        BlockPos spawn = overworld.getRespawnData().pos();
        BlockPos top = overworld.getHeightmapPos(
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, spawn);
        Vec3 safe = safeNear(overworld, top);
        return new Spot(overworld, safe != null ? safe : Vec3.atBottomCenterOf(top));
    }

    /** Un point sûr autour de {@code start}, par anneaux croissants. */
    static Vec3 safeNear(ServerLevel level, BlockPos start) {
        // Searches square rings of radius 0, 1 and 2 around start, a 5 by 5 area of 25 columns. In
        // each column heights are tried in the order 0, +1, -1, +2, +3, -2, +4, so cells near the
        // start height come first and upward before downward. Returns the first passing cell at
        // its floor centre, or null after all 175 cells fail.
        int[] dys = {0, 1, -1, 2, 3, -2, 4};
        for (int r = 0; r <= 2; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    // Cells inside the ring are skipped so each column is tested once. For r = 1
                    // only the 8 border cells of the 3 by 3 square are visited.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) {
                        continue;
                    }
                    for (int dy : dys) {
                        BlockPos pos = start.offset(dx, dy, dz);
                        if (safe(level, pos)) {
                            return Vec3.atBottomCenterOf(pos);
                        }
                    }
                }
            }
        }
        return null;
    }

    private static net.minecraft.world.phys.AABB body(BlockPos pos) {
        // A 0.6 by 1.79 box inset from the cell walls, roughly a standing player. The 0.01 lift
        // keeps the top face of the floor block from counting as a collision.
        return new net.minecraft.world.phys.AABB(
                pos.getX() + 0.2D, pos.getY() + 0.01D, pos.getZ() + 0.2D,
                pos.getX() + 0.8D, pos.getY() + 1.8D, pos.getZ() + 0.8D);
    }

    /** Le corps tient-il à {@code pos} sans collision ni liquide ? */
    private static boolean room(ServerLevel level, BlockPos pos) {
        // Both the cell and the cell above must lie within the world's height range, since the
        // body box reaches into the upper cell.
        return level.isInWorldBounds(pos) && level.isInWorldBounds(pos.above())
                && level.noCollision(body(pos))
                && !level.containsAnyLiquid(body(pos));
    }

    /** {@code pos} libre, sol solide et sans danger, aucun autre joueur sur place. */
    static boolean safe(ServerLevel level, BlockPos pos) {
        // The world's lowest cell and the one above it are always refused.
        if (pos.getY() <= level.getMinY() + 1) {
            return false;
        }
        if (!room(level, pos)) {
            return false;
        }
        // The cell may not be occupied by a cage block.
        if (level.getBlockState(pos).getBlock() instanceof PalaCageBlock) {
            return false;
        }
        BlockPos below = pos.below();
        BlockState ground = level.getBlockState(below);
        // The floor needs a collision shape, and none of the floor block, the body cell or the
        // head cell may be in the dangerous list.
        if (ground.getCollisionShape(level, below).isEmpty() || dangerous(ground)
                || dangerous(level.getBlockState(pos))
                || dangerous(level.getBlockState(pos.above()))) {
            return false;
        }
        // A non-spectator player standing in the body box makes the cell unusable, so a released
        // partner does not land inside someone. Spectators, including other held partners, are
        // ignored.
        if (!level.getEntitiesOfClass(Player.class, body(pos),
                p -> !p.isSpectator()).isEmpty()) {
            return false;
        }
        // Lava as a fluid in the floor cell is refused as well, even though the block check above
        // has passed.
        return !level.getFluidState(below).is(Fluids.LAVA)
                && !level.getFluidState(below).is(Fluids.FLOWING_LAVA);
    }

    /** Bloc qui blesse ou piège. */
    private static boolean dangerous(BlockState s) {
        return s.is(Blocks.LAVA) || s.is(Blocks.FIRE) || s.is(Blocks.SOUL_FIRE)
                || s.is(Blocks.MAGMA_BLOCK) || s.is(Blocks.CACTUS)
                || s.is(Blocks.CAMPFIRE) || s.is(Blocks.SOUL_CAMPFIRE)
                || s.is(Blocks.SWEET_BERRY_BUSH) || s.is(Blocks.WITHER_ROSE)
                || s.is(Blocks.POWDER_SNOW) || s.is(Blocks.POINTED_DRIPSTONE);
    }

    // ── Où est l'objet en ce moment ───────────────────────────────────

    /** Un emplacement de l'objet : {@code kind} = "owner", "block" ou "frame",
     *  avec la position et l'orientation de la caméra. */
    private record Where(String kind, ServerLevel level, Vec3 pos, BlockPos block,
                         UUID frame, float yaw) { }

    /** Rangements autorisés : coffre, tonneau, boîte de Shulker, coffre de fer. */
    private static boolean storage(BlockEntity be) {
        // The blocks where a locket may be stored. locate and trackable rely on this list, and
        // afterClick pulls the item back out of any other block container.
        return be instanceof ChestBlockEntity
                || be instanceof BarrelBlockEntity
                || be instanceof ShulkerBoxBlockEntity
                || be instanceof IronChestBlockEntity;
    }

    /** Un conteneur où l'objet peut être suivi. */
    private static boolean trackable(Container c, Player player) {
        // The player's own inventory, compound containers such as double chests, and the storage
        // blocks above count as trackable. Any other container in an open menu makes afterClick
        // move a valid locket out.
        return (c instanceof Inventory inv && inv.player == player)
                || c instanceof CompoundContainer
                || (c instanceof BlockEntity be && storage(be));
    }

    private static boolean containsMatch(Container c, UUID id, String token) {
        for (int i = 0; i < c.getContainerSize(); i++) {
            if (matches(c.getItem(i), id, token)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Localise l'objet de la partenaire {@code id}. {@code search} autorise
     * la recherche autour des positions connues. Ordre : inventaire et menu
     * du porteur, bloc connu, cadre connu, puis recherche.
     */
    private static Where locate(MinecraftServer server, UUID id,
                                CaptiveData d, ServerPlayer owner, boolean search) {
        String token = d.token;
        if (owner != null && !owner.isRemoved()) {
            Inventory inv = owner.getInventory();
            for (int i = 0; i < inv.getContainerSize(); i++) {
                if (matches(inv.getItem(i), id, token)) {
                    return ownerWhere(owner);
                }
            }
            // A match in the inventory or on the cursor means the holder carries the item, so the
            // holder becomes the camera.
            AbstractContainerMenu menu = owner.containerMenu;
            if (matches(menu.getCarried(), id, token)) {
                return ownerWhere(owner);
            }
            // With another menu open, a match in a storage-block slot means the item sits in that
            // block. A match in any other slot of that menu, such as a double chest, triggers a
            // nearby block search and falls back to the holder.
            if (menu != owner.inventoryMenu) {
                for (Slot slot : menu.slots) {
                    if (matches(slot.getItem(), id, token)) {
                        if (slot.container instanceof BlockEntity be && storage(be)) {
                            return blockWhere(owner.level(), be.getBlockPos(), owner);
                        }
                        /* Menu d'un conteneur composé : on cherche le bloc autour du porteur. */
                        Where near = findBlockNear(owner.level(), owner.blockPosition(),
                                id, token, owner);
                        return near != null ? near : ownerWhere(owner);
                    }
                }
            } else {
                // With only the inventory menu open, a match in any of its slots, such as the
                // crafting grid, still counts as carried.
                for (Slot slot : menu.slots) {
                    if (matches(slot.getItem(), id, token)) {
                        return ownerWhere(owner);
                    }
                }
            }
        }
        // The chunk of the saved block is requested first, so the item can still be found in its
        // storage while no player is near it.
        if ("block".equals(d.where)) {
            ServerLevel lv = level(server, d.dim);
            if (lv != null) {
                BlockPos bp = new BlockPos(d.bx, d.by, d.bz);
                lv.getChunk(bp); /* charge le chunk du rangement */
                BlockEntity be = lv.getBlockEntity(bp);
                if (be instanceof Container c && containsMatch(c, id, token)) {
                    return blockWhere(lv, bp, owner);
                }
                // In tickOne, search is only true on every fifth tick, so the radius scan does not
                // run every tick.
                if (search) {
                    Where near = findBlockNear(lv, bp, id, token, owner);
                    if (near != null) {
                        return near;
                    }
                }
            }
        }
        if ("frame".equals(d.where)) {
            ServerLevel lv = level(server, d.dim);
            UUID frameId = parse(d.frame);
            if (lv != null && frameId != null) {
                // The chunk at the saved frame position is requested before the frame is looked up
                // by its UUID.
                lv.getChunk(BlockPos.containing(d.x, d.y, d.z));
                if (lv.getEntity(frameId) instanceof ItemFrame f && matches(f.getItem(), id, token)) {
                    return frameWhere(f);
                }
            }
        }
        // Last resort: scan blocks, then frames, first around the holder and then around the last
        // saved position.
        if (search) {
            List<Spot> around = new ArrayList<>();
            if (owner != null) {
                around.add(new Spot(owner.level(), owner.position()));
            }
            ServerLevel lv = level(server, d.dim);
            if (lv != null) {
                around.add(new Spot(lv, new Vec3(d.x, d.y, d.z)));
            }
            for (Spot s : around) {
                Where w = findBlockNear(s.level(), BlockPos.containing(s.pos()), id, token, owner);
                if (w == null) {
                    w = findFrameNear(s.level(), s.pos(), id, token);
                }
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    private static Where ownerWhere(ServerPlayer owner) {
        return new Where("owner", owner.level(), owner.position(), null, null, 0.0F);
    }

    /** Caméra au-dessus du bloc, tournée vers le porteur s'il est dans la même dimension. */
    private static Where blockWhere(ServerLevel level, BlockPos pos, ServerPlayer owner) {
        // The yaw turns the camera toward the holder. atan2 gives the angle from +X, and
        // subtracting 90 maps it onto the game's yaw, where 0 looks toward +Z. Example: a holder 5
        // blocks east gives atan2(0, 5) = 0 and yaw -90, which looks toward +X.
        float yaw = 0.0F;
        if (owner != null && owner.level() == level) {
            double dx = owner.getX() - (pos.getX() + 0.5D);
            double dz = owner.getZ() - (pos.getZ() + 0.5D);
            yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
        }
        // The camera sits at the block's horizontal centre, CAM_ABOVE (1.3) above its base.
        return new Where("block", level, new Vec3(pos.getX() + 0.5D, pos.getY() + CAM_ABOVE,
                pos.getZ() + 0.5D), pos, null, yaw);
    }

    /** Caméra décalée devant la face du cadre. */
    private static Where frameWhere(ItemFrame f) {
        // n is the unit vector of the frame's facing. The camera sits 0.6 blocks out from the
        // frame along it and 0.25 higher. Frames on floors or ceilings keep yaw 0.
        Vec3 n = new Vec3(f.getDirection().getStepX(), f.getDirection().getStepY(),
                f.getDirection().getStepZ());
        float yaw = f.getDirection().getAxis().isHorizontal() ? f.getDirection().toYRot() : 0.0F;
        return new Where("frame", (ServerLevel) f.level(), f.position().add(n.scale(0.6D))
                .add(0.0D, 0.25D, 0.0D), f.blockPosition(), f.getUUID(), yaw);
    }

    /** Cherche l'objet dans les conteneurs des chunks déjà chargés autour de {@code center}. */
    private static Where findBlockNear(ServerLevel level, BlockPos center,
                                       UUID id, String token, ServerPlayer owner) {
        // r2 is the squared radius, 64 for SEARCH_RADIUS 8. Chunk columns come from shifting block
        // coordinates right by 4; example: centre x 20 spans blocks 12 to 28, so chunk x 0 to 1.
        int r2 = SEARCH_RADIUS * SEARCH_RADIUS;
        for (int cx = (center.getX() - SEARCH_RADIUS) >> 4; cx <= (center.getX() + SEARCH_RADIUS) >> 4; cx++) {
            for (int cz = (center.getZ() - SEARCH_RADIUS) >> 4; cz <= (center.getZ() + SEARCH_RADIUS) >> 4; cz++) {
                LevelChunk chunk = level.getChunkSource().getChunkNow(cx, cz);
                if (chunk == null) {
                    continue;
                }
                // Iterates over a copy of the chunk's block-entity map, so changes to that map
                // during the scan do not break the loop.
                for (BlockEntity be : List.copyOf(chunk.getBlockEntities().values())) {
                    // Distance is measured from the block-entity position to the centre as a
                    // sphere, so chunk corners outside the radius are ignored.
                    if (be.getBlockPos().distSqr(center) <= r2
                            && be instanceof Container c
                            && containsMatch(c, id, token)) {
                        return blockWhere(level, be.getBlockPos(), owner);
                    }
                }
            }
        }
        return null;
    }

    private static Where findFrameNear(ServerLevel level, Vec3 center, UUID id, String token) {
        // The box reaches 8 blocks in every direction from the centre, a cube rather than a
        // sphere. The first matching frame returned is used.
        List<ItemFrame> frames = level.getEntitiesOfClass(ItemFrame.class,
                new net.minecraft.world.phys.AABB(center, center).inflate(SEARCH_RADIUS),
                f -> matches(f.getItem(), id, token));
        return frames.isEmpty() ? null : frameWhere(frames.get(0));
    }

    /** Vide l'objet de la partenaire partout où il a pu aller. */
    private static void emptyEverywhere(MinecraftServer server, CaptiveData d, UUID id) {
        // Without a token no item can match, so nothing is searched.
        if (d.token == null || d.token.isEmpty()) {
            return;
        }
        ServerPlayer owner = online(server, parse(d.owner));
        // The location is found first, while every copy still carries the token, because the
        // holder's slots are emptied next and a match there is what makes locate report the
        // holder.
        Where w = locate(server, id, d, owner, true);
        if (owner != null) {
            Inventory inv = owner.getInventory();
            for (int i = 0; i < inv.getContainerSize(); i++) {
                if (matches(inv.getItem(i), id, d.token)) {
                    empty(inv.getItem(i));
                }
            }
            if (matches(owner.containerMenu.getCarried(), id, d.token)) {
                empty(owner.containerMenu.getCarried());
            }
            // Every slot of the open menu is cleaned as well, which also covers a chest the holder
            // is browsing.
            for (Slot slot : owner.containerMenu.slots) {
                if (matches(slot.getItem(), id, d.token)) {
                    empty(slot.getItem());
                    slot.setChanged();
                }
            }
            // Both menus resend their contents, so the client sees the emptied locket right away.
            owner.containerMenu.broadcastChanges();
            owner.inventoryMenu.broadcastChanges();
        }
        if (w == null) {
            return;
        }
        if ("block".equals(w.kind()) && w.level().getBlockEntity(w.block()) instanceof Container c) {
            for (int i = 0; i < c.getContainerSize(); i++) {
                if (matches(c.getItem(i), id, d.token)) {
                    // An emptied copy is written back with setItem and followed by setChanged, so
                    // the block entity records its new contents.
                    ItemStack copy = c.getItem(i).copy();
                    empty(copy);
                    c.setItem(i, copy);
                }
            }
            c.setChanged();
        } else if ("frame".equals(w.kind()) && w.level().getEntity(w.frame()) instanceof ItemFrame f) {
            // Writing an emptied copy back with setItem updates the item the frame holds.
            ItemStack copy = f.getItem().copy();
            empty(copy);
            f.setItem(copy);
        }
    }

    // ── Tick de retenue ───────────────────────────────────────────────

    private static void tick(MinecraftServer server) {
        // Every 200 ticks (10 seconds at 20 ticks per second), ACTIVE is rebuilt from the save.
        if (server.getTickCount() % 200 == 0) {
            rebuild();
        }
        /* Questions expirées. */
        if (!PROMPTS.isEmpty() && server.getTickCount() % 20 == 0) {
            // Checked once a second. Expired questions are removed and the asker is told; popup
            // ignores an asker who is offline.
            long now = System.currentTimeMillis();
            for (var it = PROMPTS.entrySet().iterator(); it.hasNext();) {
                var e = it.next();
                if (e.getValue().expires() <= now) {
                    it.remove();
                    popup(online(server, e.getValue().owner()),
                            "§7Ta demande de médaillon à §d"
                                    + nameOf(server, e.getKey()) + " §7a expiré.");
                }
            }
        }
        if (ACTIVE.isEmpty()) {
            return;
        }
        // Iterates over a copy because tickOne and release remove ids from ACTIVE during the loop.
        for (UUID id : List.copyOf(ACTIVE)) {
            ServerPlayer p = online(server, id);
            if (p == null) {
                continue; /* onJoin s'occupe de la reconnexion */
            }
            try {
                tickOne(server, p);
            } catch (RuntimeException e) {
                /* Une erreur sur une partenaire la libère sans calcul. */
                Pala.LOGGER.error("[Pala] Médaillon : erreur, {} est libérée", name(p), e);
                emergency(server, id, p);
            }
        }
    }

    private static void tickOne(MinecraftServer server, ServerPlayer p) {
        UUID id = p.getUUID();
        CaptiveData d = data(id);
        // A missing record or a state other than held only drops the id from memory, without any
        // release.
        if (d == null || !"held".equals(d.state)) {
            ACTIVE.remove(id);
            return;
        }
        UUID ownerId = parse(d.owner);
        // The couple must still exist. An unreadable holder id or an ended couple releases the
        // partner.
        if (ownerId == null || !PalaCouple.isCouple(ownerId, id)) {
            release(server, id, null, false);
            return;
        }
        ServerPlayer owner = online(server, ownerId);
        // The radius search runs only on ticks that are a multiple of 5, four times a second.
        Where w = locate(server, id, d, owner, server.getTickCount() % 5 == 0);
        if (w == null) {
            /* Introuvable : on tolère quelques ticks avant de la libérer. */
            int missing = MISSING.merge(id, 1, Integer::sum);
            // With GRACE_TICKS at 40, the item must stay unfound for 40 ticks in a row, about two
            // seconds, before release. A successful locate resets the count below.
            if (missing >= GRACE_TICKS) {
                popup(p, "§7Le médaillon a disparu : tu es libre.");
                popup(owner, "§7Le médaillon de §d" + name(p)
                        + " §7a disparu : elle est sortie.");
                release(server, id, null, false);
            }
            return;
        }
        MISSING.remove(id);
        // Saves the place when it changes, and every 100 ticks as well.
        remember(d, w, server.getTickCount());

        Entity target;
        // While the item is carried, the holder's own view is used and any storage camera is
        // removed. Otherwise the camera armor stand is placed at the block or frame.
        if ("owner".equals(w.kind())) {
            if (owner == null) {
                release(server, id, null, false);
                return;
            }
            discardCam(server, id);
            target = owner;
        } else {
            target = camFor(server, p, w);
        }
        // Spectator mode is set again on any tick where something else has changed it.
        if (p.gameMode() != GameType.SPECTATOR) {
            p.setGameMode(GameType.SPECTATOR);
        }
        /* La partenaire suit sa cible dans sa dimension. */
        boolean moved = p.level() != target.level();
        if (moved) {
            // The partner is moved into the target's level at its position. The empty
            // relative-flag set means absolute coordinates, and her rotation is kept.
            p.teleportTo((ServerLevel) target.level(), target.getX(), target.getY(), target.getZ(),
                    Set.of(), p.getYRot(), p.getXRot(), false);
        }
        /* Caméra reposée si la cible change, après un téléport ou un
         * changement de dimension. */
        ResourceKey<Level> last = LAST_LEVEL.put(id, p.level().dimension());
        boolean changedLevel = last != null && last != p.level().dimension();
        if (p.getCamera() != target || moved || changedLevel) {
            // When the camera already points at the target, it is first set to the partner, so
            // that the target is applied anew after a move.
            if (p.getCamera() == target) {
                setCamera(p, p);
            }
            setCamera(p, target);
        }
    }

    /** Mémorise l'emplacement de l'objet (sauvegardé au changement, et tous les 100 ticks). */
    private static void remember(CaptiveData d, Where w, int tick) {
        String dim = w.level().dimension().identifier().toString();
        // A change means a new kind, a new dimension, another block or another frame. Holder
        // movement alone is not a change, so while the item is carried the position is saved only
        // on the 100-tick refresh, every 5 seconds.
        boolean changed = !w.kind().equals(d.where)
                || !dim.equals(d.dim)
                || (("block".equals(w.kind()) && (w.block().getX() != d.bx
                    || w.block().getY() != d.by || w.block().getZ() != d.bz))
                || ("frame".equals(w.kind()) && !w.frame().toString().equals(d.frame)));
        if (changed || tick % 100 == 0) {
            d.where = w.kind();
            d.dim = dim;
            d.x = w.pos().x;
            d.y = w.pos().y;
            d.z = w.pos().z;
            // Block coordinates are kept when the item moves to a holder or frame, since
            // ownerWhere has no block.
            if (w.block() != null) {
                d.bx = w.block().getX();
                d.by = w.block().getY();
                d.bz = w.block().getZ();
            }
            // frame is reset to empty whenever the place is not a frame.
            d.frame = w.frame() == null ? "" : w.frame().toString();
            PalaStorage.get().markDirty();
        }
    }

    /** L'armor_stand-caméra de la partenaire, déplacé ou créé au besoin. */
    private static Entity camFor(MinecraftServer server, ServerPlayer p, Where w) {
        UUID camId = CAMS.get(p.getUUID());
        Entity cam = camId == null ? null : w.level().getEntity(camId);
        if (cam != null && cam.isAlive()) {
            /* Déplacée seulement si elle a vraiment bougé. */
            if (cam.position().distanceToSqr(w.pos()) > 0.0025D) {
                // The pitch of 5 degrees tilts the view slightly downward.
                cam.snapTo(w.pos().x, w.pos().y, w.pos().z, w.yaw(), 5.0F);
                face(cam, w.yaw());
            }
            return cam;
        }
        // A missing or dead camera is dropped from CAMS, and discarded if it still exists in any
        // level, before a new one is made.
        discardCam(server, p.getUUID());
        // The new armor stand is built from NBT as a marker that is invisible, ignores gravity,
        // cannot be hurt and makes no sound.
        CompoundTag nbt = new CompoundTag();
        nbt.putString("id", "minecraft:armor_stand");
        nbt.putBoolean("Marker", true);
        nbt.putBoolean("Invisible", true);
        nbt.putBoolean("NoGravity", true);
        nbt.putBoolean("Invulnerable", true);
        nbt.putBoolean("Silent", true);
        Entity made = EntityType
                .loadEntityRecursive(TagValueInput.create(ProblemReporter.DISCARDING,
                        w.level().registryAccess(), nbt), w.level(),
                EntitySpawnReason.COMMAND, e -> {
                    e.snapTo(w.pos().x, w.pos().y, w.pos().z, w.yaw(), 5.0F);
                    face(e, w.yaw());
                    return e;
                });
        // A creation failure throws. tick catches it and runs emergency for this partner.
        if (made == null) {
            throw new IllegalStateException("caméra du médaillon impossible à créer");
        }
        // The tag lets the ENTITY_LOAD handler recognise the camera. Its UUID goes into CAMS
        // before addFreshEntity, so that handler treats it as known.
        made.addTag(CAM_TAG);
        made.setCustomName(Component.literal("♥ " + name(p)).withStyle(Style.EMPTY.withColor(PINK)));
        made.setCustomNameVisible(true);
        CAMS.put(p.getUUID(), made.getUUID());
        w.level().addFreshEntity(made);
        return made;
    }

    /** Oriente tête et corps de la caméra. */
    private static void face(Entity e, float yaw) {
        // Head and body yaw are set as well as the entity yaw, so a living camera faces one
        // direction as a whole.
        if (e instanceof LivingEntity living) {
            living.setYHeadRot(yaw);
            living.setYBodyRot(yaw);
        }
    }

    private static void discardCam(MinecraftServer server, UUID id) {
        // The mapping is removed first. Then every level is searched, because the camera's level
        // is not stored. Nothing is discarded when the server is null or the camera is not loaded
        // anywhere.
        UUID camId = CAMS.remove(id);
        if (camId == null || server == null) {
            return;
        }
        for (ServerLevel level : server.getAllLevels()) {
            Entity cam = level.getEntity(camId);
            if (cam != null) {
                cam.discard();
                return;
            }
        }
    }

    // ── Connexion / déconnexion ───────────────────────────────────────

    private static void onJoin(MinecraftServer server, ServerPlayer p) {
        CaptiveData d = data(p.getUUID());
        if (d == null) {
            return;
        }
        if ("release".equals(d.state)) {
            /* Libérée pendant son absence : sortie au point enregistré. */
            ServerLevel lv = level(server, d.dim);
            Spot spot = lv == null ? null : new Spot(lv, new Vec3(d.x, d.y, d.z));
            // The saved spot is checked again with safeNear at login. Failing that, the raw saved
            // spot is used, and the world spawn only when the saved dimension is unavailable.
            Vec3 safe = spot == null ? null : safeNear(lv, BlockPos.containing(spot.pos()));
            Spot chosen = safe != null ? new Spot(lv, safe)
                    : (spot != null ? spot : spawnSpot(server));
            String mode = d.mode;
            // The record is reset and marked dirty before the player is moved back.
            PalaStorage.get().data(p.getUUID()).captive = new CaptiveData();
            PalaStorage.get().markDirty();
            restore(p, mode, chosen);
            popup(p, "§dTu es sortie du médaillon pendant ton absence.");
            return;
        }
        if (!"held".equals(d.state)) {
            return;
        }
        // A held partner rejoins ACTIVE at once, without waiting for the next rebuild.
        ACTIVE.add(p.getUUID());
        UUID ownerId = parse(d.owner);
        // If the item's last place was a holder who is now offline, she is released at once. A
        // block or frame place keeps the capture going.
        if ("owner".equals(d.where) && online(server, ownerId) == null) {
            /* L'objet est chez un porteur hors ligne : elle sort. */
            release(server, p.getUUID(), null, false);
            popup(p, "§7Ton propriétaire n'est pas connecté : tu es sortie du médaillon.");
            return;
        }
        if (p.gameMode() != GameType.SPECTATOR) {
            p.setGameMode(GameType.SPECTATOR);
        }
        // The exit button is sent again on every login while she is held.
        sendExit(p, nameOf(server, ownerId));
    }

    private static void onLeave(MinecraftServer server, ServerPlayer left) {
        // A leaving partner stays held: only her camera and tick counters are dropped, and onJoin
        // resumes the capture. A leaving holder goes through ownerGone unless the server is
        // stopping.
        if (isCaptive(left.getUUID())) {
            discardCam(server, left.getUUID());
            MISSING.remove(left.getUUID());
            LAST_LEVEL.remove(left.getUUID());
            return;
        }
        if (!stopping) {
            ownerGone(left, "déconnexion du porteur");
        }
    }

    /** Porteur mort ou déconnecté avec le médaillon sur lui : la partenaire sort à sa position. */
    private static void ownerGone(ServerPlayer owner, String why) {
        // Acts only when this player's tamed partner is held and locate, without the radius
        // search, finds the item on this player. An item left in a chest or frame keeps the
        // capture.
        UUID tamed = PalaCouple.tamedBy(owner.getUUID());
        if (tamed == null || !isCaptive(tamed)) {
            return;
        }
        MinecraftServer server = owner.level().getServer();
        CaptiveData d = data(tamed);
        Where w = locate(server, tamed, d, owner, false);
        if (w == null || !"owner".equals(w.kind())) {
            return;
        }
        Pala.LOGGER.info("[Pala] Médaillon : {} ({})", why, name(owner));
        // The holder's position is preferred but not exact, so chooseSpot may pick a nearby
        // passing cell or fall back to a later candidate.
        release(server, tamed, new Spot(owner.level(), owner.position()), false);
        popup(online(server, tamed), "§7Tu es sortie du médaillon (" + why + ").");
    }

    // ── Objets au sol ─────────────────────────────────────────────────

    /**
     * Médaillon plein qui apparaît au sol, seul ou dans un conteneur lâché :
     * rendu au porteur si possible, sinon vidé et la partenaire sort.
     * Vrai quand le médaillon seul est revenu dans l'inventaire du porteur.
     */
    public static boolean onAddEntity(ServerLevel level, Entity entity) {
        if (!(entity instanceof ItemEntity item)) {
            return false;
        }
        try {
            ItemStack stack = item.getItem();
            // A plain locket is left alone. A filled one is given back when still valid; if it is
            // stale or giving it back failed, an emptied copy replaces the dropped item.
            if (isLocket(stack)) {
                if (!isFilled(stack)) {
                    return false;
                }
                UUID id = captiveIn(stack);
                if (id != null && giveBack(level, item.position(), stack, id)) {
                    return true;
                }
                ItemStack copy = stack.copy();
                empty(copy);
                item.setItem(copy);
                return false;
            }
            // Otherwise the dropped item may be a container item, such as a shulker box, with
            // lockets among its contents.
            ItemContainerContents box = stack.get(DataComponents.CONTAINER);
            if (box == null || box.equals(ItemContainerContents.EMPTY)) {
                return false;
            }
            // Copies of the contents are edited, then written back as a new container component on
            // a copy of the dropped stack.
            List<ItemStack> items = new ArrayList<>(box.itemCopies().toList());
            boolean changed = false;
            for (int i = 0; i < items.size(); i++) {
                ItemStack inner = items.get(i);
                if (!isFilled(inner)) {
                    continue;
                }
                changed = true;
                UUID id = captiveIn(inner);
                // A locket given back to the holder leaves an empty slot. Any other filled locket
                // inside is replaced with an emptied copy.
                if (id != null && giveBack(level, item.position(), inner, id)) {
                    items.set(i, ItemStack.EMPTY);
                } else {
                    ItemStack copy = inner.copy();
                    empty(copy);
                    items.set(i, copy);
                }
            }
            if (changed) {
                ItemStack copy = stack.copy();
                copy.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(items));
                item.setItem(copy);
            }
            return false;
        } catch (RuntimeException e) {
            Pala.LOGGER.error("[Pala] Médaillon : objet au sol", e);
            return false;
        }
    }

    /**
     * Rend le médaillon à l'inventaire du porteur. Impossible (porteur
     * absent, mort ou inventaire plein) : la partenaire sort à {@code pos}.
     */
    private static boolean giveBack(ServerLevel level, Vec3 pos, ItemStack stack, UUID id) {
        MinecraftServer server = level.getServer();
        CaptiveData d = data(id);
        ServerPlayer owner = d == null ? null : online(server, parse(d.owner));
        if (owner != null && !owner.isDeadOrDying() && !owner.isRemoved()
                && owner.getInventory().add(stack.copy())) {
            owner.inventoryMenu.broadcastChanges();
            popup(owner, "§dLe médaillon de §f" + nameOf(server, id) + " §dest revenu dans ton inventaire.");
            // The item is now carried; the next remember in tickOne saves the holder's position.
            d.where = "owner";
            PalaStorage.get().markDirty();
            return true;
        }
        // On failure she exits at the drop position, as a preferred rather than exact spot.
        // release also strips the token from any copy it can locate.
        release(server, id, new Spot(level, pos), false);
        popup(online(server, id), "§7Le médaillon est tombé : tu es sortie.");
        popup(owner, "§7Le médaillon de §d" + nameOf(server, id) + " §7est tombé : elle est sortie.");
        return false;
    }

    /** Vrai seulement pour le porteur du médaillon de {@code id}. */
    private static boolean isOwnerOf(Player player, UUID id) {
        CaptiveData d = data(id);
        // Compares the player's UUID string with the owner string saved at capture.
        return d != null && player.getUUID().toString().equals(d.owner);
    }

    /**
     * Refuse à un autre que le porteur de prendre un médaillon plein dans un
     * slot, ou de l'échanger par touche numérique.
     */
    public static boolean denyClick(AbstractContainerMenu menu, int slotId,
                                    int button, ContainerInput input, Player player) {
        if (!(player instanceof ServerPlayer sp)) {
            return false;
        }
        try {
            // Slot ids outside the menu, such as the -999 used for clicks outside the window, skip
            // the slot check.
            if (slotId >= 0 && slotId < menu.slots.size()) {
                UUID id = captiveIn(menu.slots.get(slotId).getItem());
                if (id != null && !isOwnerOf(sp, id)) {
                    popup(sp, "§7Seul son propriétaire peut prendre ce médaillon.");
                    return true;
                }
            }
            // For a number-key swap, button is the inventory index of the hotbar slot. The locket
            // in that slot is checked too, so a player who is not the holder cannot swap it into a
            // container.
            if (input != ContainerInput.SWAP || button < 0
                    || button >= sp.getInventory().getContainerSize()) {
                return false;
            }
            UUID id = captiveIn(sp.getInventory().getItem(button));
            if (id == null || isOwnerOf(sp, id)) {
                return false;
            }
            return true;
        } catch (RuntimeException e) {
            Pala.LOGGER.error("[Pala] Médaillon : clic de menu", e);
            return false;
        }
    }

    /**
     * Après un clic : un médaillon plein posé dans un conteneur non suivi
     * revient dans l'inventaire du joueur, ou sur son curseur.
     */
    public static void afterClick(AbstractContainerMenu menu, Player player) {
        if (!(player instanceof ServerPlayer sp)) {
            return;
        }
        try {
            boolean moved = false;
            for (Slot slot : menu.slots) {
                ItemStack s = slot.getItem();
                // Only valid lockets in slots of untrackable containers, such as a furnace, are
                // moved.
                if (captiveIn(s) == null || trackable(slot.container, sp)) {
                    continue;
                }
                ItemStack taken = s.copy();
                slot.set(ItemStack.EMPTY);
                // The removed copy goes to the player's inventory first, then onto an empty
                // cursor. When neither has room it is put back in the same slot.
                if (sp.getInventory().add(taken)) {
                    moved = true;
                    continue;
                }
                if (menu.getCarried().isEmpty()) {
                    menu.setCarried(taken);
                    moved = true;
                    continue;
                }
                slot.set(taken); /* aucune place ailleurs : on le remet */
            }
            // Nothing moved means no popup and no resend of the menus.
            if (!moved) {
                return;
            }
            popup(sp, "§7Le médaillon ne se range pas ici. §8(coffre, tonneau, boîte de Shulker, cadre)");
            menu.broadcastChanges();
            sp.inventoryMenu.broadcastChanges();
        } catch (RuntimeException e) {
            Pala.LOGGER.error("[Pala] Médaillon : rangement", e);
        }
    }

    // ── Cadres à objets ───────────────────────────────────────────────

    /** Seul le porteur peut toucher au médaillon posé dans un {@link ItemFrame}. */
    private static InteractionResult frameGuard(ServerPlayer player, ItemFrame frame) {
        // PASS for a frame without a valid locket, or for its holder. Anyone else gets a popup and
        // FAIL, for both the right-click and the attack handlers.
        UUID id = captiveIn(frame.getItem());
        if (id == null || isOwnerOf(player, id)) {
            return InteractionResult.PASS;
        }
        popup(player, "§7Seul son propriétaire peut prendre ce médaillon.");
        return InteractionResult.FAIL;
    }
}

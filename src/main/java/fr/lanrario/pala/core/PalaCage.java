package fr.lanrario.pala.core;

import fr.lanrario.pala.Pala;
import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.machine.PalaCageBlock;
import fr.lanrario.pala.network.PalaPopup;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;

/**
 * La <b>cage</b> : le propriétaire d'un couple y enferme sa partenaire (avec son accord, sauf si la règle
 * du consentement est levée). L'occupante ne subit aucun dégât, ne peut ni casser, ni utiliser, ni attaquer,
 * et est <b>ramenée au centre de la cage</b> si elle s'en écarte. Le propriétaire la nourrit et la fait
 * sortir (clic droit main vide). Elle sort aussi d'elle-même si la cage disparaît, si le couple prend fin ou
 * si le propriétaire reste absent trop longtemps.
 */
public final class PalaCage {

    /** Le captif a 30 s pour accepter ou refuser la cage de son propriétaire. */
    private static final long PROMPT_MS = 30_000;

    /** Après cela sans son propriétaire connecté, le captif sort de lui-même. 5 minutes d'absence réelle. */
    private static final long OWNER_AWAY_MS = 5 * 60_000;

    /** Distance maximale entre la partenaire et le centre de la cage pour l'y mettre. */
    private static final double REACH = 8.0;

    /** Les captifs en cage, reconstruit depuis l'état sauvegardé : lu à chaque événement et à chaque tick. */
    private static final Set<UUID> CAGED = ConcurrentHashMap.newKeySet();

    /** Les demandes de mise en cage en cours, captif → invitation. Jamais sauvegardé : un redémarrage l'annule (sans risque). */
    private static final Map<UUID, Prompt> PROMPTS = new HashMap<>();

    /** Depuis quand le propriétaire d'un captif est déconnecté. Jamais sauvegardé. */
    private static final Map<UUID, Long> OWNER_AWAY = new HashMap<>();

    /** Le serveur s'éteint. */
    private static boolean stopping;

    /** Une demande de mise en cage en attente de la réponse du captif : à qui, où, et usée quand. */
    private record Prompt(UUID owner, String ownerName, ResourceKey<Level> dim, BlockPos origin, long expires) {}

    private PalaCage() {}

    // ============================================================
    // État (PalaStorage.CageData)
    // ============================================================

    /** Le compartiment de cage d'un joueur, créé à la volée — rien si son compte n'existe pas. */
    private static PalaStorage.CageData data(UUID id) {
        // Player accounts are keyed by the UUID's string form.
        PalaStorage.PlayerData d = id == null ? null : PalaStorage.get().allPlayers().get(id.toString());
        if (d == null) return null;
        // An empty CageData has neither "caged" nor "release" as its state, so it counts as not
        // caged.
        if (d.cage == null) d.cage = new PalaStorage.CageData();
        return d.cage;
    }

    /** Le joueur est-il en cage ? Le test rapide des autres systèmes. */
    public static boolean isCaged(UUID id) {
        return id != null && CAGED.contains(id);
    }

    private static UUID parse(String s) {
        // A null, empty or malformed string yields null instead of throwing.
        try { return s == null || s.isEmpty() ? null : UUID.fromString(s); } catch (IllegalArgumentException e) { return null; }
    }

    private static ServerPlayer online(MinecraftServer server, UUID id) {
        return server == null || id == null ? null : server.getPlayerList().getPlayer(id);
    }

    private static String name(ServerPlayer p) {
        String owner = PalaCouple.coupleOwnerName(p.getUUID());
        return owner == null ? p.getName().getString() : PalaCouple.label(owner, PalaGender.of(p));
    }

    private static void popup(ServerPlayer p, String text) {
        if (p != null) PalaPopup.send(p, text);
    }

    private static ServerLevel level(MinecraftServer server, String dim) {
        try {
            // An unparsable identifier throws. It is caught below and turned into null.
            return server == null || dim == null || dim.isEmpty() ? null
                    : server.getLevel(ResourceKey.create(Registries.DIMENSION, Identifier.parse(dim)));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Centre horizontal du cube 2×2, juste au-dessus du bas du bloc d'origine. */
    private static Vec3 center(BlockPos origin) {
        // Origin + 1 on X and Z is the corner shared by the four blocks of the 2×2. The 0.0625
        // puts feet 1/16 above the block bottom. For example, origin (10, 64, −3) gives (11,
        // 64.0625, −2).
        return new Vec3(origin.getX() + 1.0, origin.getY() + 0.0625, origin.getZ() + 1.0);
    }

    /** Qui occupe la cage de cette origine — {@code null} si personne. */
    private static UUID occupant(ServerLevel level, BlockPos origin) {
        // Occupancy is found by scanning every caged player's stored cage position, and the first
        // match wins.
        String dim = level.dimension().identifier().toString();
        for (UUID id : CAGED) {
            PalaStorage.CageData d = data(id);
            if (d != null && dim.equals(d.dim) && d.x == origin.getX() && d.y == origin.getY() && d.z == origin.getZ()) {
                return id;
            }
        }
        return null;
    }

    // ============================================================
    // Cycle de vie
    // ============================================================

    /** Reconstruit le cache depuis l'état sauvegardé. */
    private static void rebuild() {
        Set<UUID> now = new HashSet<>();
        for (var e : PalaStorage.get().allPlayers().entrySet()) {
            PalaStorage.CageData c = e.getValue().cage;
            UUID id = parse(e.getKey());
            if (c != null && "caged".equals(c.state) && id != null) now.add(id);
        }
        // Keeping the survivors and then adding avoids clearing the set. Players still caged stay
        // present the whole time, so a reader never sees the set briefly empty.
        CAGED.retainAll(now);
        // Anyone newly marked "caged" in storage joins the cache. Anyone no longer marked left it
        // on the line above.
        CAGED.addAll(now);
    }

    public static void register() {
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            stopping = false;
            rebuild();
        });
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> stopping = true);

        // === Le captif ne subit aucun dégât, et ne casse, n'utilise ni n'attaque rien ===
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) ->
                !(entity instanceof ServerPlayer p && isCaged(p.getUUID())));
        // === Une cage occupée ne se casse que par son propriétaire ===
        PlayerBlockBreakEvents.BEFORE.register((world, player, pos, state, be) -> {
            // A caged player can break no block at all.
            if (isCaged(player.getUUID())) return false;
            if (world instanceof ServerLevel level && state.getBlock() instanceof PalaCageBlock) {
                UUID inside = occupant(level, PalaCageBlock.origin(pos, state));
                PalaStorage.CageData d = inside == null ? null : data(inside);
                // An empty cage can be broken by anyone. An occupied one only by its owner, and
                // the next tick then frees the occupant because the cage is gone.
                if (d != null && !player.getUUID().toString().equals(d.owner)) {
                    if (player instanceof ServerPlayer sp) {
                        popup(sp, "§7Cette cage est occupée : seul son propriétaire peut l'ouvrir.");
                    }
                    return false;
                }
            }
            return true;
        });
        UseBlockCallback.EVENT.register((player, world, hand, hit) ->
                world.isClientSide() || !isCaged(player.getUUID()) ? InteractionResult.PASS : InteractionResult.FAIL);
        UseItemCallback.EVENT.register((player, world, hand) ->
                world.isClientSide() || !isCaged(player.getUUID()) ? InteractionResult.PASS : InteractionResult.FAIL);
        UseEntityCallback.EVENT.register((player, world, hand, entity, hit) ->
                world.isClientSide() || !isCaged(player.getUUID()) ? InteractionResult.PASS : InteractionResult.FAIL);
        AttackEntityCallback.EVENT.register((player, world, hand, entity, hit) ->
                world.isClientSide() || !isCaged(player.getUUID()) ? InteractionResult.PASS : InteractionResult.FAIL);

        ServerTickEvents.END_SERVER_TICK.register(PalaCage::tick);

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> onJoin(server, handler.getPlayer()));
        // À la déconnexion, on oublie la demande en cours et le compteur d'absence du joueur qui part.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            UUID id = handler.player.getUUID();
            // PROMPTS and OWNER_AWAY are plain HashMaps used from the server thread. execute
            // queues the removal there.
            server.execute(() -> { PROMPTS.remove(id); OWNER_AWAY.remove(id); });
        });
    }

    // ============================================================
    // Interaction avec la cage
    // ============================================================

    /**
     * Le propriétaire nourrit l'occupante de la cage avec l'aliment qu'il tient.
     *
     * @return le résultat si l'action se déclenche ici, sinon {@code null} (laisse passer).
     */
    public static InteractionResult useWithItem(ServerLevel level, BlockPos origin, ServerPlayer player, ItemStack stack) {
        UUID inside = occupant(level, origin);
        FoodProperties food = stack.get(DataComponents.FOOD);
        // Returning null for an empty cage or a non-food item lets the caller carry on with normal
        // use.
        if (inside == null || food == null) return null;
        PalaStorage.CageData d = data(inside);
        ServerPlayer partner = online(level.getServer(), inside);
        if (d == null || !player.getUUID().toString().equals(d.owner)) {
            popup(player, "§7Seul son propriétaire peut la nourrir.");
            return InteractionResult.FAIL;
        }
        if (partner == null) {
            popup(player, "§7Elle n'est pas connectée.");
            return InteractionResult.FAIL;
        }
        partner.getFoodData().eat(food);
        // Creative players feed without using up the item.
        if (!player.isCreative()) stack.shrink(1);
        level.playSound(null, partner.getX(), partner.getY(), partner.getZ(),
                net.minecraft.sounds.SoundEvents.GENERIC_EAT.value(), net.minecraft.sounds.SoundSource.PLAYERS, 0.8F, 1.2F);
        popup(player, "§dTu nourris §f" + name(partner) + "§d.");
        popup(partner, "§f" + name(player) + " §dte nourrit.");
        return InteractionResult.SUCCESS;
    }

    /**
     * Le clic main vide sur une cage : sort l'occupante (propriétaire seulement), ou propose à la partenaire
     * du joueur d'y entrer.
     *
     * @return le résultat si l'action se déclenche ici, sinon {@link InteractionResult#PASS}.
     */
    public static InteractionResult useEmptyHand(ServerLevel level, BlockPos origin, ServerPlayer player) {
        // Only an empty main hand triggers anything here, and a caged player's clicks fall
        // through.
        if (!player.getMainHandItem().isEmpty() || isCaged(player.getUUID())) return InteractionResult.PASS;
        MinecraftServer server = level.getServer();
        UUID inside = occupant(level, origin);
        if (inside != null) {
            PalaStorage.CageData d = data(inside);
            if (d == null || !player.getUUID().toString().equals(d.owner)) {
                popup(player, "§7Cette cage est occupée.");
                return InteractionResult.FAIL;
            }
            String partnerName = nameOf(server, inside);
            release(server, inside);
            popup(player, "§dTu as fait sortir §f" + partnerName + " §dde la cage.");
            popup(online(server, inside), "§d" + name(player) + " §7t'a fait sortir de la cage.");
            return InteractionResult.SUCCESS;
        }
        UUID tamed = PalaCouple.tamedBy(player.getUUID());
        String age = PalaCouple.ageBlocked(player.getUUID());
        // Without a partner, or when age blocks it, this passes silently with no popup.
        if (tamed == null || age != null) return InteractionResult.PASS;   // pas de partenaire, ou âge bloquant
        ServerPlayer partner = online(server, tamed);
        String why = putBlocked(player, partner, tamed, level, origin);
        if (why != null) {
            popup(player, why);
            return InteractionResult.FAIL;
        }
        if (PalaCouple.consentFree()) {                            // la règle bypasse le consentement : pas de prompt
            put(player, partner, level, origin);
            return InteractionResult.SUCCESS;
        }
        long now = System.currentTimeMillis();
        Prompt previous = PROMPTS.get(tamed);
        // An unexpired prompt blocks a new one. An expired one is simply overwritten below.
        if (previous != null && previous.expires() > now) {
            popup(player, "§7Demande déjà envoyée, attends sa réponse.");
            return InteractionResult.SUCCESS;
        }
        // immutable() keeps the stored origin from changing if the caller's BlockPos is mutable.
        PROMPTS.put(tamed, new Prompt(player.getUUID(), name(player), level.dimension(), origin.immutable(), now + PROMPT_MS));
        partner.sendSystemMessage(promptMessage(name(player)));
        popup(player, "§dDemande envoyée à §f" + name(partner) + "§d. §7Réponse sous 30 s.");
        return InteractionResult.SUCCESS;
    }

    private static String nameOf(MinecraftServer server, UUID id) {
        ServerPlayer p = online(server, id);
        if (p != null) return name(p);
        PalaStorage.PlayerData d = PalaStorage.get().allPlayers().get(id.toString());
        return d != null && d.name != null ? d.name : "?";
    }

    /** Pourquoi on ne peut pas mettre ce joueur en cage, ou {@code null} si c'est possible. */
    private static String putBlocked(ServerPlayer owner, ServerPlayer partner, UUID tamed, ServerLevel level, BlockPos origin) {
        // The offline check comes first, because every later check uses the partner.
        if (partner == null) return "§d" + nameOf(owner.level().getServer(), tamed) + " §7n'est pas connectée.";
        if (!PalaCouple.isCouple(owner.getUUID(), tamed)) return "§7Impossible avec ce joueur.";
        if (isCaged(tamed)) return "§d" + name(partner) + " §7est déjà en cage.";
        if (PalaCaptive.isCaptive(tamed)) return "§d" + name(partner) + " §7est dans ton médaillon.";
        if (partner.isSpectator() || owner.isSpectator() || !partner.isAlive() || !owner.isAlive()) {
            return "§7Impossible pour le moment.";
        }
        if (PalaCombat.inCombat(owner) || PalaCombat.inCombat(partner)) return "§cImpossible en combat.";
        // She must be in the same level object and within 8 blocks of the cage centre.
        if (partner.level() != level
                || partner.position().distanceTo(center(origin)) > REACH) {
            return "§d" + name(partner) + " §7doit être près de la cage (porte-la ou tiens-la en laisse).";
        }
        BlockState s = level.getBlockState(origin);
        if (!s.is(PalaBlocks.CAGE) || s.getValue(PalaCageBlock.PART) != 0) return "§7Cage incomplète.";
        return null;
    }

    /** Le message d'invitation, avec les deux réponses cliquables (le {@code [Oui]} prévient : entrer n'est pas sortir). */
    private static Component promptMessage(String ownerName) {
        MutableComponent yes = Component.literal("§a§l[Oui]").withStyle(style -> style
                .withClickEvent(new ClickEvent.RunCommand("/couple cage accept"))
                .withHoverEvent(new HoverEvent.ShowText(Component.literal(
                        "§aAccepter : tu entres dans la cage de §d" + ownerName
                                + "§a.\n§7Tu ne pourras pas en sortir seule ; /unown te libère (fin du couple)."))));
        MutableComponent no = Component.literal("§c§l[Non]").withStyle(style -> style
                .withClickEvent(new ClickEvent.RunCommand("/couple cage deny"))
                .withHoverEvent(new HoverEvent.ShowText(Component.literal("§cRefuser"))));
        return Component.literal("§d✦ " + ownerName + " §7veut te mettre en cage : tu y serais réduite à 50 %,"
                        + " sans pouvoir en sortir seule. ")
                .append(yes).append(Component.literal(" ")).append(no)
                .append(Component.literal(" §8(30 s)"));
    }

    /** Le captif a répondu ({@code /couple cage accept|deny}). 1 si la réponse est prise en compte, 0 sinon. */
    public static int answer(ServerPlayer partner, boolean yes) {
        // The prompt is removed before any check, so it can be answered at most once, even when
        // expired or when placing fails.
        Prompt prompt = PROMPTS.remove(partner.getUUID());
        if (prompt == null || prompt.expires() <= System.currentTimeMillis()) {
            popup(partner, "§7Aucune demande de cage en cours.");
            return 0;
        }
        MinecraftServer server = partner.level().getServer();
        ServerPlayer owner = online(server, prompt.owner());
        if (!yes) {
            popup(partner, "§7Demande de §d" + prompt.ownerName() + " §7refusée.");
            popup(owner, "§d" + name(partner) + " §7a refusé la cage.");
            return 1;
        }
        ServerLevel level = server.getLevel(prompt.dim());
        if (owner == null || level == null) {
            popup(partner, "§d" + prompt.ownerName() + " §7n'est plus connecté.");
            return 0;
        }
        // The cage may have been filled during the 30 s wait, so occupancy and every putBlocked
        // rule are checked again at answer time.
        if (occupant(level, prompt.origin()) != null) {
            popup(partner, "§7La cage est déjà occupée.");
            popup(owner, "§7La cage est déjà occupée.");
            return 0;
        }
        String why = putBlocked(owner, partner, partner.getUUID(), level, prompt.origin());
        if (why != null) {
            popup(partner, why);
            popup(owner, why);
            return 0;
        }
        put(owner, partner, level, prompt.origin());
        return 1;
    }

    /** Met la partenaire en cage. */
    private static void put(ServerPlayer owner, ServerPlayer partner, ServerLevel level, BlockPos origin) {
        MinecraftServer server = level.getServer();
        UUID id = partner.getUUID();
        PROMPTS.remove(id);
        // Carrying, the couple leash and riding all end before she is moved into the cage.
        PalaCarry.drop(partner);                                    // la joueuse n'est plus portée
        PalaPlayerLeash.releaseCouple(server, id);                   // la laisse du couple est lâchée
        partner.stopRiding();

        PalaStorage.CageData d = new PalaStorage.CageData();
        d.state = "caged";
        d.owner = owner.getUUID().toString();
        d.dim = level.dimension().identifier().toString();
        d.x = origin.getX();
        d.y = origin.getY();
        d.z = origin.getZ();
        d.homeDim = partner.level().dimension().identifier().toString();
        d.hx = partner.getX();
        d.hy = partner.getY();
        d.hz = partner.getZ();
        // The cage data is saved and cached before the scale update and the teleport.
        PalaStorage.get().data(id).cage = d;
        PalaStorage.get().markDirty();
        CAGED.add(id);

        PalaBodyScale.update(partner);
        bringBack(partner, level, origin);
        level.sendParticles(ParticleTypes.HEART, origin.getX() + 1.0, origin.getY() + 1.0, origin.getZ() + 1.0, 8, 0.5, 0.4, 0.5, 0);
        level.playSound(null, origin.getX() + 1.0, origin.getY() + 0.5, origin.getZ() + 1.0,
                net.minecraft.sounds.SoundEvents.IRON_DOOR_CLOSE, net.minecraft.sounds.SoundSource.BLOCKS, 1.0F, 1.0F);

        popup(owner, "§f" + name(partner) + " §dest dans ta cage. §8(clic droit main vide pour la faire sortir, nourriture pour la nourrir)");
        sendInfo(partner, name(owner));
        Pala.LOGGER.info("[Pala] Cage : {} mise en cage par {}", name(partner), name(owner));
    }

    /** Ce que le captif apprend en y entrant : qui l'y tient, que {@code /unown} est là. */
    private static void sendInfo(ServerPlayer partner, String ownerName) {
        MutableComponent unown = Component.literal("§c[/unown]").withStyle(style -> style
                .withClickEvent(new ClickEvent.SuggestCommand("/unown"))
                .withHoverEvent(new HoverEvent.ShowText(Component.literal("§7Te libère tout de suite et met fin au couple."))));
        partner.sendSystemMessage(Component.literal("§d✦ Tu es dans la cage de " + ownerName + "§d : il te nourrit et te fait sortir."
                + " Tu peux toujours te libérer : ").append(unown));
    }

    /** Ramène le joueur au centre de sa cage, sans vitesse. */
    private static void bringBack(ServerPlayer p, ServerLevel level, BlockPos origin) {
        Vec3 c = center(origin);
        p.stopRiding();
        p.teleport(new TeleportTransition(level, c, Vec3.ZERO, p.getYRot(), p.getXRot(), TeleportTransition.DO_NOTHING));
        // Fall distance is cleared so the teleport's height change does not count as a fall.
        p.resetFallDistance();
    }

    // ============================================================
    // Libération
    // ============================================================

    /** Fin de couple : le captif est libéré sur-le-champ. */
    static void onCoupleEnd(MinecraftServer server, UUID tamed) {
        PROMPTS.remove(tamed);
        // A pending prompt is always dropped, but only an actual captive is released.
        if (isCaged(tamed)) release(server, tamed);
    }

    /**
     * Sort le captif et efface sa cellule. Libère le joueur directement s'il est connecté, sinon au
     * prochain login via l'état « release ».
     */
    static void release(MinecraftServer server, UUID id) {
        // The captive leaves the cache even when no account data exists, so she is never ticked
        // again either way.
        CAGED.remove(id);
        OWNER_AWAY.remove(id);
        PalaStorage.CageData d = data(id);
        if (d == null) return;

        PalaCaptive.Spot spot = null;
        try { spot = outside(server, d); } catch (RuntimeException e) { Pala.LOGGER.error("[Pala] Cage : point de sortie", e); }
        // When outside finds nothing or throws, the exit falls back to spawnSpot, so the code
        // below always has a spot.
        if (spot == null) spot = PalaCaptive.spawnSpot(server);

        ServerPlayer p = online(server, id);
        if (p != null) {
            // An online captive is freed at once and her cage data is reset to empty.
            PalaStorage.get().data(id).cage = new PalaStorage.CageData();
            p.teleport(new TeleportTransition(spot.level(), spot.pos(), Vec3.ZERO, p.getYRot(), p.getXRot(), TeleportTransition.DO_NOTHING));
            p.resetFallDistance();
            PalaBodyScale.update(p);
        } else {
            // An offline captive keeps her data under "release" with the exit point. onJoin
            // finishes the exit, and dim now names the exit level rather than the cage.
            d.state = "release";
            d.dim = spot.level().dimension().identifier().toString();
            d.rx = spot.pos().x;
            d.ry = spot.pos().y;
            d.rz = spot.pos().z;
        }
        PalaStorage.get().markDirty();
        Pala.LOGGER.info("[Pala] Cage : {} sortie", nameOf(server, id));
    }

    /** Un point sûr juste à l'extérieur de la cage, sinon près du propriétaire, sinon près de l'ancienne position. */
    private static PalaCaptive.Spot outside(MinecraftServer server, PalaStorage.CageData d) {
        ServerLevel level = level(server, d.dim);
        if (level != null) {
            BlockPos o = new BlockPos(d.x, d.y, d.z);
            // Anneaux autour du 2×2, de plus en plus larges : le premier bloc sûr gagne.
            for (int r = 1; r <= 3; r++) {
                for (int dx = -r; dx <= 1 + r; dx++) {
                    for (int dz = -r; dz <= 1 + r; dz++) {
                        // This skips the inside of the ring, so only its border is tried. For r =
                        // 1, dx and dz run from −1 to 2, which is 16 columns; the inner 2×2 (0..1)
                        // is skipped, leaving 12. Each column is tried at heights 0, +1, −1, +2 in
                        // that order.
                        if (dx > -r && dx < 1 + r && dz > -r && dz < 1 + r) continue;
                        for (int dy : new int[]{0, 1, -1, 2}) {
                            BlockPos p = o.offset(dx, dy, dz);
                            if (PalaCaptive.safe(level, p)) return new PalaCaptive.Spot(level, Vec3.atBottomCenterOf(p));
                        }
                    }
                }
            }
        }
        ServerPlayer owner = online(server, parse(d.owner));
        if (owner != null) {
            Vec3 safe = PalaCaptive.safeNear(owner.level(), owner.blockPosition());
            if (safe != null) return new PalaCaptive.Spot(owner.level(), safe);
        }
        ServerLevel home = level(server, d.homeDim);
        if (home != null) {
            Vec3 safe = PalaCaptive.safeNear(home, BlockPos.containing(d.hx, d.hy, d.hz));
            if (safe != null) return new PalaCaptive.Spot(home, safe);
        }
        return null;
    }

    // ============================================================
    // Tick
    // ============================================================

    private static void tick(MinecraftServer server) {
        // Every 200 ticks (10 s at 20 tps), the cache is resynced with storage, so changes made to
        // the saved state elsewhere are picked up.
        if (server.getTickCount() % 200 == 0) rebuild();
        tickPrompts(server);
        if (CAGED.isEmpty()) return;
        // This iterates over a copy, because tickOne, release and emergency all remove entries
        // from CAGED during the loop.
        for (UUID id : List.copyOf(CAGED)) {
            ServerPlayer p = online(server, id);
            // Offline captives are not ticked. Their stored state is handled by onJoin.
            if (p == null) continue;
            try {
                tickOne(server, p);
            } catch (RuntimeException e) {
                // Any runtime error while ticking a captive frees her instead of leaving her
                // stuck.
                Pala.LOGGER.error("[Pala] Cage : erreur, {} est libérée", name(p), e);
                emergency(server, id, p);
            }
        }
    }

    /** Retire les demandes expirées et prévient leur auteur. */
    private static void tickPrompts(MinecraftServer server) {
        // Expiry is checked once every 20 ticks. answer() checks the time itself, so a prompt
        // waiting here is never accepted late.
        if (PROMPTS.isEmpty() || server.getTickCount() % 20 != 0) return;
        long now = System.currentTimeMillis();
        Iterator<Map.Entry<UUID, Prompt>> it = PROMPTS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Prompt> e = it.next();
            if (e.getValue().expires() <= now) {
                it.remove();
                popup(online(server, e.getValue().owner()),
                        "§7Ta demande de cage à §d" + nameOf(server, e.getKey()) + " §7a expiré.");
            }
        }
    }

    private static void tickOne(MinecraftServer server, ServerPlayer p) {
        UUID id = p.getUUID();
        PalaStorage.CageData d = data(id);
        // Storage no longer says caged: she is only dropped from the cache, without being moved.
        if (d == null || !"caged".equals(d.state)) { CAGED.remove(id); return; }
        UUID ownerId = parse(d.owner);
        // A missing or unparsable owner, or no longer being a couple, frees the captive.
        if (ownerId == null || !PalaCouple.isCouple(ownerId, id)) { release(server, id); return; }   // filet : état incohérent

        ServerLevel level = level(server, d.dim);
        BlockPos origin = new BlockPos(d.x, d.y, d.z);
        // The chunk is fetched before reading, so the block read is the cage's real state.
        if (level != null) level.getChunk(origin);          // charge le chunk pour lire le bloc
        BlockState s = level == null ? null : level.getBlockState(origin);
        // PART 0 marks the cage's origin block. Any other block or part there counts as the cage
        // being gone.
        if (s == null || !s.is(PalaBlocks.CAGE) || s.getValue(PalaCageBlock.PART) != 0) {
            // Cage disparue ou incomplète : l'occupante est libérée.
            popup(p, "§7La cage a disparu : tu es libre.");
            popup(online(server, ownerId), "§7La cage de §d" + name(p) + " §7a disparu : elle est sortie.");
            release(server, id);
            return;
        }

        // Propriétaire déconnecté depuis trop longtemps : l'occupante sort.
        if (online(server, ownerId) == null) {
            long now = System.currentTimeMillis();
            // The absence clock starts at the first tick the owner is seen offline, not at the
            // owner's logout. The captive disconnecting, or a restart, clears it.
            long since = OWNER_AWAY.computeIfAbsent(id, k -> now);
            // The limit is 5 × 60,000 = 300,000 ms of continuous owner absence while the captive
            // is online.
            if (now - since >= OWNER_AWAY_MS) {
                popup(p, "§7Ton propriétaire est absent depuis 5 min : tu sors de la cage.");
                release(server, id);
                return;
            }
        } else {
            OWNER_AWAY.remove(id);
        }

        if (p.isSpectator()) return;
        // Écartée du centre de la cage : on l'y ramène.
        Vec3 c = center(origin);
        // Any of these pulls her back: another dimension, riding something, more than 0.75 from
        // the centre on X or Z, or a Y outside origin − 0.25 to origin + 1.0. For example, with
        // the origin at x = 10, the centre is 11, so x must stay within 10.25 to 11.75.
        if (p.level() != level || p.isPassenger()
                || Math.abs(p.getX() - c.x) > 0.75 || Math.abs(p.getZ() - c.z) > 0.75
                || p.getY() < origin.getY() - 0.25 || p.getY() > origin.getY() + 1.0) {
            bringBack(p, level, origin);
        }
    }

    /** Filet : une erreur inattendue sur un captif ne doit jamais le laisser coincé — il est renvoyé au point d'apparition. */
    private static void emergency(MinecraftServer server, UUID id, ServerPlayer p) {
        CAGED.remove(id);
        OWNER_AWAY.remove(id);
        try {
            // This goes through allPlayers directly rather than data(), and the whole rescue is
            // wrapped so a second failure is only logged.
            PalaStorage.PlayerData pd = PalaStorage.get().allPlayers().get(id.toString());
            if (pd != null) {
                pd.cage = new PalaStorage.CageData();
                PalaStorage.get().markDirty();
            }
            PalaCaptive.Spot spot = PalaCaptive.spawnSpot(server);
            p.teleport(new TeleportTransition(spot.level(), spot.pos(), Vec3.ZERO, p.getYRot(), p.getXRot(), TeleportTransition.DO_NOTHING));
            PalaBodyScale.update(p);
            popup(p, "§7Tu es sortie de la cage (erreur du serveur).");
        } catch (RuntimeException e) {
            Pala.LOGGER.error("[Pala] Cage : libération de secours", e);
        }
    }

    // ============================================================
    // Connexion du captif
    // ============================================================

    /** Au retour du captif : libéré s'il en est sorti pendant son absence, remis dans le suivi s'il y reste. */
    private static void onJoin(MinecraftServer server, ServerPlayer p) {
        PalaStorage.CageData d = data(p.getUUID());
        if (d == null) return;
        // The exit is tried first at a safe spot near the stored point, then at the raw stored
        // point, then at spawnSpot when the dimension no longer resolves.
        if ("release".equals(d.state)) {
            ServerLevel lv = level(server, d.dim);
            Vec3 safe = lv == null ? null : PalaCaptive.safeNear(lv, BlockPos.containing(d.rx, d.ry, d.rz));
            PalaCaptive.Spot spot = safe != null ? new PalaCaptive.Spot(lv, safe)
                    : lv != null ? new PalaCaptive.Spot(lv, new Vec3(d.rx, d.ry, d.rz)) : PalaCaptive.spawnSpot(server);
            PalaStorage.get().data(p.getUUID()).cage = new PalaStorage.CageData();
            PalaStorage.get().markDirty();
            p.teleport(new TeleportTransition(spot.level(), spot.pos(), Vec3.ZERO, p.getYRot(), p.getXRot(), TeleportTransition.DO_NOTHING));
            PalaBodyScale.update(p);
            popup(p, "§dTu es sortie de la cage pendant ton absence.");
        } else if ("caged".equals(d.state)) {
            // She is re-added immediately on join rather than waiting for the next rebuild, so the
            // restrictions apply from the first tick.
            CAGED.add(p.getUUID());
            PalaBodyScale.update(p);
            sendInfo(p, nameOf(server, parse(d.owner)));
        }
    }
}

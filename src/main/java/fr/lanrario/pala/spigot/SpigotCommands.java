/*
 * Registers a set of server chat commands into the Brigadier dispatcher and carries out each one
 * against the caller's command source. registerAll builds every tree through define, which adds
 * configured aliases, skips any literal the dispatcher already holds and gates each root literal
 * on the config toggle and permission. Handlers check per-sub-command permissions themselves
 * through sub and report through the shared ok, fail, send and lines helpers, whose 1 or 0 becomes
 * the Brigadier result. self and online resolve players and send their own error before returning
 * null. REGISTERED is emptied and refilled on each registration pass and read by the /paladrill
 * help listing.
 */
package fr.lanrario.pala.spigot;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.tree.CommandNode;

import fr.lanrario.pala.Pala;
import fr.lanrario.pala.core.PalaBack;
import fr.lanrario.pala.core.PalaMobStacker;
import fr.lanrario.pala.item.BackpackItem;
import fr.lanrario.pala.network.PalaPopup;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.ClientboundTransferPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Registers the PalaDrill commands in a late registration phase. Each command is gated, via
 * requirements, on its {@code commands} toggle, its permission (with an operator-level fallback)
 * and the per-sub-command nodes. When a command name is already declared by Pala, Minecraft or
 * another mod, the PalaDrill version is skipped.
 */
public final class SpigotCommands {

    /**
     * Phase id that register orders after the default phase, so listeners in the default phase
     * have already added their literals when define checks which ones are taken.
     */
    private static final Identifier LATE_PHASE = Identifier.fromNamespaceAndPath("pala", "spigot_commands");

    private SpigotCommands() {}

    public static void register() {
        // The ordering is declared before the listener is attached to the late phase; without it
        // the collision checks in define could run before the other commands exist.
        CommandRegistrationCallback.EVENT.addPhaseOrdering(Event.DEFAULT_PHASE, LATE_PHASE);
        // The listener ignores the build context and environment selection and hands only the
        // dispatcher on, so every pass registers the same set of trees.
        CommandRegistrationCallback.EVENT.register(LATE_PHASE,
                (dispatcher, context, selection) -> registerAll(dispatcher));
    }

    private static void registerAll(CommandDispatcher<CommandSourceStack> d) {
        // Emptied at the start of each pass so the help listing only reflects literals actually
        // added to the dispatcher now being built, not names left from an earlier pass.
        REGISTERED.clear();
        // A greedy string takes the rest of the input, spaces included, so multi-word input
        // reaches cape and gets its usage message instead of a parse error; a bare /cape shows the
        // configured usage.
        define(d, "cape", r -> r.executes(c -> usage(c.getSource(), "cape"))
                .then(Commands.argument("arg", StringArgumentType.greedyString())
                        .suggests((c, b) -> SharedSuggestionProvider.suggest(List.of("help", "clear"), b))
                        .executes(c -> cape(c.getSource(), StringArgumentType.getString(c, "arg")))));
        // The bare form passes an empty action, which matches neither case in vision and falls
        // through to its help lines.
        define(d, "vision", r -> r.executes(c -> vision(c.getSource(), ""))
                .then(Commands.argument("action", StringArgumentType.word())
                        .suggests((c, b) -> SharedSuggestionProvider.suggest(List.of("give", "clear"), b))
                        .executes(c -> vision(c.getSource(), StringArgumentType.getString(c, "action")))));
        // The French label is only used in the confirmation message; the game mode itself comes
        // from the GameType constant.
        define(d, "gm0", r -> r.executes(c -> gamemode(c.getSource(), GameType.SURVIVAL, "survie")));
        define(d, "gm1", r -> r.executes(c -> gamemode(c.getSource(), GameType.CREATIVE, "créatif")));
        define(d, "gm2", r -> r.executes(c -> gamemode(c.getSource(), GameType.ADVENTURE, "aventure")));
        define(d, "gm3", r -> r.executes(c -> gamemode(c.getSource(), GameType.SPECTATOR, "spectateur")));
        define(d, "ecls", r -> r.executes(c -> clearEffects(c.getSource())));
        // facAvailable is the extra requirement, so the whole command is hidden while no
        // destination has a host or world; suggestions list every configured key, and fac itself
        // filters out unusable ones.
        define(d, "fac", SpigotCommands::facAvailable,
                r -> r.executes(c -> usage(c.getSource(), "fac"))
                        .then(Commands.argument("numero", StringArgumentType.word())
                                .suggests((c, b) -> SharedSuggestionProvider.suggest(
                                        SpigotConfig.getMap("fac.destinations").keySet(), b))
                                .executes(c -> fac(c.getSource(), StringArgumentType.getString(c, "numero")))));
        // The ender chest is opened directly, with no target argument and no sub-permission check.
        define(d, "ec", r -> r.executes(c -> enderChest(c.getSource())));
        // The optional player argument is resolved in backpack, which applies the others
        // permission only when the name differs from the caller's.
        define(d, "backpack", r -> r.executes(c -> backpack(c.getSource(), null))
                .then(player("joueur").executes(c -> backpack(c.getSource(), name(c, "joueur")))));
        define(d, "heal", r -> r.executes(c -> heal(c.getSource())));
        // The reload and version children inherit the root requirement; reload adds its own
        // sub-permission check in paladrillReload, version has none.
        define(d, "paladrill", r -> r.executes(c -> paladrillHelp(c.getSource()))
                .then(Commands.literal("reload").executes(c -> paladrillReload(c.getSource())))
                .then(Commands.literal("version").executes(c -> paladrillVersion(c.getSource()))));
        // These four route to vanilla command strings run with raised permission, so the caller
        // only needs this command's own requirement.
        define(d, "night", r -> r.executes(c -> vanilla(c.getSource(), "time set night", "La nuit tombe.")));
        define(d, "day", r -> r.executes(c -> vanilla(c.getSource(), "time set day", "Le jour se lève.")));
        define(d, "rain", r -> r.executes(c -> vanilla(c.getSource(), "weather rain", "Il pleut.")));
        define(d, "sun", r -> r.executes(c -> vanilla(c.getSource(), "weather clear", "Retour du beau temps.")));
        // A bare player name opens the hub (mode menu). Brigadier prefers a matching literal over
        // an argument, so a player whose name equals a mode word such as inv must be given with an
        // explicit mode.
        define(d, "invsee",
                r -> r.executes(c -> invseeUsage(c.getSource()))
                        .then(player("joueur").executes(c -> invsee(c.getSource(), "menu", name(c, "joueur"))))
                        .then(invseeMode("inv")).then(invseeMode("inventory"))
                        .then(invseeMode("ec")).then(invseeMode("enderchest"))
                        .then(invseeMode("armor")).then(invseeMode("armour"))
                        .then(invseeMode("backpack")).then(invseeMode("sac")));
        // The final bare value branch sets both walk and fly speed. Because the literals walk,
        // fly, reset and check are matched before the argument, those words are never read as a
        // speed value.
        define(d, "speed", r -> r.executes(c -> speedUsage(c.getSource()))
                .then(Commands.literal("walk").then(speedValue(SpeedKind.WALK)))
                .then(Commands.literal("fly").then(speedValue(SpeedKind.FLY)))
                .then(Commands.literal("reset").executes(c -> speedReset(c.getSource(), null))
                        .then(player("joueur").executes(c -> speedReset(c.getSource(), name(c, "joueur")))))
                .then(Commands.literal("check").executes(c -> speedCheck(c.getSource(), null))
                        .then(player("joueur").executes(c -> speedCheck(c.getSource(), name(c, "joueur")))))
                .then(speedValue(SpeedKind.BOTH)));
        // Without a name the caller is launched; rocket itself refuses the bare form from the
        // console.
        define(d, "rocket", r -> r.executes(c -> rocket(c.getSource(), null))
                .then(player("joueur").executes(c -> rocket(c.getSource(), name(c, "joueur")))));
        define(d, "trash", r -> r.executes(c -> trash(c.getSource())));
        // The target word is free text: all, a player name, or nothing; suggestions add all to the
        // online names through withAll.
        define(d, "repair", r -> r.executes(c -> repair(c.getSource(), null))
                .then(Commands.argument("cible", StringArgumentType.word())
                        .suggests((c, b) -> SharedSuggestionProvider.suggest(
                                withAll(c.getSource()), b))
                        .executes(c -> repair(c.getSource(), StringArgumentType.getString(c, "cible")))));
        define(d, "fly", r -> r.executes(c -> fly(c.getSource(), null))
                .then(player("joueur").executes(c -> fly(c.getSource(), name(c, "joueur")))));
        // up and down share floor and differ only by the direction flag, which also selects the
        // up.others or down.others sub-permission.
        define(d, "up", r -> r.executes(c -> floor(c.getSource(), null, true))
                .then(player("joueur").executes(c -> floor(c.getSource(), name(c, "joueur"), true))));
        define(d, "down", r -> r.executes(c -> floor(c.getSource(), null, false))
                .then(player("joueur").executes(c -> floor(c.getSource(), name(c, "joueur"), false))));
        // warpTree fills in the whole tree, including synonyms and the short /warp <nom> form.
        define(d, "warp", SpigotCommands::warpTree);
        define(d, "killhostile", r -> r.executes(c -> killHostile(c.getSource())));
        // The reload child has no sub-permission check, unlike /paladrill reload, and reloads the
        // same whole config file.
        define(d, "knockback",
                r -> r.executes(c -> knockbackHelp(c.getSource()))
                        .then(Commands.literal("reload").executes(c -> knockbackReload(c.getSource())))
                        .then(Commands.literal("debugnormal").executes(c -> knockbackDebug(c.getSource(), false)))
                        .then(Commands.literal("debugsprint").executes(c -> knockbackDebug(c.getSource(), true))));
        // Runs after every define so it sees the final state of the root; it only acts if some
        // earlier registration already provided a bottom command.
        aliasExisting(d, "bottom");
    }

    private static void define(CommandDispatcher<CommandSourceStack> d, String name,
                               Function<LiteralArgumentBuilder<CommandSourceStack>,
                                       LiteralArgumentBuilder<CommandSourceStack>> tree) {
        // Two-argument form: the extra condition always passes, so only the toggle and permission
        // in available gate the command.
        define(d, name, src -> true, tree);
    }

    /**
     * Registers the feature name and its configured aliases under the same tree, each gated on
     * {@link #available} for the feature name (plus the extra condition). A literal already taken
     * keeps the existing command and is skipped with a warning.
     */
    private static void define(CommandDispatcher<CommandSourceStack> d, String name,
                               Predicate<CommandSourceStack> extra,
                               Function<LiteralArgumentBuilder<CommandSourceStack>,
                                       LiteralArgumentBuilder<CommandSourceStack>> tree) {
        // The feature name goes first, so if it is taken its aliases can still register. Example:
        // name fly taken elsewhere and an alias vol free gives /vol, while fly stays out of
        // REGISTERED and out of the help.
        List<String> names = new ArrayList<>();
        names.add(name);
        names.addAll(SpigotConfig.commandAliases(name));
        // The requirement tests the feature name for every alias, so all aliases share one toggle
        // and permission; it is evaluated at each check, so a config reload changes access once
        // the tree is resent to clients.
        Predicate<CommandSourceStack> requirement = src -> available(src, name) && extra.test(src);
        for (String n : names) {
            // Aliases are trimmed and lowercased before use; blank entries are skipped.
            String literal = n.strip().toLowerCase(Locale.ROOT);
            if (literal.isEmpty()) {
                continue;
            }
            // The root also holds literals added earlier in this same pass, so an alias duplicated
            // in config or equal to another feature's name keeps the first registration and logs a
            // warning for the later one.
            if (d.getRoot().getChild(literal) != null) {
                Pala.LOGGER.warn("[LanraRio] /{} déjà fournie par Pala, Minecraft ou un autre mod : version PalaDrill ignorée.", literal);
                continue;
            }
            // The tree function receives a fresh literal that already carries the requirement and
            // returns it after adding executes and children, so each alias gets its own copy of
            // the tree.
            d.register(tree.apply(Commands.<CommandSourceStack>literal(literal).requires(requirement)));
            // The normalized literal is compared with the raw name; every name passed from
            // registerAll is already lowercase, so only the feature's own literal matches.
            if (literal.equals(name)) {
                REGISTERED.add(name);
            }
        }
    }

    /** Feature names registered under their own literal (they alone can appear in the help). */
    private static final Set<String> REGISTERED = ConcurrentHashMap.newKeySet();
    /**
     * Ability speeds restored by /speed reset; format shows them as 2.0 for walking and 1.0 for
     * flying.
     */
    private static final float DEFAULT_WALK = 0.1F;
    private static final float DEFAULT_FLY = 0.05F;

    /** Registers the configured aliases of an existing command, only where the literal is free. */
    private static void aliasExisting(CommandDispatcher<CommandSourceStack> d, String name) {
        // The existing node is looked up by its exact name; with no such command nothing is
        // aliased.
        CommandNode<CommandSourceStack> target = d.getRoot().getChild(name);
        if (target == null) {
            return;
        }
        for (String alias : SpigotConfig.commandAliases(name)) {
            String literal = alias.strip().toLowerCase(Locale.ROOT);
            // Unlike define, a taken alias is skipped silently, without a warning.
            if (literal.isEmpty() || d.getRoot().getChild(literal) != null) {
                continue;
            }
            // Each alias copies the target's requirement so it is gated exactly like the command
            // it points to.
            LiteralArgumentBuilder<CommandSourceStack> builder =
                    Commands.<CommandSourceStack>literal(literal).requires(target.getRequirement());
            // Copying the command makes the bare alias run the target's own no-argument action.
            if (target.getCommand() != null) {
                builder.executes(target.getCommand());
            }
            // A redirect forwards whatever follows the alias into the target's children, so
            // arguments work after the alias too; it is only added when the target has children to
            // forward to.
            if (!target.getChildren().isEmpty()) {
                builder.redirect(target);
            }
            d.register(builder);
        }
    }

    /**
     * Combines the config toggle with SpigotPerms.check on the configured permission node and
     * operator level; used both as the node requirement and to filter the help listing.
     */
    private static boolean available(CommandSourceStack src, String name) {
        return SpigotConfig.commandEnabled(name)
                && SpigotPerms.check(src, SpigotConfig.commandPermission(name), SpigotConfig.commandOpLevel(name));
    }

    private static boolean sub(CommandSourceStack src, String name, String sub) {
        // The node is the feature's permission with the sub name appended; for a warp permission
        // P, sub create checks P.create with the operator level configured for that sub-command.
        return SpigotPerms.check(src, SpigotConfig.commandPermission(name) + "." + sub,
                SpigotConfig.subOpLevel(name, sub));
    }

    private static RequiredArgumentBuilder<CommandSourceStack, String> player(String arg) {
        // A plain word, not an entity selector: any word is accepted and online() resolves it
        // later by exact name; suggestions are just the online names at typing time.
        return Commands.argument(arg, StringArgumentType.word())
                .suggests((c, b) -> SharedSuggestionProvider.suggest(c.getSource().getOnlinePlayerNames(), b));
    }

    private static String name(CommandContext<CommandSourceStack> c, String arg) {
        return StringArgumentType.getString(c, arg);
    }

    private static List<String> withAll(CommandSourceStack src) {
        // The online names are copied into a new list before all is added.
        List<String> list = new ArrayList<>(src.getOnlinePlayerNames());
        list.add("all");
        return list;
    }

    private static int ok(CommandSourceStack src, String message) {
        // Returns 1, the Brigadier success count; fail returns 0, so handlers can return these
        // calls directly and the result tracks the outcome.
        send(src, "§a" + message);
        return 1;
    }

    private static int fail(CommandSourceStack src, String message) {
        // Red text and a result of 0; used for both refusals and errors.
        send(src, "§c" + message);
        return 0;
    }

    /** Feedback à l'exécutant : popup pour un joueur, message système sinon. */
    private static void send(CommandSourceStack src, String message) {
        // Players get the text as a popup through PalaPopup; console and other non-player sources
        // get a system chat message. The configured prefix is added in both cases.
        ServerPlayer p = src.getPlayer();
        if (p != null) {
            PalaPopup.send(p, SpigotConfig.prefix() + message);
        } else {
            src.sendSystemMessage(Component.literal(SpigotConfig.prefix() + message));
        }
    }

    /** Notification adressée à un autre joueur qu'à l'exécutant. */
    private static void notify(ServerPlayer target, String message) {
        // Always a popup to the given player, used when the executor acts on someone else.
        PalaPopup.send(target, SpigotConfig.prefix() + message);
    }

    private static int lines(CommandSourceStack src, String... lines) {
        // Unlike send, each line goes out as a separate chat message with no prefix and no popup;
        // the result is always 1, even for help text.
        for (String line : lines) {
            // Non broadcasté.
            src.sendSuccess(() -> Component.literal(line), false);
        }
        return 1;
    }

    private static int usage(CommandSourceStack src, String name) {
        // Shows the configured usage string as a failure, so a bare command returns 0.
        return fail(src, "Usage : " + SpigotConfig.commandUsage(name));
    }

    private static ServerPlayer self(CommandSourceStack src) {
        ServerPlayer p = src.getPlayer();
        // On null the error is already sent here, so callers just return 0 without their own
        // message.
        if (p == null) {
            fail(src, "⚠ Cette commande ne peut être exécutée que par un joueur !");
        }
        return p;
    }

    private static ServerPlayer online(CommandSourceStack src, String name) {
        // Exact-name lookup in the online player list; on null the not-found message is already
        // sent, same contract as self.
        ServerPlayer target = src.getServer().getPlayerList().getPlayerByName(name);
        if (target == null) {
            fail(src, "Joueur « " + name + " » introuvable ou hors ligne.");
        }
        return target;
    }

    // ---- /cape ---------------------------------------------------------------

    private static int cape(CommandSourceStack src, String arg) {
        // Only players can set a cape, since the request is keyed by the caller's UUID.
        ServerPlayer player = self(src);
        if (player == null) {
            return 0;
        }
        // The greedy argument can carry surrounding spaces, so it is trimmed before comparing with
        // help and clear.
        arg = arg.strip();
        // Help is matched case-insensitively and returns before the configuration and rate-limit
        // checks, so it works even when capes are not set up.
        if (arg.equalsIgnoreCase("help")) {
            return lines(src, "§2========================",
                    "§6/cape help §7: affiche cette aide",
                    "§6/cape clear §7: retire ta cape (visible après reconnexion)",
                    "§6/cape <lien de l'image> §7: lien direct vers une image PNG/GIF au format cape",
                    "§7  (64x32, ou HD/OptiFine : 2048x1024, 46x22...)",
                    "§6Un souci ? Contacte le staff.",
                    "§6Créer ta propre cape : §9https://autocape.app/",
                    "§7Une fois la cape créée, copie le lien de l'image et colle-le ici.",
                    "§2========================");
        }
        // After trimming, an inner space means more than one word, which neither clear nor an
        // image link allows.
        if (arg.contains(" ")) {
            return fail(src, "Usage : /cape <help|clear|lien de l'image>");
        }
        // Checked before the rate limit so a misconfigured server never consumes the player's
        // request window.
        if (!SpigotCapes.configured()) {
            return fail(src, "Les capes ne sont pas encore configurées sur ce serveur (staff : capes.auth-url et capes.server-token).");
        }
        // The displayed wait converts milliseconds to seconds: the default 2000 gives 2.0 s.
        if (!SpigotCapes.checkRateLimit(player.getUUID())) {
            return fail(src, "Attends " + (SpigotConfig.getInt("capes.rate-limit", 2000) / 1000.0) + " s entre deux demandes.");
        }
        MinecraftServer server = src.getServer();
        UUID id = player.getUUID();
        // server.execute queues the reaction onto the server thread, so SpigotCapes may call back
        // from any thread; the player is looked up again by UUID and nothing is sent if they left
        // meanwhile.
        Consumer<SpigotCapes.Result> done = result -> server.execute(() -> {
            ServerPlayer p = server.getPlayerList().getPlayer(id);
            if (p != null) {
                notify(p, (result.ok() ? "§a" : "§c") + result.message());
            }
        });
        // Sent before starting the request so this message always comes before the result popup.
        send(src, "§eTraitement de ta demande...");
        // clear is matched case-insensitively; any other single word is passed as the image link.
        if (arg.equalsIgnoreCase("clear")) {
            SpigotCapes.clearCape(id, done);
        } else {
            SpigotCapes.setCape(id, arg, done);
        }
        // Returns 1 right away; success or failure of the cape request is reported later through
        // the callback.
        return 1;
    }

    // ---- /vision -----------------------------------------------------------

    private static int vision(CommandSourceStack src, String action) {
        ServerPlayer player = self(src);
        if (player == null) {
            return 0;
        }
        // Lowercased so GIVE or Clear also match; the empty action from the bare command reaches
        // the default branch.
        switch (action.toLowerCase(Locale.ROOT)) {
            case "give" -> {
                // A duration of -1 makes the effect infinite; amplifier 0 is level I, and the two
                // false flags make it non-ambient with no particles.
                player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, -1, 0, false, false));
                return ok(src, "Vision nocturne activée !");
            }
            case "clear" -> {
                // Removing an effect the player does not have is harmless, so clear always reports
                // success.
                player.removeEffect(MobEffects.NIGHT_VISION);
                return ok(src, "Vision nocturne retirée !");
            }
            default -> {
                return lines(src, "§2========================",
                        "§6/vision give §7: te donne la vision nocturne",
                        "§6/vision clear §7: retire la vision nocturne",
                        "§6Un souci ? Contacte le staff.",
                        "§2========================");
            }
        }
    }

    // ---- /gm0-3 ------------------------------------------------------------

    private static int gamemode(CommandSourceStack src, GameType type, String label) {
        ServerPlayer player = self(src);
        if (player == null) {
            return 0;
        }
        // Success is reported whatever mode the player was in before.
        player.setGameMode(type);
        return ok(src, "Tu es maintenant en mode " + label + ".");
    }

    // ---- /ecls -------------------------------------------------------------

    private static int clearEffects(CommandSourceStack src) {
        ServerPlayer player = self(src);
        if (player == null) {
            return 0;
        }
        // All active effects are removed, including the infinite night vision from /vision.
        player.removeAllEffects();
        return ok(src, "Tous tes effets ont été retirés.");
    }

    // ---- /heal -------------------------------------------------------------

    private static int heal(CommandSourceStack src) {
        ServerPlayer player = self(src);
        if (player == null) {
            return 0;
        }
        // Only health is restored; hunger and effects are left as they are.
        player.setHealth(player.getMaxHealth());
        return ok(src, "Ta barre de vie est pleine !");
    }

    // ---- /fac <numéro> : destinations configurées -------------------------

    private static boolean facAvailable(CommandSourceStack src) {
        // Disponible dès qu'une destination a un hôte de transfert ou un monde.
        for (String key : SpigotConfig.getMap("fac.destinations").keySet()) {
            // One usable destination is enough; this runs at each requirement check and reads the
            // config live.
            if (facConfigured(key)) {
                return true;
            }
        }
        return false;
    }

    private static boolean facConfigured(String key) {
        // A destination counts as usable when it has a non-blank host or world; fac tries the host
        // first.
        String base = "fac.destinations." + key + ".";
        return !SpigotConfig.getString(base + "host", "").isBlank()
                || !SpigotConfig.getString(base + "world", "").isBlank();
    }

    private static int fac(CommandSourceStack src, String key) {
        ServerPlayer player = self(src);
        if (player == null) {
            return 0;
        }
        // A blank required world disables the location check.
        String required = SpigotConfig.getString("fac.required-world", "").strip();
        // The player's current dimension must match the required world entry as
        // SpigotConfig.worldListed interprets it.
        if (!required.isEmpty() && !SpigotConfig.worldListed(List.of(required), player.level().dimension())) {
            return fail(src, "Tu ne peux aller nulle part si tu n'es pas au " + required + " !");
        }
        // Unknown and unusable keys get the same answer: the list of usable keys. Example: keys 1
        // and 2 with only 1 having a host gives Destinations disponibles : <1>.
        if (!SpigotConfig.getMap("fac.destinations").containsKey(key) || !facConfigured(key)) {
            List<String> keys = new ArrayList<>();
            for (String k : SpigotConfig.getMap("fac.destinations").keySet()) {
                if (facConfigured(k)) {
                    keys.add(k);
                }
            }
            return fail(src, "Destinations disponibles : <" + String.join(" / ", keys) + ">");
        }
        String base = "fac.destinations." + key + ".";
        // A host sends a transfer packet, which makes the client connect to that address; the
        // world setting is then ignored.
        String host = SpigotConfig.getString(base + "host", "").strip();
        if (!host.isEmpty()) {
            notify(player, "§aTransfert vers la faction " + key + "...");
            // The port defaults to 25565 when missing; the command returns 1 with only the notify
            // popup, no ok message.
            player.connection.send(new ClientboundTransferPacket(host,
                    SpigotConfig.getInt(base + "port", 25565)));
            return 1;
        }
        // Without a host, the world name is resolved through level(), which returns null for
        // blank, malformed or unknown dimensions.
        ServerLevel level = level(src.getServer(), SpigotConfig.getString(base + "world", ""));
        if (level == null) {
            return fail(src, "Le monde de la destination " + key + " n'existe pas.");
        }
        // Missing coordinates default to 0, 100, 0 with yaw and pitch 0; teleport also records the
        // move through PalaBack and plays a sound.
        teleport(player, level,
                SpigotConfig.getDouble(base + "x", 0),
                SpigotConfig.getDouble(base + "y", 100),
                SpigotConfig.getDouble(base + "z", 0),
                (float) SpigotConfig.getDouble(base + "yaw", 0),
                (float) SpigotConfig.getDouble(base + "pitch", 0));
        return ok(src, "Tu as été téléporté à la faction " + key + " !");
    }

    // ---- /ec (coffre de l'Ender) ------------------------------------------

    private static MenuType<ChestMenu> chestType(int rows) {
        // Rows outside 1 to 5, including 6 and any larger value, use the six-row menu type.
        return switch (rows) {
            case 1 -> MenuType.GENERIC_9x1;
            case 2 -> MenuType.GENERIC_9x2;
            case 3 -> MenuType.GENERIC_9x3;
            case 4 -> MenuType.GENERIC_9x4;
            case 5 -> MenuType.GENERIC_9x5;
            default -> MenuType.GENERIC_9x6;
        };
    }

    private static int enderChest(CommandSourceStack src) {
        ServerPlayer player = self(src);
        if (player == null) {
            return 0;
        }
        // The menu is built on the player's live ender chest container, so changes are applied
        // directly.
        openChest(player, player.getEnderChestInventory(),
                Component.translatable("container.enderchest"));
        return ok(src, "Ton coffre de l'Ender est ouvert !");
    }

    /** Opens a 9-column chest of {@code container} to {@code viewer}. */
    private static void openChest(ServerPlayer viewer, Container container, Component title) {
        // Rows come from the container size divided by 9 and clamped to 1..6: a 27-slot ender
        // chest gives 3 rows, while 64 slots give 7, clamped to 6.
        int rows = Math.max(1, Math.min(6, container.getContainerSize() / 9));
        // The menu factory runs when the menu opens and captures rows and container, so the same
        // view is rebuilt for that call.
        viewer.openMenu(new SimpleMenuProvider(
                (id, inv, p) -> new ChestMenu(chestType(rows), id, inv, container, rows), title));
    }

    // ---- /backpack [joueur] -------------------------------------------------

    private static int backpack(CommandSourceStack src, String targetName) {
        ServerPlayer viewer = self(src);
        if (viewer == null) {
            return 0;
        }
        // Defaults to the caller's own bag; owner and ownerName are replaced only when a different
        // player is named.
        UUID owner = viewer.getUUID();
        String ownerName = viewer.getScoreboardName();
        // The name is compared case-insensitively with the caller's own, so naming yourself needs
        // no others permission.
        if (targetName != null && !targetName.equalsIgnoreCase(ownerName)) {
            // The permission is checked before the name lookup, so a caller without it never
            // learns whether the player is online.
            if (!sub(src, "backpack", "others")) {
                return fail(src, "Tu n'as pas la permission de voir le sac à dos des autres joueurs.");
            }
            ServerPlayer target = online(src, targetName);
            if (target == null) {
                return 0;
            }
            owner = target.getUUID();
            ownerName = target.getScoreboardName();
        }
        MinecraftServer server = src.getServer();
        // A final copy of owner is needed because the anonymous menu class captures it for the
        // save on close.
        UUID finalOwner = owner;
        // The container comes from SpigotBackpacks for that owner UUID and is shown through a
        // fixed six-row menu.
        SimpleContainer container = SpigotBackpacks.get(server, owner);
        // Sauvegarde à la fermeture du menu.
        Component title = Component.literal(owner.equals(viewer.getUUID())
                ? "Sac à dos" : "Sac à dos de " + ownerName);
        // The chest menu subclass only adds a save step to removed; everything else is plain
        // ChestMenu behaviour.
        viewer.openMenu(new SimpleMenuProvider((id, inv, p) -> new ChestMenu(MenuType.GENERIC_9x6, id, inv, container, 6) {
            @Override
            public void removed(Player who) {
                // super.removed runs first so the menu's own closing logic completes before the
                // owner's backpack is saved.
                super.removed(who);
                SpigotBackpacks.save(server, finalOwner);
            }
        }, title));
        // The message depends on whose bag was opened, using the same UUID comparison as the
        // title.
        return ok(src, owner.equals(viewer.getUUID()) ? "Ton sac à dos est ouvert !"
                : "Tu regardes le sac à dos de " + ownerName + ".");
    }

    // ---- /trash : poubelle éphémère (54 emplacements) ------------------------------

    private static int trash(CommandSourceStack src) {
        ServerPlayer player = self(src);
        if (player == null) {
            return 0;
        }
        // A new 54-slot container per call that only the menu refers to, so nothing placed in it
        // is stored anywhere.
        SimpleContainer bin = new SimpleContainer(54);
        // sixRows fits the 54 slots exactly; the title warns in red that the items will be
        // destroyed.
        player.openMenu(new SimpleMenuProvider((id, inv, p) -> ChestMenu.sixRows(id, inv, bin),
                Component.literal("§cPoubelle §7- les objets seront détruits !")));
        return ok(src, "Poubelle ouverte : les objets déposés seront définitivement supprimés.");
    }

    // ---- /invsee ------------------------------------------------------------

    /** One {@code /invsee <mode> <joueur>} branch. */
    private static LiteralArgumentBuilder<CommandSourceStack> invseeMode(String mode) {
        // The mode word is captured in the lambda and passed unchanged to invsee, whose switch
        // accepts each of these literals.
        return Commands.<CommandSourceStack>literal(mode)
                .then(player("joueur").executes(c -> invsee(c.getSource(), mode, name(c, "joueur"))));
    }

    private static int invseeUsage(CommandSourceStack src) {
        return lines(src, SpigotConfig.prefix() + "§eCommandes InvSee :",
                "§a  /invsee <joueur> §f- menu : inventaire, coffre de l'Ender, armure, sacs à dos",
                "§a  /invsee inv <joueur> §f- ouvre l'inventaire du joueur",
                "§a  /invsee ec <joueur> §f- ouvre son coffre de l'Ender",
                "§a  /invsee armor <joueur> §f- son armure et sa main gauche (modifiables)",
                "§a  /invsee backpack <joueur> §f- son sac à dos (/backpack)");
    }

    /**
     * {@code /invsee <mode> <joueur>}, as a direct shortcut or through the hub (mode {@code menu}).
     * The views work on the target's live inventories: nothing is copied.
     */
    private static int invsee(CommandSourceStack src, String mode, String targetName) {
        ServerPlayer viewer = self(src);
        if (viewer == null) {
            return 0;
        }
        // The viewer is resolved first, so the console gets the player-only message before any
        // name lookup.
        ServerPlayer target = online(src, targetName);
        if (target == null) {
            return 0;
        }
        String who = target.getScoreboardName();
        // Plain inv and inventory have no case and use the default full-inventory view; only the
        // ender chest view checks a sub-permission here.
        switch (mode) {
            case "ec", "enderchest" -> {
                // The sub-permission is checked per mode, so hub clicks on the ender chest icon
                // are checked again.
                if (!sub(src, "invsee", "enderchest")) {
                    return fail(src, "Tu n'as pas la permission de voir les coffres de l'Ender !");
                }
                openChest(viewer, target.getEnderChestInventory(),
                        Component.literal("Coffre de l'Ender de " + who));
                return ok(src, "Ouverture du coffre de l'Ender de " + who + "...");
            }
            // The nine-entry map fills one row: display slots 0-3 show inventory indices 39 down
            // to 36, slot 4 shows 40, and slots 5-8 map to -1 and become locked slots in openView.
            case "armor", "armour" -> {
                // Armure (39-36) et main gauche (40), modifiables ; le reste du rang est verrouillé.
                openView(viewer, new InvSeeContainer(target, new int[]{39, 38, 37, 36, 40, -1, -1, -1, -1}),
                        1, Component.literal("Armure de " + who));
                return ok(src, "Ouverture de l'armure de " + who + "...");
            }
            // Delegates with the target's name, so backpack applies its own others permission and
            // opens the caller's bag if they named themselves.
            case "backpack", "sac" -> {
                return backpack(src, who);
            }
            // The hub is opened before the message is sent; icon clicks then come back into invsee
            // with this same source.
            case "menu" -> {
                openHub(src, viewer, target);
                return ok(src, "InvSee de " + who + " : choisis ce que tu veux voir.");
            }
            default -> {
                // 41 cases réelles sur 5 rangs, les dernières cases sont verrouillées.
                int[] map = new int[InvSeeContainer.SIZE];
                // Example: SIZE 45 and REAL 41 give display slots 0-40 mapped to the same
                // inventory indices and 41-44 mapped to -1.
                for (int i = 0; i < map.length; i++) {
                    map[i] = i < InvSeeContainer.REAL ? i : -1;
                }
                openView(viewer, new InvSeeContainer(target, map), 5,
                        Component.literal("Inventaire de " + who));
                return ok(src, "Ouverture de l'inventaire de " + who + "...");
            }
        }
    }

    /** Opens a {@link ChestMenu} drawing {@code container} through {@code rows} chest rows. */
    private static void openView(ServerPlayer viewer, InvSeeContainer container, int rows, Component title) {
        // The factory builds a chest menu over the mapping container, then swaps each unmapped
        // slot for one that refuses both placing and taking.
        viewer.openMenu(new SimpleMenuProvider((id, inv, p) -> {
            ChestMenu menu = new ChestMenu(chestType(rows), id, inv, container, rows);
            // Cases non mappées : remplacées par des cases verrouillées, où l'on ne peut ni poser
            // ni prendre d'objet.
            for (int i = 0; i < container.getContainerSize(); i++) {
                // In a ChestMenu the container slots come first, so menu slot i is container slot
                // i and can be checked with mapped(i).
                if (!container.mapped(i)) {
                    // The replacement copies the old slot's container, index and screen position,
                    // so the client layout stays the same.
                    Slot old = menu.slots.get(i);
                    // The two overrides block placing and taking; since getItem returns EMPTY for
                    // unmapped slots, these slots always look empty.
                    Slot locked = new Slot(old.container, i, old.x, old.y) {
                        @Override
                        public boolean mayPlace(ItemStack stack) {
                            return false;
                        }

                        @Override
                        public boolean mayPickup(Player player) {
                            return false;
                        }
                    };
                    // index is the slot's position in the menu, set when the original slot was
                    // added; copying it keeps menu lookups consistent after the swap.
                    locked.index = old.index;
                    // The list entry is replaced in place, keeping the slot count and order the
                    // client expects.
                    menu.slots.set(i, locked);
                }
            }
            return menu;
        }, title));
    }

    /**
     * The /invsee hub: one icon per view, plus up to four backpacks carried by the target. Icon
     * clicks call {@link #invsee} again with the original source, so its checks apply again.
     */
    private static void openHub(CommandSourceStack src, ServerPlayer viewer, ServerPlayer target) {
        String who = target.getScoreboardName();
        // One row of nine icons: views in 0-3, slot 4 empty, bags carried by the target in 5-8.
        SimpleContainer icons = new SimpleContainer(9);
        // These icons are new stacks named with CUSTOM_NAME; they never come from the target's
        // inventory.
        icons.setItem(0, icon(Items.CHEST, "§aInventaire"));
        icons.setItem(1, icon(Items.ENDER_CHEST, "§5Coffre de l'Ender"));
        icons.setItem(2, icon(Items.IRON_CHESTPLATE, "§bArmure et main gauche"));
        icons.setItem(3, icon(Items.BARREL, "§6Sac à dos (/backpack)"));
        // bagSlots records the inventory index of each bag shown, in the order of icons 5 onward.
        List<Integer> bagSlots = new ArrayList<>();
        Inventory inv = target.getInventory();
        // The scan stops after four bags because only slots 5-8 remain in the row.
        for (int i = 0; i < inv.getContainerSize() && bagSlots.size() < 4; i++) {
            if (inv.getItem(i).getItem() instanceof BackpackItem) {
                // The icon is a one-item copy, so renaming it does not touch the real bag; a bag
                // at index 12 appears in slot 5 named with case 12.
                ItemStack shown = inv.getItem(i).copyWithCount(1);
                shown.set(DataComponents.CUSTOM_NAME, Component.literal("§eSac porté (case " + i + ")"));
                // The icon slot is 5 plus the number of bags already found, read before this bag
                // is added to the list.
                icons.setItem(5 + bagSlots.size(), shown);
                bagSlots.add(i);
            }
        }
        // The hub is a one-row chest menu whose click handling is replaced entirely, so the icons
        // never move.
        viewer.openMenu(new SimpleMenuProvider(
                (id, playerInv, p) -> new ChestMenu(MenuType.GENERIC_9x1, id, playerInv, icons, 1) {
                    @Override
                    public void clicked(int slotId, int button, ContainerInput input, Player player) {
                        // Clicks outside the row, including on the viewer's own inventory slots
                        // (ids 9 and up) and outside the window, do nothing.
                        if (slotId < 0 || slotId >= 9) {
                            return; // un seul rang : hors de lui, no-op
                        }
                        // If the target left since the hub opened, the viewer's menu is closed and
                        // the executor is told instead of opening a view.
                        if (target.hasDisconnected()) {
                            viewer.closeContainer();
                            fail(src, who + " s'est déconnecté.");
                            return;
                        }
                        // Each icon calls invsee again with the original source, so that view
                        // opens in place of the hub and its permission checks run again.
                        switch (slotId) {
                            case 0 -> invsee(src, "inv", who);
                            case 1 -> invsee(src, "ec", who);
                            case 2 -> invsee(src, "armor", who);
                            case 3 -> invsee(src, "backpack", who);
                            // Slot 4 gives index -1 and slots past the bags found give an index
                            // past the list, so both do nothing.
                            default -> {
                                // Example: a click on slot 6 gives index 1, the second bag found
                                // in the scan.
                                int index = slotId - 5;
                                if (index >= 0 && index < bagSlots.size()) {
                                    // The stack is read again from the live inventory because the
                                    // bag may have been moved since the hub was built.
                                    ItemStack bag = target.getInventory().getItem(bagSlots.get(index));
                                    if (bag.getItem() instanceof BackpackItem) {
                                        // Ouvre le sac que la cible porte toujours à cette case.
                                        BackpackItem.openFor(viewer, bag, Component.literal("Sac à dos porté de " + who));
                                    } else {
                                        fail(src, "Ce sac à dos n'est plus à sa place.");
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public ItemStack quickMoveStack(Player player, int index) {
                        // Shift-clicks return EMPTY, so no stack is moved in or out of the hub.
                        return ItemStack.EMPTY;
                    }
                }, Component.literal("InvSee : " + who)));
    }

    private static ItemStack icon(Item item, String name) {
        // A new stack of one item with a custom name, used only for hub icons.
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        return stack;
    }

    private static String itemName(ItemStack stack) {
        // Gives Aucun for an empty stack, otherwise the hover name, which shows a custom name when
        // the stack has one.
        return stack.isEmpty() ? "Aucun" : stack.getHoverName().getString();
    }

    /**
     * Vue sur l'inventaire d'un joueur : chaque case renvoie à la case réelle donnée par
     * {@code map}, -1 pour une case vide et verrouillée.
     */
    private static final class InvSeeContainer implements Container {

        /** 45 cases affichées, dont 41 réelles. */
        static final int SIZE = 45;
        /**
         * Indices 0-40 of the player Inventory: the main and hotbar slots, the four armour slots
         * and the off hand.
         */
        static final int REAL = 41;

        private final ServerPlayer target;
        /**
         * Display slot i reads and writes inventory index map[i]; a negative entry means the slot
         * has no backing slot.
         */
        private final int[] map;

        InvSeeContainer(ServerPlayer target, int[] map) {
            this.target = target;
            // The array is kept as given; openView and every accessor read it, so it must not
            // change while a view is open.
            this.map = map;
        }

        boolean mapped(int slot) {
            // Bounds and sign are both checked, so out-of-range slot ids behave like locked slots
            // instead of throwing.
            return slot >= 0 && slot < map.length && map[slot] >= 0;
        }

        private Inventory inv() {
            // The target's inventory is fetched on every call, so each read and write reaches
            // their current inventory.
            return target.getInventory();
        }

        @Override
        public int getContainerSize() {
            // The container size is the map length: 9 for the armour view, 45 for the full
            // inventory.
            return map.length;
        }

        @Override
        public boolean isEmpty() {
            for (int i = 0; i < map.length; i++) {
                // Unmapped slots are ignored; the view is empty only when every mapped inventory
                // slot is empty.
                if (mapped(i) && !inv().getItem(map[i]).isEmpty()) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public ItemStack getItem(int slot) {
            // Returns the target's live stack, not a copy, so the menu edits it directly.
            return mapped(slot) ? inv().getItem(map[slot]) : ItemStack.EMPTY;
        }

        @Override
        public ItemStack removeItem(int slot, int count) {
            // Removal is forwarded to the target's inventory; unmapped slots yield EMPTY and
            // remove nothing.
            return mapped(slot) ? inv().removeItem(map[slot], count) : ItemStack.EMPTY;
        }

        @Override
        public ItemStack removeItemNoUpdate(int slot) {
            return mapped(slot) ? inv().removeItemNoUpdate(map[slot]) : ItemStack.EMPTY;
        }

        @Override
        public void setItem(int slot, ItemStack stack) {
            if (mapped(slot)) {
                // Writes to unmapped slots are dropped, so nothing can be stored in a locked slot.
                inv().setItem(map[slot], stack);
            }
        }

        @Override
        public void setChanged() {
            // Forwarded so the target's inventory is marked changed when the viewer edits it.
            inv().setChanged();
        }

        @Override
        public boolean stillValid(Player player) {
            // The menu's validity check relies on this, so a viewer's view closes once the target
            // is removed from the world or disconnects.
            return !target.isRemoved() && !target.hasDisconnected();
        }

        @Override
        public void clearContent() {
            // Ne vide jamais l'inventaire de la cible.
        }
    }

    // ---- /paladrill --------------------------------------------------------

    private static int paladrillHelp(CommandSourceStack src) {
        // Two fixed /paladrill lines come first, then one line per configured command that passes
        // the filter below.
        List<String> out = new ArrayList<>();
        out.add(SpigotConfig.prefix() + "§eCommandes disponibles :");
        out.add("§a /paladrill reload §f- recharge config/pala-spigot.yml");
        out.add("§a /paladrill version §f- version du mod");
        // Iterates the keys of the commands config section, so a command registered here but
        // missing from that section never appears.
        for (String name : SpigotConfig.getMap("commands").keySet()) {
            String desc = SpigotConfig.commandDescription(name);
            // Only commands registered here under their own name and available to the source.
            if (!desc.isEmpty() && REGISTERED.contains(name) && available(src, name)) {
                out.add("§7 " + SpigotConfig.commandUsage(name) + " §8- §7" + desc);
            }
        }
        return lines(src, out.toArray(String[]::new));
    }

    private static int paladrillVersion(CommandSourceStack src) {
        // Reads the friendly version string of the mod with id pala from the Fabric loader, or ?
        // when that container is absent.
        String version = FabricLoader.getInstance().getModContainer("pala")
                .map(c -> c.getMetadata().getVersion().getFriendlyString()).orElse("?");
        send(src, "§bVersion du mod : §f" + version);
        return 1;
    }

    private static int paladrillReload(CommandSourceStack src) {
        // Besides the base requirement, reloading needs the reload sub-permission.
        if (!sub(src, "paladrill", "reload")) {
            return fail(src, "Tu n'as pas la permission d'utiliser cette commande !");
        }
        // reloadConfig returns null on success and an error text otherwise.
        String error = reloadConfig(src.getServer());
        if (error != null) {
            // L'ancienne config reste en vigueur : signalé à l'exécutant, pas seulement au log.
            return fail(src, "Erreur dans la configuration, ancienne version conservée : " + error);
        }
        return ok(src, "Configuration rechargée !");
    }

    /** Recharge pala-spigot.yml, renvoie l'arbre des commandes aux joueurs, renvoie l'erreur éventuelle. */
    private static String reloadConfig(MinecraftServer server) {
        // SpigotConfig.load returns the error text, or null on success.
        String error = SpigotConfig.load();
        if (error == null) {
            // Renvoi de l'arbre des commandes aux joueurs en ligne pour que les requirements
            // (commande activée/désactivée, permissions) prennent effet sans reconnexion.
            for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                // Resending the command tree makes clients re-evaluate each node's requirement; it
                // only runs after a successful load.
                server.getCommands().sendCommands(p);
            }
        }
        return error;
    }

    // ---- /knockback ---------------------------------------------------------

    private static int knockbackHelp(CommandSourceStack src) {
        // Help only: every line is sent as plain success output with a result of 1.
        return lines(src, "§bÉditeur de recul", "§7----------------",
                "§bRecharger le recul depuis la config :", "§3/knockback reload",
                "§3/knockback debugnormal §7| §3/knockback debugsprint");
    }

    private static int knockbackReload(CommandSourceStack src) {
        // Reloads the whole config file, the same way /paladrill reload does, with no
        // sub-permission check.
        String error = reloadConfig(src.getServer());
        if (error != null) {
            return fail(src, "Erreur dans la configuration : " + error);
        }
        // Shows the loaded values with the same defaults used by knockbackDebug and the enabled
        // flag from SpigotFeatures.
        return lines(src, "§bConfiguration du recul rechargée !", "§7----------------",
                "§bRecul personnalisé activé : §f" + SpigotFeatures.knockbackEnabled(),
                "§bSol horizontal : §f" + SpigotConfig.getDouble("ground_horizontal_multiplier", 0.42),
                "§bSol vertical :   §f" + SpigotConfig.getDouble("ground_vertical_multiplier", 0.30),
                "§bAir horizontal : §f" + SpigotConfig.getDouble("air_horizontal_multiplier", 0.42),
                "§bAir vertical :   §f" + SpigotConfig.getDouble("air_vertical_multiplier", 0.30),
                "§bSprint horiz. :  §f" + SpigotConfig.getDouble("sprint_multiplier_horizontal", 2.0),
                "§bSprint vert. :   §f" + SpigotConfig.getDouble("sprint_multiplier_vertical", 1.3),
                "§bSprint yaw :     §f" + SpigotConfig.getDouble("sprint_yaw_factor", 0.5),
                "§7----------------");
    }

    private static int knockbackDebug(CommandSourceStack src, boolean sprint) {
        ServerPlayer player = self(src);
        if (player == null) {
            return 0;
        }
        // Only the ground multipliers are used; the air values are shown by reload but not applied
        // here.
        double h = SpigotConfig.getDouble("ground_horizontal_multiplier", 0.42);
        double v = SpigotConfig.getDouble("ground_vertical_multiplier", 0.30);
        // With the defaults the sprint vector is 0.42 × 2.0 = 0.84 horizontally and 0.30 × 1.3 =
        // 0.39 vertically.
        if (sprint) {
            h *= SpigotConfig.getDouble("sprint_multiplier_horizontal", 2.0);
            v *= SpigotConfig.getDouble("sprint_multiplier_vertical", 1.3);
        }
        // The horizontal part goes on the x axis with z at 0, so the push direction is fixed in
        // world coordinates, not taken from where the player is looking.
        SpigotFeatures.launch(player, new Vec3(h, v, 0));
        return ok(src, "Recul appliqué (" + (sprint ? "SPRINT" : "NORMAL") + ").");
    }

    // ---- commandes vanilla routées ------------------------------------------

    private static int vanilla(CommandSourceStack src, String command, String message) {
        // The copy of the source gets OWNER-level permission and suppressed output, so the vanilla
        // command runs even for callers without operator rights and prints nothing itself.
        CommandSourceStack elevated = src.withPermission(LevelBasedPermissionSet.OWNER).withSuppressedOutput();
        // performPrefixedCommand accepts the command with or without a leading slash; its result
        // is not checked.
        src.getServer().getCommands().performPrefixedCommand(elevated, command);
        // The confirmation is sent whatever the vanilla command returned.
        return ok(src, message);
    }

    // ---- /speed : vitesse de marche et de vol (0-10) --------------

    /** Vitesse visée par /speed : marche, vol ou les deux. */
    private enum SpeedKind { WALK, FLY, BOTH }

    private static RequiredArgumentBuilder<CommandSourceStack, String> speedValue(SpeedKind kind) {
        // The speed is read as a word so it can contain a comma; speed parses it and checks the
        // range.
        return Commands.argument("vitesse", StringArgumentType.word())
                .executes(c -> speed(c.getSource(), kind, name(c, "vitesse"), null))
                .then(player("joueur").executes(c -> speed(c.getSource(), kind, name(c, "vitesse"), name(c, "joueur"))));
    }

    private static int speedUsage(CommandSourceStack src) {
        ServerPlayer p = src.getPlayer();
        List<String> out = new ArrayList<>(List.of(
                SpigotConfig.prefix() + "§e=== Commandes de vitesse ===",
                "§e /speed walk <0-10> [joueur] §7- vitesse de marche",
                "§e /speed fly <0-10> [joueur] §7- vitesse de vol",
                "§e /speed reset [joueur] §7- vitesses par défaut",
                "§e /speed check [joueur] §7- vitesses actuelles"));
        // Current speeds are only listed when the source is a player; the console gets the usage
        // lines alone.
        if (p != null) {
            out.add("§7 Marche actuelle : " + format(p.getAbilities().getWalkingSpeed()));
            out.add("§7 Vol actuel : " + format(p.getAbilities().getFlyingSpeed()));
        }
        return lines(src, out.toArray(String[]::new));
    }

    /** Valeur affichée : vitesse ability × 20 (0.1 ↔ 2). */
    private static String format(float abilitySpeed) {
        // Example: 0.1 × 20 gives 2.0 and 0.05 × 20 gives 1.0; Locale.ROOT keeps the decimal point
        // a dot.
        return String.format(Locale.ROOT, "%.1f", abilitySpeed * 20F);
    }

    private static ServerPlayer speedTarget(CommandSourceStack src, String targetName) {
        // With no name the caller is targeted, and self rejects console sources.
        if (targetName == null) {
            return self(src);
        }
        // Changing another player's speed needs the speed others sub-permission, checked before
        // the name lookup.
        if (!sub(src, "speed", "others")) {
            fail(src, "Tu n'as pas la permission de modifier la vitesse des autres joueurs !");
            return null;
        }
        return online(src, targetName);
    }

    private static void applyWalk(ServerPlayer target, float speed) {
        // Walking speed is written both to the abilities and to the movement speed attribute base.
        target.getAbilities().setWalkingSpeed(speed);
        // L'attribut de vitesse reçoit aussi la valeur : on garde les deux en phase.
        AttributeInstance attribute = target.getAttribute(Attributes.MOVEMENT_SPEED);
        if (attribute != null) {
            // The attribute can be missing on the entity, hence the null check.
            attribute.setBaseValue(speed);
        }
    }

    private static int speed(CommandSourceStack src, SpeedKind kind, String raw, String targetName) {
        float value;
        try {
            // A comma is turned into a dot, so 1,5 parses as 1.5.
            value = Float.parseFloat(raw.replace(',', '.'));
        } catch (NumberFormatException e) {
            return fail(src, "Vitesse invalide ! Utilise un nombre entre 0 et 10.");
        }
        // The negated form also rejects NaN, since any comparison with NaN is false; Infinity
        // fails the upper bound.
        if (!(value >= 0 && value <= 10)) {
            return fail(src, "La vitesse doit être comprise entre 0 et 10 !");
        }
        ServerPlayer target = speedTarget(src, targetName);
        if (target == null) {
            return 0;
        }
        // Example: 10 gives 0.5, 2 gives 0.1 (the default walk speed) and 1 gives 0.05 (the
        // default fly speed).
        float ability = value / 20F;
        // BOTH passes both tests, so it sets walk and fly speed.
        if (kind != SpeedKind.FLY) {
            applyWalk(target, ability);
        }
        if (kind != SpeedKind.WALK) {
            target.getAbilities().setFlyingSpeed(ability);
        }
        // onUpdateAbilities sends the changed abilities to the target's client.
        target.onUpdateAbilities();
        // BOTH gets an empty description, and the messages below only add the space when it is not
        // empty.
        String what = kind == SpeedKind.WALK ? "de marche" : kind == SpeedKind.FLY ? "de vol" : "";
        String shown = format(ability);
        // Reference comparison with the source's player: the console always takes the notify
        // branch.
        if (target == src.getPlayer()) {
            return ok(src, "Vitesse " + what + (what.isEmpty() ? "" : " ") + "réglée à " + shown + " !");
        }
        // The target gets a popup naming the executor, and the executor gets a separate
        // confirmation.
        notify(target, "§aTa vitesse " + what + (what.isEmpty() ? "" : " ") + "a été réglée à " + shown
                + " par " + src.getTextName() + " !");
        return ok(src, "Vitesse " + what + (what.isEmpty() ? "" : " ") + "de " + target.getScoreboardName()
                + " réglée à " + shown + " !");
    }

    private static int speedReset(CommandSourceStack src, String targetName) {
        ServerPlayer target = speedTarget(src, targetName);
        if (target == null) {
            return 0;
        }
        // The reset uses the same defaults as the documented 0-10 scale: 2 for walking and 1 for
        // flying.
        applyWalk(target, DEFAULT_WALK);
        target.getAbilities().setFlyingSpeed(DEFAULT_FLY);
        target.onUpdateAbilities();
        if (target == src.getPlayer()) {
            return ok(src, "Tes vitesses sont revenues à la normale !");
        }
        notify(target, "§aTes vitesses ont été remises à la normale par " + src.getTextName() + " !");
        return ok(src, "Vitesses de " + target.getScoreboardName() + " remises à la normale !");
    }

    private static int speedCheck(CommandSourceStack src, String targetName) {
        ServerPlayer target = speedTarget(src, targetName);
        if (target == null) {
            return 0;
        }
        Abilities a = target.getAbilities();
        // Only the ability values are shown, not the movement speed attribute that applyWalk also
        // sets.
        String who = target == src.getPlayer() ? "Tes vitesses" : "Vitesses de " + target.getScoreboardName();
        return lines(src, SpigotConfig.prefix() + "§b" + who + " :",
                "§7 Marche : " + format(a.getWalkingSpeed()),
                "§7 Vol : " + format(a.getFlyingSpeed()));
    }

    // ---- /rocket : propulsion dans le ciel --------------------

    private static int rocket(CommandSourceStack src, String targetName) {
        ServerPlayer target;
        if (targetName == null) {
            // With no name the source's own player is used, and the console must name a target.
            target = src.getPlayer();
            if (target == null) {
                return fail(src, "Précise un joueur depuis la console !");
            }
        } else {
            // The rocket others permission is checked for every source naming a target, console
            // included.
            if (!sub(src, "rocket", "others")) {
                return fail(src, "Tu n'as pas la permission de propulser les autres joueurs !");
            }
            target = online(src, targetName);
            if (target == null) {
                return 0;
            }
        }
        // Impulsion verticale : le joueur monte droit.
        SpigotFeatures.launch(target, new Vec3(0, 2.5, 0));
        // The firework sound plays at the target's position with no excluded player, so the target
        // hears it too.
        target.level().playSound(null, target.getX(), target.getY(), target.getZ(),
                SoundEvents.FIREWORK_ROCKET_LAUNCH, SoundSource.PLAYERS, 1F, 1F);
        if (target == src.getPlayer()) {
            return ok(src, "Whoosh ! Te voilà propulsé dans le ciel !");
        }
        notify(target, "§eTu as été propulsé par " + src.getTextName() + " !");
        return ok(src, target.getScoreboardName() + " a été propulsé dans le ciel !");
    }

    // ---- /fly [joueur] : bascule du vol (double saut) --------

    private static int fly(CommandSourceStack src, String targetName) {
        ServerPlayer target;
        if (targetName == null) {
            target = src.getPlayer();
            if (target == null) {
                return fail(src, "Précise un joueur depuis la console !");
            }
        } else {
            // Depuis la console : pas de vérification de permission.
            if (src.getPlayer() != null && !sub(src, "fly", "others")) {
                return fail(src, "Tu n'as pas la permission de changer le vol des autres joueurs !");
            }
            target = online(src, targetName);
            if (target == null) {
                return 0;
            }
        }
        // Creative and spectator are refused before toggling, so mayfly is not changed in those
        // modes.
        if (target.isCreative() || target.isSpectator()) {
            return fail(src, target.getScoreboardName() + " est déjà dans un mode de jeu qui permet de voler !");
        }
        Abilities abilities = target.getAbilities();
        // The command toggles: the new state is the opposite of the current mayfly flag.
        boolean enabled = !abilities.mayfly;
        abilities.mayfly = enabled;
        if (!enabled) {
            abilities.flying = false; // arrête le vol en cours
        }
        target.onUpdateAbilities();
        if (target == src.getPlayer()) {
            // Turning flight off is reported through fail, so the command returns 0 and shows red
            // text in that case.
            return enabled ? ok(src, "Vol activé ! Double saut pour voler.") : fail(src, "Vol désactivé !");
        }
        notify(target, enabled
                ? "§aLe vol a été activé par " + src.getTextName() + " !"
                : "§cLe vol a été désactivé par " + src.getTextName() + " !");
        return enabled ? ok(src, "Vol activé pour " + target.getScoreboardName() + " !")
                : fail(src, "Vol désactivé pour " + target.getScoreboardName() + " !");
    }

    // ---- /repair : répare l'objet tenu (ou tout l'inventaire en /repair all) --

    /** Répare l'objet ; renvoie vrai s'il était endommagé. */
    private static boolean repairStack(ItemStack stack) {
        // Empty, undamageable or undamaged stacks are left alone and count as not repaired.
        if (stack.isEmpty() || !stack.isDamageableItem() || !stack.isDamaged()) {
            return false;
        }
        // The damage is reset on the stack object itself, so a stack taken from an inventory is
        // repaired in place.
        stack.setDamageValue(0);
        return true;
    }

    private static int repair(CommandSourceStack src, String arg) {
        ServerPlayer player = self(src);
        if (player == null) {
            return 0;
        }
        // The executor must be a player even when naming someone else. The word all is checked
        // before names, so a player named all cannot be targeted, and all repairs the executor's
        // own inventory.
        ServerPlayer target = player;
        // Cible : un nom de joueur (l'objet qu'il tient), "all" (tout l'inventaire) ou vide (la main).
        if (arg != null && arg.equalsIgnoreCase("all")) {
            if (!sub(src, "repair", "all")) {
                return fail(src, "Tu n'as pas la permission de tout réparer !");
            }
            Inventory inv = player.getInventory();
            int count = 0;
            // Every inventory slot up to getContainerSize is covered, including armour and off
            // hand; each damaged stack adds one to the count.
            for (int i = 0; i < inv.getContainerSize(); i++) {
                if (repairStack(inv.getItem(i))) {
                    count++;
                }
            }
            // Example: three damaged tools give 3 objet(s) réparé(s); none gives a failure.
            return count == 0 ? fail(src, "Aucun objet à réparer !") : ok(src, count + " objet(s) réparé(s) !");
        }
        // Any other word is a player name and needs the repair others sub-permission.
        if (arg != null) {
            if (!sub(src, "repair", "others")) {
                return fail(src, "Tu n'as pas la permission de réparer les objets des autres joueurs !");
            }
            target = online(src, arg);
            if (target == null) {
                return 0;
            }
        }
        // Only the main-hand item is repaired, for the executor or the named target.
        ItemStack held = target.getMainHandItem();
        if (held.isEmpty()) {
            return fail(src, "Il faut tenir un objet pour le réparer !");
        }
        // These checks come before repairStack so each case gets its own message: empty hand,
        // undamageable item, or already full.
        if (!held.isDamageableItem()) {
            return fail(src, "Cet objet ne peut pas être réparé !");
        }
        if (!repairStack(held)) {
            return fail(src, "Cet objet est déjà entièrement réparé !");
        }
        return ok(src, "Objet réparé !");
    }

    // ---- /up /down [joueur] : remonte ou descend d'un étage ----------------

    /** Vrai si le bloc a une forme de collision (on peut s'y tenir). */
    private static boolean solid(ServerLevel level, BlockPos pos) {
        // A block counts as solid when its collision shape is not empty, so slabs and fences count
        // while plants do not.
        return !level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
    }

    /** Vrai si le bloc n'a ni collision ni fluide. */
    private static boolean free(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // A free block has no collision and no fluid, so water or lava above a surface prevents it
        // from counting as a floor.
        return state.getCollisionShape(level, pos).isEmpty() && state.getFluidState().isEmpty();
    }

    /**
     * L'étage suivant au-dessus ({@code up}) ou en dessous d'un joueur posé au bloc {@code feet} :
     * la hauteur des pieds sur la première surface solide avec deux blocs libres au-dessus, ou
     * {@code null} s'il n'y en a pas.
     */
    private static Integer nextFloor(ServerLevel level, BlockPos feet, boolean up) {
        int x = feet.getX(), z = feet.getZ();
        if (up) {
            // The upward scan stops two below the top so both free checks stay within the height
            // limit. Example: feet at 64 with 70 solid and 71-72 free returns 71.
            for (int y = feet.getY() + 1; y <= level.getMaxY() - 2; y++) {
                BlockPos f = new BlockPos(x, y, z);
                if (solid(level, f) && free(level, f.above()) && free(level, f.above(2))) {
                    // The result is the block above the surface, which is where the player's feet
                    // go.
                    return y + 1;
                }
            }
        } else {
            // The downward scan starts two below the feet, skipping the block currently stood on.
            // Example: feet at 64 with 50 solid and 51-52 free returns 51.
            for (int y = feet.getY() - 2; y >= level.getMinY(); y--) {
                BlockPos f = new BlockPos(x, y, z);
                if (solid(level, f) && free(level, f.above()) && free(level, f.above(2))) {
                    return y + 1;
                }
            }
        }
        // null when no floor is found in the scanned range; floor turns that into a failure
        // message.
        return null;
    }

    private static int floor(CommandSourceStack src, String targetName, boolean up) {
        // The executor must be a player even when moving someone else, because the result messages
        // and notification name them.
        ServerPlayer executor = self(src);
        if (executor == null) {
            return 0;
        }
        String cmd = up ? "up" : "down";
        ServerPlayer target = executor;
        if (targetName != null) {
            // The sub-permission follows the direction, so up and down can be granted separately.
            if (!sub(src, cmd, "others")) {
                return fail(src, "Tu n'as pas la permission de déplacer les autres joueurs.");
            }
            target = online(src, targetName);
            if (target == null) {
                return 0;
            }
        }
        ServerLevel level = target.level();
        // The scan uses the target's current block column; x and z are unchanged.
        Integer y = nextFloor(level, target.blockPosition(), up);
        if (y == null) {
            return fail(src, "Aucun étage " + (up ? "au-dessus" : "en dessous") + " de "
                    + (target == executor ? "toi" : target.getScoreboardName()) + ".");
        }
        BlockPos pos = target.blockPosition();
        // The player is centred on the block with x and z + 0.5 and keeps their facing; teleport
        // records the move through PalaBack and plays the arrival sound.
        teleport(target, level, pos.getX() + 0.5, y, pos.getZ() + 0.5, target.getYRot(), target.getXRot());
        String where = up ? "à l'étage du dessus" : "à l'étage du dessous";
        if (target == executor) {
            return ok(src, "Te voilà " + where + " ! (Y : " + y + ")");
        }
        notify(target, "§aTu as été déplacé " + where + " par " + executor.getScoreboardName() + " ! (Y : " + y + ")");
        return ok(src, target.getScoreboardName() + " a été déplacé " + where + " ! (Y : " + y + ")");
    }

    // ---- /killhostile : supprime les monstres, Wither exclu ------------------

    private static int killHostile(CommandSourceStack src) {
        ServerPlayer player = self(src);
        if (player == null) {
            return 0;
        }
        List<Entity> victims = new ArrayList<>();
        // Only the executor's current level is scanned, not the other dimensions.
        for (Entity e : player.level().getAllEntities()) {
            // Épargne les mobs nommés (sauf par l'étiquette du stacker), tagués ou persistants.
            if (e instanceof Monster && !(e instanceof WitherBoss)
                    && (!e.hasCustomName() || PalaMobStacker.hasOwnLabel(e))
                    && e.entityTags().isEmpty()
                    && (!(e instanceof Mob mob) || !mob.isPersistenceRequired())) {
                // Matches are collected first and removed afterwards, so the loop never removes
                // entities from the collection it is iterating.
                victims.add(e);
            }
        }
        // discard removes each entity directly, without a death and so without drops.
        victims.forEach(Entity::discard);
        return ok(src, victims.size() + " monstre(s) hostile(s) supprimé(s) dans ce monde !");
    }

    // ---- /warp ---------------------------------------------------------------

    private static LiteralArgumentBuilder<CommandSourceStack> warpTree(
            LiteralArgumentBuilder<CommandSourceStack> root) {
        // A bare /warp shows the configured usage and returns 0.
        root.executes(c -> usage(c.getSource(), "warp"));
        // create and set take a free word without suggestions because the warp does not exist yet.
        for (String l : List.of("create", "set")) {
            root.then(Commands.literal(l).then(Commands.argument("nom", StringArgumentType.word())
                    .executes(c -> warpCreate(c.getSource(), name(c, "nom"), false))));
        }
        // These synonyms and the ones below use warpName, which suggests existing warps.
        for (String l : List.of("modify", "move")) {
            root.then(Commands.literal(l).then(warpName()
                    .executes(c -> warpCreate(c.getSource(), name(c, "nom"), true))));
        }
        for (String l : List.of("delete", "remove")) {
            root.then(Commands.literal(l).then(warpName()
                    .executes(c -> warpDelete(c.getSource(), name(c, "nom")))));
        }
        for (String l : List.of("tp", "teleport", "go")) {
            root.then(Commands.literal(l).then(warpName()
                    .executes(c -> warpTeleport(c.getSource(), name(c, "nom")))));
        }
        // list takes no argument; its permission is checked in warpList.
        root.then(Commands.literal("list").executes(c -> warpList(c.getSource())));
        root.then(Commands.literal("info").then(warpName()
                .executes(c -> warpInfo(c.getSource(), name(c, "nom")))));
        // Forme courte : /warp <nom> = téléportation.
        root.then(warpName().executes(c -> warpTeleport(c.getSource(), name(c, "nom"))));
        // The root is returned with its children added. The short form is an argument beside the
        // literals, so a warp named like a subcommand such as list is only reachable through /warp
        // tp.
        return root;
    }

    private static RequiredArgumentBuilder<CommandSourceStack, String> warpName() {
        // Suggestions read the current warp names each time they are requested.
        return Commands.argument("nom", StringArgumentType.word())
                .suggests((c, b) -> SharedSuggestionProvider.suggest(SpigotWarps.all().keySet(), b));
    }

    private static int warpCreate(CommandSourceStack src, String raw, boolean modify) {
        // Creating and moving use separate sub-permissions, checked before the player requirement.
        String perm = modify ? "modify" : "create";
        if (!sub(src, "warp", perm)) {
            return fail(src, "Tu n'as pas la permission de " + (modify ? "modifier" : "créer") + " des warps !");
        }
        ServerPlayer player = src.getPlayer();
        if (player == null) {
            return fail(src, "Seuls les joueurs peuvent " + (modify ? "modifier" : "créer") + " des warps !");
        }
        // Lowercased before validation: Spawn becomes spawn and passes, while my.warp fails
        // because dots are not allowed and anything over 32 characters is rejected.
        String name = raw.toLowerCase(Locale.ROOT);
        // Every other warp handler lowercases its name the same way, so lookups match the stored
        // key.
        if (!name.matches("[a-z0-9_-]{1,32}")) {
            return fail(src, "Nom de warp invalide (lettres, chiffres, _ et -, 32 caractères max).");
        }
        // The map from SpigotWarps.all() is changed directly and then written out by save.
        Map<String, SpigotWarps.Warp> warps = SpigotWarps.all();
        SpigotWarps.Warp warp = warps.get(name);
        if (modify && warp == null) {
            return fail(src, "Le warp « " + name + " » n'existe pas !");
        }
        if (!modify && warp != null) {
            return fail(src, "Le warp « " + name + " » existe déjà ! Utilise /warp modify " + name + " pour le déplacer.");
        }
        // A new warp records its creator and creation time; modify keeps both and only replaces
        // the position.
        if (warp == null) {
            warp = new SpigotWarps.Warp();
            warp.creator = player.getScoreboardName();
            warp.created = System.currentTimeMillis();
        }
        // The world is stored as the dimension identifier string, which level() turns back into a
        // dimension for teleports.
        warp.world = player.level().dimension().identifier().toString();
        warp.x = player.getX();
        warp.y = player.getY();
        warp.z = player.getZ();
        warp.yaw = player.getYRot();
        warp.pitch = player.getXRot();
        warps.put(name, warp);
        // Saved after every change so the stored warps match the map.
        SpigotWarps.save();
        return ok(src, modify
                ? "Position du warp « " + name + " » mise à jour !"
                : "Warp « " + name + " » créé !");
    }

    private static int warpDelete(CommandSourceStack src, String raw) {
        if (!sub(src, "warp", "delete")) {
            return fail(src, "Tu n'as pas la permission de supprimer des warps !");
        }
        String name = raw.toLowerCase(Locale.ROOT);
        // remove returns null when no warp had that name, so the lookup and deletion are one step;
        // no player is needed, so the console can delete.
        if (SpigotWarps.all().remove(name) == null) {
            return fail(src, "Le warp « " + name + " » n'existe pas !");
        }
        SpigotWarps.save();
        return ok(src, "Warp « " + name + " » supprimé !");
    }

    private static int warpTeleport(CommandSourceStack src, String raw) {
        // The source must be a player, checked before the teleport permission.
        ServerPlayer player = src.getPlayer();
        if (player == null) {
            return fail(src, "Seuls les joueurs peuvent se téléporter à un warp !");
        }
        if (!sub(src, "warp", "teleport")) {
            return fail(src, "Tu n'as pas la permission de te téléporter aux warps !");
        }
        String name = raw.toLowerCase(Locale.ROOT);
        // Names are lowercased before lookup, matching how warpCreate stores them.
        SpigotWarps.Warp warp = SpigotWarps.all().get(name);
        if (warp == null) {
            return fail(src, "Le warp « " + name + " » n'existe pas !");
        }
        // A warp whose stored world cannot be resolved is reported instead of being teleported to.
        ServerLevel level = level(src.getServer(), warp.world);
        if (level == null) {
            return fail(src, "Le monde « " + warp.world + " » du warp « " + name + " » n'existe pas !");
        }
        teleport(player, level, warp.x, warp.y, warp.z, warp.yaw, warp.pitch);
        return ok(src, "Téléporté au warp « " + name + " » !");
    }

    private static int warpList(CommandSourceStack src) {
        if (!sub(src, "warp", "list")) {
            return fail(src, "Tu n'as pas la permission de lister les warps !");
        }
        // Names are listed in the map's iteration order.
        Set<String> names = SpigotWarps.all().keySet();
        if (names.isEmpty()) {
            return lines(src, SpigotConfig.prefix() + "§eAucun warp n'a encore été créé.");
        }
        // The names are joined with gray commas on one line after the header with the count.
        return lines(src, SpigotConfig.prefix() + "§bWarps disponibles (" + names.size() + ") :",
                "§f" + String.join("§7, §f", names));
    }

    private static int warpInfo(CommandSourceStack src, String raw) {
        if (!sub(src, "warp", "info")) {
            return fail(src, "Tu n'as pas la permission de voir les informations des warps !");
        }
        String name = raw.toLowerCase(Locale.ROOT);
        SpigotWarps.Warp warp = SpigotWarps.all().get(name);
        if (warp == null) {
            return fail(src, "Le warp « " + name + " » n'existe pas !");
        }
        // Only world, rounded position and creator are shown; the creation time and facing are
        // not.
        return lines(src, SpigotConfig.prefix() + "§bWarp : §f" + name,
                "§7Monde : §f" + warp.world,
                "§7Position : §f" + String.format(Locale.ROOT, "%.1f, %.1f, %.1f", warp.x, warp.y, warp.z),
                "§7Créateur : §f" + warp.creator);
    }

    // ---- partagé ------------------------------------------------------------

    /** The level of a config world name, or {@code null} when blank or inexistent. */
    private static ServerLevel level(MinecraftServer server, String world) {
        // A blank world name gives null without consulting the config.
        if (world == null || world.isBlank()) {
            return null;
        }
        // SpigotConfig.dimensionId turns the config name into an identifier string; tryParse
        // returns null on malformed input instead of throwing.
        Identifier id = Identifier.tryParse(SpigotConfig.dimensionId(world));
        return id == null ? null : server.getLevel(ResourceKey.create(Registries.DIMENSION, id));
    }

    /** Téléporte un joueur et joue le son de téléportation de l'enderman à l'arrivée. */
    private static void teleport(ServerPlayer player, ServerLevel level, double x, double y, double z,
                                 float yaw, float pitch) {
        // Called before the move, so PalaBack still sees the player's starting position along with
        // the destination.
        PalaBack.beforeTeleport(player, level, new Vec3(x, y, z));
        // An empty set of relative flags makes x, y, z, yaw and pitch absolute.
        player.teleportTo(level, x, y, z, Set.of(), yaw, pitch, true);
        // The sound plays at the destination with no excluded player, so the arriving player hears
        // it as well.
        level.playSound(null, x, y, z, SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1F, 1F);
    }
}

/*
 * Registers the server's chat commands with Brigadier and implements most of them as static
 * handlers: admin tools under /pala, teleports (spawn, top, bottom, rtp, homes, zones, dimensions,
 * tpa), private messages, money, the market, factions and small utilities, many of which forward
 * to other game modules. Each handler gets the caller from the command source, reads or changes
 * shared per-player and per-faction records, calls markDirty on each store it changed, and answers
 * with a chat line or a popup. Delayed teleports go through static maps keyed by player UUID that
 * hold a due server tick. Four end-of-tick callbacks, added once by register, empty those maps and
 * perform the moves. Every position-based teleport ends in teleportPlayer, which stands the player
 * one block above the block it is given, so callers pass the floor block.
 */
package fr.lanrario.pala;

import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import fr.lanrario.pala.core.PalaAvm;
import fr.lanrario.pala.core.PalaBack;
import fr.lanrario.pala.core.PalaBlackMarket;
import fr.lanrario.pala.core.PalaCombat;
import fr.lanrario.pala.core.PalaConfig;
import fr.lanrario.pala.core.PalaDungeon;
import fr.lanrario.pala.core.PalaEggHunt;
import fr.lanrario.pala.core.PalaFactions;
import fr.lanrario.pala.core.PalaGolem;
import fr.lanrario.pala.core.PalaInvest;
import fr.lanrario.pala.core.PalaJobBoss;
import fr.lanrario.pala.core.PalaJobs;
import fr.lanrario.pala.core.PalaKoth;
import fr.lanrario.pala.core.PalaLag;
import fr.lanrario.pala.core.PalaLucky;
import fr.lanrario.pala.core.PalaMarket;
import fr.lanrario.pala.core.PalaOldCombat;
import fr.lanrario.pala.core.PalaPass;
import fr.lanrario.pala.core.PalaPermissions;
import fr.lanrario.pala.core.PalaPets;
import fr.lanrario.pala.core.PalaShop;
import fr.lanrario.pala.core.PalaSkills;
import fr.lanrario.pala.core.PalaSpells;
import fr.lanrario.pala.core.PalaStorage;
import fr.lanrario.pala.core.PalaTech;
import fr.lanrario.pala.core.PalaTotemEvent;
import fr.lanrario.pala.core.PalaTrade;
import fr.lanrario.pala.core.PalaVillage;
import fr.lanrario.pala.core.PalaWarzone;
import fr.lanrario.pala.core.PalaWorldBoss;
import fr.lanrario.pala.db.PalaDb;
import fr.lanrario.pala.events.PalaFactionProtect;
import fr.lanrario.pala.machine.PalaHomeRemoverBlock;
import fr.lanrario.pala.network.PalaPopup;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Holds only static state and static handlers, all kept for the server's lifetime; the queue maps
 * below are filled by command handlers and emptied by the tick callbacks that register adds.
 */
public final class PalaCommands {

    /**
     * Parsed form of a stored location string. dimension keeps namespace and path joined by a
     * colon, so it can be compared directly with level.dimension().identifier().toString() when a
     * level is looked up.
     */
    private record ZonePos(String dimension, int x, int y, int z) {}

    /** "dimension:x:y:z" -> record (null si invalide). */
    private static ZonePos parseZone(String zone) {
        // Null and empty input both give null, so callers handle unset and malformed zones with a
        // single check.
        if (zone == null || zone.isEmpty()) {
            return null;
        }
        // The limit of 3 keeps the coordinates together in the last part:
        // "minecraft:overworld:10:64:-5" splits into "minecraft", "overworld" and "10:64:-5".
        String[] t = zone.split(":", 3);
        if (t.length != 3) {
            return null;
        }
        // The remaining part must hold exactly three numbers. A value without its namespace, such
        // as "overworld:1:2:3", leaves only "2:3" here and is rejected.
        String[] xyz = t[2].split(":");
        if (xyz.length != 3) {
            return null;
        }
        // A non-integer coordinate makes parseInt throw; it becomes null, so callers report a
        // corrupted zone or an unknown position and the command does not fail with an exception.
        try {
            return new ZonePos(t[0] + ":" + t[1],
                    Integer.parseInt(xyz[0]), Integer.parseInt(xyz[1]), Integer.parseInt(xyz[2]));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Private constructor: the class is used only through its static members.
     */
    private PalaCommands() {}

    /**
     * Pending /spawn teleports: player UUID to the server tick at which tickSpawnQueue moves them.
     * A second /spawn before then only overwrites the due tick, so a player never has two entries.
     */
    private static final Map<UUID, Long> SPAWN_QUEUE = new HashMap<>();

    /**
     * Pending /top teleports keyed by player UUID, with the due tick as value; tickTopQueue
     * empties it.
     */
    private static final Map<UUID, Long> TOP_QUEUE = new HashMap<>();
    /**
     * Delay shared by /top and /bottom: 100 ticks, the 5 seconds announced to the player at the
     * normal 20 ticks per second.
     */
    private static final long TOP_DELAY_TICKS = 100L;
    /**
     * Pending /bottom teleports, same layout as TOP_QUEUE; tickBottomQueue empties it.
     */
    private static final Map<UUID, Long> BOTTOM_QUEUE = new HashMap<>();

    /**
     * An open /tpa request: the requester's UUID and the last server tick at which /tpaccept or
     * /tpdeny still honours it.
     */
    private record TpaRequest(UUID from, long expireTick) {}

    /**
     * An accepted teleport waiting until tick at. The map key is the player who will be moved;
     * target is the player they are moved to, read again when the move happens.
     */
    private record TpaTask(UUID target, long at) {}

    /**
     * Open requests keyed by their target, so each target holds at most one: a newer /tpa from
     * anyone replaces the older one, and the target answers without naming the requester.
     */
    private static final Map<UUID, TpaRequest> TPA_REQUESTS = new HashMap<>();

    /**
     * Accepted requests waiting out their 3-second delay, keyed by the requester, so one player
     * has at most one pending move.
     */
    private static final Map<UUID, TpaTask> TPA_QUEUE = new HashMap<>();

    /**
     * For /r: each player's UUID maps to the last player they wrote to or got a message from.
     * sendPrivate writes both directions on every message.
     */
    private static final Map<UUID, UUID> LAST_MSG = new HashMap<>();

    /**
     * Server tick of each player's last successful /rtp, used for the cooldown; failed attempts
     * store nothing, so they do not start a wait.
     */
    private static final Map<UUID, Long> RTP_LAST = new HashMap<>();

    /**
     * Must be called once at startup. The callback adds every command tree each time the
     * dispatcher is built, while the four tick handlers are attached directly to END_SERVER_TICK
     * and stay for the server's lifetime.
     */
    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // /end and /overworld require the owner permission level. /nether below has no
            // requirement here and is limited inside nether() by job level instead.
            dispatcher.register(Commands.literal("end")
                    .requires(source -> Commands.LEVEL_OWNERS.check(source.permissions()))
                    .executes(ctx -> teleport(ctx.getSource(), Level.END)));

            dispatcher.register(
                    Commands.literal("nether").executes(ctx -> nether(ctx.getSource())));
            dispatcher.register(Commands.literal("overworld")
                    .requires(source -> Commands.LEVEL_OWNERS.check(source.permissions()))
                    .executes(ctx -> teleport(ctx.getSource(), Level.OVERWORLD)));

            // Every subcommand of /pala carries its own isAdmin requirement, so a player without
            // it sees none of them, and the bare /pala literal has nothing to execute.
            var givePala = Commands.literal("pala")
                    .then(Commands.literal("reload")
                            .requires(source -> isAdmin(source))
                            .executes(ctx -> reload(ctx.getSource())))
                    .then(Commands.literal("info")
                            .requires(source -> isAdmin(source))
                            .executes(ctx -> info(ctx.getSource())))
                    .then(Commands.literal("boss")
                            .requires(source -> isAdmin(source))
                            .then(Commands.literal("setspawn")
                                    .executes(ctx -> {
                                        // Stores the caller's position as the job boss spawn.
                                        // getPlayerOrException gives the console a command error
                                        // instead of a null player.
                                        PalaJobBoss.setSpawn(ctx.getSource().getPlayerOrException());
                                        return 1;
                                    }))
                            .then(Commands.literal("spawn")
                                    .executes(ctx -> {
                                        // forceSpawn reports false when it refuses, and that picks
                                        // the failure text; the command still returns 1 in both
                                        // cases.
                                        boolean ok = PalaJobBoss.forceSpawn(ctx.getSource().getServer());
                                        ctx.getSource().sendSuccess(
                                                () -> Component.literal(ok ? "§aBoss métier apparu."
                                                : "§cImpossible : combat en cours ou spawn non défini (/pala boss setspawn)."), false);
                                        return 1;
                                    })))
                    .then(Commands.literal("totem")
                            .requires(source -> isAdmin(source))
                            .then(Commands.literal("setbase")
                                    .executes(ctx -> {
                                        PalaTotemEvent.setBase(ctx.getSource().getPlayerOrException());
                                        return 1;
                                    }))
                            .then(Commands.literal("setdepot")
                                    .executes(ctx -> {
                                        PalaTotemEvent.setDepot(ctx.getSource().getPlayerOrException());
                                        return 1;
                                    }))
                            .then(Commands.literal("start")
                                    .executes(ctx -> {
                                        boolean ok = PalaTotemEvent.start(ctx.getSource().getServer());
                                        ctx.getSource().sendSuccess(
                                                () -> Component.literal(ok ? "§aTotem lancé."
                                                : "§cImpossible : déjà en cours, ou base/dépôt non définis."), false);
                                        return 1;
                                    }))
                            .then(Commands.literal("stop")
                                    .executes(ctx -> {
                                        PalaTotemEvent.stop(ctx.getSource().getServer());
                                        return 1;
                                    })))
                    .then(Commands.literal("donjon")
                            .requires(source -> isAdmin(source))
                            .then(Commands.literal("setarena")
                                    .executes(ctx -> {
                                        PalaDungeon.setArena(ctx.getSource().getPlayerOrException());
                                        return 1;
                                    })))
                    .then(Commands.literal("koth")
                            .requires(source -> isAdmin(source))
                            .then(Commands.literal("setzone")
                                    .executes(ctx -> {
                                        PalaKoth.setZone(ctx.getSource().getPlayerOrException());
                                        return 1;
                                    }))
                            .then(Commands.literal("start")
                                    .executes(ctx -> {
                                        boolean ok = PalaKoth.start(ctx.getSource().getServer());
                                        ctx.getSource().sendSuccess(
                                                () -> Component.literal(ok ? "§aKOTH lancé."
                                                : "§cImpossible : KOTH déjà en cours ou zone non définie (/pala koth setzone)."), false);
                                        return 1;
                                    }))
                            .then(Commands.literal("stop")
                                    .executes(ctx -> {
                                        PalaKoth.stop(ctx.getSource().getServer(), "§7KOTH arrêté par le staff.");
                                        return 1;
                                    })))
                    .then(Commands.literal("setwarzone")
                            .requires(source -> isAdmin(source))
                            .executes(ctx -> {
                                // The three set... subcommands below save the caller's feet block
                                // in the same "namespace:path:x:y:z" form and write the config at
                                // once.
                                ServerPlayer p = ctx.getSource().getPlayerOrException();
                                BlockPos at = p.blockPosition();
                                // /warzone later splits this value on ':' and needs its five
                                // parts: namespace, path, x, y, z.
                                PalaConfig.get().warzone = p.level().dimension().identifier() + ":"
                                        + at.getX() + ":" + at.getY() + ":" + at.getZ();
                                // Writes the config right away, so the new location is kept across
                                // restarts.
                                PalaConfig.save();
                                PalaPopup.send(p, "§aWarzone définie ici.");
                                return 1;
                            }))
                    .then(Commands.literal("setworldboss")
                            .requires(source -> isAdmin(source))
                            .executes(ctx -> {
                                ServerPlayer p = ctx.getSource().getPlayerOrException();
                                BlockPos at = p.blockPosition();
                                PalaConfig.get().worldBossSpawn = p.level().dimension().identifier() + ":"
                                        + at.getX() + ":" + at.getY() + ":" + at.getZ();
                                PalaConfig.save();
                                PalaPopup.send(p, "§aPoint d'apparition des boss mondiaux défini ici.");
                                return 1;
                            }))
                    .then(Commands.literal("worldboss")
                            .requires(source -> isAdmin(source))
                            .executes(ctx -> {
                                boolean ok = PalaWorldBoss.spawn(ctx.getSource().getServer());
                                ctx.getSource().sendSuccess(
                                        () -> Component.literal(ok ? "Boss mondial invoqué."
                                        : "Impossible (boss déjà là ou point non défini)."), false);
                                // Unlike the other /pala event triggers, this one returns 0 on
                                // failure, so callers that read the result, such as /execute, can
                                // tell it did not run.
                                return ok ? 1 : 0;
                            }))
                    .then(Commands.literal("end")
                            .requires(source -> isAdmin(source))
                            .executes(ctx -> {
                                PalaEggHunt.startEnd(ctx.getSource().getServer());
                                return 1;
                            }))
                    .then(Commands.literal("avm")
                            .requires(source -> isAdmin(source))
                            .executes(ctx -> {
                                PalaAvm.start(ctx.getSource().getServer());
                                return 1;
                            }))
                    .then(Commands.literal("egg")
                            .requires(source -> isAdmin(source))
                            .executes(ctx -> {
                                PalaEggHunt.start(ctx.getSource().getServer());
                                return 1;
                            }))
                    .then(Commands.literal("setcapture")
                            .requires(source -> isAdmin(source))
                            .executes(ctx -> {
                                ServerPlayer p = ctx.getSource().getPlayerOrException();
                                BlockPos at = p.blockPosition();
                                PalaConfig.get().warzoneCapture = p.level().dimension().identifier() + ":"
                                        + at.getX() + ":" + at.getY() + ":" + at.getZ();
                                PalaConfig.save();
                                PalaPopup.send(p, "§aZone de capture de la warzone définie ici (rayon 8).");
                                return 1;
                            }))
                    .then(Commands.literal("luckytest")
                            .requires(source -> isAdmin(source))
                            .executes(ctx -> {
                                // Runs 10000 simulated lucky draws and shows the returned report
                                // as given.
                                String report = PalaLucky.simulate(10000);
                                ctx.getSource().sendSuccess(() -> Component.literal(report), false);
                                return 1;
                            }))
                    .then(Commands.literal("orestats")
                            .requires(source -> isAdmin(source))
                            .then(Commands.argument("rayon", IntegerArgumentType.integer(8, 32))
                                    .executes(ctx -> orestats(ctx.getSource(),
                                            IntegerArgumentType.getInteger(ctx, "rayon")))))
                    .then(Commands.literal("rank")
                            .requires(source -> isAdmin(source))
                            .then(Commands.argument("joueur", EntityArgument.player())
                                    .then(Commands.argument("rang", StringArgumentType.word())
                                            .executes(ctx -> rank(ctx.getSource(),
                                                    EntityArgument.getPlayer(ctx, "joueur"),
                                                    StringArgumentType.getString(ctx, "rang")))))
                    );
            // The whole /pala tree is built first and registered once, so all subcommands hang off
            // one root literal.
            dispatcher.register(givePala);

            dispatcher.register(
                    Commands.literal("jobs").executes(ctx -> jobs(ctx.getSource())));

            dispatcher.register(
                    Commands.literal("craft").executes(ctx -> craft(ctx.getSource())));

            dispatcher.register(
                    Commands.literal("furnace").executes(ctx -> furnace(ctx.getSource())));

            // /spawn, /lobby and /hub all run the same delayed teleport in spawn().
            dispatcher.register(
                    Commands.literal("spawn").executes(ctx -> spawn(ctx.getSource())));

            dispatcher.register(
                    Commands.literal("minage").executes(ctx -> minage(ctx.getSource())));
            dispatcher.register(
                    Commands.literal("farmland").executes(ctx -> farmland(ctx.getSource())));

            // All three home commands suggest the caller's current home names; each handler
            // receives the full context and reads the nom argument itself.
            dispatcher.register(Commands.literal("sethome")
                    .then(Commands.argument("nom", StringArgumentType.word())
                            .suggests(PalaCommands::suggestHomes)
                            .executes(ctx -> setHome(ctx.getSource(), ctx))));
            dispatcher.register(Commands.literal("home")
                    .then(Commands.argument("nom", StringArgumentType.word())
                            .suggests(PalaCommands::suggestHomes)
                            .executes(ctx -> goHome(ctx.getSource(), ctx))));
            dispatcher.register(Commands.literal("delhome")
                    .then(Commands.argument("nom", StringArgumentType.word())
                            .suggests(PalaCommands::suggestHomes)
                            .executes(ctx -> delHome(ctx.getSource(), ctx))));
            dispatcher.register(Commands.literal("homes").executes(ctx -> listHomes(ctx.getSource())));

            // /tpa stores the request. /tpaccept and /tpdeny take no argument because requests are
            // keyed by the player who answers.
            dispatcher.register(Commands.literal("tpa")
                    .then(Commands.argument("cible", EntityArgument.player())
                            .executes(ctx -> tpa(ctx.getSource(),
                                    EntityArgument.getPlayer(ctx, "cible")))));
            dispatcher.register(Commands.literal("tpaccept")
                    .executes(ctx -> tpRespond(ctx.getSource(), true)));
            dispatcher.register(Commands.literal("tpdeny")
                    .executes(ctx -> tpRespond(ctx.getSource(), false)));

            // greedyString takes the rest of the line, so the message may contain spaces; it must
            // therefore be the last argument.
            dispatcher.register(Commands.literal("msg")
                    .then(Commands.argument("cible", EntityArgument.player())
                            .then(Commands.argument("texte", StringArgumentType.greedyString())
                                    .executes(ctx -> msg(ctx.getSource(),
                                            EntityArgument.getPlayer(ctx, "cible"),
                                            StringArgumentType.getString(ctx, "texte"))))));
            dispatcher.register(Commands.literal("r")
                    .then(Commands.argument("texte", StringArgumentType.greedyString())
                            .executes(ctx -> reply(ctx.getSource(),
                                    StringArgumentType.getString(ctx, "texte")))));

            // The server name is read from the config at run time, so /pala reload changes it
            // without registering again.
            dispatcher.register(Commands.literal("serv").executes(
                    ctx -> infoText(ctx.getSource(), "§6[Pala] §7Serveur : §e" + PalaConfig.get().serverName)));
            // The URL is read from the config on each call, so a reload changes the link. It is
            // shown underlined and attached as an open-URL click event with a hover hint.
            dispatcher.register(Commands.literal("wiki").executes(ctx -> {
                String url = PalaConfig.get().wikiUrl;
                ctx.getSource().sendSuccess(() -> Component.literal("§6[Pala] §7Wiki : ")
                        .append(Component.literal("§e§n" + url).withStyle(st -> st
                                .withClickEvent(new ClickEvent.OpenUrl(URI.create(url)))
                                .withHoverEvent(new HoverEvent.ShowText(
                                        Component.literal("§7Ouvrir le wiki de Pala"))))), false);
                return 1;
            }));
            dispatcher.register(Commands.literal("discord").executes(ctx -> {
                String url = PalaConfig.get().discordUrl;
                ctx.getSource().sendSuccess(() -> Component.literal("§6[Pala] §7Discord : ")
                        .append(Component.literal("§e§n" + url).withStyle(st -> st
                                .withClickEvent(new ClickEvent.OpenUrl(URI.create(url)))
                                .withHoverEvent(new HoverEvent.ShowText(
                                        Component.literal("§7Rejoindre le Discord LanraRio"))))), false);
                return 1;
            }));
            // Each § code is followed by its own code character, so every sample is shown in the
            // colour it stands for.
            dispatcher.register(Commands.literal("couleurs").executes(ctx -> infoText(ctx.getSource(),
                    "§6[Pala] §7Couleurs : §00 §11 §22 §33 §44 §55 §66 §77 §88 §99 §aa §bb §cc §dd §ee §ff")));

            // The 0.01 minimum stops zero and negative payments while parsing, before pay() reads
            // any balance.
            dispatcher.register(Commands.literal("pay")
                    .then(Commands.argument("cible", EntityArgument.player())
                            .then(Commands.argument("montant", DoubleArgumentType.doubleArg(0.01))
                                    .executes(ctx -> pay(ctx.getSource(),
                                            EntityArgument.getPlayer(ctx, "cible"),
                                            DoubleArgumentType.getDouble(ctx, "montant"))))));

            dispatcher.register(Commands.literal("lobby").executes(ctx -> spawn(ctx.getSource())));
            dispatcher.register(Commands.literal("hub").executes(ctx -> spawn(ctx.getSource())));

            // /money and /balance both run balance().
            dispatcher.register(Commands.literal("money").executes(ctx -> balance(ctx.getSource())));

            dispatcher.register(
                    Commands.literal("shop").executes(ctx -> {
                        PalaShop.open(ctx.getSource().getPlayerOrException());
                        return 1;
                    }));

            // Brigadier prefers a matching literal child over an argument, so "/trade accept Name"
            // answers a request instead of targeting a player named accept.
            dispatcher.register(Commands.literal("trade")
                    .then(Commands.literal("accept")
                            .then(Commands.argument("pseudo", EntityArgument.player())
                                    .executes(ctx -> {
                                        PalaTrade.accept(ctx.getSource().getPlayerOrException(),
                                                EntityArgument.getPlayer(ctx, "pseudo"));
                                        return 1;
                                    })))
                    .then(Commands.literal("deny")
                            .then(Commands.argument("pseudo", EntityArgument.player())
                                    .executes(ctx -> {
                                        PalaTrade.deny(ctx.getSource().getPlayerOrException(),
                                                EntityArgument.getPlayer(ctx, "pseudo"));
                                        return 1;
                                    })))
                    .then(Commands.argument("pseudo", EntityArgument.player())
                            .executes(ctx -> {
                                PalaTrade.request(ctx.getSource().getPlayerOrException(),
                                        EntityArgument.getPlayer(ctx, "pseudo"));
                                return 1;
                            })));

            // Shows the status text from PalaKoth as given; starting and stopping are under /pala
            // koth for admins.
            dispatcher.register(Commands.literal("koth").executes(ctx -> {
                String status = PalaKoth.status();
                ctx.getSource().sendSuccess(() -> Component.literal(status), false);
                return 1;
            }));

            // The bare command shows the pass summary; claim hands the call to PalaPass.claim.
            dispatcher.register(Commands.literal("palapass")
                    .executes(ctx -> {
                        String text = PalaPass.summary(ctx.getSource().getPlayerOrException());
                        ctx.getSource().sendSuccess(() -> Component.literal(text), false);
                        return 1;
                    })
                    .then(Commands.literal("claim")
                            .executes(ctx -> {
                                PalaPass.claim(ctx.getSource().getPlayerOrException());
                                return 1;
                            })));

            // The bare command shows the schedule; with a merchant name it opens that merchant,
            // the suggestions coming from PalaBlackMarket.merchants.
            dispatcher.register(Commands.literal("blackmarket")
                    .executes(ctx -> {
                        ctx.getSource().sendSuccess(
                                () -> Component.literal(PalaBlackMarket.schedule()), false);
                        return 1;
                    })
                    .then(Commands.argument("marchand", StringArgumentType.word())
                            .suggests((sc, b) -> net.minecraft.commands.SharedSuggestionProvider
                                    .suggest(PalaBlackMarket.merchants(), b))
                            .executes(ctx -> {
                                PalaBlackMarket.open(ctx.getSource().getPlayerOrException(),
                                        StringArgumentType.getString(ctx, "marchand"));
                                return 1;
                            })));

            // Shows the skill summary; reset and add forward to PalaSkills, which handles point
            // checks.
            dispatcher.register(Commands.literal("competences")
                    .executes(ctx -> {
                        String text = PalaSkills.summary(ctx.getSource().getPlayerOrException());
                        ctx.getSource().sendSuccess(() -> Component.literal(text), false);
                        return 1;
                    })
                    .then(Commands.literal("reset")
                            .executes(ctx -> {
                                PalaSkills.reset(ctx.getSource().getPlayerOrException());
                                return 1;
                            }))
                    .then(Commands.literal("add")
                            .then(Commands.argument("branche", StringArgumentType.word())
                                    .suggests((sc, b) -> net.minecraft.commands.SharedSuggestionProvider
                                            .suggest(PalaSkills.BRANCHES, b))
                                    .executes(ctx -> {
                                        PalaSkills.add(ctx.getSource().getPlayerOrException(),
                                                StringArgumentType.getString(ctx, "branche"), 1);
                                        return 1;
                                    })
                                    .then(Commands.argument("n", IntegerArgumentType.integer(1, PalaSkills.MAX_PER_BRANCH))
                                            .executes(ctx -> {
                                                PalaSkills.add(ctx.getSource().getPlayerOrException(),
                                                        StringArgumentType.getString(ctx, "branche"),
                                                        IntegerArgumentType.getInteger(ctx, "n"));
                                                return 1;
                                            })))));

            // The bare command shows the job boss status; offer forwards to PalaJobBoss.offer.
            dispatcher.register(Commands.literal("boss")
                    .executes(ctx -> {
                        String status = PalaJobBoss.status();
                        ctx.getSource().sendSuccess(() -> Component.literal(status), false);
                        return 1;
                    })
                    .then(Commands.literal("offer")
                            .executes(ctx -> {
                                PalaJobBoss.offer(ctx.getSource().getPlayerOrException());
                                return 1;
                            })));

            dispatcher.register(Commands.literal("totem")
                    .executes(ctx -> {
                        String status = PalaTotemEvent.status();
                        ctx.getSource().sendSuccess(() -> Component.literal(status), false);
                        return 1;
                    }));


            // The bare command shows the season ranking; deposit first takes the gems held in the
            // main hand.
            dispatcher.register(Commands.literal("trixium")
                    .executes(ctx -> trixium(ctx.getSource(), false))
                    .then(Commands.literal("deposit")
                            .executes(ctx -> trixium(ctx.getSource(), true))));

            dispatcher.register(
                    Commands.literal("warzone").executes(ctx -> {
                        ServerPlayer p = ctx.getSource().getPlayerOrException();
                        // A recent death in the warzone blocks the return until deathWaitSeconds
                        // reaches zero; the wait is shown in seconds.
                        long wait = PalaWarzone.deathWaitSeconds(p);
                        if (wait > 0) {
                            PalaPopup.send(p, "§cMort en warzone : retour possible dans " + wait + " s.");
                            return 0;
                        }
                        // A set warzone splits into five parts; any value with fewer parts is
                        // reported as not yet defined.
                        String[] w = PalaConfig.get().warzone.split(":");
                        if (w.length < 5) {
                            PalaPopup.send(p, "§cLa warzone n'est pas encore définie.");
                            return 0;
                        }
                        // The dimension key is rebuilt from the first two parts, namespace and
                        // path.
                        ServerLevel target = ctx.getSource().getServer().getLevel(
                                ResourceKey.create(Registries.DIMENSION,
                                        Identifier.fromNamespaceAndPath(w[0], w[1])));
                        // An unloaded or unknown dimension returns 0 without a message.
                        if (target == null) {
                            return 0;
                        }
                        // Y is lowered by one because /pala setwarzone saved the feet block and
                        // teleportPlayer stands the player one block above what it receives.
                        teleportPlayer(p, target, new BlockPos(
                                Integer.parseInt(w[2]), Integer.parseInt(w[3]) - 1, Integer.parseInt(w[4])));
                        return 1;
                    }));

            // The bare command shows dungeon status; join has three forms: no argument, a theme,
            // or a theme with difficulty.
            dispatcher.register(Commands.literal("donjon")
                    .executes(ctx -> {
                        String status = PalaDungeon.status();
                        ctx.getSource().sendSuccess(() -> Component.literal(status), false);
                        return 1;
                    })
                    .then(Commands.literal("join")
                            .executes(ctx -> {
                                PalaDungeon.join(ctx.getSource().getPlayerOrException());
                                return 1;
                            })
                            .then(Commands.argument("donjon", StringArgumentType.word())
                                    .suggests((sc, b) -> net.minecraft.commands.SharedSuggestionProvider
                                            .suggest(PalaDungeon.THEMES, b))
                                    .executes(ctx -> {
                                        PalaDungeon.join(ctx.getSource().getPlayerOrException(),
                                                StringArgumentType.getString(ctx, "donjon"));
                                        return 1;
                                    })
                                    .then(Commands.argument("difficulte", IntegerArgumentType.integer(1, 4))
                                            .executes(ctx -> {
                                                PalaDungeon.join(ctx.getSource().getPlayerOrException(),
                                                        StringArgumentType.getString(ctx, "donjon"),
                                                        IntegerArgumentType.getInteger(ctx, "difficulte"));
                                                return 1;
                                            }))))
                    .then(Commands.literal("leave")
                            .executes(ctx -> {
                                PalaDungeon.leave(ctx.getSource().getPlayerOrException());
                                return 1;
                            })));

            // Familiers
            dispatcher.register(Commands.literal("pet")
                    .executes(ctx -> {
                        String text = PalaPets.summary(ctx.getSource().getPlayerOrException());
                        ctx.getSource().sendSuccess(() -> Component.literal(text), false);
                        return 1;
                    })
                    .then(Commands.literal("skill")
                            .then(Commands.argument("nom", StringArgumentType.word())
                                    .suggests((sc, b) -> net.minecraft.commands.SharedSuggestionProvider
                                            .suggest(java.util.List.of("tueur", "terre", "bonheur"), b))
                                    .executes(ctx -> {
                                        PalaPets.skill(ctx.getSource().getPlayerOrException(),
                                                StringArgumentType.getString(ctx, "nom"));
                                        return 1;
                                    }))));

            // Golem
            dispatcher.register(Commands.literal("golem")
                    .executes(ctx -> {
                        String text = PalaGolem.info(ctx.getSource().getPlayerOrException());
                        ctx.getSource().sendSuccess(() -> Component.literal(text), false);
                        return 1;
                    })
                    .then(Commands.literal("skill")
                            .executes(ctx -> {
                                // null is passed when no skill name is given, so PalaGolem.skill
                                // receives the bare form as well.
                                PalaGolem.skill(ctx.getSource().getPlayerOrException(), null);
                                return 1;
                            })
                            .then(Commands.argument("nom", StringArgumentType.word())
                                    .executes(ctx -> {
                                        PalaGolem.skill(ctx.getSource().getPlayerOrException(),
                                                StringArgumentType.getString(ctx, "nom"));
                                        return 1;
                                    })))
                    .then(Commands.literal("recall")
                            .executes(ctx -> {
                                PalaGolem.recall(ctx.getSource().getPlayerOrException());
                                return 1;
                            })));
            // The name is a plain word, not an entity argument, so offline players can be added or
            // removed.
            dispatcher.register(Commands.literal("whitelistgolem")
                    .then(Commands.literal("add")
                            .then(Commands.argument("pseudo", StringArgumentType.word())
                                    .executes(ctx -> {
                                        PalaGolem.whitelist(ctx.getSource().getPlayerOrException(),
                                                true, StringArgumentType.getString(ctx, "pseudo"));
                                        return 1;
                                    })))
                    .then(Commands.literal("remove")
                            .then(Commands.argument("pseudo", StringArgumentType.word())
                                    .executes(ctx -> {
                                        PalaGolem.whitelist(ctx.getSource().getPlayerOrException(),
                                                false, StringArgumentType.getString(ctx, "pseudo"));
                                        return 1;
                                    }))));

            // Status only; summoning is under /pala worldboss.
            dispatcher.register(Commands.literal("worldboss")
                    .executes(ctx -> {
                        String status = PalaWorldBoss.status();
                        ctx.getSource().sendSuccess(() -> Component.literal(status), false);
                        return 1;
                    }));

            // Statistiques lucky du joueur
            dispatcher.register(Commands.literal("luckystats")
                    .executes(ctx -> {
                        String text = PalaLucky.statsSummary(ctx.getSource().getPlayerOrException());
                        ctx.getSource().sendSuccess(() -> Component.literal(text), false);
                        return 1;
                    }));

            // Liste d'amis
            dispatcher.register(Commands.literal("friends")
                    .executes(ctx -> friendsList(ctx.getSource()))
                    .then(Commands.literal("list").executes(ctx -> friendsList(ctx.getSource())))
                    .then(Commands.literal("add")
                            .then(Commands.argument("cible", EntityArgument.player()).executes(ctx -> {
                                ServerPlayer p = ctx.getSource().getPlayerOrException();
                                ServerPlayer t = EntityArgument.getPlayer(ctx, "cible");
                                // friends is created on demand because a stored player record may
                                // not have it yet.
                                PalaStorage.PlayerData data = PalaStorage.get().data(p.getUUID());
                                if (data.friends == null) {
                                    data.friends = new java.util.HashSet<>();
                                }
                                // Adds only when the target is a different player than the caller.
                                // Friends are stored as UUID strings in a set, so adding the same
                                // player twice keeps one entry.
                                if (t != p) {
                                    data.friends.add(t.getUUID().toString());
                                    PalaStorage.get().markDirty();
                                }
                                PalaPopup.send(p, "§a" + t.getName().getString() + " ajouté à vos amis.");
                                return 1;
                            })))
                    .then(Commands.literal("remove")
                            .then(Commands.argument("pseudo", StringArgumentType.word()).executes(ctx -> {
                                ServerPlayer p = ctx.getSource().getPlayerOrException();
                                String name = StringArgumentType.getString(ctx, "pseudo");
                                PalaStorage.PlayerData data = PalaStorage.get().data(p.getUUID());
                                // Friends are stored by UUID, so removal compares the typed name,
                                // ignoring case, with each stored UUID's known name. A null set
                                // counts as nothing removed.
                                boolean removed = data.friends != null && data.friends.removeIf(
                                        id -> name.equalsIgnoreCase(PalaStorage.get().nameOf(id)));
                                PalaStorage.get().markDirty();
                                PalaPopup.send(p, removed ? "§a" + name + " retiré de vos amis."
                                        : "§c" + name + " n'est pas dans vos amis.");
                                return 1;
                            }))));

            // Classement de la chasse aux œufs
            dispatcher.register(Commands.literal("egg")
                    .executes(ctx -> eggRanking(ctx.getSource()))
                    .then(Commands.literal("classement").executes(ctx -> eggRanking(ctx.getSource()))));

            // Sorts
            dispatcher.register(Commands.literal("sort")
                    .executes(ctx -> {
                        String text = PalaSpells.list(ctx.getSource().getPlayerOrException());
                        ctx.getSource().sendSuccess(() -> Component.literal(text), false);
                        return 1;
                    })
                    .then(Commands.literal("unlock")
                            .then(Commands.argument("nom", StringArgumentType.word())
                                    .executes(ctx -> {
                                        PalaSpells.unlock(ctx.getSource().getPlayerOrException(),
                                                StringArgumentType.getString(ctx, "nom"));
                                        return 1;
                                    })))
                    .then(Commands.literal("cast")
                            .then(Commands.argument("nom", StringArgumentType.word())
                                    .executes(ctx -> {
                                        PalaSpells.cast(ctx.getSource().getPlayerOrException(),
                                                StringArgumentType.getString(ctx, "nom"));
                                        return 1;
                                    }))));

            dispatcher.register(Commands.literal("avm")
                    .executes(ctx -> {
                        String text = PalaAvm.status(ctx.getSource().getPlayerOrException());
                        ctx.getSource().sendSuccess(() -> Component.literal(text), false);
                        return 1;
                    }));

            // Historique des connexions du joueur
            dispatcher.register(Commands.literal("serverhistory")
                    .executes(ctx -> {
                        ServerPlayer p = ctx.getSource().getPlayerOrException();
                        // A null or empty login list is shown as no recorded connection; otherwise
                        // the entries are joined with a middle dot.
                        List<String> logins = PalaStorage.get().data(p.getUUID()).logins;
                        String text = "§6[Historique] §7" + (logins != null && !logins.isEmpty()
                                ? String.join(" · ", logins) : "aucune connexion enregistrée");
                        ctx.getSource().sendSuccess(() -> Component.literal(text), false);
                        return 1;
                    }));

            // Commandes réservées aux grades Légende et Divinité
            dispatcher.register(Commands.literal("feed").executes(ctx -> {
                ServerPlayer p = ctx.getSource().getPlayerOrException();
                // topRank controls /feed, /tptoggle and /rangement; the refused path returns 0
                // after the popup.
                if (!topRank(p)) {
                    PalaPopup.send(p, "§cCommande réservée aux grades Légende et Divinité.");
                    return 0;
                }
                // Food level and saturation are both set to 20, the vanilla maximum food level.
                p.getFoodData().setFoodLevel(20);
                p.getFoodData().setSaturation(20.0F);
                PalaPopup.send(p, "§aVous êtes rassasié.");
                return 1;
            }));
            dispatcher.register(Commands.literal("tptoggle").executes(ctx -> {
                ServerPlayer p = ctx.getSource().getPlayerOrException();
                if (!topRank(p)) {
                    PalaPopup.send(p, "§cCommande réservée aux grades Légende et Divinité.");
                    return 0;
                }
                PalaStorage.PlayerData d = PalaStorage.get().data(p.getUUID());
                // The stored flag is flipped and saved, so the setting persists; tpa() reads it on
                // the target and refuses new requests while it is set.
                d.tpDisabled = !d.tpDisabled;
                PalaStorage.get().markDirty();
                PalaPopup.send(p, d.tpDisabled ? "§7Demandes de téléportation refusées."
                        : "§aDemandes de téléportation acceptées.");
                return 1;
            }));
            dispatcher.register(Commands.literal("rangement").executes(ctx -> {
                ServerPlayer p = ctx.getSource().getPlayerOrException();
                if (!topRank(p)) {
                    PalaPopup.send(p, "§cCommande réservée aux grades Légende et Divinité.");
                    return 0;
                }
                sortInventory(p);
                PalaPopup.send(p, "§aInventaire rangé.");
                return 1;
            }));

            dispatcher.register(Commands.literal("tps").executes(ctx -> tps(ctx.getSource())));

            // /palalag and /palalag time both show the countdown. Only now, which needs gamemaster
            // level, runs the cleanup at once and returns its result.
            dispatcher.register(Commands.literal("palalag")
                    .executes(ctx -> palalag(ctx.getSource()))
                    .then(Commands.literal("time").executes(ctx -> palalag(ctx.getSource())))
                    .then(Commands.literal("now")
                            .requires(source -> Commands.LEVEL_GAMEMASTERS.check(source.permissions()))
                            .executes(ctx -> PalaLag.clean(ctx.getSource().getServer()))));

            // Grades de faction configurables
            dispatcher.register(Commands.literal("f")
                    .then(Commands.literal("grade")
                            .then(Commands.literal("list").executes(
                                    ctx -> fGrade(ctx.getSource(), "list", null, null)))
                            .then(Commands.literal("create").then(
                                    Commands.argument("nom", StringArgumentType.word()).executes(
                                            ctx -> fGrade(ctx.getSource(), "create",
                                                    StringArgumentType.getString(ctx, "nom"), null))))
                            .then(Commands.literal("perm").then(
                                    Commands.argument("nom", StringArgumentType.word()).then(
                                            Commands.argument("permission", StringArgumentType.word()).executes(
                                                    ctx -> fGrade(ctx.getSource(), "perm",
                                                            StringArgumentType.getString(ctx, "nom"),
                                                            StringArgumentType.getString(ctx, "permission"))))))
                            .then(Commands.literal("set").then(
                                    Commands.argument("joueur", StringArgumentType.word()).then(
                                            Commands.argument("nom", StringArgumentType.word()).executes(
                                                    ctx -> fGrade(ctx.getSource(), "set",
                                                            StringArgumentType.getString(ctx, "nom"),
                                                            StringArgumentType.getString(ctx, "joueur")))))))
                    .then(Commands.literal("bcc").executes(ctx -> {
                        // Achat d'un BCC payé par la banque de faction
                        ServerPlayer p = ctx.getSource().getPlayerOrException();
                        // Only the leader or a co-leader can spend the faction bank on a claim
                        // controller.
                        PalaFactions.Faction f = PalaFactions.get().byMember(p.getUUID().toString());
                        if (f == null || !PalaFactions.isOfficer(f, p.getUUID().toString())) {
                            PalaPopup.send(p, "§cChef ou co-chef d'une faction requis.");
                            return 0;
                        }
                        // The bank must hold the full 75 000 before anything is taken, so the
                        // balance cannot go negative here.
                        if (f.bank < 75000) {
                            PalaPopup.send(p, "§cBanque insuffisante : 75 000 $ requis.");
                            return 0;
                        }
                        f.bank -= 75000;
                        PalaFactions.get().markDirty();
                        // The block goes to the buyer's inventory; placeItemBackInInventory drops
                        // it near the player when there is no room.
                        p.getInventory().placeItemBackInInventory(
                                new ItemStack(PalaBlocks.BASE_CLAIM_CONTROLLER),
                                Prediction.SERVER_ONLY);
                        PalaPopup.send(p, "§6BCC acheté (75 000 $) : posez-le au centre "
                                + "de 3x3 chunks claimés.");
                        return 1;
                    }))
                    // Avant-postes warzone
                    .then(Commands.literal("ap").executes(ctx -> fOutpost(ctx.getSource())))
                    // Village
                    .then(Commands.literal("village").executes(ctx -> {
                        // Village hall purchase, claims and attacks are handed to PalaVillage;
                        // vclaim uses true to claim and false to release.
                        PalaVillage.buyHall(ctx.getSource().getPlayerOrException());
                        return 1;
                    }))
                    .then(Commands.literal("vclaim").executes(ctx -> {
                        PalaVillage.vclaim(ctx.getSource().getPlayerOrException(), true);
                        return 1;
                    }))
                    .then(Commands.literal("vunclaim").executes(ctx -> {
                        PalaVillage.vclaim(ctx.getSource().getPlayerOrException(), false);
                        return 1;
                    }))
                    .then(Commands.literal("attackvillage").then(
                            Commands.argument("faction", StringArgumentType.word()).executes(ctx -> {
                                PalaVillage.attack(ctx.getSource().getPlayerOrException(),
                                        StringArgumentType.getString(ctx, "faction"));
                                return 1;
                            })))
                    // Investissement
                    .then(Commands.literal("invest").then(
                            Commands.argument("montant", DoubleArgumentType.doubleArg(1)).then(
                                    Commands.argument("jours", IntegerArgumentType.integer(1, 7))
                                            .executes(ctx -> {
                                                // The argument types enforce an amount of at least 1
                                                // and a duration of 1..7 days before PalaInvest sees
                                                // them.
                                                PalaInvest.invest(ctx.getSource().getPlayerOrException(),
                                                        DoubleArgumentType.getDouble(ctx, "montant"),
                                                        IntegerArgumentType.getInteger(ctx, "jours"));
                                                return 1;
                                            }))))

                    .then(Commands.literal("ligue").executes(ctx -> {
                        // Ligue de la faction (selon son elo)
                        ServerPlayer p = ctx.getSource().getPlayerOrException();
                        PalaFactions.Faction f = PalaFactions.get().byMember(p.getUUID().toString());
                        // The league name comes from PalaTech.league for the faction and is shown
                        // next to the raw elo number.
                        String text = f == null ? "§cVous n'avez pas de faction."
                                : "§6[Ligue] §7" + f.name + " : " + PalaTech.league(f)
                                        + " §7(" + f.elo + " elo)";
                        ctx.getSource().sendSuccess(() -> Component.literal(text), false);
                        return 1;
                    }))
                    // Arbre techno de faction
                    .then(Commands.literal("tech")
                            .executes(ctx -> {
                                ServerPlayer p = ctx.getSource().getPlayerOrException();
                                PalaFactions.Faction f = PalaFactions.get().byMember(p.getUUID().toString());
                                // A player without a faction gets a message instead of a summary;
                                // defense and global each forward one upgrade request.
                                String text = f == null ? "§cVous n'avez pas de faction." : PalaTech.summary(f);
                                ctx.getSource().sendSuccess(() -> Component.literal(text), false);
                                return 1;
                            })
                            .then(Commands.literal("defense").executes(ctx -> {
                                PalaTech.upgrade(ctx.getSource().getPlayerOrException(), "defense");
                                return 1;
                            }))
                            .then(Commands.literal("global").executes(ctx -> {
                                PalaTech.upgrade(ctx.getSource().getPlayerOrException(), "global");
                                return 1;
                            })))
                    .then(Commands.literal("truce").then(
                            Commands.argument("faction", StringArgumentType.word()).executes(ctx -> {
                                // truce, neutral and enemy all call PalaCombat.relation and differ
                                // only in the relation word.
                                PalaCombat.relation(ctx.getSource().getPlayerOrException(), "truce",
                                        StringArgumentType.getString(ctx, "faction"));
                                return 1;
                            })))
                    .then(Commands.literal("neutral").then(
                            Commands.argument("faction", StringArgumentType.word()).executes(ctx -> {
                                PalaCombat.relation(ctx.getSource().getPlayerOrException(), "neutral",
                                        StringArgumentType.getString(ctx, "faction"));
                                return 1;
                            })))
                    .then(Commands.literal("enemy").then(
                            Commands.argument("faction", StringArgumentType.word()).executes(ctx -> {
                                PalaCombat.relation(ctx.getSource().getPlayerOrException(), "enemy",
                                        StringArgumentType.getString(ctx, "faction"));
                                return 1;
                            })))

                    .then(Commands.literal("create")
                            .then(Commands.argument("nom", StringArgumentType.word())
                                    .executes(ctx -> fCreate(ctx.getSource(),
                                            StringArgumentType.getString(ctx, "nom")))))
                    .then(Commands.literal("bank").executes(ctx -> fBank(ctx.getSource())))
                    .then(Commands.literal("deposit")
                            .then(Commands.argument("montant", DoubleArgumentType.doubleArg(0.01))
                                    .executes(ctx -> fBankMove(ctx.getSource(),
                                            DoubleArgumentType.getDouble(ctx, "montant"), true))))
                    .then(Commands.literal("withdraw")
                            .then(Commands.argument("montant", DoubleArgumentType.doubleArg(0.01))
                                    .executes(ctx -> fBankMove(ctx.getSource(),
                                            DoubleArgumentType.getDouble(ctx, "montant"), false))))
                    .then(Commands.literal("info").executes(ctx -> fInfo(ctx.getSource(), null))
                            .then(Commands.argument("faction", StringArgumentType.word())
                                    .executes(ctx -> fInfo(ctx.getSource(),
                                            StringArgumentType.getString(ctx, "faction")))))
                    .then(Commands.literal("invite")
                            .then(Commands.argument("cible", EntityArgument.player())
                                    .executes(ctx -> fInvite(ctx.getSource(),
                                            EntityArgument.getPlayer(ctx, "cible")))))
                    .then(Commands.literal("join")
                            .then(Commands.argument("faction", StringArgumentType.word())
                                    .executes(ctx -> fJoin(ctx.getSource(),
                                            StringArgumentType.getString(ctx, "faction")))))
                    .then(Commands.literal("leave").executes(ctx -> fLeave(ctx.getSource())))
                    .then(Commands.literal("disband").executes(ctx -> fDisband(ctx.getSource())))
                    .then(Commands.literal("kick")
                            .then(Commands.argument("cible", EntityArgument.player())
                                    .executes(ctx -> fKick(ctx.getSource(),
                                            EntityArgument.getPlayer(ctx, "cible")))))
                    .then(Commands.literal("transfer")
                            .then(Commands.argument("cible", EntityArgument.player())
                                    .executes(ctx -> fTransfer(ctx.getSource(),
                                            EntityArgument.getPlayer(ctx, "cible")))))
                    .then(Commands.literal("promote")
                            .then(Commands.argument("cible", EntityArgument.player())
                                    .executes(ctx -> fPromote(ctx.getSource(),
                                            EntityArgument.getPlayer(ctx, "cible")))))
                    .then(Commands.literal("demote")
                            .then(Commands.argument("cible", EntityArgument.player())
                                    .executes(ctx -> fDemote(ctx.getSource(),
                                            EntityArgument.getPlayer(ctx, "cible")))))
                    .then(Commands.literal("desc")
                            .then(Commands.argument("texte", StringArgumentType.greedyString())
                                    .executes(ctx -> fDesc(ctx.getSource(),
                                            StringArgumentType.getString(ctx, "texte")))))
                    .then(Commands.literal("help").executes(ctx -> fHelp(ctx.getSource())))
                    .then(Commands.literal("claim").executes(ctx -> fClaim(ctx.getSource())))
                    .then(Commands.literal("unclaim").executes(ctx -> fUnclaim(ctx.getSource(), false)))
                    .then(Commands.literal("unclaimall").executes(ctx -> fUnclaim(ctx.getSource(), true)))
                    .then(Commands.literal("list").executes(ctx -> fList(ctx.getSource())))
                    .then(Commands.literal("sethome").executes(ctx -> fSetHome(ctx.getSource())))
                    .then(Commands.literal("home").executes(ctx -> fHome(ctx.getSource())))
                    .then(Commands.literal("top").executes(ctx -> fTop(ctx.getSource())))
                    .then(Commands.literal("map").executes(ctx -> fMap(ctx.getSource()))));
            // /fc sends to the caller's online faction members; see fChat.
            dispatcher.register(Commands.literal("fc")
                    .then(Commands.argument("texte", StringArgumentType.greedyString())
                            .executes(ctx -> fChat(ctx.getSource(),
                                    StringArgumentType.getString(ctx, "texte")))));

            // Lists online players with staff rights; see stafflist.
            dispatcher.register(Commands.literal("stafflist").executes(ctx -> stafflist(ctx.getSource())));

            // Classement multi-métiers (top par métier + fortune)
            dispatcher.register(Commands.literal("classement").executes(ctx -> classement(ctx.getSource())));

            // Profil joueur (/profil [pseudo])
            dispatcher.register(Commands.literal("profil")
                    .executes(ctx -> profil(ctx.getSource(), null))
                    .then(Commands.argument("pseudo", StringArgumentType.word())
                            .executes(ctx -> profil(ctx.getSource(), StringArgumentType.getString(ctx, "pseudo")))));

            // /baltop shows the ten richest known players, online or not.
            dispatcher.register(Commands.literal("baltop").executes(ctx -> baltop(ctx.getSource())));

            dispatcher.register(Commands.literal("balance").executes(ctx -> balance(ctx.getSource())));

            // Hôtel des ventes
            dispatcher.register(Commands.literal("market")
                    // Statistiques de prix
                    .then(Commands.literal("stat")
                            .executes(ctx -> marketStat(ctx.getSource(), null))
                            .then(Commands.literal("hand")
                                    .executes(ctx -> marketStat(ctx.getSource(), null)))
                            .then(Commands.argument("objet", StringArgumentType.greedyString())
                                    .executes(ctx -> marketStat(ctx.getSource(),
                                            StringArgumentType.getString(ctx, "objet")))))
                    // Revend l'objet en main au prix unitaire de sa dernière mise en vente
                    .then(Commands.literal("same").executes(ctx -> {
                        // Looks up the unit price saved by this player's last /market sell of this
                        // item; the key is the player UUID and item id joined by "|".
                        ServerPlayer p = ctx.getSource().getPlayerOrException();
                        ItemStack held = p.getMainHandItem();
                        String itemId = BuiltInRegistries.ITEM.getKey(held.getItem()).toString();
                        Double unit = PalaMarket.LAST_UNIT.get(p.getUUID() + "|" + itemId);
                        // An empty hand and an item this player never listed both end here with
                        // the same hint.
                        if (held.isEmpty() || unit == null) {
                            PalaPopup.send(p, "§cPrenez en main un exemplaire du "
                                    + "dernier objet mis en vente.");
                            return 0;
                        }
                        // Unit price times the held count, rounded to cents: a unit of 2.5 with 13
                        // items gives 32.5.
                        double price = Math.round(unit * held.getCount() * 100.0) / 100.0;
                        // Then it goes through the normal sell path, including the listing slot
                        // limit, which saves the unit price again.
                        return marketSell(ctx.getSource(), price);
                    }))
                    // Recherche à facettes
                    .then(Commands.literal("search").then(
                            Commands.argument("filtres", StringArgumentType.greedyString())
                                    .executes(ctx -> marketSearch(ctx.getSource(),
                                            StringArgumentType.getString(ctx, "filtres")))))
                    .then(Commands.literal("recup").executes(ctx -> {
                        ServerPlayer p = ctx.getSource().getPlayerOrException();
                        // recover returns how many expired listings went back to the player; zero
                        // gets its own message.
                        int n = PalaMarket.get().recover(p);
                        PalaPopup.send(p, n > 0
                                ? "§6[Market] §7" + n + " annonce(s) expirée(s) récupérée(s)."
                                : "§7[Market] Aucune annonce expirée à récupérer.");
                        return 1;
                    }))
                    .then(Commands.literal("sell").then(
                            Commands.argument("prix", DoubleArgumentType.doubleArg(0.01))
                                    .executes(ctx -> marketSell(ctx.getSource(),
                                            DoubleArgumentType.getDouble(ctx, "prix")))))
                    .then(Commands.literal("list").executes(ctx -> marketList(ctx.getSource())))
                    .then(Commands.literal("buy").then(
                            Commands.argument("id", IntegerArgumentType.integer(1))
                                    .executes(ctx -> marketBuy(ctx.getSource(),
                                            IntegerArgumentType.getInteger(ctx, "id")))))
                    .then(Commands.literal("cancel").then(
                            Commands.argument("id", IntegerArgumentType.integer(1))
                                    .executes(ctx -> marketCancel(ctx.getSource(),
                                            IntegerArgumentType.getInteger(ctx, "id"))))));
            // Alias /ah et /hdv vers /market
            CommandNode<CommandSourceStack> marketNode = dispatcher.getRoot().getChild("market");
            // getChild returns null if no market literal was registered. redirect lets /ah and
            // /hdv accept every market subcommand without copying the tree.
            if (marketNode != null) {
                dispatcher.register(Commands.literal("ah").redirect(marketNode));
                dispatcher.register(Commands.literal("hdv").redirect(marketNode));
            }

            // /rtp, /top and /bottom take no argument and act on the caller.
            dispatcher.register(Commands.literal("rtp").executes(ctx -> rtp(ctx.getSource())));

            dispatcher.register(Commands.literal("top").executes(ctx -> top(ctx.getSource())));

            dispatcher.register(Commands.literal("bottom").executes(ctx -> bottom(ctx.getSource())));
        });
        // These callbacks are added outside the command callback, so they are registered once even
        // if the command trees are rebuilt.
        ServerTickEvents.END_SERVER_TICK.register(PalaCommands::tickSpawnQueue);
        ServerTickEvents.END_SERVER_TICK.register(PalaCommands::tickTopQueue);
        ServerTickEvents.END_SERVER_TICK.register(PalaCommands::tickBottomQueue);
        ServerTickEvents.END_SERVER_TICK.register(PalaCommands::tickTpaQueue);
    }

    /** Liste d'amis stockée côté serveur, avec l'état connecté / déconnecté. */
    private static int friendsList(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer p = source.getPlayerOrException();
        PalaStorage.PlayerData data = PalaStorage.get().data(p.getUUID());
        StringBuilder text = new StringBuilder("§6[Amis] ");
        // A null or empty friend set shows the hint for adding one.
        if (data.friends == null || data.friends.isEmpty()) {
            text.append("§7aucun (/friends add <joueur>)");
        } else {
            for (String id : data.friends) {
                // Online state comes from the live player list; the name comes from stored names,
                // so offline friends still show a name.
                UUID uuid = UUID.fromString(id);
                boolean online = source.getServer().getPlayerList().getPlayer(uuid) != null;
                text.append(online ? "§a● " : "§c● ").append(PalaStorage.get().nameOf(id)).append(" ");
            }
        }
        // The text is fixed into a local before the lambda, which needs an effectively final
        // value.
        String out = text.toString();
        source.sendSuccess(() -> Component.literal(out), false);
        return 1;
    }

    /** Classement de la chasse aux œufs. */
    private static int eggRanking(CommandSourceStack source) {
        // All formatting is left to PalaEggHunt.ranking.
        String text = PalaEggHunt.ranking();
        source.sendSuccess(() -> Component.literal(text), false);
        return 1;
    }

    /** Gestion des grades de faction (grade list/create/perm/set).
     *  Chef et co-chefs uniquement. */
    private static int fGrade(CommandSourceStack source, String action, String grade, String extra)
            throws CommandSyntaxException {
        ServerPlayer p = source.getPlayerOrException();
        PalaFactions fa = PalaFactions.get();
        PalaFactions.Faction f = fa.byMember(p.getUUID().toString());
        // Every action, including list, requires the leader or a co-leader.
        if (f == null || !PalaFactions.isOfficer(f, p.getUUID().toString())) {
            PalaPopup.send(p, "§cChef ou co-chef d'une faction requis.");
            return 0;
        }
        // Both maps are created on demand because a stored faction may not have them.
        if (f.grades == null) {
            f.grades = new java.util.HashMap<>();
        }
        if (f.memberGrades == null) {
            f.memberGrades = new java.util.HashMap<>();
        }
        // Grade names are lowercased, so "Guard" and "guard" are the same grade; list keeps null
        // because it passes no name.
        String key = grade == null ? null : grade.toLowerCase();
        String msg;
        switch (action) {
            case "create" -> {
                // putIfAbsent leaves an existing grade untouched, and the message still says
                // created. New grades start with only the build permission.
                f.grades.putIfAbsent(key, new java.util.ArrayList<>(java.util.List.of("build")));
                msg = "§aGrade " + key + " créé (permission : build).";
            }
            case "perm" -> {
                // The grade must exist and the permission must be one of PalaFactions.PERMS, which
                // the error text lists.
                if (!f.grades.containsKey(key) || !PalaFactions.PERMS.contains(extra)) {
                    msg = "§cGrade inconnu ou permission invalide ("
                            + String.join(", ", PalaFactions.PERMS) + ").";
                    break;
                }
                java.util.List<String> perms = f.grades.get(key);
                // remove returns true when the permission was present, so present means switch off
                // and absent means add: toggling build on a new grade empties its list.
                boolean on = !perms.remove(extra); // toggle
                if (on) {
                    perms.add(extra);
                }
                msg = "§aGrade " + key + " : " + extra + (on ? " activée." : " retirée.");
            }
            case "set" -> {
                // The player name is turned into a UUID through stored names; the player must be a
                // current member and the grade must already exist.
                String uuid = PalaStorage.get().uuidOfName(extra);
                if (!f.grades.containsKey(key) || uuid == null || !f.members.contains(uuid)) {
                    msg = "§cGrade ou membre inconnu.";
                } else {
                    f.memberGrades.put(uuid, key);
                    msg = "§a" + extra + " a maintenant le grade " + key + ".";
                }
            }
            // Any action not matched above, which from the command tree is only list, prints every
            // grade with its permissions, one per line.
            default -> {
                StringBuilder t = new StringBuilder("§6[Grades] ");
                if (f.grades.isEmpty()) {
                    t.append("§7aucun (/f grade create <nom>)");
                }
                f.grades.forEach((g, perms) -> t.append("\n§e").append(g).append(" §7: ")
                        .append(String.join(", ", perms)));
                msg = t.toString();
            }
        }
        // markDirty runs after every action, including list and failed ones.
        fa.markDirty();
        PalaPopup.send(p, msg);
        return 1;
    }

    /** Grades Légende et Divinité, ou nœud pala.admin. */
    private static boolean topRank(ServerPlayer p) {
        // rank may be null; the constant-first equals calls then just return false, and the
        // pala.admin node still grants access.
        String rank = PalaStorage.get().data(p.getUUID()).rank;
        return "legende".equals(rank) || "divinite".equals(rank) || PalaPermissions.hasNode(p, "pala.admin");
    }

    /** /rangement : fusionne les stacks identiques et trie la grille
     *  principale (3 lignes) par identifiant d'objet. */
    private static void sortInventory(ServerPlayer p) {
        Inventory inv = p.getInventory();
        List<ItemStack> items = new ArrayList<>();
        // Slots 9 to 35 are the three main rows. 0 to 8 are the hotbar, and armour and offhand
        // slots come after 35, so none of those move.
        for (int i = 9; i < 36; i++) { // grille principale seulement (hotbar intacte)
            ItemStack st = inv.getItem(i);
            if (!st.isEmpty()) {
                // A copy of each stack is kept and every slot is cleared, so the grid is rebuilt
                // from the list alone.
                items.add(st.copy());
            }
            inv.setItem(i, ItemStack.EMPTY);
        }
        List<ItemStack> merged = new ArrayList<>();
        for (ItemStack st : items) {
            // Each stack is poured into earlier matching stacks that still have room. Components
            // must match, so items with different enchantments or names stay apart. Example: 40
            // and 50 cobblestone become 64 and 26.
            for (ItemStack m : merged) {
                if (!st.isEmpty() && ItemStack.isSameItemSameComponents(m, st)
                        && m.getCount() < m.getMaxStackSize()) {
                    int moved = Math.min(st.getCount(), m.getMaxStackSize() - m.getCount());
                    m.grow(moved);
                    st.shrink(moved);
                }
            }
            // What is left starts a new stack. Merging never adds stacks, so at most 27 are
            // written back into the 27 slots.
            if (!st.isEmpty()) {
                merged.add(st);
            }
        }
        // Sorted by registry id string, so items group by namespace then path. List.sort is
        // stable, so stacks with the same id keep merge order, the full ones first.
        merged.sort(Comparator.comparing(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()).toString()));
        // Written back from slot 9 onward; slots past the last stack stay empty from the clearing
        // above.
        int slot = 9;
        for (ItemStack st : merged) {
            inv.setItem(slot++, st);
        }
        // setChanged marks the inventory as changed after the bulk slot writes.
        inv.setChanged();
    }

    /** /palalag : temps avant le prochain nettoyage. */
    private static int palalag(CommandSourceStack source) {
        long left = PalaLag.secondsLeft(source.getServer());
        // Seconds are split into minutes and a remainder: 125 seconds show as 2 min 5 s.
        source.sendSuccess(() -> Component.literal(
                "§e[Palalag] Prochain nettoyage dans " + (left / 60) + " min " + (left % 60) + " s."),
                false);
        return 1;
    }

    /** Console toujours autorisée ; sinon le joueur doit avoir le nœud pala.admin. */
    private static boolean isAdmin(CommandSourceStack source) {
        // A source with no player, such as the console or a command block, is allowed; players
        // need the pala.admin node.
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            return true;
        }
        return PalaPermissions.has(source, player, "pala.admin");
    }

    private static int reload(CommandSourceStack source) {
        // Base de données active : rechargement depuis la base avant la config.
        if (PalaDb.active()) {
            String error = PalaDb.reloadFromDb(source.getServer());
            // A non-null string is an error message: the config is then not reloaded and the
            // command returns 0.
            if (error != null) {
                source.sendFailure(Component.literal("§c[Pala] Rechargement impossible : " + error + "."));
                return 0;
            }
        }
        // The config is loaded after the database step, then PalaOldCombat.broadcast is called
        // with the server.
        PalaConfig.load();
        PalaOldCombat.broadcast(source.getServer());
        source.sendSuccess(() -> Component.literal(
                "§6[Pala] §7Config rechargee (" + PalaStorage.get().playerCount() + " joueurs connus)."),
                false);
        return 1;
    }

    private static int info(CommandSourceStack source) {
        // Shows only the count of known players from storage.
        source.sendSuccess(() -> Component.literal(
                "§6[Pala] §7Joueurs connus : " + PalaStorage.get().playerCount()), false);
        return 1;
    }

    // -------------------------------------------------------------------------------------
    // Monnaie
    // -------------------------------------------------------------------------------------

    private static int infoText(CommandSourceStack source, String texte) {
        // Helper for fixed texts: sends the text to the source and returns 1.
        source.sendSuccess(() -> Component.literal(texte), false);
        return 1;
    }

    private static int pay(CommandSourceStack source, ServerPlayer cible, double montant) {
        try {
            ServerPlayer from = source.getPlayerOrException();
            // Paying yourself is refused before any balance is read.
            if (from.getUUID().equals(cible.getUUID())) {
                source.sendFailure(Component.literal("§cPaiement vers soi-meme impossible."));
                return 0;
            }
            PalaStorage.PlayerData sender = PalaStorage.get().data(from.getUUID());
            // Balances are doubles. The check and both updates run in this one handler, so the
            // total of both balances is unchanged: 100.00 paying 30.5 leaves 69.50 and gives the
            // target 30.50.
            if (sender.money < montant) {
                source.sendFailure(Component.literal(
                        "§cFonds insuffisants (solde : " + String.format("%.2f", sender.money) + ")."));
                return 0;
            }
            sender.money -= montant;
            PalaStorage.get().data(cible.getUUID()).money += montant;
            // One markDirty covers both records because they live in the same store.
            PalaStorage.get().markDirty();
            PalaPopup.send(from, "§6[Pala] §7Vous avez envoye §e" + String.format("%.2f", montant)
                    + " §7a " + cible.getScoreboardName() + ".");
            PalaPopup.send(cible, "§6[Pala] §7Vous avez recu §e" + String.format("%.2f", montant)
                    + " §7de " + from.getScoreboardName() + ".");
            return 1;
        } catch (CommandSyntaxException e) {
            return 0;
        }
    }

    // Compteur TPS (tick rate réel comparé au tick rate cible)
    private static int tps(CommandSourceStack source) {
        net.minecraft.server.MinecraftServer server = source.getServer();
        // The average tick time in nanoseconds divided by one million gives milliseconds per tick.
        double mspt = server.getAverageTickTimeNanos() / 1_000_000.0;
        float target = server.tickRateManager().tickrate();
        // TPS is 1000 / mspt capped at the target rate: with a target of 20, 40 ms gives 25 and
        // shows 20, and 62.5 ms gives 16. A non-positive average shows the target.
        double tps = mspt <= 0 ? target : Math.min(target, 1000.0 / mspt);
        // Green from 95 % of the target, yellow from 75 %, red below: with a target of 20 the
        // limits are 19 and 15.
        String color = tps >= target * 0.95 ? "§a" : tps >= target * 0.75 ? "§e" : "§c";
        String text = "§6[TPS] " + color + String.format(java.util.Locale.ROOT, "%.1f", tps)
                + " §7/ " + String.format(java.util.Locale.ROOT, "%.0f", target)
                + " §7(" + String.format(java.util.Locale.ROOT, "%.1f", mspt) + " ms/tick)";
        // Players get a popup; other sources, such as the console, get a chat line.
        if (source.getEntity() instanceof ServerPlayer p) {
            PalaPopup.send(p, text);
        } else {
            source.sendSuccess(() -> Component.literal(text), false);
        }
        // The rounded TPS is the command result, so /execute store can read it.
        return (int) Math.round(tps);
    }

    private static int baltop(CommandSourceStack source) {
        StringBuilder out = new StringBuilder("§6[Joueurs les plus riches]");
        // Top 10 by money from storage, keyed by UUID string.
        List<Map.Entry<String, Double>> top = PalaStorage.get().topMoney(10);
        // An empty ranking adds a line, and the loop then adds nothing.
        if (top.isEmpty()) {
            out.append("\n§7aucun joueur connu.");
        }
        int rank = 1;
        for (Map.Entry<String, Double> e : top) {
            ServerPlayer online = source.getServer().getPlayerList()
                    .getPlayer(UUID.fromString(e.getKey()));
            // An online player's current name is preferred over the stored name.
            String name = online != null ? online.getScoreboardName() : PalaStorage.get().nameOf(e.getKey());
            out.append("\n§e").append(rank++).append(". §7").append(name)
                    .append(" : §a").append(String.format("%.2f", e.getValue()));
        }
        source.sendSuccess(() -> Component.literal(out.toString()), false);
        return 1;
    }

    /**
     * Trixium de saison : /trixium deposit dépose les gemmes tenues en main,
     * /trixium affiche le classement de la saison.
     * Le score se réinitialise tout seul à chaque nouvelle saison (clé année-mois).
     */
    private static int trixium(CommandSourceStack source, boolean deposit) {
        // The season key is the year and month joined by a dash, with the month unpadded; scores
        // are kept per key.
        String season = java.time.LocalDate.now().getYear() + "-" + java.time.LocalDate.now().getMonthValue();
        PalaStorage store = PalaStorage.get();
        ServerPlayer player = source.getPlayer();
        if (player != null) {
            PalaStorage.PlayerData data = store.data(player.getUUID());
            // A player whose stored season differs is reset to 0 before depositing or viewing, so
            // scores never carry over into a new month.
            if (!season.equals(data.trixiumSeason)) {
                data.trixiumSeason = season;
                data.trixium = 0;
            }
            if (deposit) {
                net.minecraft.world.item.ItemStack hand = player.getMainHandItem();
                // Only gems in the main hand count, and the whole stack is used.
                if (!hand.is(PalaItems.TRIXIUM_GEM)) {
                    PalaPopup.send(player, "§cPrenez vos gemmes de trixium en main.");
                    return 0;
                }
                int n = hand.getCount();
                // shrink with the full count empties the held stack, and the same count is added
                // to the score: 12 gems give +12.
                hand.shrink(n);
                data.trixium += n;
                store.markDirty();
                PalaPopup.send(player, "§d+" + n + " trixium (saison : " + data.trixium + ")");
                return 1;
            }
        }
        // The ranking is filtered by the current season key and limited to 10 entries.
        List<Map.Entry<String, Integer>> top = store.topTrixium(season, 10);
        StringBuilder out = new StringBuilder("§d[Trixium — saison " + season + "]");
        // Only a player gets their own score line; the console sees the ranking alone.
        if (player != null) {
            out.append(" §7votre score : §e").append(store.data(player.getUUID()).trixium);
        }
        int rank = 1;
        for (Map.Entry<String, Integer> e : top) {
            out.append("\n§e").append(rank++).append(". §7")
                    .append(store.nameOf(e.getKey())).append(" : §d").append(e.getValue());
        }
        out.append("\n§8/trixium deposit avec les gemmes en main");
        source.sendSuccess(() -> Component.literal(out.toString()), false);
        return 1;
    }

    // Staff connecté : gamemaster ou nœud pala.admin
    private static int stafflist(CommandSourceStack source) {
        StringBuilder out = new StringBuilder("§6[Staff connecté]");
        int count = 0;
        for (ServerPlayer p : source.getServer().getPlayerList().getPlayers()) {
            // Staff means gamemaster permission level or the pala.admin node. Each online player
            // gets a fresh command source so their own permission level is read.
            if (Commands.LEVEL_GAMEMASTERS.check(p.createCommandSourceStack().permissions())
                    || PalaPermissions.hasNode(p, "pala.admin")) {
                out.append("\n§e- §7").append(p.getScoreboardName());
                count++;
            }
        }
        // Zero matches adds a line saying nobody is online.
        if (count == 0) {
            out.append("\n§7personne pour le moment.");
        }
        source.sendSuccess(() -> Component.literal(out.toString()), false);
        return 1;
    }

    // Classement : top niveau par métier + top fortune
    private static int classement(CommandSourceStack source) {
        PalaStorage st = PalaStorage.get();
        StringBuilder out = new StringBuilder("§6[Classements]");
        for (String job : PalaJobs.JOBS) {
            // The first letter of the job name is capitalised for display: "mineur" shows as
            // "Mineur".
            out.append("\n§e").append(Character.toUpperCase(job.charAt(0))).append(job.substring(1)).append(" :");
            int r = 1;
            // Top 5 for each job in PalaJobs.JOBS, followed by the top 5 by money.
            for (Map.Entry<String, PalaStorage.JobData> e : st.topJob(job, 5)) {
                out.append(" §7").append(r++).append(". ").append(st.nameOf(e.getKey()))
                        .append(" §a(").append(e.getValue().level).append(")");
            }
        }
        out.append("\n§eFortune :");
        int r = 1;
        for (Map.Entry<String, Double> e : st.topMoney(5)) {
            out.append(" §7").append(r++).append(". ").append(st.nameOf(e.getKey()))
                    .append(" §a(").append(String.format("%.0f", e.getValue())).append(" $)");
        }
        source.sendSuccess(() -> Component.literal(out.toString()), false);
        return 1;
    }

    // Profil : rang, fortune, métiers, faction
    private static int profil(CommandSourceStack source, String pseudo) {
        PalaStorage st = PalaStorage.get();
        String uuid;
        // Without a name the caller's own profile is shown; the console must give a name.
        if (pseudo == null) {
            ServerPlayer self = source.getPlayer();
            if (self == null) {
                source.sendFailure(Component.literal("§cPrécisez un pseudo."));
                return 0;
            }
            uuid = self.getUUID().toString();
        } else {
            // An online player is found by exact name first; otherwise the stored name-to-UUID map
            // is tried, so offline players can be looked up.
            net.minecraft.server.level.ServerPlayer on = source.getServer().getPlayerList().getPlayerByName(pseudo);
            uuid = on != null ? on.getUUID().toString() : st.uuidOfName(pseudo);
        }
        // A name unknown both online and in storage gives a failure.
        if (uuid == null) {
            source.sendFailure(Component.literal("§cJoueur inconnu : " + pseudo));
            return 0;
        }
        PalaStorage.PlayerData data = st.data(UUID.fromString(uuid));
        StringBuilder out = new StringBuilder("§6[Profil de " + st.nameOf(uuid) + "]");
        out.append("\n§7Rang : §e").append(data.rank);
        out.append("\n§7Fortune : §a").append(String.format("%.2f $", data.money));
        PalaFactions.Faction fac = PalaFactions.get().byMember(uuid);
        out.append("\n§7Faction : §e").append(fac == null ? "aucune" : fac.name);
        for (String job : PalaJobs.JOBS) {
            // Jobs never recorded show the level of a fresh JobData, and the record is not
            // changed.
            PalaStorage.JobData j = data.jobs.getOrDefault(job, new PalaStorage.JobData());
            out.append("\n§7").append(job).append(" : §eniveau ").append(j.level);
        }
        source.sendSuccess(() -> Component.literal(out.toString()), false);
        return 1;
    }

    private static int balance(CommandSourceStack source) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            double money = PalaStorage.get().data(player.getUUID()).money;
            source.sendSuccess(() -> Component.literal(
                    "§6[Pala] §7Solde : §e" + String.format("%.2f", money)), false);
            return 1;
        } catch (CommandSyntaxException e) {
            return 0;
        }
    }

    /** Téléporte au hasard autour du spawn de l'overworld sur un sol sûr. Retourne false si échec. */
    public static boolean randomTeleport(ServerPlayer player) {
        // The centre is the overworld respawn position, whichever dimension the player is in.
        ServerLevel overworld = player.level().getServer().overworld();
        BlockPos spawn = overworld.getRespawnData().pos();
        // Distances min/max réglables via la config
        PalaConfig cfg = PalaConfig.get();
        // The larger configured distance becomes max, at least 16, and min is clamped to 0..max.
        // With 500 and 2000 the ring runs from 500 to 2000; with min 3000 and max 1000 both become
        // 3000.
        int max = Math.max(16, Math.max(cfg.rtpMinDistance, cfg.rtpMaxDistance));
        int min = Math.max(0, Math.min(cfg.rtpMinDistance, max));
        net.minecraft.world.level.border.WorldBorder border = overworld.getWorldBorder();
        BlockPos target = null;
        java.util.Random random = new java.util.Random();
        // Up to 8 candidates are tried, and the loop stops at the first acceptable one; 8 rejected
        // candidates make the method return false.
        for (int i = 0; i < 8 && target == null; i++) {
            int dx;
            int dz;
            // Offsets are drawn evenly in the square -max..max and drawn again until the larger of
            // |dx| and |dz| reaches min. The area is a square ring, not a circle: dx 300, dz 800
            // with min 500 is kept.
            do {
                dx = random.nextInt(max * 2 + 1) - max;
                dz = random.nextInt(max * 2 + 1) - max;
            } while (Math.max(Math.abs(dx), Math.abs(dz)) < min);
            int x = spawn.getX() + dx;
            int z = spawn.getZ() + dz;
            // Jamais hors de la bordure du monde
            if (!border.isWithinBounds(x + 0.5, z + 0.5)) {
                // A candidate outside the border uses up one of the 8 tries.
                continue;
            }
            // The heightmap that ignores leaves gives the surface height of the column; the Y of 0
            // in the probe position is replaced by that height.
            BlockPos ground = overworld.getHeightmapPos(
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, 0, z));
            // Rejects positions near the world bottom or above Y 200, and any fluid source at the
            // position, under it or above it, which keeps out oceans, lakes and lava pools.
            if (ground.getY() >= overworld.getMinY() + 2 && ground.getY() <= 200
                    && !overworld.getFluidState(ground).isSource()
                    && !overworld.getFluidState(ground.below()).isSource()
                    && !overworld.getFluidState(ground.above()).isSource()) {
                target = ground.above();
            }
        }
        if (target == null) {
            return false;
        }
        // target.below() is the ground position found above, and teleportPlayer places the feet
        // one block higher.
        teleportPlayer(player, overworld, target.below());
        return true;
    }

    private static int rtp(CommandSourceStack source) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            MinecraftServer server = source.getServer();
            // Minutes to ticks at 20 per second: 5 minutes give 6000 ticks.
            long cooldown = PalaConfig.get().rtpCooldownMinutes * 60L * 20L;
            Long last = RTP_LAST.get(player.getUUID());
            long now = server.getTickCount();
            // No earlier entry means no wait at all.
            if (last != null && now - last < cooldown) {
                // Remaining ticks divided by 20 give whole seconds: 1234 ticks left show 61 s.
                long wait = (cooldown - (now - last)) / 20L;
                source.sendFailure(Component.literal("§cProchain /rtp dans " + wait + " s."));
                return 0;
            }
            if (!randomTeleport(player)) {
                source.sendFailure(Component.literal("§cAucun endroit sur (reessayez)."));
                return 0;
            }
            // The cooldown starts only after a successful teleport, so a failed search can be
            // retried at once.
            RTP_LAST.put(player.getUUID(), now);
            return 1;
        } catch (CommandSyntaxException e) {
            return 0;
        }
    }

    private static int top(CommandSourceStack source) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            // topTarget runs now to refuse at once with its message, and runs again when the queue
            // fires, because the player may have moved in the meantime.
            if (topTarget(player) == null) {
                return 0;
            }
            // A second /top before it fires only resets the due tick.
            TOP_QUEUE.put(player.getUUID(), source.getServer().getTickCount() + TOP_DELAY_TICKS);
            PalaPopup.send(player, "§6[Pala] §7Teleportation dans 5 secondes...");
            return 1;
        } catch (CommandSyntaxException e) {
            return 0;
        }
    }

    /** Trouve la surface au-dessus (HEIGHTMAP), null si rien à faire. */
    private static net.minecraft.core.BlockPos topTarget(ServerPlayer player) {
        ServerLevel level = player.level();
        // Dimensions with a ceiling, such as the Nether, are refused; there the heightmap would
        // give the roof.
        if (level.dimensionType().hasCeiling()) {
            PalaPopup.send(player, "§c/top indisponible dans cette dimension.");
            return null;
        }
        BlockPos target = level.getHeightmapPos(
                Heightmap.Types.MOTION_BLOCKING, player.blockPosition());
        // A heightmap Y no higher than the player's block Y means nothing blocks the sky above
        // them.
        if (target.getY() <= player.getBlockY()) {
            PalaPopup.send(player, "§7Vous etes deja a la surface.");
            return null;
        }
        // The block under the landing spot is the surface; lava there refuses the move.
        if (level.getFluidState(target.below()).is(FluidTags.LAVA)) {
            PalaPopup.send(player, "§cSurface dangereuse (lave).");
            return null;
        }
        return target;
    }

    private static void tickTopQueue(MinecraftServer server) {
        if (TOP_QUEUE.isEmpty()) {
            return;
        }
        // Entries not yet due stay in the map; due entries are removed before any check, so a
        // failed attempt is not retried.
        int now = server.getTickCount();
        java.util.Iterator<Map.Entry<UUID, Long>> it = TOP_QUEUE.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Long> entry = it.next();
            if (now < entry.getValue()) {
                continue;
            }
            it.remove();
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            // Offline or dead players are dropped without a message.
            if (player == null || !player.isAlive()) {
                continue;
            }
            BlockPos target = topTarget(player);
            if (target != null) {
                // target is the free block above the surface; its below is passed as the floor, so
                // the feet end up at target.
                teleportPlayer(player, player.level(), target.below());
                PalaPopup.send(player, "§aRetour a la surface.");
            }
        }
    }

    private static int bottom(CommandSourceStack source) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            // Refuses at once with bottomTarget's message when no spot exists; the search is
            // repeated when the delay ends.
            if (bottomTarget(player) == null) {
                return 0;
            }
            BOTTOM_QUEUE.put(player.getUUID(), source.getServer().getTickCount() + TOP_DELAY_TICKS);
            PalaPopup.send(player, "§6[Pala] §7Teleportation dans 5 secondes...");
            return 1;
        } catch (CommandSyntaxException e) {
            return 0;
        }
    }

    /**
     * /bottom : parcourt la colonne du joueur depuis le bas du monde et renvoie le premier
     * sol sûr sous lui (solide dessous, 2 blocs libres au-dessus).
     */
    private static net.minecraft.core.BlockPos bottomTarget(ServerPlayer player) {
        ServerLevel level = player.level();
        int x = player.getBlockX();
        int z = player.getBlockZ();
        // Scans upward from the world's lowest Y and stops below the player's Y minus 1, so it
        // returns the lowest safe floor, not the nearest one. A player at Y 10 in a world starting
        // at -64 has floors -64 through 8 checked.
        for (int y = level.getMinY(); y < player.getBlockY() - 1; y++) {
            net.minecraft.core.BlockPos floor = new net.minecraft.core.BlockPos(x, y, z);
            // A floor needs two clear blocks above it to fit the player.
            if (isFreeSpace(level, floor.above())
                    && isFreeSpace(level, floor.above(2))
                    && isSafeFloor(level, floor)) {
                return floor;
            }
        }
        // Reached when the column holds no floor that passes all three checks.
        PalaPopup.send(player, "§7Aucun endroit plus bas ou se poser.");
        return null;
    }

    private static boolean isFreeSpace(ServerLevel level, net.minecraft.core.BlockPos pos) {
        net.minecraft.world.level.block.state.BlockState state = level.getBlockState(pos);
        // Clear means no collision shape and no fluid, and none of the listed blocks, which hurt
        // or trap a player even without a collision shape.
        return state.getCollisionShape(level, pos).isEmpty()
                && state.getFluidState().isEmpty()
                && !state.is(net.minecraft.world.level.block.Blocks.FIRE)
                && !state.is(net.minecraft.world.level.block.Blocks.SOUL_FIRE)
                && !state.is(net.minecraft.world.level.block.Blocks.POWDER_SNOW)
                && !state.is(net.minecraft.world.level.block.Blocks.SWEET_BERRY_BUSH)
                && !state.is(net.minecraft.world.level.block.Blocks.COBWEB);
    }

    private static boolean isSafeFloor(ServerLevel level, net.minecraft.core.BlockPos pos) {
        net.minecraft.world.level.block.state.BlockState state = level.getBlockState(pos);
        // The top face must be sturdy enough to stand on, and blocks that burn a player standing
        // on them are excluded.
        return state.isFaceSturdy(level, pos, net.minecraft.core.Direction.UP)
                && !state.is(net.minecraft.world.level.block.Blocks.MAGMA_BLOCK)
                && !state.is(net.minecraft.world.level.block.Blocks.CAMPFIRE)
                && !state.is(net.minecraft.world.level.block.Blocks.SOUL_CAMPFIRE);
    }

    private static void tickBottomQueue(MinecraftServer server) {
        if (BOTTOM_QUEUE.isEmpty()) {
            return;
        }
        int now = server.getTickCount();
        java.util.Iterator<Map.Entry<UUID, Long>> it = BOTTOM_QUEUE.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Long> entry = it.next();
            if (now < entry.getValue()) {
                continue;
            }
            it.remove();
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            if (player == null || !player.isAlive()) {
                continue;
            }
            // The search runs again from the player's current column when the delay ends.
            BlockPos floor = bottomTarget(player);
            if (floor != null) {
                teleportPlayer(player, player.level(), floor);
                PalaPopup.send(player, "§aDescente au plus bas.");
            }
        }
    }

    // -------------------------------------------------------------------------------------
    // Factions
    // -------------------------------------------------------------------------------------

    private static final int FACTION_CREATE_COST = 100;

    private static int fCreate(CommandSourceStack source, String nom) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            // Names are 3 to 16 letters, digits or underscores; "Les Loups" is rejected for its
            // space.
            if (!nom.matches("[A-Za-z0-9_]{3,16}")) {
                source.sendFailure(Component.literal("§cNom invalide (3-16 caracteres, lettres/chiffres/_)."));
                return 0;
            }
            if (PalaFactions.get().byMember(player.getUUID().toString()) != null) {
                source.sendFailure(Component.literal("§cVous etes deja dans une faction."));
                return 0;
            }
            // Name uniqueness is checked through byName before any items are taken, so a refused
            // name costs nothing.
            if (PalaFactions.get().byName(nom) != null) {
                source.sendFailure(Component.literal("§cCe nom est deja pris."));
                return 0;
            }
            // Création : 100 lingots de paladium (item physique consommé).
            if (!takeItems(player, PalaItems.PALADIUM_INGOT, FACTION_CREATE_COST)) {
                source.sendFailure(Component.literal(
                        "§cCreation : " + FACTION_CREATE_COST + " lingots de paladium requis."));
                return 0;
            }
            // The founder becomes owner and first member, and put stores the new faction.
            PalaFactions.Faction f = new PalaFactions.Faction();
            f.name = nom;
            f.owner = player.getUUID().toString();
            f.members.add(player.getUUID().toString());
            PalaFactions.get().put(f);
            // The creation is announced to every online player.
            source.getServer().getPlayerList().broadcastSystemMessage(Component.literal(
                    "§6[Faction] §e" + player.getScoreboardName() + " §7a cree la faction §e" + nom + " §7!"), false);
            return 1;
        } catch (CommandSyntaxException e) {
            return 0;
        }
    }

    /** Retire {@code count} items du type donné dans l'inventaire ; false si pas assez. */
    private static boolean takeItems(ServerPlayer player, net.minecraft.world.item.Item item, int count) {
        net.minecraft.world.entity.player.Inventory inventory = player.getInventory();
        // The first pass only counts over every inventory slot, so nothing is removed when the
        // total falls short: asking for 100 with 64 and 30 returns false and leaves both stacks.
        int total = 0;
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            net.minecraft.world.item.ItemStack st = inventory.getItem(i);
            if (!st.isEmpty() && st.is(item)) {
                total += st.getCount();
            }
        }
        if (total < count) {
            return false;
        }
        int rest = count;
        // The second pass takes from slots in index order until the count is met: two stacks of 64
        // for 100 become 0 and 28.
        for (int i = 0; i < inventory.getContainerSize() && rest > 0; i++) {
            net.minecraft.world.item.ItemStack st = inventory.getItem(i);
            if (!st.isEmpty() && st.is(item)) {
                int take = Math.min(rest, st.getCount());
                st.shrink(take);
                rest -= take;
            }
        }
        return true;
    }

    private static int fBank(CommandSourceStack source) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            PalaFactions.Faction f = PalaFactions.get().byMember(player.getUUID().toString());
            if (f == null) {
                PalaPopup.send(player, "§cVous n'avez pas de faction.");
                return 0;
            }
            // Only the caller's own faction bank is shown, with two decimals.
            PalaPopup.send(player, String.format("§6Banque de %s : §e%.2f $", f.name, f.bank));
            return 1;
        } catch (CommandSyntaxException e) {
            return 0;
        }
    }

    private static int fBankMove(CommandSourceStack source, double montant, boolean deposit) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            PalaFactions factions = PalaFactions.get();
            PalaFactions.Faction f = factions.byMember(player.getUUID().toString());
            if (f == null) {
                PalaPopup.send(player, "§cVous n'avez pas de faction.");
                return 0;
            }
            PalaStorage store = PalaStorage.get();
            PalaStorage.PlayerData data = store.data(player.getUUID());
            // Deposits are open to any member; withdrawals need the bank permission.
            if (deposit) {
                // Each direction checks the side that gives the money first, so neither balance
                // drops below zero: a bank of 50 refuses a withdrawal of 60.
                if (data.money < montant) {
                    PalaPopup.send(player, "§cSolde insuffisant.");
                    return 0;
                }
                data.money -= montant;
                f.bank += montant;
            } else {
                if (!PalaFactions.hasPerm("bank", f, player.getUUID().toString())) {
                    PalaPopup.send(player, "§cRetrait réservé au chef, aux co-chefs et aux grades avec la permission bank.");
                    return 0;
                }
                if (f.bank < montant) {
                    PalaPopup.send(player, String.format("§cLa banque ne contient que %.2f $.", f.bank));
                    return 0;
                }
                f.bank -= montant;
                data.money += montant;
            }
            // Both stores are marked dirty because both balances changed.
            store.markDirty();
            factions.markDirty();
            PalaPopup.send(player, String.format("§a%s %.2f $ (banque : %.2f $)",
                    deposit ? "Dépôt de" : "Retrait de", montant, f.bank));
            return 1;
        } catch (CommandSyntaxException e) {
            return 0;
        }
    }

    private static int fInfo(CommandSourceStack source, String nom) {
        PalaFactions.Faction f;
        // Without a name the caller's own faction is shown; the console has none and gets 0.
        if (nom == null) {
            try {
                ServerPlayer player = source.getPlayerOrException();
                f = PalaFactions.get().byMember(player.getUUID().toString());
            } catch (CommandSyntaxException e) {
                return 0;
            }
        } else {
            f = PalaFactions.get().byName(nom);
        }
        if (f == null) {
            source.sendFailure(Component.literal("§cFaction inconnue (ou vous n'en avez pas)."));
            return 0;
        }
        // The co-leader count is added only when the list exists and is non-empty; the description
        // only when it is non-empty.
        source.sendSuccess(() -> Component.literal("§6[Faction " + f.name + "] §7"
                + f.members.size() + " membres, " + f.elo + " elo, "
                + String.format("%.0f $ en banque", f.bank)
                + (f.viceLeaders != null && !f.viceLeaders.isEmpty()
                        ? " (co-chefs : " + f.viceLeaders.size() + ")" : "")
                + (f.description.isEmpty() ? "" : " : " + f.description)), false);
        return 1;
    }

    private static int fInvite(CommandSourceStack source, ServerPlayer cible) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            PalaFactions.Faction f = PalaFactions.get().byMember(player.getUUID().toString());
            if (f == null) {
                source.sendFailure(Component.literal("§cVous n'etes dans aucune faction."));
                return 0;
            }
            // Inviting needs the invite permission.
            if (!PalaFactions.hasPerm("invite", f, player.getUUID().toString())) {
                source.sendFailure(Component.literal("§cChef ou co-chef requis."));
                return 0;
            }
            // Players already in any faction cannot be invited.
            if (PalaFactions.get().byMember(cible.getUUID().toString()) != null) {
                source.sendFailure(Component.literal("§cCe joueur est deja dans une faction."));
                return 0;
            }
            // An existing invite is not added twice, but the message is sent again.
            if (!f.invites.contains(cible.getUUID().toString())) {
                f.invites.add(cible.getUUID().toString());
                PalaFactions.get().markDirty();
            }
            // The message to the invited player includes the exact join command with the faction
            // name.
            cible.sendSystemMessage(Component.literal("§6[Faction] §7" + player.getScoreboardName()
                    + " vous invite dans " + f.name + " : §a/f join " + f.name));
            source.sendSuccess(() -> Component.literal(
                    "§6[Faction] §7Invitation envoyee a " + cible.getScoreboardName() + "."), false);
            return 1;
        } catch (CommandSyntaxException e) {
            return 0;
        }
    }

    private static int fJoin(CommandSourceStack source, String nom) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            PalaFactions.Faction f = PalaFactions.get().byName(nom);
            if (f == null) {
                source.sendFailure(Component.literal("§cFaction inconnue."));
                return 0;
            }
            // A player already in a faction cannot join another.
            if (PalaFactions.get().byMember(player.getUUID().toString()) != null) {
                source.sendFailure(Component.literal("§cVous etes deja dans une faction."));
                return 0;
            }
            // Capacité selon la techno globale.
            if (f.members.size() >= PalaTech.maxMembers(f)) {
                source.sendFailure(Component.literal("§cFaction complète ("
                        + f.members.size() + " membres, /f tech global)."));
                return 0;
            }
            // The invite is used up only after the existence, membership and capacity checks pass,
            // so a player refused by a full faction keeps it; false from remove means there was no
            // invite.
            if (!f.invites.remove(player.getUUID().toString())) {
                source.sendFailure(Component.literal("§cPas d'invitation pour cette faction."));
                return 0;
            }
            f.members.add(player.getUUID().toString());
            PalaFactions.get().markDirty();
            source.getServer().getPlayerList().broadcastSystemMessage(Component.literal(
                    "§6[Faction] §e" + player.getScoreboardName() + " §7a rejoint §e" + f.name + " §7!"), false);
            return 1;
        } catch (CommandSyntaxException e) {
            return 0;
        }
    }

    private static int fLeave(CommandSourceStack source) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            PalaFactions.Faction f = PalaFactions.get().byMember(player.getUUID().toString());
            if (f == null) {
                source.sendFailure(Component.literal("§cVous n'etes dans aucune faction."));
                return 0;
            }
            // The owner cannot leave, since the faction would be left without an owner; disband or
            // transfer comes first.
            if (f.owner.equals(player.getUUID().toString())) {
                source.sendFailure(Component.literal("§cLe chef doit dissoudre (/f disband) ou transferer."));
                return 0;
            }
            f.members.remove(player.getUUID().toString());
            PalaFactions.get().markDirty();
            source.sendSuccess(() -> Component.literal("§6[Faction] §7Vous avez quitte " + f.name + "."), false);
            return 1;
        } catch (CommandSyntaxException e) {
            return 0;
        }
    }

    private static int fKick(CommandSourceStack source, ServerPlayer cible) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            PalaFactions.Faction f = PalaFactions.get().byMember(player.getUUID().toString());
            // Kicking needs the kick permission.
            if (f == null || !PalaFactions.hasPerm("kick", f, player.getUUID().toString())) {
                source.sendFailure(Component.literal("§cChef ou co-chef requis."));
                return 0;
            }
            // Kicking yourself is refused.
            if (cible.getUUID().equals(player.getUUID())) {
                source.sendFailure(Component.literal("§cVous ne pouvez pas vous exclure."));
                return 0;
            }
            // Un co-chef ne peut exclure ni le chef ni un autre co-chef.
            if (cible.getUUID().toString().equals(f.owner)
                    || (PalaFactions.isOfficer(f, cible.getUUID().toString())
                            && !f.owner.equals(player.getUUID().toString()))) {
                source.sendFailure(Component.literal("§cVous ne pouvez pas exclure ce membre."));
                return 0;
            }
            // members.remove is also the membership check: it returns false for a player who is
            // not in this faction.
            if (!f.members.remove(cible.getUUID().toString())) {
                source.sendFailure(Component.literal("§cCe joueur n'est pas dans votre faction."));
                return 0;
            }
            PalaFactions.get().markDirty();
            // The kicked player is told directly as well.
            cible.sendSystemMessage(Component.literal("§6[Faction] §7Vous avez ete exclu de " + f.name + "."));
            source.sendSuccess(() -> Component.literal(
                    "§6[Faction] §7" + cible.getScoreboardName() + " exclu de " + f.name + "."), false);
            return 1;
        } catch (CommandSyntaxException e) {
            return 0;
        }
    }

    private static int fTransfer(CommandSourceStack source, ServerPlayer cible) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            PalaFactions.Faction f = PalaFactions.get().byMember(player.getUUID().toString());
            if (f == null || !f.owner.equals(player.getUUID().toString())) {
                source.sendFailure(Component.literal("§cSeul le chef peut transferer."));
                return 0;
            }
            // The new owner must already be a member.
            if (!f.members.contains(cible.getUUID().toString())) {
                source.sendFailure(Component.literal("§cCe joueur n'est pas dans votre faction."));
                return 0;
            }
            // Only owner changes: the previous owner stays a member and the co-leader list is left
            // as it is.
            f.owner = cible.getUUID().toString();
            PalaFactions.get().markDirty();
            source.getServer().getPlayerList().broadcastSystemMessage(Component.literal(
                    "§6[Faction] §e" + cible.getScoreboardName() + " §7est le nouveau chef de §e"
                            + f.name + " §7!"), false);
            return 1;
        } catch (CommandSyntaxException e) {
            return 0;
        }
    }

    private static int fDesc(CommandSourceStack source, String texte) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            PalaFactions.Faction f = PalaFactions.get().byMember(player.getUUID().toString());
            if (f == null || !f.owner.equals(player.getUUID().toString())) {
                source.sendFailure(Component.literal("§cSeul le chef peut decrire."));
                return 0;
            }
            // At most 140 characters from letters, digits, space and _.,!?'()-; accents and §
            // codes are refused.
            if (texte.length() > 140 || !texte.matches("[A-Za-z0-9 _.,!?'()-]+")) {
                source.sendFailure(Component.literal("§c140 caracteres max, sans caracteres speciaux."));
                return 0;
            }
            f.description = texte;
            PalaFactions.get().markDirty();
            source.sendSuccess(() -> Component.literal("§6[Faction] §7Description : " + texte), false);
            return 1;
        } catch (CommandSyntaxException e) {
            return 0;
        }
    }

    private static int fHelp(CommandSourceStack source) {
        // Fixed list of the subcommand names.
        source.sendSuccess(() -> Component.literal(
                "§6[Faction] §7/f create|info|invite|join|leave|disband|kick|transfer"
                        + "|desc|help|claim|unclaim|list|sethome|home|promote|demote|top|map"),
                false);
        return 1;
    }

    /** Avant-poste : claim payant d'un chunk de la warzone, prix selon le rang. */
    private static int fOutpost(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        PalaFactions fa = PalaFactions.get();
        PalaFactions.Faction f = fa.byMember(player.getUUID().toString());
        // Claim key of the chunk the player stands in, the same key fClaim and fUnclaim build.
        String key = PalaFactionProtect.key(player.level(), player.blockPosition());
        PalaStorage.PlayerData data = PalaStorage.get().data(player.getUUID());
        // Price by the player's rank: divinite 280 000, legende 340 000, heros 360 000, anyone
        // else 400 000.
        double price = "divinite".equals(data.rank) ? 280_000
                : "legende".equals(data.rank) ? 340_000
                : "heros".equals(data.rank) ? 360_000 : 400_000;
        // outposts is created before the error chain, which reads its size once f is known to be
        // non-null.
        if (f != null && f.outposts == null) {
            f.outposts = new java.util.ArrayList<>();
        }
        // Checks run in order and the first failure gives the message: no faction, outside the
        // warzone, chunk claimed, outpost limit, money. The limit is min(5, 1 + techDefense / 2)
        // with integer division: defense 0 or 1 allows 1, 4 allows 3, 8 and above allow 5.
        String error = f == null ? "vous n'avez pas de faction"
                : !PalaWarzone.inWarzone(player) ? "un avant-poste s'achète dans la warzone"
                : fa.byClaim(key) != null ? "ce chunk est déjà revendiqué"
                : f.outposts.size() >= Math.min(5, 1 + f.techDefense / 2)
                        ? "limite d'avant-postes atteinte (/f tech defense)"
                : data.money < price ? "il faut " + (long) price + " $" : null;
        if (error != null) {
            PalaPopup.send(player, "§c" + error + ".");
            return 0;
        }
        // The price comes from the player's own balance, not the faction bank, and the chunk is
        // recorded both as a claim and as an outpost.
        data.money -= price;
        f.claims.add(key);
        f.outposts.add(key);
        fa.markDirty();
        PalaStorage.get().markDirty();
        PalaPopup.send(player, "§6Avant-poste acheté pour " + (long) price
                + " $ : ce chunk appartient à " + f.name + ".");
        return 1;
    }

    private static int fClaim(CommandSourceStack source) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            PalaFactions fa = PalaFactions.get();
            PalaFactions.Faction f = fa.byMember(player.getUUID().toString());
            if (f == null) {
                source.sendFailure(Component.literal("§cVous n'etes dans aucune faction."));
                return 0;
            }
            // byClaim finds any faction, the caller's included, so claiming a chunk you already
            // own also fails.
            String key = PalaFactionProtect.key(player.level(), player.blockPosition());
            if (fa.byClaim(key) != null) {
                source.sendFailure(Component.literal("§cChunk deja revendique."));
                return 0;
            }
            // Warzone : pas de claim classique (avant-poste uniquement).
            if (PalaWarzone.chunkInWarzone(player)) {
                source.sendFailure(Component.literal(
                        "§cPas de claim en warzone : achetez un avant-poste (/f ap)."));
                return 0;
            }
            // Limite de claims selon la techno faction (/f tech)
            if (f.claims.size() >= PalaTech.maxClaims(f)) {
                source.sendFailure(Component.literal("§cLimite de claims atteinte."));
                return 0;
            }
            // The claim limit from PalaTech.maxClaims was checked above; outposts count toward it
            // because fOutpost adds them to the same claims list.
            f.claims.add(key);
            fa.markDirty();
            int n = f.claims.size();
            source.sendSuccess(() -> Component.literal(
                    "§6[Faction] §7Chunk revendique (" + n + ")."), false);
            return 1;
        } catch (CommandSyntaxException e) {
            return 0;
        }
    }

    private static int fUnclaim(CommandSourceStack source, boolean all) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            PalaFactions fa = PalaFactions.get();
            PalaFactions.Faction f = fa.byMember(player.getUUID().toString());
            if (f == null) {
                source.sendFailure(Component.literal("§cVous n'etes dans aucune faction."));
                return 0;
            }
            // Unclaiming, one chunk or all, needs the claim permission.
            if (!PalaFactions.hasPerm("claim", f, player.getUUID().toString())) {
                source.sendFailure(Component.literal("§cChef ou co-chef requis."));
                return 0;
            }
            if (all) {
                // The count is taken before clearing; village parcels and outposts are cleared
                // too, so none stays tied to a released chunk.
                int n = f.claims.size();
                f.claims.clear();
                if (f.villageParcels != null) {
                    f.villageParcels.clear();
                }
                if (f.outposts != null) {
                    f.outposts.clear(); // les avant-postes sont libérés aussi
                }
                fa.markDirty();
                source.sendSuccess(() -> Component.literal(
                        "§6[Faction] §7" + n + " claims liberes."), false);
                return 1;
            }
            String key = PalaFactionProtect.key(player.level(), player.blockPosition());
            // remove is also the ownership check: a chunk of another faction, or of none, is
            // refused.
            if (!f.claims.remove(key)) {
                source.sendFailure(Component.literal("§cCe chunk n'est pas a vous."));
                return 0;
            }
            // Un claim libéré libère aussi sa parcelle de village
            if (f.villageParcels != null) {
                f.villageParcels.remove(key);
            }
            // et son statut d'avant-poste
            if (f.outposts != null) {
                f.outposts.remove(key);
            }
            fa.markDirty();
            source.sendSuccess(() -> Component.literal("§6[Faction] §7Chunk libere."), false);
            return 1;
        } catch (CommandSyntaxException e) {
            return 0;
        }
    }

    private static int fList(CommandSourceStack source) {
        // Names are copied and sorted alphabetically before display.
        List<String> names = new ArrayList<>(PalaFactions.get().names());
        Collections.sort(names);
        StringBuilder out = new StringBuilder("§6[Factions]");
        if (names.isEmpty()) {
            out.append("\n§7aucune faction.");
        }
        for (String n : names) {
            PalaFactions.Faction f = PalaFactions.get().byName(n);
            out.append("\n§e").append(n).append(" §7(")
                    .append(f.members.size()).append(" membres, ")
                    .append(f.claims.size()).append(" claims)");
        }
        source.sendSuccess(() -> Component.literal(out.toString()), false);
        return 1;
    }

    private static int fChat(CommandSourceStack source, String texte) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            PalaFactions.Faction f = PalaFactions.get().byMember(player.getUUID().toString());
            if (f == null) {
                source.sendFailure(Component.literal("§cVous n'etes dans aucune faction."));
                return 0;
            }
            // The message is built once and sent to each online member; offline members are
            // skipped and non-members get nothing.
            Component msg = Component.literal("§2[F" + f.name + "] "
                    + player.getScoreboardName() + " §f" + texte);
            for (String uuid : f.members) {
                ServerPlayer member;
                try {
                    // A member entry that is not a valid UUID string makes fromString throw; that
                    // entry is skipped.
                    member = source.getServer().getPlayerList().getPlayer(UUID.fromString(uuid));
                } catch (IllegalArgumentException e) {
                    continue;
                }
                if (member != null) {
                    member.sendSystemMessage(msg);
                }
            }
            return 1;
        } catch (CommandSyntaxException e) {
            return 0;
        }
    }

    private static int fSetHome(CommandSourceStack source) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            PalaFactions fa = PalaFactions.get();
            PalaFactions.Faction f = fa.byMember(player.getUUID().toString());
            // Setting the home needs the sethome permission.
            if (f == null || !PalaFactions.hasPerm("sethome", f, player.getUUID().toString())) {
                source.sendFailure(Component.literal("§cChef ou co-chef requis."));
                return 0;
            }
            BlockPos pos = player.blockPosition();
            // Stored as dimension:x:y:z with the feet block; fHome reads it back with parseZone.
            f.home = player.level().dimension().identifier().toString()
                    + ":" + pos.getX() + ":" + pos.getY() + ":" + pos.getZ();
            fa.markDirty();
            source.sendSuccess(() -> Component.literal("§6[Faction] §7Home defini."), false);
            return 1;
        } catch (CommandSyntaxException e) {
            return 0;
        }
    }

    private static int fHome(CommandSourceStack source) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            PalaFactions.Faction f = PalaFactions.get().byMember(player.getUUID().toString());
            if (f == null) {
                source.sendFailure(Component.literal("§cVous n'etes dans aucune faction."));
                return 0;
            }
            if (f.home == null || f.home.isEmpty()) {
                source.sendFailure(Component.literal("§cAucun home defini (/f sethome)."));
                return 0;
            }
            ZonePos home = parseZone(f.home);
            if (home == null) {
                source.sendFailure(Component.literal("§cHome corrompu."));
                return 0;
            }
            MinecraftServer server = source.getServer();
            ServerLevel target = null;
            // Levels are matched by identifier string against the parsed dimension; no match means
            // the dimension is not loaded.
            for (ServerLevel level : server.getAllLevels()) {
                if (level.dimension().identifier().toString().equals(home.dimension())) {
                    target = level;
                    break;
                }
            }
            if (target == null) {
                source.sendFailure(Component.literal("§cDimension inconnue."));
                return 0;
            }
            // The stored Y is the feet block saved by /f sethome. teleportPlayer adds one, so Y is
            // lowered by one, as for /warzone, and the feet arrive at the saved Y.
            teleportPlayer(player, target, new BlockPos(home.x(), home.y() - 1, home.z()));
            return 1;
        } catch (CommandSyntaxException e) {
            return 0;
        }
    }

    private static int fPromote(CommandSourceStack source, ServerPlayer cible) {
        // Promote and demote share setVice and differ only in the flag.
        return setVice(source, cible, true);
    }

    private static int fDemote(CommandSourceStack source, ServerPlayer cible) {
        return setVice(source, cible, false);
    }

    private static int setVice(CommandSourceStack source, ServerPlayer cible, boolean promote) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            PalaFactions fa = PalaFactions.get();
            PalaFactions.Faction f = fa.byMember(player.getUUID().toString());
            if (f == null || !f.owner.equals(player.getUUID().toString())) {
                source.sendFailure(Component.literal("§cSeul le chef peut gerer les co-chefs."));
                return 0;
            }
            String uuid = cible.getUUID().toString();
            // The target must be a member and not the owner.
            if (!f.members.contains(uuid) || f.owner.equals(uuid)) {
                source.sendFailure(Component.literal("§cLa cible doit etre un membre (pas le chef)."));
                return 0;
            }
            if (f.viceLeaders == null) {
                f.viceLeaders = new ArrayList<>();
            }
            if (promote) {
                // Promoting twice keeps one entry; demoting someone who is not a co-leader still
                // succeeds with the same message.
                if (!f.viceLeaders.contains(uuid)) {
                    f.viceLeaders.add(uuid);
                    fa.markDirty();
                }
                source.sendSuccess(() -> Component.literal(
                        "§6[Faction] §7" + cible.getScoreboardName() + " promu co-chef."), false);
            } else {
                f.viceLeaders.remove(uuid);
                fa.markDirty();
                source.sendSuccess(() -> Component.literal(
                        "§6[Faction] §7" + cible.getScoreboardName() + " retrograde membre."), false);
            }
            return 1;
        } catch (CommandSyntaxException e) {
            return 0;
        }
    }

    private static int fTop(CommandSourceStack source) {
        List<PalaFactions.Faction> all = new ArrayList<>();
        for (String name : PalaFactions.get().names()) {
            all.add(PalaFactions.get().byName(name));
        }
        // Sorted by elo, highest first; only the first 10 are printed.
        all.sort((a, b) -> Integer.compare(b.elo, a.elo));
        StringBuilder out = new StringBuilder("§6[Top Factions]");
        if (all.isEmpty()) {
            out.append("\n§7aucune faction.");
        }
        int rank = 1;
        for (PalaFactions.Faction f : all) {
            if (rank > 10) {
                break;
            }
            out.append("\n§e#").append(rank).append(" ").append(f.name)
                    .append(" §7(").append(f.elo).append(" elo)");
            rank++;
        }
        source.sendSuccess(() -> Component.literal(out.toString()), false);
        return 1;
    }

    // Recherche market : mots-clés, @p:joueur, @e:enchant, @d:état, @t:objet
    private static int marketSearch(CommandSourceStack source, String query) {
        net.minecraft.core.RegistryAccess.Frozen registries = source.getServer().registryAccess();
        StringBuilder out = new StringBuilder("§6[Market] Recherche « " + query + " »");
        int shown = 0;
        // Each listing is decoded into a stack so enchantments and damage can be tested; every
        // whitespace-separated token must match.
        for (PalaMarket.Listing l : PalaMarket.get().all()) {
            ItemStack st = PalaMarket.itemOf(l, registries);
            boolean ok = true;
            // The query is lowercased, so tokens and filter values are compared in lower case.
            for (String tok : query.toLowerCase().split("\\s+")) {
                if (tok.startsWith("@p:")) {
                    // @p: must equal the seller name, ignoring case.
                    ok &= l.sellerName.equalsIgnoreCase(tok.substring(3));
                } else if (tok.startsWith("@e:")) {
                    net.minecraft.world.item.enchantment.ItemEnchantments ench =
                            st.getOrDefault(DataComponents.ENCHANTMENTS,
                                    net.minecraft.world.item.enchantment.ItemEnchantments.EMPTY);
                    String want = tok.substring(3);
                    // @e:none wants no enchantment; otherwise any enchantment whose registered
                    // name contains the text matches: @e:sharp finds minecraft:sharpness.
                    ok &= want.equals("none") ? ench.isEmpty()
                            : ench.keySet().stream().anyMatch(h ->
                                    h.getRegisteredName().contains(want));
                } else if (tok.startsWith("@d:")) {
                    // Health is the remaining share of durability, 1 for items that take no
                    // damage: 100 damage on 250 maximum gives 0.6.
                    double health = st.getMaxDamage() <= 0 ? 1
                            : 1.0 - st.getDamageValue() / (double) st.getMaxDamage();
                    String want = tok.substring(3);
                    // full wants 1, mid wants more than 0.5, any other word less than 0.5; 0.6
                    // passes mid only, and exactly 0.5 passes none.
                    ok &= want.equals("full") ? health >= 1
                            : want.equals("mid") ? health > 0.5 : health < 0.5;
                } else {
                    // Plain words and @t: both test the item id as a substring: "diamond" matches
                    // minecraft:diamond_sword.
                    ok &= l.itemId.contains(tok.startsWith("@t:") ? tok.substring(3) : tok);
                }
            }
            // shown counts every match, but only the first 10 are printed; a count of 0 adds the
            // no-result line.
            if (ok && shown++ < 10) {
                out.append("\n§e#").append(l.id).append(" §7").append(l.count).append("x ")
                        .append(l.itemId).append(" — ").append(l.price)
                        .append(" $ (").append(l.sellerName).append(")");
            }
        }
        if (shown == 0) {
            out.append("\n§7aucun résultat.");
        }
        String text = out.toString();
        source.sendSuccess(() -> Component.literal(text), false);
        return 1;
    }

    // /market stat [objet] : statistiques de prix de l'objet (ou de l'objet en main)
    private static int marketStat(CommandSourceStack source, String itemId)
            throws CommandSyntaxException {
        String id = itemId;
        if (id == null) {
            ItemStack held = source.getPlayerOrException().getMainHandItem();
            id = BuiltInRegistries.ITEM.getKey(held.getItem()).toString();
        } else if (!id.contains(":")) {
            id = "minecraft:" + id;
        }
        String text = PalaMarket.statsOf(id);
        source.sendSuccess(() -> Component.literal(text), false);
        return 1;
    }

    // Hôtel des ventes
    private static int marketSell(CommandSourceStack source, double prix) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            ItemStack held = player.getMainHandItem();
            if (held.isEmpty()) {
                source.sendFailure(Component.literal("§cPrenez l'objet a vendre en main."));
                return 0;
            }
            // Slots de vente selon le rang (10, ou 20 pour Héros/Légende/Divinité)
            String rank = PalaStorage.get().data(player.getUUID()).rank;
            // 20 listing slots for heros, legende and divinite, 10 for any other rank.
            int slots = java.util.Set.of("heros", "legende", "divinite").contains(rank) ? 20 : 10;
            // Every listing by this seller in PalaMarket.all counts toward the slots.
            long mine = PalaMarket.get().all().stream()
                    .filter(l -> l.sellerUuid.equals(player.getUUID().toString())).count();
            if (mine >= slots) {
                PalaPopup.send(player, "§cMarket : " + slots + " ventes en cours au maximum (annulez-en une).");
                return 0;
            }
            String itemId = BuiltInRegistries.ITEM.getKey(held.getItem()).toString();
            int count = held.getCount();
            // Toute la pile est encodée (enchantements, nom, durabilité)
            String full = PalaMarket.encode(held.copy(), player.registryAccess());
            // After this the items exist only in the listing.
            held.shrink(count);
            PalaMarket.Listing listing = PalaMarket.get().sell(player.getUUID().toString(),
                    player.getScoreboardName(), itemId, count, prix);
            listing.stack = full;
            // Unit price per item: 64 items for 128 stores 2, so /market same with 10 items lists
            // them for 20.
            PalaMarket.LAST_UNIT.put(player.getUUID() + "|" + itemId, prix / count); // pour /market same
            int id = listing.id;
            source.sendSuccess(() -> Component.literal(
                    "§6[Market] §7Annonce #" + id + " : " + count + "x " + itemId
                            + " pour " + prix + " $. "), false);
            return 1;
        } catch (CommandSyntaxException e) {
            return 0;
        }
    }

    private static int marketList(CommandSourceStack source) {
        List<PalaMarket.Listing> all = PalaMarket.get().all();
        StringBuilder out = new StringBuilder("§6[Market]");
        if (all.isEmpty()) {
            out.append("\n§7aucune annonce.");
        }
        int shown = 0;
        for (PalaMarket.Listing l : all) {
            // Only 10 listings are printed; with 25 the footer reads "... et 15 autres".
            if (shown >= 10) {
                out.append("\n§7... et ").append(all.size() - shown).append(" autres.");
                break;
            }
            out.append("\n§e#").append(l.id).append(" §7").append(l.count).append("x ")
                    .append(l.itemId).append(" — ").append(l.price).append(" $ (")
                    .append(l.sellerName).append(")");
            shown++;
        }
        source.sendSuccess(() -> Component.literal(out.toString()), false);
        return 1;
    }

    private static int marketBuy(CommandSourceStack source, int id) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            PalaMarket.Listing listing = PalaMarket.get().byId(id);
            // Expired listings count as unknown for buying; /market recup gives them back to their
            // seller.
            if (listing == null || listing.expired) {
                source.sendFailure(Component.literal("§cAnnonce inconnue."));
                return 0;
            }
            // Buying your own listing is refused; /market cancel takes it back instead.
            if (listing.sellerUuid.equals(player.getUUID().toString())) {
                source.sendFailure(Component.literal("§cVous ne pouvez pas acheter votre annonce."));
                return 0;
            }
            PalaStorage store = PalaStorage.get();
            PalaStorage.PlayerData buyer = store.data(player.getUUID());
            // The balance must cover the full price; the buyer pays the gross price and the seller
            // receives the net price.
            if (buyer.money < listing.price) {
                source.sendFailure(Component.literal("§cFonds insuffisants."));
                return 0;
            }
            buyer.money -= listing.price;
            // Taxe de vente de 5 %, réduite selon le rang du vendeur
            String sellerRank = store.data(java.util.UUID.fromString(listing.sellerUuid)).rank;
            // The 5 % tax is scaled by the seller's rank: divinite pays 4 %, legende 4.5 %, others
            // 5 %.
            double tax = 0.05 * ("divinite".equals(sellerRank) ? 0.80
                    : "legende".equals(sellerRank) ? 0.90 : 1.00);
            // Arrondi au centime inférieur
            // The cent amount is first rounded to 1e-6 cent, so 3819.9999999999995 (40 at 4.5 %)
            // stays 3820 cents.
            double netPrice = Math.floor(Math.round(listing.price * (1 - tax) * 100 * 1e6) / 1e6) / 100.0;
            // Rounded down to the cent: 99.99 at 5 % is 94.9905, credited as 94.99. The tax itself
            // is credited to nobody here.
            store.data(java.util.UUID.fromString(listing.sellerUuid)).money += netPrice;
            store.markDirty();
            // Historique des prix pour /market stat
            PalaMarket.recordSale(listing.itemId, listing.price / Math.max(1, listing.count));
            // The listing is removed before the item is handed out, so a second purchase of the
            // same id finds nothing.
            PalaMarket.get().remove(id);
            // L'objet reçu garde ses enchantements et son nom
            ItemStack stack = PalaMarket.itemOf(listing, player.registryAccess());
            // When the inventory cannot take the whole stack, the rest is dropped as an item
            // entity at the buyer's feet, so the purchase is never lost.
            player.getInventory().add(stack);
            if (!stack.isEmpty()) {
                net.minecraft.world.entity.item.ItemEntity entity =
                        new net.minecraft.world.entity.item.ItemEntity(player.level(), player.getX(), player.getY(), player.getZ(), stack);
                player.level().addFreshEntity(entity);
            }
            source.sendSuccess(() -> Component.literal("§6[Market] §7Achat #" + id + " effectue."), false);
            return 1;
        } catch (CommandSyntaxException e) {
            return 0;
        }
    }

    private static int marketCancel(CommandSourceStack source, int id) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            PalaMarket.Listing listing = PalaMarket.get().byId(id);
            // Unlike buying, cancelling also works on an expired listing.
            if (listing == null) {
                source.sendFailure(Component.literal("§cAnnonce inconnue."));
                return 0;
            }
            if (!listing.sellerUuid.equals(player.getUUID().toString())) {
                source.sendFailure(Component.literal("§cSeul le vendeur peut annuler."));
                return 0;
            }
            PalaMarket.get().remove(id);
            // L'objet rendu garde ses enchantements et son nom
            ItemStack stack = PalaMarket.itemOf(listing, player.registryAccess());
            // Inventory.add shrinks the stack by what fits; any rest is dropped at the player's
            // feet.
            player.getInventory().add(stack);
            if (!stack.isEmpty()) {
                net.minecraft.world.entity.item.ItemEntity entity =
                        new net.minecraft.world.entity.item.ItemEntity(player.level(), player.getX(), player.getY(), player.getZ(), stack);
                player.level().addFreshEntity(entity);
            }
            source.sendSuccess(() -> Component.literal("§6[Market] §7Annonce #" + id + " annulee."), false);
            return 1;
        } catch (CommandSyntaxException e) {
            return 0;
        }
    }

    // Carte ASCII des claims autour du joueur
    private static int fMap(CommandSourceStack source) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            PalaFactions fa = PalaFactions.get();
            PalaFactions.Faction mine = fa.byMember(player.getUUID().toString());
            String dim = player.level().dimension().identifier().toString();
            // Shifting right by 4 turns block into chunk coordinates, and minus 4 centres a 9x9
            // grid on the player's chunk: block X 100 is chunk 6, so columns cover chunks 2 to 10.
            int baseX = (player.blockPosition().getX() >> 4) - 4;
            int baseZ = (player.blockPosition().getZ() >> 4) - 4;
            StringBuilder out = new StringBuilder("§6[Carte]");
            // Rows follow chunk Z and columns chunk X.
            for (int dz = 0; dz < 9; dz++) {
                out.append("\n§7");
                for (int dx = 0; dx < 9; dx++) {
                    // The key is dimension:chunkX:chunkZ; byClaim finds a claim only when it was
                    // stored under this same string.
                    String key = dim + ":" + (baseX + dx) + ":" + (baseZ + dz);
                    PalaFactions.Faction owner = fa.byClaim(key);
                    if (owner == null) {
                        out.append("§8.");
                    } else if (mine != null && owner.name.equals(mine.name)) {
                        out.append("§a").append(Character.toUpperCase(owner.name.charAt(0)));
                    } else {
                        out.append("§c").append(Character.toUpperCase(owner.name.charAt(0)));
                    }
                }
            }
            out.append("\n§7. = libre, §ainitiale verte = vous§7, §crouge = autres");
            source.sendSuccess(() -> Component.literal(out.toString()), false);
            return 1;
        } catch (CommandSyntaxException e) {
            return 0;
        }
    }

    // Zones minage/farmland (fixées dans la config)

    private static int minage(CommandSourceStack source) {
        // Configured zones pass offset 0: the configured Y is the block to stand on.
        return zoneTeleport(source, PalaConfig.get().miningZone, "Minage", 0);
    }

    private static int farmland(CommandSourceStack source) {
        return zoneTeleport(source, PalaConfig.get().farmlandZone, "Farmland", 0);
    }

    private static int zoneTeleport(CommandSourceStack source, String zone, String label, int floorOffset) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            // Missing and unreadable zones get separate messages that name the label.
            if (zone == null || zone.isEmpty()) {
                source.sendFailure(Component.literal("§cZone " + label
                        + " non configuree (admin : config pala.json)."));
                return 0;
            }
            ZonePos parsed = parseZone(zone);
            if (parsed == null) {
                source.sendFailure(Component.literal("§cZone " + label + " corrompue."));
                return 0;
            }
            MinecraftServer server = source.getServer();
            ServerLevel target = null;
            // Dimension lookup by identifier string, as in fHome.
            for (ServerLevel level : server.getAllLevels()) {
                if (level.dimension().identifier().toString().equals(parsed.dimension())) {
                    target = level;
                    break;
                }
            }
            if (target == null) {
                source.sendFailure(Component.literal("§cDimension inconnue."));
                return 0;
            }
            // Same floor convention as teleportPlayer: the configured Y is treated as the block to
            // stand on, moved by floorOffset (-1 for a home, which stores the feet block).
            teleportPlayer(player, target, new BlockPos(parsed.x(), parsed.y() + floorOffset, parsed.z()));
            return 1;
        } catch (CommandSyntaxException e) {
            return 0;
        }
    }

    // Homes

    private static int setHome(CommandSourceStack source, com.mojang.brigadier.context.CommandContext<CommandSourceStack> ctx) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            // Names are lowercased with Locale.ROOT, so "Base" and "base" are one home whatever
            // the server language.
            String name = StringArgumentType.getString(ctx, "nom").toLowerCase(Locale.ROOT);
            PalaStorage store = PalaStorage.get();
            PalaStorage.PlayerData data = store.data(player.getUUID());
            // Quota de homes selon le rang
            int max = switch (data.rank == null ? "" : data.rank) {
                case "heros" -> Math.max(5, PalaConfig.get().maxHomesBase);
                case "legende" -> Math.max(10, PalaConfig.get().maxHomesBase);
                case "divinite" -> Math.max(15, PalaConfig.get().maxHomesBase);
                default -> PalaConfig.get().maxHomesBase;
            };
            // Un home remover ennemi empêche de poser un home
            if (PalaHomeRemoverBlock.blocked(player)) {
                source.sendFailure(Component.literal(
                        "§cUn home remover ennemi empêche de poser un home ici."));
                return 0;
            }
            // Replacing an existing name is allowed even at the limit; only a new name counts
            // against it.
            if (!data.homes.containsKey(name) && data.homes.size() >= max) {
                source.sendFailure(Component.literal("§cLimite de homes atteinte (" + max + ")."));
                return 0;
            }
            // Saved as dimension:x:y:z with the feet block, which goHome reads back through
            // parseZone with offset -1.
            data.homes.put(name, player.level().dimension().identifier() + ":"
                    + player.blockPosition().getX() + ":" + player.blockPosition().getY() + ":"
                    + player.blockPosition().getZ());
            store.markDirty();
            source.sendSuccess(() -> Component.literal("§aHome '" + name + "' defini."), false);
            return 1;
        } catch (CommandSyntaxException e) {
            return 0;
        }
    }

    private static int goHome(CommandSourceStack source, com.mojang.brigadier.context.CommandContext<CommandSourceStack> ctx) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            String name = StringArgumentType.getString(ctx, "nom").toLowerCase(Locale.ROOT);
            // Only the caller's own homes are searched, by the lowercased name.
            String zone = PalaStorage.get().data(player.getUUID()).homes.get(name);
            if (zone == null) {
                source.sendFailure(Component.literal("§cHome inconnu (liste : /homes)."));
                return 0;
            }
            // Même mécanisme que /minage et /farmland (teleportPlayer + son)
            return zoneTeleport(source, zone, "Home", -1);
        } catch (CommandSyntaxException e) {
            return 0;
        }
    }

    private static int delHome(CommandSourceStack source, com.mojang.brigadier.context.CommandContext<CommandSourceStack> ctx) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            String name = StringArgumentType.getString(ctx, "nom").toLowerCase(Locale.ROOT);
            PalaStorage store = PalaStorage.get();
            // remove returns the old value, so null means there was no home by that name.
            if (store.data(player.getUUID()).homes.remove(name) == null) {
                source.sendFailure(Component.literal("§cHome inconnu."));
                return 0;
            }
            store.markDirty();
            source.sendSuccess(() -> Component.literal("§aHome '" + name + "' supprime."), false);
            return 1;
        } catch (CommandSyntaxException e) {
            return 0;
        }
    }

    // /homes interactif : liste cliquable, suppression suggérée
    private static String dimensionName(String id) {
        // Known vanilla dimension ids get short labels; any other id is shown unchanged.
        return switch (id) {
            case "minecraft:overworld" -> "Overworld";
            case "minecraft:the_nether" -> "Nether";
            case "minecraft:the_end" -> "End";
            default -> id;
        };
    }

    /** Suggestions des noms de homes du joueur. */
    private static java.util.concurrent.CompletableFuture<com.mojang.brigadier.suggestion.Suggestions> suggestHomes(
            com.mojang.brigadier.context.CommandContext<CommandSourceStack> ctx,
            com.mojang.brigadier.suggestion.SuggestionsBuilder builder) {
        // A source without a player gets no suggestions.
        ServerPlayer player = ctx.getSource().getPlayer();
        if (player == null) {
            return builder.buildFuture();
        }
        // TreeSet sorts the names alphabetically for the suggestion list.
        return net.minecraft.commands.SharedSuggestionProvider.suggest(
                new java.util.TreeSet<>(PalaStorage.get().data(player.getUUID()).homes.keySet()), builder);
    }

    private static int listHomes(CommandSourceStack source) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            Map<String, String> homes = PalaStorage.get().data(player.getUUID()).homes;
            if (homes.isEmpty()) {
                source.sendSuccess(() -> Component.literal("§7Aucun home (/sethome <nom>)."), false);
                return 1;
            }
            net.minecraft.network.chat.MutableComponent list = Component.literal(
                    "§6[Homes] §7" + homes.size() + " home(s) — clique pour t'y téléporter");
            // A TreeMap copy gives alphabetical order without changing the stored map.
            for (String name : new java.util.TreeMap<>(homes).keySet()) {
                // Unreadable entries are still listed, with an unknown position.
                ZonePos pos = parseZone(homes.get(name));
                String where = pos == null ? "§8position inconnue"
                        : "§b" + dimensionName(pos.dimension()) + " §8(" + pos.x() + ", " + pos.y() + ", "
                        + pos.z() + ")";
                // Clicking a name runs /home with that name directly.
                net.minecraft.network.chat.MutableComponent line = Component.literal(
                        "\n §e▸ " + name + " §7— " + where).withStyle(st -> st
                        .withClickEvent(new net.minecraft.network.chat.ClickEvent.RunCommand("/home " + name))
                        .withHoverEvent(new net.minecraft.network.chat.HoverEvent.ShowText(
                                Component.literal("§aSe téléporter à §e" + name))));
                // The delete mark only fills /delhome into the chat box, so the player must
                // confirm by sending it.
                net.minecraft.network.chat.MutableComponent delete = Component.literal(" §c[✕]").withStyle(st -> st
                        .withClickEvent(new net.minecraft.network.chat.ClickEvent.SuggestCommand("/delhome " + name))
                        .withHoverEvent(new net.minecraft.network.chat.HoverEvent.ShowText(
                                Component.literal("§cSupprimer §e" + name + " §7(à valider dans le tchat)"))));
                list.append(line).append(delete);
            }
            source.sendSuccess(() -> list, false);
            return 1;
        } catch (CommandSyntaxException e) {
            return 0;
        }
    }

    private static int fDisband(CommandSourceStack source) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            PalaFactions.Faction f = PalaFactions.get().byMember(player.getUUID().toString());
            if (f == null || !f.owner.equals(player.getUUID().toString())) {
                source.sendFailure(Component.literal("§cSeul le chef peut dissoudre."));
                return 0;
            }
            // Any positive bank balance goes to the owner before the faction is removed.
            if (f.bank > 0) {
                PalaStorage.get().data(player.getUUID()).money += f.bank;
                PalaStorage.get().markDirty();
            }
            // The faction is removed by name, and its end is announced to everyone online.
            PalaFactions.get().remove(f.name);
            source.getServer().getPlayerList().broadcastSystemMessage(Component.literal(
                    "§6[Faction] §e" + f.name + " §7a ete dissoute."), false);
            return 1;
        } catch (CommandSyntaxException e) {
            return 0;
        }
    }

    // /orestats <rayon> : minerais pala dans une zone + histogramme Y
    private static int orestats(CommandSourceStack source, int rayon) {
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            source.sendFailure(Component.literal("§cCommande joueur uniquement."));
            return 0;
        }
        ServerLevel level = player.level();
        BlockPos center = player.blockPosition();
        Map<String, Integer> counts = new HashMap<>();
        // Eight bands of 16 blocks starting at Y -64: band = (Y + 64) / 16, clamped to 0..7. Y -1
        // falls in band 3, Y 63 in band 7, and Y 100 is clamped to 7 as well.
        Map<String, int[]> histo = new HashMap<>(); // minerai -> tranches de 16 blocs [-64..63]
        Block[] ores = { PalaBlocks.AMETHYST_ORE, PalaBlocks.TITANE_ORE, PalaBlocks.PALADIUM_ORE,
                PalaBlocks.PALADIUM_GREEN_ORE, PalaBlocks.TRIXIUM_ORE, PalaBlocks.FINDIUM_ORE,
                PalaBlocks.KISAKAY_ORE };
        // Scans a cube of side 2r+1 centred on the player: a radius of 8 means 4913 blocks.
        for (int dx = -rayon; dx <= rayon; dx++) {
            for (int dy = -rayon; dy <= rayon; dy++) {
                for (int dz = -rayon; dz <= rayon; dz++) {
                    BlockPos pos = center.offset(dx, dy, dz);
                    net.minecraft.world.level.block.state.BlockState state = level.getBlockState(pos);
                    for (Block ore : ores) {
                        if (state.is(ore)) {
                            String id = BuiltInRegistries.BLOCK.getKey(ore).toString();
                            counts.merge(id, 1, Integer::sum);
                            // Only amethyst and titane ores get a height histogram; the other ores
                            // are only counted.
                            if (ore == PalaBlocks.AMETHYST_ORE || ore == PalaBlocks.TITANE_ORE) {
                                int[] bars = histo.computeIfAbsent(id, k -> new int[8]);
                                int band = Math.min(7, Math.max(0, (pos.getY() + 64) / 16));
                                bars[band]++;
                            }
                            // A block matches at most one ore, so the inner loop stops at the
                            // first match.
                            break;
                        }
                    }
                }
            }
        }
        StringBuilder out = new StringBuilder("§6[Orestats r=" + rayon + "]");
        List<String> ids = new ArrayList<>(counts.keySet());
        // Ids are sorted alphabetically for display.
        Collections.sort(ids);
        for (String id : ids) {
            out.append("\n§e").append(id).append(" §7x§a").append(counts.get(id));
            int[] bars = histo.get(id);
            if (bars != null) {
                out.append(" §8Y[-64..63 par 16]=");
                for (int i = 0; i < bars.length; i++) {
                    out.append(bars[i]).append(i < bars.length - 1 ? "/" : "");
                }
            }
        }
        if (ids.isEmpty()) {
            out.append("\n§7aucun minerai pala dans la zone.");
        }
        source.sendSuccess(() -> Component.literal(out.toString()), false);
        return 1;
    }

    private static int rank(CommandSourceStack source, ServerPlayer target, String rank) {
        // Only ranks that are keys of rankNodes are accepted, so the valid set follows the config.
        if (!PalaConfig.get().rankNodes.containsKey(rank)) {
            source.sendFailure(Component.literal("§cRang inconnu : " + rank));
            return 0;
        }
        PalaPermissions.setRank(target, rank);
        source.sendSuccess(() -> Component.literal(
                "§6[Pala] §7" + target.getScoreboardName() + " -> rang " + rank + "."), false);
        return 1;
    }

    private static int jobs(CommandSourceStack source) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            StringBuilder lines = new StringBuilder("§6[Metiers]");
            for (String job : PalaJobs.JOBS) {
                // XP is cast to long, which drops its fraction in the display.
                lines.append("\n§e").append(job).append(" §7niv. §a")
                        .append(PalaJobs.levelOf(player, job))
                        .append(" §8(").append((long) PalaJobs.xpOf(player, job)).append(" xp)");
            }
            source.sendSuccess(() -> Component.literal(lines.toString()), false);
            return 1;
        } catch (CommandSyntaxException e) {
            return 0;
        }
    }

    private static int nether(CommandSourceStack source) {
        ServerPlayer player = source.getPlayer();
        // Sources without a player skip the level check.
        if (player != null) {
            int required = PalaConfig.get().netherMinerLevel;
            // The admin permission level skips the job requirement; anyone else needs mineur at
            // netherMinerLevel or above.
            if (!Commands.LEVEL_ADMINS.check(source.permissions())
                    && PalaJobs.levelOf(player, "mineur") < required) {
                PalaPopup.send(player, "§cNether verrouille : mineur niveau "
                        + required + " requis (actuel : " + PalaJobs.levelOf(player, "mineur") + ").");
                return 0;
            }
        }
        return teleport(source, Level.NETHER);
    }

    private static int teleport(CommandSourceStack source, net.minecraft.resources.ResourceKey<Level> dimension) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            MinecraftServer server = source.getServer();
            ServerLevel target = server.getLevel(dimension);
            BlockPos spawn;
            // The End uses its fixed spawn point; the other dimensions use their respawn position.
            if (dimension == Level.END) {
                spawn = ServerLevel.END_SPAWN_POINT;
            } else {
                spawn = target.getRespawnData().pos();
            }
            // The spawn is where the feet go; teleportPlayer stands the player on the block it is given.
            teleportPlayer(player, target, spawn.below());
            return 1;
        } catch (CommandSyntaxException e) {
            return 0;
        }
    }

    /** Téléporte le joueur au-dessus du bloc donné, avec un son d'enderman. */
    private static void teleportPlayer(ServerPlayer player, ServerLevel target, BlockPos spawn) {
        // Centred on the block with +0.5 in X and Z and the feet at Y + 1: a floor at 10, 64, -5
        // puts the feet at 10.5, 65, -4.5.
        Vec3 pos = new Vec3(spawn.getX() + 0.5, spawn.getY() + 1, spawn.getZ() + 0.5);
        // PalaBack.beforeTeleport receives the destination while the player is still at the old
        // position.
        PalaBack.beforeTeleport(player, target, pos);
        // Keeps the player's yaw and pitch and sets the velocity to zero.
        player.teleport(new net.minecraft.world.level.portal.TeleportTransition(target, pos, Vec3.ZERO,
                player.getYRot(), player.getXRot(), net.minecraft.world.level.portal.TeleportTransition.DO_NOTHING));
        // The sound plays at the destination; a null player means no one is left out of hearing
        // it.
        target.playSound(null, pos.x(), pos.y(), pos.z(),
                net.minecraft.sounds.SoundEvents.ENDERMAN_TELEPORT,
                net.minecraft.sounds.SoundSource.NEUTRAL, 1f, 1f);
    }

    private static int craft(CommandSourceStack source) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            // The access is tied to the player's position, where no crafting table stands.
            var access = ContainerLevelAccess.create(player.level(), player.blockPosition());
            player.openMenu(new SimpleMenuProvider(
                    (syncId, inventory, p) -> new CraftingMenu(syncId, inventory, access) {
                        @Override
                        public boolean stillValid(Player player) {
                            return player.isAlive();
                        }
                    },
                    Component.translatable("container.crafting")));
            return 1;
        } catch (CommandSyntaxException e) {
            return 0;
        }
    }

    // -------------------------------------------------------------------------------------
    // /furnace : cuit instantanement l'item en main (XP comprise, XP metier via onSmeltTake)
    // -------------------------------------------------------------------------------------

    private static int furnace(CommandSourceStack source) {
        try {
            ServerPlayer player = source.getPlayerOrException();

            // The main hand is used unless it is empty, then the off hand; hand records which one
            // to empty afterwards.
            InteractionHand hand = InteractionHand.MAIN_HAND;
            ItemStack held = player.getMainHandItem();
            if (held.isEmpty()) {
                hand = InteractionHand.OFF_HAND;
                held = player.getOffhandItem();
            }
            if (held.isEmpty()) {
                source.sendFailure(Component.literal("§cAucun item en main."));
                return 0;
            }

            int count = held.getCount();
            // The recipe is looked up with a single item; the result is scaled to the whole stack
            // below.
            SingleRecipeInput input = new SingleRecipeInput(held.copyWithCount(1));
            Optional<RecipeHolder<SmeltingRecipe>> found = source.getServer().getRecipeManager()
                    .getRecipeFor(RecipeType.SMELTING, input, player.level());
            if (found.isEmpty()) {
                source.sendFailure(Component.literal(
                        "§cCet item ne peut pas etre cuit : §e" + held.getHoverName().getString()));
                return 0;
            }
            SmeltingRecipe recipe = found.get().value();
            ItemStack result = recipe.assemble(input);
            // Output count is the recipe result count times the stack size: 16 raw iron give 16
            // ingots.
            ItemStack output = result.copyWithCount(result.getCount() * count);
            // XP is per item: 0.7 each for 16 items makes about 11.2.
            float xp = recipe.experience() * count;

            // Vide la main et place le resultat dans l'inventaire
            player.setItemInHand(hand, ItemStack.EMPTY);
            player.getInventory().placeItemBackInInventory(output.copy(), Prediction.SERVER_ONLY);

            // XP de cuisson : la partie fractionnaire donne un point de plus au hasard
            int points = Mth.floor(xp);
            // The fraction becomes one extra point with matching chance: 11.2 gives 11, or 12
            // about one time in five.
            if (player.getRandom().nextFloat() < xp - points) {
                points++;
            }
            if (points > 0) {
                ExperienceOrb.award(player.level(), player.position(), points);
            }

            // XP metier de la cuisson
            PalaJobs.onSmeltTake(player, output);

            // Effectively final copy of points for the message lambda.
            int finalPoints = points;
            source.sendSuccess(() -> Component.literal(
                    "§6[Pala] §7Cuit : §e" + output.getCount() + " x " + output.getHoverName().getString()
                    + (finalPoints > 0 ? " §7(+§a" + finalPoints + " XP§7)" : "")), false);
            return 1;
        } catch (CommandSyntaxException e) {
            return 0;
        }
    }

    // -------------------------------------------------------------------------------------
    // /spawn : retour au spawn overworld, avec un delai de 3 secondes
    // -------------------------------------------------------------------------------------

    private static int spawn(CommandSourceStack source) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            MinecraftServer server = source.getServer();
            // 60 ticks is the 3 seconds announced; repeating /spawn only resets the due tick.
            SPAWN_QUEUE.put(player.getUUID(), server.getTickCount() + 60L);
            PalaPopup.send(player, "§6[Pala] §7Teleportation dans 3 secondes...");
            return 1;
        } catch (CommandSyntaxException e) {
            return 0;
        }
    }

    private static void tickSpawnQueue(MinecraftServer server) {
        if (SPAWN_QUEUE.isEmpty()) {
            return;
        }
        int now = server.getTickCount();
        java.util.Iterator<Map.Entry<UUID, Long>> it = SPAWN_QUEUE.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Long> entry = it.next();
            if (now < entry.getValue()) {
                continue;
            }
            // The entry is removed before the player lookup, so an offline player's entry is
            // dropped, not retried.
            it.remove();
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            if (player == null) {
                continue;
            }
            ServerLevel overworld = server.overworld();
            // The respawn position is where the feet go, so its below is passed as the floor.
            teleportPlayer(player, overworld, overworld.getRespawnData().pos().below());
        }
    }

    // -------------------------------------------------------------------------------------
    // /msg /r /tpa /tpaccept /tpdeny
    // -------------------------------------------------------------------------------------

    private static int msg(CommandSourceStack source, ServerPlayer cible, String texte) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            sendPrivate(player, cible, texte);
            return 1;
        } catch (CommandSyntaxException e) {
            return 0;
        }
    }

    private static int reply(CommandSourceStack source, String texte) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            // The last partner must still be online to receive a reply.
            UUID last = LAST_MSG.get(player.getUUID());
            ServerPlayer cible = last == null ? null
                    : source.getServer().getPlayerList().getPlayer(last);
            if (cible == null) {
                source.sendFailure(Component.literal("§cPersonne a qui repondre."));
                return 0;
            }
            sendPrivate(player, cible, texte);
            return 1;
        } catch (CommandSyntaxException e) {
            return 0;
        }
    }

    private static void sendPrivate(ServerPlayer from, ServerPlayer to, String texte) {
        // Both directions are recorded, so either side can answer with /r.
        LAST_MSG.put(to.getUUID(), from.getUUID());
        LAST_MSG.put(from.getUUID(), to.getUUID());
        from.sendSystemMessage(Component.literal("§d[Moi -> " + to.getScoreboardName() + "] §f" + texte));
        to.sendSystemMessage(Component.literal("§d[" + from.getScoreboardName() + " -> Moi] §f" + texte));
    }

    private static int tpa(CommandSourceStack source, ServerPlayer cible) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            if (player.getUUID().equals(cible.getUUID())) {
                source.sendFailure(Component.literal("§cDemande vers soi-meme impossible."));
                return 0;
            }
            // The target's tptoggle flag refuses requests before anything is stored.
            if (PalaStorage.get().data(cible.getUUID()).tpDisabled) {
                source.sendFailure(Component.literal(
                        "§c" + cible.getScoreboardName() + " refuse les demandes de téléportation."));
                return 0;
            }
            MinecraftServer server = source.getServer();
            // 1200 ticks is the 60 seconds in the message; a new request for the same target
            // replaces the old one.
            TPA_REQUESTS.put(cible.getUUID(), new TpaRequest(player.getUUID(), server.getTickCount() + 1200L));
            PalaPopup.send(player, "§6[Pala] §7Demande envoyee a " + cible.getScoreboardName() + ".");
            PalaPopup.send(cible, "§6[Pala] §7" + player.getScoreboardName()
                    + " veut se teleporter a vous : §a/tpaccept §7ou §c/tpdeny §7(60 s).");
            return 1;
        } catch (CommandSyntaxException e) {
            return 0;
        }
    }

    private static int tpRespond(CommandSourceStack source, boolean accept) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            MinecraftServer server = source.getServer();
            // The request is removed first, so it is answered only once, accepted or refused, even
            // when it turns out to have expired.
            TpaRequest request = TPA_REQUESTS.remove(player.getUUID());
            // A request is still valid on its expiry tick and fails once the tick count passes it.
            if (request == null || server.getTickCount() > request.expireTick()) {
                source.sendFailure(Component.literal("§cAucune demande en attente."));
                return 0;
            }
            ServerPlayer demandeur = server.getPlayerList().getPlayer(request.from());
            if (demandeur == null) {
                source.sendFailure(Component.literal("§cDemandeur deconnecte."));
                return 0;
            }
            if (!accept) {
                PalaPopup.send(demandeur, "§6[Pala] §7" + player.getScoreboardName()
                        + " a refuse votre demande.");
                PalaPopup.send(player, "§6[Pala] §7Demande refusee.");
                return 1;
            }
            // Accepting queues the requester for 60 ticks, the 3 seconds announced; they go to the
            // target's position at that later moment.
            TPA_QUEUE.put(demandeur.getUUID(), new TpaTask(player.getUUID(), server.getTickCount() + 60L));
            PalaPopup.send(demandeur, "§6[Pala] §7Demande acceptee, teleportation dans 3 secondes...");
            PalaPopup.send(player, "§6[Pala] §7Demande acceptee.");
            return 1;
        } catch (CommandSyntaxException e) {
            return 0;
        }
    }

    private static void tickTpaQueue(MinecraftServer server) {
        // With no move queued, only expired requests are purged before returning.
        if (TPA_QUEUE.isEmpty()) {
            // Ménage : on jette les demandes expirées
            if (!TPA_REQUESTS.isEmpty()) {
                int now = server.getTickCount();
                TPA_REQUESTS.entrySet().removeIf(e -> now > e.getValue().expireTick());
            }
            return;
        }
        int now = server.getTickCount();
        java.util.Iterator<Map.Entry<UUID, TpaTask>> it = TPA_QUEUE.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, TpaTask> entry = it.next();
            if (now < entry.getValue().at()) {
                continue;
            }
            it.remove();
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            ServerPlayer cible = server.getPlayerList().getPlayer(entry.getValue().target());
            // Both players must still be online when the move is due; otherwise the entry is
            // dropped.
            if (player == null || cible == null) {
                continue;
            }
            ServerLevel level = cible.level();
            BlockPos pos = cible.blockPosition();
            // The destination is the target's current block, centred, with the feet one block up,
            // and the player takes the target's facing.
            Vec3 dest = new Vec3(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5);
            PalaBack.beforeTeleport(player, level, dest);
            player.teleport(new net.minecraft.world.level.portal.TeleportTransition(level, dest, Vec3.ZERO,
                    cible.getYRot(), cible.getXRot(), net.minecraft.world.level.portal.TeleportTransition.DO_NOTHING));
            // Invisible 15 s après la téléportation
            player.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 300, 0, false, false));
        }
        // Expired requests are also purged on every tick that had queued moves.
        TPA_REQUESTS.entrySet().removeIf(e -> now > e.getValue().expireTick());
    }
}

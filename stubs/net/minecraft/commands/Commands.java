// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.List;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundCommandsPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionCheck;
import net.minecraft.server.permissions.Permissions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Commands {
    private static final Logger LOGGER = LoggerFactory.getLogger("Commands");

    public static final PermissionCheck LEVEL_ALL = PermissionCheck.AlwaysPass.INSTANCE;
    public static final PermissionCheck LEVEL_MODERATORS = new PermissionCheck.Require(Permissions.COMMANDS_MODERATOR);
    public static final PermissionCheck LEVEL_GAMEMASTERS = new PermissionCheck.Require(Permissions.COMMANDS_GAMEMASTER);
    public static final PermissionCheck LEVEL_ADMINS = new PermissionCheck.Require(Permissions.COMMANDS_ADMIN);
    public static final PermissionCheck LEVEL_OWNERS = new PermissionCheck.Require(Permissions.COMMANDS_OWNER);

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    /** Every command line that reached execution, in order (after the leading '/' is trimmed). */
    public final List<String> history = new ArrayList<>();

    /** Builds the dispatcher and lets mods add their commands through CommandRegistrationCallback. */
    public Commands(CommandSelection selection, CommandBuildContext context) {
        // Any vanilla command that registerVanilla does not add fails as unknown here, unlike in
        // the game.
        registerVanilla();
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, context, selection);
    }

    /** The vanilla commands the mod runs itself (time set, weather) and those the console needs (give, setblock, damage, tag, tick sprint, scoreboard). */
    private void registerVanilla() {
        LiteralArgumentBuilder<CommandSourceStack> set = literal("set");
        for (String name : List.of("day", "noon", "night", "midnight")) {
            int time = switch (name) { case "day" -> 1000; case "noon" -> 6000; case "night" -> 13000; default -> 18000; };
            set.then(literal(name).executes(c -> setTime(c.getSource(), time)));
        }
        // This takes only a plain tick count, while the game's time argument also accepts units
        // such as 1d or 20s.
        set.then(argument("time", IntegerArgumentType.integer(0)).executes(c -> setTime(c.getSource(), IntegerArgumentType.getInteger(c, "time"))));
        dispatcher.register(literal("time").requires(s -> LEVEL_GAMEMASTERS.check(s.permissions())).then(set));
        LiteralArgumentBuilder<CommandSourceStack> weather = literal("weather").requires(s -> LEVEL_GAMEMASTERS.check(s.permissions()));
        for (String name : List.of("clear", "rain", "thunder")) weather.then(literal(name).executes(c -> setWeather(c.getSource(), name)));
        dispatcher.register(weather);
        dispatcher.register(literal("give").requires(s -> LEVEL_GAMEMASTERS.check(s.permissions()))
                .then(argument("targets", net.minecraft.commands.arguments.EntityArgument.player()).then(argument("item", ITEM)
                        .executes(c -> give(c, 1))
                        .then(argument("count", IntegerArgumentType.integer(1)).executes(c -> give(c, IntegerArgumentType.getInteger(c, "count")))))));
        // Coordinates are plain integers here, while the game also takes relative ~ and ^
        // positions.
        dispatcher.register(literal("setblock").requires(s -> LEVEL_GAMEMASTERS.check(s.permissions()))
                .then(argument("x", IntegerArgumentType.integer()).then(argument("y", IntegerArgumentType.integer()).then(argument("z", IntegerArgumentType.integer())
                        .then(argument("block", ID).executes(Commands::setBlock))))));
        dispatcher.register(literal("damage").requires(s -> LEVEL_GAMEMASTERS.check(s.permissions()))
                .then(argument("target", net.minecraft.commands.arguments.EntityArgument.entity()).then(argument("amount", DoubleArgumentType.doubleArg(0))
                        .executes(c -> damage(c, net.minecraft.world.damagesource.DamageTypes.GENERIC.identifier()))
                        .then(argument("damageType", ID).executes(c -> damage(c, c.getArgument("damageType", net.minecraft.resources.Identifier.class)))))));
        // Only tag add on a single entity exists here; the game also has remove and list and takes
        // several targets.
        dispatcher.register(literal("tag").requires(s -> LEVEL_GAMEMASTERS.check(s.permissions()))
                .then(argument("targets", net.minecraft.commands.arguments.EntityArgument.entity()).then(literal("add").then(argument("name", StringArgumentType.word())
                        .executes(c -> {
                            String tag = StringArgumentType.getString(c, "name");
                            net.minecraft.world.entity.Entity e = net.minecraft.commands.arguments.EntityArgument.getEntity(c, "targets");
                            if (!e.addTag(tag)) throw new com.mojang.brigadier.exceptions.SimpleCommandExceptionType(Component.literal("Nothing changed. The entity already has that tag")).create();
                            c.getSource().sendSuccess(() -> Component.literal("Added tag '" + tag + "' to " + e.getName().getString()), true);
                            return 1;
                        })))));
        // tick sprint: the ticks run at once, before the command returns.
        dispatcher.register(literal("tick").requires(s -> LEVEL_ADMINS.check(s.permissions())).then(literal("sprint").then(argument("time", IntegerArgumentType.integer(1))
                .executes(c -> {
                    int ticks = IntegerArgumentType.getInteger(c, "time");
                    for (int i = 0; i < ticks; i++) c.getSource().getServer().tickServer();
                    c.getSource().sendSuccess(() -> Component.literal("Sprint completed: " + ticks + " ticks"), true);
                    return ticks;
                }))));
        registerEffectAndSummon();
        registerScoreboard();
    }

    /** /scoreboard objectives add NAME dummy [DISPLAY], objectives setdisplay sidebar NAME, players set TARGET NAME SCORE (a target is a name). */
    private void registerScoreboard() {
        dispatcher.register(literal("scoreboard").requires(s -> LEVEL_GAMEMASTERS.check(s.permissions()))
                .then(literal("objectives")
                        .then(literal("add").then(argument("objective", StringArgumentType.word()).then(literal("dummy")
                                .executes(c -> addObjective(c, StringArgumentType.getString(c, "objective")))
                                .then(argument("displayName", StringArgumentType.string()).executes(c -> addObjective(c, StringArgumentType.getString(c, "displayName")))))))
                        .then(literal("setdisplay").then(literal("sidebar").then(argument("objective", StringArgumentType.word()).executes(c -> {
                            net.minecraft.world.scores.Objective objective = objective(c);
                            c.getSource().getServer().getScoreboard().setDisplayObjective(net.minecraft.world.scores.DisplaySlot.SIDEBAR, objective);
                            c.getSource().sendSuccess(() -> Component.literal("Set display slot sidebar to show objective " + objective.getName()), true);
                            return 0;
                        })))))
                .then(literal("players").then(literal("set").then(argument("targets", StringArgumentType.word()).then(argument("objective", StringArgumentType.word())
                        .then(argument("score", IntegerArgumentType.integer()).executes(c -> {
                            String target = StringArgumentType.getString(c, "targets");
                            int score = IntegerArgumentType.getInteger(c, "score");
                            net.minecraft.world.scores.Objective objective = objective(c);
                            c.getSource().getServer().getScoreboard().setPlayerScore(target, objective, score);
                            c.getSource().sendSuccess(() -> Component.literal("Set [" + objective.getName() + "] for " + target + " to " + score), true);
                            return score;
                        })))))));
    }

    private static int addObjective(com.mojang.brigadier.context.CommandContext<CommandSourceStack> c, String displayName) throws CommandSyntaxException {
        String name = StringArgumentType.getString(c, "objective");
        net.minecraft.world.scores.Scoreboard scoreboard = c.getSource().getServer().getScoreboard();
        if (scoreboard.getObjective(name) != null) throw new com.mojang.brigadier.exceptions.SimpleCommandExceptionType(Component.literal("An objective already exists by that name")).create();
        scoreboard.addObjective(name, Component.literal(displayName), null);
        c.getSource().sendSuccess(() -> Component.literal("Created new objective [" + displayName + "]"), true);
        return 1;
    }

    private static net.minecraft.world.scores.Objective objective(com.mojang.brigadier.context.CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        String name = StringArgumentType.getString(c, "objective");
        net.minecraft.world.scores.Objective objective = c.getSource().getServer().getScoreboard().getObjective(name);
        if (objective == null) throw new com.mojang.brigadier.exceptions.SimpleCommandExceptionType(Component.literal("Unknown scoreboard objective '" + name + "'")).create();
        return objective;
    }

    /** /effect give TARGET EFFECT [SECONDS] [AMPLIFIER] (30 s by default) and /summon ENTITY [X Y Z] (at the source by default). */
    private void registerEffectAndSummon() {
        dispatcher.register(literal("effect").requires(s -> LEVEL_GAMEMASTERS.check(s.permissions())).then(literal("give")
                .then(argument("targets", net.minecraft.commands.arguments.EntityArgument.player()).then(argument("effect", ID)
                        .executes(c -> effect(c, 30, 0))
                        .then(argument("seconds", IntegerArgumentType.integer(1)).executes(c -> effect(c, IntegerArgumentType.getInteger(c, "seconds"), 0))
                                .then(argument("amplifier", IntegerArgumentType.integer(0, 255))
                                        .executes(c -> effect(c, IntegerArgumentType.getInteger(c, "seconds"), IntegerArgumentType.getInteger(c, "amplifier")))))))));
        // The position is whole block coordinates, by default the block containing the source; the
        // game takes decimal and relative positions and an optional NBT compound.
        dispatcher.register(literal("summon").requires(s -> LEVEL_GAMEMASTERS.check(s.permissions())).then(argument("entity", ID)
                .executes(c -> summon(c, net.minecraft.core.BlockPos.containing(c.getSource().getPosition())))
                .then(argument("x", IntegerArgumentType.integer()).then(argument("y", IntegerArgumentType.integer()).then(argument("z", IntegerArgumentType.integer())
                        .executes(c -> summon(c, new net.minecraft.core.BlockPos(IntegerArgumentType.getInteger(c, "x"), IntegerArgumentType.getInteger(c, "y"), IntegerArgumentType.getInteger(c, "z")))))))));
    }

    private static int effect(com.mojang.brigadier.context.CommandContext<CommandSourceStack> c, int seconds, int amplifier) throws CommandSyntaxException {
        ServerPlayer target = net.minecraft.commands.arguments.EntityArgument.getPlayer(c, "targets");
        net.minecraft.resources.Identifier id = c.getArgument("effect", net.minecraft.resources.Identifier.class);
        var effect = net.minecraft.core.registries.BuiltInRegistries.MOB_EFFECT.get(id).orElseThrow(() -> new com.mojang.brigadier.exceptions.SimpleCommandExceptionType(Component.literal("Unknown effect: " + id)).create());
        // The duration is always seconds times 20 and only one player is targeted; the game uses
        // the raw count for instant effects, gives them 1 tick by default, accepts infinite and a
        // hide-particles flag, and takes several entities.
        target.addEffect(new net.minecraft.world.effect.MobEffectInstance(effect, seconds * 20, amplifier));
        c.getSource().sendSuccess(() -> Component.literal("Applied effect " + id + " to " + target.getName().getString()), true);
        return 1;
    }

    private static int summon(com.mojang.brigadier.context.CommandContext<CommandSourceStack> c, net.minecraft.core.BlockPos pos) throws CommandSyntaxException {
        net.minecraft.resources.Identifier id = c.getArgument("entity", net.minecraft.resources.Identifier.class);
        var type = net.minecraft.world.entity.EntityType.byString(id.toString()).orElseThrow(() -> new com.mojang.brigadier.exceptions.SimpleCommandExceptionType(Component.literal("Unknown entity: " + id)).create());
        var entity = type.spawn(c.getSource().getLevel(), pos, net.minecraft.world.entity.EntitySpawnReason.COMMAND);
        if (entity == null) throw new com.mojang.brigadier.exceptions.SimpleCommandExceptionType(Component.literal("Unable to summon entity")).create();
        c.getSource().sendSuccess(() -> Component.literal("Summoned new " + entity.getName().getString()), true);
        return 1;
    }

    private static int damage(com.mojang.brigadier.context.CommandContext<CommandSourceStack> c, net.minecraft.resources.Identifier type) throws CommandSyntaxException {
        net.minecraft.world.entity.Entity target = net.minecraft.commands.arguments.EntityArgument.getEntity(c, "target");
        float amount = (float) DoubleArgumentType.getDouble(c, "amount");
        if (!c.getSource().getServer().registryAccess().lookupOrThrow(net.minecraft.core.registries.Registries.DAMAGE_TYPE).containsKey(type)) throw new com.mojang.brigadier.exceptions.SimpleCommandExceptionType(Component.literal("Unknown damage type '" + type + "'")).create();
        var source = target.damageSources().source(net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.DAMAGE_TYPE, type));
        if (!target.hurtServer(c.getSource().getLevel(), source, amount)) throw new com.mojang.brigadier.exceptions.SimpleCommandExceptionType(Component.literal("Target either cannot be damaged or is immune")).create();
        c.getSource().sendSuccess(() -> Component.literal("Applied " + amount + " damage to " + target.getName().getString()), true);
        return 1;
    }

    /** A namespaced id such as minecraft:stone. */
    private static final ArgumentType<net.minecraft.resources.Identifier> ID = reader -> {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ' && reader.peek() != '[') reader.skip();
        net.minecraft.resources.Identifier id = net.minecraft.resources.Identifier.tryParse(reader.getString().substring(start, reader.getCursor()));
        if (id == null) {
            reader.setCursor(start);
            throw new com.mojang.brigadier.exceptions.SimpleCommandExceptionType(Component.literal("Invalid ID")).createWithContext(reader);
        }
        return id;
    };

    /** An item id with the game's component list, id[name=SNBT,...]: a stack of one carrying those components. */
    private static final ArgumentType<net.minecraft.world.item.ItemStack> ITEM = reader -> {
        net.minecraft.resources.Identifier id = ID.parse(reader);
        net.minecraft.world.item.Item item = net.minecraft.core.registries.BuiltInRegistries.ITEM.getValueOrNull(id);
        if (item == null) throw new com.mojang.brigadier.exceptions.SimpleCommandExceptionType(Component.literal("Unknown item '" + id + "'")).create();
        net.minecraft.world.item.ItemStack stack = new net.minecraft.world.item.ItemStack(item);
        // Components are read as name=value pairs up to ']'; the game's parser also accepts a '!'
        // prefix that removes a component.
        if (reader.canRead() && reader.peek() == '[') {
            while (reader.read() != ']') {
                int start = reader.getCursor();
                while (reader.peek() != '=') reader.skip();
                String name = reader.getString().substring(start, reader.getCursor());
                reader.skip();
                var type = net.minecraft.core.registries.BuiltInRegistries.DATA_COMPONENT_TYPE.getValueOrNull(net.minecraft.resources.Identifier.parse(name));
                if (type == null || type.codec() == null) throw new com.mojang.brigadier.exceptions.SimpleCommandExceptionType(Component.literal("Unknown component '" + name + "'")).create();
                set(stack, type, snbt(reader));
            }
        }
        return stack;
    };

    private static <T> void set(net.minecraft.world.item.ItemStack stack, net.minecraft.core.component.DataComponentType<T> type, Object tree) { stack.set(type, type.codec().fromTree(tree)); }

    /** An SNBT value as the tree codecs read: {key:value,...}, [value,...], a quoted string, a number (suffix b s l f d), true/false or a bare word. */
    private static Object snbt(com.mojang.brigadier.StringReader reader) throws CommandSyntaxException {
        char open = reader.peek();
        if (open == '{' || open == '[') {
            reader.skip();
            java.util.Map<String, Object> map = new java.util.LinkedHashMap<>();
            List<Object> list = new ArrayList<>();
            while (reader.peek() != (open == '{' ? '}' : ']')) {
                if (open == '[') list.add(snbt(reader));
                else {
                    String key = reader.readString();
                    reader.skip(); // ':'
                    map.put(key, snbt(reader));
                }
                if (reader.peek() == ',') reader.skip();
            }
            reader.skip();
            return open == '{' ? map : list;
        }
        if (open == '"' || open == '\'') return reader.readQuotedString();
        String word = reader.readUnquotedString();
        if (word.equals("true") || word.equals("false")) return Boolean.valueOf(word);
        // Byte, short and long suffixes are dropped and the value becomes an Integer, and every
        // decimal becomes a Double; the game's SNBT keeps each numeric type.
        if (word.matches("-?\\d+[bBsSlL]?")) return Integer.valueOf(word.replaceAll("\\D$", ""));
        return word.matches("-?\\d*\\.?\\d+[fFdD]?") ? Double.valueOf(word) : word;
    }

    private static int give(com.mojang.brigadier.context.CommandContext<CommandSourceStack> c, int count) throws CommandSyntaxException {
        ServerPlayer target = net.minecraft.commands.arguments.EntityArgument.getPlayer(c, "targets");
        net.minecraft.world.item.ItemStack stack = c.getArgument("item", net.minecraft.world.item.ItemStack.class).copyWithCount(count);
        net.minecraft.resources.Identifier id = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem());
        // Only one player is a target, and the whole count goes in as one stack; the game's give
        // takes several players and splits large counts into stacks of the maximum size.
        if (!target.getInventory().add(stack)) target.drop(stack, false);
        c.getSource().sendSuccess(() -> Component.literal("Gave " + count + " [" + id + "] to " + target.getName().getString()), true);
        return count;
    }

    private static int setBlock(com.mojang.brigadier.context.CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        net.minecraft.resources.Identifier id = c.getArgument("block", net.minecraft.resources.Identifier.class);
        net.minecraft.world.level.block.Block block = net.minecraft.core.registries.BuiltInRegistries.BLOCK.getValueOrNull(id);
        if (block == null) throw new com.mojang.brigadier.exceptions.SimpleCommandExceptionType(Component.literal("Unknown block type '" + id + "'")).create();
        net.minecraft.core.BlockPos pos = new net.minecraft.core.BlockPos(IntegerArgumentType.getInteger(c, "x"), IntegerArgumentType.getInteger(c, "y"), IntegerArgumentType.getInteger(c, "z"));
        // This always places the block's default state, while the game's setblock also reads state
        // properties and a destroy, keep or replace mode.
        c.getSource().getLevel().setBlock(pos, block.defaultBlockState(), 3);
        c.getSource().sendSuccess(() -> Component.literal("Changed the block at " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ()), true);
        return 1;
    }

    private static int setTime(CommandSourceStack source, int time) {
        for (ServerLevel level : source.getServer().getAllLevels()) level.setDayTime(time);
        source.sendSuccess(() -> Component.literal("Set the time to " + time), true);
        return time;
    }

    private static int setWeather(CommandSourceStack source, String kind) {
        // The duration is fixed at 6000 ticks with no optional duration argument; the game picks a
        // random length when none is given.
        int duration = 6000;
        switch (kind) {
            case "clear" -> source.getServer().overworld().setWeatherParameters(duration, 0, false, false);
            case "rain" -> source.getServer().overworld().setWeatherParameters(0, duration, true, false);
            default -> source.getServer().overworld().setWeatherParameters(0, duration, true, true);
        }
        source.sendSuccess(() -> Component.literal("Set the weather to " + kind), true);
        return duration;
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) { return LiteralArgumentBuilder.literal(name); }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) { return RequiredArgumentBuilder.argument(name, type); }

    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

    public static String trimOptionalPrefix(String command) { return command.startsWith("/") ? command.substring(1) : command; }

    public void performPrefixedCommand(CommandSourceStack source, String command) {
        command = trimOptionalPrefix(command);
        performCommand(dispatcher.parse(command, source), command);
    }

    public void performCommand(ParseResults<CommandSourceStack> parse, String command) {
        CommandSourceStack source = parse.getContext().getSource();
        synchronized (history) { history.add(command); }
        try {
            dispatcher.execute(parse);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getRawMessage().getString()));
            String context = e.getContext();
            if (context != null) source.sendFailure(Component.literal(context).withStyle(ChatFormatting.GRAY));
        } catch (RuntimeException e) {
            LOGGER.error("Command exception: /{}", command, e);
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command: " + e));
        }
    }

    /** Sends the player the root commands it can use now (requirements re-evaluated). */
    public void sendCommands(ServerPlayer player) {
        CommandSourceStack source = player.createCommandSourceStack();
        List<String> visible = new ArrayList<>();
        for (CommandNode<CommandSourceStack> node : dispatcher.getRoot().getChildren()) if (node.canUse(source)) visible.add(node.getName());
        // Only root command names go to the client here; the game sends the whole usable command
        // tree with its arguments.
        player.connection.send(new ClientboundCommandsPacket(visible));
    }

    public enum CommandSelection {
        ALL(true, true), DEDICATED(false, true), INTEGRATED(true, false);

        private final boolean includeIntegrated, includeDedicated;

        CommandSelection(boolean includeIntegrated, boolean includeDedicated) {
            this.includeIntegrated = includeIntegrated;
            this.includeDedicated = includeDedicated;
        }

        public boolean includeIntegrated() { return includeIntegrated; }

        public boolean includeDedicated() { return includeDedicated; }
    }
}

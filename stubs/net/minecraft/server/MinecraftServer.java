// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.server.permissions.PermissionLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

/** Stand-in server: levels, players, commands, a task queue and a tick loop driven by the host through tickServer(). */
public class MinecraftServer implements CommandSource, Executor {
    /** Host hook: receives every console line (defaults to standard output). */
    public static volatile Consumer<String> CONSOLE_HOOK = System.out::println;

    private final Path gameDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final ServerScoreboard scoreboard = new ServerScoreboard(this);
    private final ServerTickRateManager tickRateManager = new ServerTickRateManager();
    private final ReloadableServerRegistries.Holder reloadableRegistries = new ReloadableServerRegistries.Holder(RegistryAccess.STANDIN);
    private final ArrayDeque<Runnable> pendingTasks = new ArrayDeque<>();
    private final long[] tickTimesNanos = new long[100];
    private final Commands commands;
    private RecipeManager recipeManager;
    /** Every line written to the console, in order. */
    public final List<String> consoleOutput = Collections.synchronizedList(new ArrayList<>());
    private volatile Thread serverThread = Thread.currentThread();
    private int tickCount;
    private long tickTimeSum;
    private boolean running;
    private boolean stopped;
    private boolean dedicated = true;
    private String motd = "A Minecraft Server";
    private LevelBasedPermissionSet operatorUserPermissions = LevelBasedPermissionSet.OWNER;

    public MinecraftServer() { this(FabricLoader.getInstance().getGameDir()); }

    public MinecraftServer(Path gameDir) {
        this.gameDir = gameDir;
        this.playerList = new PlayerList(this);
        for (ResourceKey<Level> key : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) levels.put(key, new ServerLevel(this, key));
        this.commands = new Commands(Commands.CommandSelection.DEDICATED, CommandBuildContext.simple(RegistryAccess.STANDIN));
    }

    // lifecycle
    /** Fires SERVER_STARTING then SERVER_STARTED; the server is running afterwards. */
    public boolean initServer() {
        serverThread = Thread.currentThread();
        net.fabricmc.fabric.api.biome.v1.BiomeModifications.checkFeatures(RegistryAccess.STANDIN);
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(this);
        running = true;
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
        return true;
    }

    public void stopServer() {
        if (stopped) return;
        stopped = true;
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        playerList.removeAll();
        runAllTasks();
        running = false;
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
    }

    public boolean isRunning() { return running; }

    public boolean isStopped() { return stopped; }

    // ticking
    public void tickServer() { tickServer(() -> true); }

    public void tickServer(BooleanSupplier hasTimeLeft) {
        long start = System.nanoTime();
        serverThread = Thread.currentThread();
        runAllTasks();
        ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(this);
        tickCount++;
        // A frozen tick rate skips each level's tick and its START_WORLD_TICK and END_WORLD_TICK
        // events here; the game still ticks every level and lets the level decide what a frozen
        // tick rate stops.
        if (tickRateManager.runsNormally()) {
            for (ServerLevel level : List.copyOf(levels.values())) {
                ServerTickEvents.START_WORLD_TICK.invoker().onStartTick(level);
                level.tick();
                ServerTickEvents.END_WORLD_TICK.invoker().onEndTick(level);
            }
        }
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
        for (var player : playerList.getPlayers()) player.sendChanges();
        long took = System.nanoTime() - start;
        int slot = tickCount % tickTimesNanos.length;
        tickTimeSum += took - tickTimesNanos[slot];
        tickTimesNanos[slot] = took;
    }

    public int getTickCount() { return tickCount; }

    public long getAverageTickTimeNanos() { return tickTimeSum / Math.max(1, Math.min(tickCount, tickTimesNanos.length)); }

    public ServerTickRateManager tickRateManager() { return tickRateManager; }

    // tasks
    public boolean isSameThread() { return Thread.currentThread() == serverThread; }

    /** Runs now on the server thread, otherwise queues the task for the start of the next tick. */
    @Override
    public void execute(Runnable task) {
        if (isSameThread() && !stopped) task.run();
        else synchronized (pendingTasks) { pendingTasks.add(task); }
    }

    public void schedule(TickTask task) {
        synchronized (pendingTasks) { pendingTasks.add(task); }
    }

    public <V> CompletableFuture<V> submit(Supplier<V> task) {
        return isSameThread() ? CompletableFuture.completedFuture(task.get()) : CompletableFuture.supplyAsync(task, r -> { synchronized (pendingTasks) { pendingTasks.add(r); } });
    }

    public CompletableFuture<Void> submit(Runnable task) { return submit(() -> { task.run(); return null; }); }

    /** Runs the tasks queued so far (tasks they queue wait for the next call). */
    public void runAllTasks() {
        List<Runnable> batch;
        synchronized (pendingTasks) {
            batch = new ArrayList<>(pendingTasks);
            pendingTasks.clear();
        }
        for (Runnable r : batch) r.run();
    }

    // levels
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }

    // players and permissions
    public PlayerList getPlayerList() { return playerList; }

    public String[] getPlayerNames() { return playerList.getPlayerNamesArray(); }

    public int getPlayerCount() { return playerList.getPlayerCount(); }

    public int getMaxPlayers() { return playerList.getMaxPlayers(); }

    public LevelBasedPermissionSet getProfilePermissions(GameProfile profile) {
        int level = playerList.getOpLevel(profile.id());
        return level <= 0 ? LevelBasedPermissionSet.ALL : LevelBasedPermissionSet.forLevel(PermissionLevel.byId(level));
    }

    public LevelBasedPermissionSet getOperatorUserPermissions() { return operatorUserPermissions; }

    // commands and console
    public Commands getCommands() { return commands; }

    public CommandSourceStack createCommandSourceStack() {
        ServerLevel level = overworld();
        // The source stack here sits at the origin (Vec3.ZERO), whereas the game places the
        // server's command source at the overworld's shared spawn position.
        return new CommandSourceStack(this, Vec3.ZERO, Vec2.ZERO, level, LevelBasedPermissionSet.OWNER, "Server", Component.literal("Server"), this, null);
    }

    @Override
    public void sendSystemMessage(Component message) {
        String line = message.getString();
        consoleOutput.add(line);
        Consumer<String> hook = CONSOLE_HOOK;
        if (hook != null) hook.accept(line);
    }

    @Override public boolean shouldInformAdmins() { return true; }

    // misc
    public RegistryAccess.Frozen registryAccess() { return RegistryAccess.STANDIN; }

    public ReloadableServerRegistries.Holder reloadableRegistries() { return reloadableRegistries; }

    public synchronized RecipeManager getRecipeManager() {
        if (recipeManager == null) recipeManager = new RecipeManager(RegistryAccess.STANDIN);
        return recipeManager;
    }

    public RecipeManager recipeAccess() { return getRecipeManager(); }

    public ServerScoreboard getScoreboard() { return scoreboard; }

    public String getServerModName() { return "fabric"; }

    public String getMotd() { return motd; }

    public void setDedicatedServer(boolean dedicated) { this.dedicated = dedicated; }

    /**
     * The level folder is always named world here, whereas the game resolves the path inside the
     * level storage for the configured level name.
     */
    public Path getWorldPath(LevelResource resource) { return gameDir.resolve("world").resolve(resource.getId()).normalize(); }
}

// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.pipeline.RenderTarget;
import java.io.File;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.SharedConstants;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * The client without a window. The client start builds it, runs the mod's client initialisers, calls
 * {@link #start()}, then steps {@link #tick()} and reads frames with {@link #extractFrame(int, int)}.
 * Keys and clicks enter through {@link #keyboardHandler} and {@link #mouseHandler}; a world is joined through a {@link ClientPacketListener}.
 */
public class Minecraft {
    private static Minecraft instance;

    public final File gameDirectory;
    public final Options options;
    public final Font font = new Font();
    public final KeyboardHandler keyboardHandler;
    public final MouseHandler mouseHandler;
    public final Gui gui;
    public final GameRenderer gameRenderer;
    public final LevelRenderer levelRenderer;
    public LocalPlayer player;
    public ClientLevel level;
    public MultiPlayerGameMode gameMode;
    public HitResult hitResult;
    public Entity crosshairPickEntity;
    protected int missTime;

    private final User user;
    private final Window window = new Window(1708, 960, 2);
    private final RenderTarget mainRenderTarget = new RenderTarget(window.getWidth(), window.getHeight());
    private final SoundManager soundManager = new SoundManager();
    private final TextureManager textureManager = new TextureManager();
    private final ModelManager modelManager = new ModelManager();
    private final BlockColors blockColors = new BlockColors();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final ResourceManager resourceManager = new ResourceManager() {};
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Thread gameThread;
    private ClientPacketListener connection;
    private ServerData currentServer;
    private MinecraftServer singleplayerServer;
    private Entity cameraEntity;
    private volatile boolean running = true;
    private final ArrayDeque<Long> frameTimes = new ArrayDeque<>();
    private String windowTitle;

    public Minecraft(File gameDirectory, User user) {
        instance = this;
        this.gameThread = Thread.currentThread();
        this.gameDirectory = gameDirectory;
        this.user = user;
        this.options = new Options(this, gameDirectory);
        this.keyboardHandler = new KeyboardHandler(this);
        this.mouseHandler = new MouseHandler(this);
        this.gui = new Gui(this);
        this.gameRenderer = new GameRenderer(this);
        this.levelRenderer = new LevelRenderer(this);
        updateTitle();
    }

    public static Minecraft getInstance() { return instance; }

    /** The end of loading: saved options are applied, CLIENT_STARTED fires and the title screen opens. */
    public void start() {
        options.load();
        ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(this);
        gui.setScreen(null);
    }

    public void updateTitle() { windowTitle = createTitle(); }

    public String getWindowTitle() { return windowTitle; }

    private String createTitle() {
        // The asterisk is always added and the modes are fixed English words with no Realms case,
        // where the game marks only a modified client and uses translated titles.
        StringBuilder title = new StringBuilder("Minecraft* ").append(SharedConstants.getCurrentVersion().name());
        if (connection != null) {
            title.append(" - ").append(singleplayerServer != null ? "Singleplayer" : currentServer != null && currentServer.type() == ServerData.Type.LAN ? "LAN" : "Multiplayer");
        }
        return title.toString();
    }

    // ---- the loop ----

    /** Runs the queued tasks, then one client tick with Fabric's START/END tick events around it. */
    public void tick() {
        runAllTasks();
        ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(this);
        if (missTime > 0) missTime--;
        gui.tick();
        if (gui.screen() == null && player != null) handleKeybinds();
        gameRenderer.mainCamera().setup(getCameraEntity(), !options.getCameraType().isFirstPerson());
        gameRenderer.mainCamera().tick();
        if (level != null) level.tickEntities();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** One frame: the level (in a world), then the GUI (HUD and open screen); its recorded text is in {@link GuiGraphicsExtractor#drawnText()}. */
    public GuiGraphicsExtractor extractFrame(int mouseX, int mouseY) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        gameRenderer.update(getDeltaTracker());
        if (level != null) {
            gameRenderer.renderLevel(getDeltaTracker());
            levelRenderer.extractEntities(graphics, getDeltaTracker().getGameTimeDeltaPartialTick(true));
        }
        gui.extractRenderState(graphics, mouseX, mouseY, getDeltaTracker());
        frameTimes.addLast(System.currentTimeMillis());
        getFps();
        return graphics;
    }

    private void handleKeybinds() {
        while (options.keyInventory.consumeClick()) gui.setScreen(new InventoryScreen(player));
        while (options.keyChat.consumeClick()) gui.setScreen(new ChatScreen(""));
        while (options.keyAttack.consumeClick()) startAttack();
        // Use acts only on a block hit; the game's item use also interacts with entities and uses
        // the held item when nothing is hit.
        while (options.keyUse.consumeClick()) {
            if (hitResult instanceof BlockHitResult block && hitResult.getType() == HitResult.Type.BLOCK) gameMode.useItemOn(InteractionHand.MAIN_HAND, block);
        }
        continueAttack(gui.screen() == null && options.keyAttack.isDown());
    }

    private void startAttack() {
        if (missTime > 0 || hitResult == null || gameMode == null) return;
        // A block hit only swings the arm here; the game starts breaking the block through
        // gameMode.startDestroyBlock.
        if (hitResult.getType() == HitResult.Type.ENTITY) {
            gameMode.attack(player, ((EntityHitResult) hitResult).getEntity());
        } else if (hitResult.getType() == HitResult.Type.MISS) {
            missTime = 10;
            player.resetAttackStrengthTicker();
        }
        player.swing(InteractionHand.MAIN_HAND);
    }

    private void continueAttack(boolean down) {
        if (!down) missTime = 0;
        if (missTime <= 0 && !player.isUsingItem() && down && hitResult != null && hitResult.getType() == HitResult.Type.BLOCK) {
            BlockPos pos = ((BlockHitResult) hitResult).getBlockPos();
            // Only the swing is kept; the game also advances block breaking through
            // gameMode.continueDestroyBlock while attack is held.
            if (!level.getBlockState(pos).isAir()) player.swing(InteractionHand.MAIN_HAND);
        }
    }

    public void execute(Runnable task) {
        if (Thread.currentThread() == gameThread) task.run(); else tasks.add(task);
    }

    public void runAllTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    public void stop() {
        if (!running) return;
        if (connection != null) disconnect();
        running = false;
        ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(this);
    }

    public boolean isRunning() { return running; }

    // ---- the world and the connection ----

    /** Called by the connection on login. */
    public void setLevel(ClientLevel level, ClientPacketListener connection, LocalPlayer player) {
        this.level = level;
        this.connection = connection;
        this.currentServer = connection.getServerData();
        this.player = player;
        this.cameraEntity = player;
        this.gameMode = new MultiPlayerGameMode(connection);
        gui.setScreen(null);
        updateTitle();
    }

    /** Leaves the world: Fabric's DISCONNECT fires, the server logs the player out, then the title screen opens. */
    public void disconnect() {
        if (connection != null) {
            ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, this);
            connection.close();
        }
        connection = null;
        currentServer = null;
        level = null;
        player = null;
        gameMode = null;
        hitResult = null;
        cameraEntity = null;
        singleplayerServer = null;
        gui.setScreen(null);
        updateTitle();
    }

    public ClientPacketListener getConnection() { return connection; }

    public ServerData getCurrentServer() { return currentServer; }

    public boolean hasSingleplayerServer() { return singleplayerServer != null; }

    public Entity getCameraEntity() { return cameraEntity; }

    // ---- services ----

    public Window getWindow() { return window; }

    public RenderTarget getMainRenderTarget() { return mainRenderTarget; }

    public User getUser() { return user; }

    public SoundManager getSoundManager() { return soundManager; }

    public TextureManager getTextureManager() { return textureManager; }

    public ModelManager getModelManager() { return modelManager; }

    public ResourceManager getResourceManager() { return resourceManager; }

    public BlockColors getBlockColors() { return blockColors; }

    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }

    public DeltaTracker getDeltaTracker() { return DeltaTracker.ONE; }

    /** Frames extracted during the last second. */
    public int getFps() {
        // Frames are counted over a sliding one-second window on every call, where the game
        // updates its FPS figure once per second.
        long now = System.currentTimeMillis();
        while (!frameTimes.isEmpty() && now - frameTimes.peekFirst() > 1000L) frameTimes.pollFirst();
        return frameTimes.size();
    }

    public boolean hasControlDown() { return InputConstants.isKeyDown(224) || InputConstants.isKeyDown(228); }
}

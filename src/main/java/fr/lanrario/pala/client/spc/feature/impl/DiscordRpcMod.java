package fr.lanrario.pala.client.spc.feature.impl;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.lanrario.pala.client.spc.LanraRioClient;
import fr.lanrario.pala.client.spc.feature.Mod;
import fr.lanrario.pala.client.spc.feature.Type;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.Channels;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

/**
 * Discord Rich Presence : tant que le mod est activé, affiche LanraRio Client
 * dans le statut Discord, par le socket IPC local de Discord. Sans Discord,
 * rien ne se passe.
 */
public class DiscordRpcMod extends Mod {

    /** Identifiant de l'application Discord ; remplaçable par -Dlanrario.discordAppId=… */
    public static final String APP_ID_PROPERTY = "lanrario.discordAppId";
    private static final String DEFAULT_APP_ID = "000000000000000000";

    // Opcodes des trames IPC.
    private static final int HANDSHAKE = 0;
    private static final int FRAME = 1;
    private static final int CLOSE = 2;
    private static final int PING = 3;
    private static final int PONG = 4;

    private static DiscordRpcMod instance;
    /**
     * Set by startIfEnabled once the client is set up, so the toggle applied by
     * ClientConfig.load does not connect earlier.
     */
    private static volatile boolean ready;

    /** The running connection thread, or null; guarded by this. */
    private Thread worker;
    private Closeable link;

    public DiscordRpcMod() {
        super("discord_rpc", "Discord Rich Presence", "Affiche LanraRio Client dans ton statut Discord.", Type.TWEAKS);
        instance = this;
    }

    /** Appelé à la fin de l'initialisation : lance la présence si le mod est activé. */
    public static void startIfEnabled() {
        ready = true;
        if (instance != null && instance.isToggled()) {
            instance.start();
        }
    }

    @Override
    public void onEnable() {
        if (ready) {
            start();
        }
    }

    @Override
    public void onDisable() {
        stop();
    }

    private synchronized void start() {
        if (worker != null) {
            return;
        }
        // The socket work blocks, so it runs off the client thread.
        worker = new Thread(this::run, "LanraRio Discord RPC");
        worker.setDaemon(true);
        worker.start();
    }

    /** Fermer la connexion efface le statut côté Discord. */
    private synchronized void stop() {
        worker = null;
        closeQuietly(link);
        link = null;
    }

    /** Keeps the link for stop(); false if the mod was turned off meanwhile. */
    private synchronized boolean attach(Closeable c) {
        if (worker != Thread.currentThread()) {
            return false;
        }
        link = c;
        return true;
    }

    private void run() {
        try (Ipc ipc = Ipc.open()) {
            if (ipc == null || !attach(ipc)) {
                return; // Discord absent, ou mod désactivé entre-temps
            }
            JsonObject hello = new JsonObject();
            hello.addProperty("v", 1);
            hello.addProperty("client_id", System.getProperty(APP_ID_PROPERTY, DEFAULT_APP_ID));
            ipc.write(HANDSHAKE, hello);
            // The first reply is READY, or CLOSE when Discord refuses the handshake.
            if (ipc.read().op() == CLOSE) {
                LanraRioClient.LOGGER.warn("Discord a refusé la connexion Rich Presence");
                return;
            }
            ipc.write(FRAME, activity());
            // The connection stays open, since Discord clears the status when it closes; pings
            // are answered until Discord or stop() closes it.
            for (Ipc.Frame f = ipc.read(); f.op() != CLOSE; f = ipc.read()) {
                if (f.op() == PING) {
                    ipc.write(PONG, f.data());
                }
            }
        } catch (IOException | RuntimeException e) {
            LanraRioClient.LOGGER.debug("Discord Rich Presence arrêté : {}", e.toString());
        } finally {
            synchronized (this) {
                if (worker == Thread.currentThread()) {
                    worker = null;
                    link = null;
                }
            }
        }
    }

    private static JsonObject activity() {
        JsonObject timestamps = new JsonObject();
        timestamps.addProperty("start", System.currentTimeMillis() / 1000L);
        JsonObject activity = new JsonObject();
        activity.addProperty("details", "LanraRio Client");
        activity.addProperty("state", "Joue sur LanraRio");
        activity.add("timestamps", timestamps);
        JsonObject args = new JsonObject();
        args.addProperty("pid", ProcessHandle.current().pid());
        args.add("activity", activity);
        JsonObject cmd = new JsonObject();
        cmd.addProperty("cmd", "SET_ACTIVITY");
        cmd.add("args", args);
        cmd.addProperty("nonce", UUID.randomUUID().toString());
        return cmd;
    }

    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    /** Le canal IPC : une trame = opcode et longueur (int little-endian), puis du JSON. */
    private static final class Ipc implements Closeable {

        record Frame(int op, JsonObject data) {
        }

        private final DataInputStream in;
        private final OutputStream out;
        private final Closeable resource;

        private Ipc(InputStream in, OutputStream out, Closeable resource) {
            this.in = new DataInputStream(in);
            this.out = out;
            this.resource = resource;
        }

        /** Le premier discord-ipc-0…9 qui répond, ou null. */
        static Ipc open() {
            boolean windows = System.getProperty("os.name", "").startsWith("Windows");
            for (int i = 0; i < 10; i++) {
                if (windows) {
                    try {
                        RandomAccessFile pipe = new RandomAccessFile("\\\\?\\pipe\\discord-ipc-" + i, "rw");
                        // Both streams share the pipe's one handle.
                        return new Ipc(new FileInputStream(pipe.getFD()), new FileOutputStream(pipe.getFD()), pipe);
                    } catch (IOException ignored) {
                    }
                    continue;
                }
                for (String env : new String[] {"XDG_RUNTIME_DIR", "TMPDIR", "TMP", "TEMP", null}) {
                    String dir = env == null ? "/tmp" : System.getenv(env);
                    if (dir == null) {
                        continue;
                    }
                    Path path = Path.of(dir, "discord-ipc-" + i);
                    if (!Files.exists(path)) {
                        continue;
                    }
                    try {
                        SocketChannel channel = SocketChannel.open(StandardProtocolFamily.UNIX);
                        try {
                            channel.connect(UnixDomainSocketAddress.of(path));
                        } catch (IOException e) {
                            channel.close();
                            continue;
                        }
                        return new Ipc(Channels.newInputStream(channel), Channels.newOutputStream(channel), channel);
                    } catch (IOException ignored) {
                    }
                }
            }
            return null;
        }

        void write(int op, JsonObject json) throws IOException {
            byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
            ByteBuffer frame = ByteBuffer.allocate(8 + body.length).order(ByteOrder.LITTLE_ENDIAN);
            frame.putInt(op).putInt(body.length).put(body);
            out.write(frame.array());
            out.flush();
        }

        Frame read() throws IOException {
            byte[] header = new byte[8];
            in.readFully(header);
            ByteBuffer h = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
            int op = h.getInt();
            int length = h.getInt();
            // Discord frames are small; a huge length means the stream is out of step.
            if (length < 0 || length > 1 << 20) {
                throw new IOException("Trame IPC invalide");
            }
            byte[] body = new byte[length];
            in.readFully(body);
            String text = new String(body, StandardCharsets.UTF_8);
            JsonObject data = text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            return new Frame(op, data);
        }

        @Override
        public void close() throws IOException {
            resource.close();
        }
    }
}

package fr.lanrario.pala.core;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** Petits raccourcis des tests du core (serveur). */
final class Core {
    private Core() {}

    /** Deux majeurs forment un couple comme en jeu : coquelicot offert, puis /couple accept. */
    static void couple(ServerPlayer owner, ServerPlayer partner) {
        fr.lanrario.pala.TestServer.command(owner, "pala-age yes");
        fr.lanrario.pala.TestServer.command(partner, "pala-age yes");
        owner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(net.minecraft.world.item.Items.POPPY));
        owner.connection.handleUseEntity(partner, InteractionHand.MAIN_HAND);
        fr.lanrario.pala.TestServer.command(partner, "couple accept");
        owner.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }

    static final String PG_URL = System.getenv("PALA_TEST_PG_URL");

    /** Un serveur sur PostgreSQL, dans un schéma à lui (à jeter par {@link #sql} en fin de classe). */
    static MinecraftServer dbServer(String schema) throws Exception {
        sql("CREATE SCHEMA " + schema);
        java.nio.file.Path dir = fr.lanrario.pala.TestServer.gameDir();
        java.nio.file.Files.writeString(dir.resolve("config/pala-db.properties"), "profile=test\ntest.url=" + PG_URL
                + "?currentSchema=" + schema + "\ntest.user=" + System.getenv("PALA_TEST_PG_USER")
                + "\ntest.password=" + System.getenv("PALA_TEST_PG_PASSWORD") + "\n");
        return fr.lanrario.pala.TestServer.start(dir);
    }

    static void sql(String statement) throws Exception {
        try (java.sql.Connection c = java.sql.DriverManager.getConnection(PG_URL, System.getenv("PALA_TEST_PG_USER"),
                System.getenv("PALA_TEST_PG_PASSWORD")); java.sql.Statement st = c.createStatement()) {
            st.execute(statement);
        }
    }

    /** Un réglage changé en base par un admin ; le serveur tourne jusqu'à ce que la condition tienne (10 s max). */
    static void setting(MinecraftServer server, String schema, String file, String key, String json,
            java.util.function.BooleanSupplier applied) throws Exception {
        sql("INSERT INTO " + schema + ".pala_setting (file, key, value) VALUES ('" + file + "', '" + key + "', '" + json
                + "') ON CONFLICT (file, key) DO UPDATE SET value = EXCLUDED.value");
        for (int i = 0; i < 400 && !applied.getAsBoolean(); i++) {
            Thread.sleep(25);
            server.tickServer();
        }
    }

    /** Les payloads de ce type reçus par le joueur (sans les effacer). */
    static <T> List<T> payloads(ServerPlayer player, Class<T> type) {
        List<T> out = new ArrayList<>();
        synchronized (player.connection.sentPackets) {
            for (Object packet : player.connection.sentPackets) {
                if (packet instanceof ClientboundCustomPayloadPacket custom && type.isInstance(custom.payload())) {
                    out.add(type.cast(custom.payload()));
                }
            }
        }
        return out;
    }

    /** Ce que dit la console après une commande qu'elle a tapée. */
    static String console(MinecraftServer server, String command) {
        server.consoleOutput.clear();
        server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), command);
        return String.join("\n", server.consoleOutput);
    }

    /** Le joueur tient cet objet et clique droit sur le dessus du bloc. */
    static void useOn(ServerPlayer player, ItemStack stack, BlockPos pos) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        player.gameMode.useItemOn(player, player.level(), stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    /** Le joueur tient cet objet et l'utilise en l'air. */
    static void use(ServerPlayer player, ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        player.gameMode.useItem(player, player.level(), stack, InteractionHand.MAIN_HAND);
    }
}

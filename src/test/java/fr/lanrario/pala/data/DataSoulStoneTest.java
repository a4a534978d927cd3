/*
 * Checks the blacklist tag that the soul stone reads. capture spawns a mob one block east of the
 * player, uses an empty soul stone on it and returns what the hand holds afterwards. A wither
 * leaves the stone empty and gets a refusal message, while a zombie turns it into the full stone.
 */
package fr.lanrario.pala.data;

import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.TestServer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** La pierre d'âme refuse les mobs du tag pala:soul_stone_blacklist livré. */
class DataSoulStoneTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() {
        server = TestServer.start();
    }

    /** Le joueur utilise une pierre d'âme vide sur un mob apparu à côté de lui ; la pierre qu'il tient ensuite. */
    static ItemStack capture(ServerPlayer p, EntityType<? extends Mob> type) {
        Mob mob = type.spawn(p.level(), p.blockPosition().east(), EntitySpawnReason.COMMAND);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(PalaItems.SOUL_STONE));
        p.connection.handleUseEntity(mob, InteractionHand.MAIN_HAND);
        return p.getMainHandItem();
    }

    @Test
    void witherIsRefusedAndZombieCaptured() {
        ServerPlayer p = TestServer.join(server, "Invocateur");
        // The wither goes first; the zombie capture then puts a new empty stone in hand, so the
        // refusal before it cannot affect it.
        assertTrue(capture(p, EntityTypes.WITHER).is(PalaItems.SOUL_STONE));
        assertTrue(TestServer.said(p).contains("trop puissant"));
        assertTrue(capture(p, EntityTypes.ZOMBIE).is(PalaItems.SOUL_STONE_FULL));
    }
}

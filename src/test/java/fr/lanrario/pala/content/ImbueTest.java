/*
 * Checks imbue potions on a shared server. Drinking one empties the potion stack, gives back one
 * glass bottle and announces the level and duration. After that, an attack sent through the
 * player's connection marks the target. A second test confirms that a plain hit only deals damage.
 * Each check spawns zombies at its own spot, so effects are read from separate mobs.
 */
package fr.lanrario.pala.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.TestServer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Imbue potions: drunk, each direct hit of the drinker gives the target fire, wither or poison. */
class ImbueTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() { server = TestServer.start(); }

    @Test
    void aDrunkImbueMarksEveryDirectHit() {
        ServerPlayer p = TestServer.join(server, "Brewer");
        ItemStack potion = new ItemStack(PalaItems.FIRE_IMBUE);
        Play.use(p, potion);
        assertTrue(potion.isEmpty());
        assertTrue(Play.find(p, Items.GLASS_BOTTLE).getCount() == 1);
        assertTrue(TestServer.said(p).contains("Fire Imbue II : 1 min 40."));
        Mob zombie = Play.spawn(p.level(), "zombie", 1.5, 64, 0.5);
        // Goes through the server-side handler for a client attack packet, the same route a real
        // player's hit takes.
        p.connection.handleAttack(zombie);
        assertTrue(zombie.getRemainingFireTicks() > 0);

        // Wither is drunk while the fire imbue is still running. The fresh zombie at -1.5 then
        // gets wither but no fire, so the earlier imbue no longer applies.
        Play.use(p, new ItemStack(PalaItems.WITHER_IMBUE));
        Mob other = Play.spawn(p.level(), "zombie", -1.5, 64, 0.5);
        p.connection.handleAttack(other);
        assertTrue(other.hasEffect(MobEffects.WITHER));
        assertEquals(0, other.getRemainingFireTicks(), "the newest imbue replaces the old one");
    }

    @Test
    void withoutAnImbueAHitDoesNothingMore() {
        ServerPlayer p = TestServer.join(server, "Plain");
        Mob zombie = Play.spawn(p.level(), "zombie", 0.5, 64, 2.5);
        p.connection.handleAttack(zombie);
        // Health below max proves the hit landed, so the missing poison and fire cannot come from
        // a miss.
        assertTrue(zombie.getHealth() < zombie.getMaxHealth());
        assertFalse(zombie.hasEffect(MobEffects.POISON));
        assertEquals(0, zombie.getRemainingFireTicks());
    }
}

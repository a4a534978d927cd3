/*
 * Checks on its own server the whole life of a summoned mini golem. Using a stack of two spends
 * one and announces 60 s, and a player-created golem at scale 0.5 appears within 4 blocks. A
 * second use during the cooldown spends nothing, and the golem targets a zombie within 20 ticks. A
 * 10000-damage hit then removes it and leaves no drop.
 */
package fr.lanrario.pala.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.TestServer;

import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** Mini golem: a half-size iron golem summoned ahead, on a 30-s cooldown, hunting enemies, never dying but vanishing. */
class MiniGolemTest {
    @Test
    void aSummonedGolemHuntsEnemiesAndVanishesInsteadOfDying() {
        MinecraftServer server = TestServer.start();
        ServerPlayer p = TestServer.join(server, "Golemist");
        ItemStack figures = new ItemStack(PalaItems.MINI_GOLEM, 2);
        Play.use(p, figures);
        assertEquals(1, figures.getCount());
        assertTrue(TestServer.said(p).contains("Mini golem invoqué pour 60 s."));
        List<IronGolem> golems = p.level().getEntitiesOfClass(IronGolem.class, p.getBoundingBox().inflate(4));
        assertEquals(1, golems.size());
        IronGolem golem = golems.get(0);
        assertTrue(golem.isPlayerCreated());
        assertEquals(0.5, golem.getAttributeValue(Attributes.SCALE), 1e-9);

        // An immediate second use falls inside the cooldown, so the stack stays at one.
        Play.use(p, figures);
        assertEquals(1, figures.getCount(), "30 s cooldown");

        Mob zombie = Play.spawn(p.level(), "zombie", 6.5, 64, 0.5);
        TestServer.ticks(server, 20);
        assertSame(zombie, golem.getTarget());

        // 10000 damage is far above an iron golem's health, so the golem must end up removed
        // rather than left dying, with no item dropped within 3 blocks.
        golem.hurtServer(p.level(), p.damageSources().generic(), 10000);
        assertTrue(golem.isRemoved());
        assertFalse(golem.isDeadOrDying() && !golem.isRemoved());
        assertTrue(p.level().getEntitiesOfClass(ItemEntity.class, new AABB(golem.blockPosition()).inflate(3)).isEmpty());
    }
}

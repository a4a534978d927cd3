/*
 * Checks pets on one shared server. It covers the login bonus and happiness loss applied on join,
 * passive attribute modifiers refreshed while the server ticks, pet XP from kills, and the /pet
 * skill commands. pet() writes a player's pet record before that player joins, so the join sees
 * the prepared level, happiness and last login date. The tests then read that same record object
 * or change it mid-test.
 */
package fr.lanrario.pala.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.TestServer;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Familiers : bonus de connexion et perte de bonheur, passifs, XP de combat, /pet skill. */
class PetsTest {
    static MinecraftServer server;

    @BeforeAll
    static void start() {
        server = TestServer.start();
        // Turned off so that joins in this class are not held to the client version requirement.
        PalaConfig.get().requireSameClientVersion = false;
    }

    static PalaStorage.PetData pet(String name, int level, int happiness, String lastLogin) {
        // The same name-based UUID the test player has on join, so the record written here is the
        // one the joining player uses.
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        PalaStorage.PetData pet = PalaStorage.get().data(id).pet;
        pet.type = "félinis";
        pet.level = level;
        pet.happiness = happiness;
        pet.lastLogin = lastLogin;
        return pet;
    }

    @Test
    void joiningAfterThreeDaysCostsHappinessAndPaysTheDailyBonus() {
        PalaStorage.PetData pet = pet("Revenant", 1, 100, LocalDate.now().minusDays(3).toString());
        ServerPlayer p = TestServer.join(server, "Revenant");
        // -50 (2 jours manqués), puis +1000 XP : niveau 2 et bonheur borné à 50 + 1.5 × 2.
        assertEquals(2, pet.level);
        // The 1000 XP leave 500 XP at level 2, so going from level 1 to level 2 used 500 of them.
        assertEquals(500, pet.xp);
        assertEquals(53, pet.happiness);
        assertTrue(TestServer.said(p).contains("félinis passe niveau 2 !"));
        assertEquals(LocalDate.now().toString(), pet.lastLogin);
    }

    @Test
    void passivesFollowLevelAndHappinessAndKillsFeedThePet() {
        PalaStorage.PetData pet = pet("Promeneur", 5, 100, LocalDate.now().toString());
        ServerPlayer p = TestServer.join(server, "Promeneur");
        Identifier walk = Identifier.fromNamespaceAndPath("pala", "pet_fast_walking");
        // Two seconds of ticks give the periodic refresh time to apply the passives.
        TestServer.ticks(server, 40);
        assertEquals(0.2, p.getAttribute(Attributes.MOVEMENT_SPEED).getModifier(walk).amount(), 1e-9);
        assertEquals(-1.0, p.getAttribute(Attributes.FALL_DAMAGE_MULTIPLIER)
                .getModifier(Identifier.fromNamespaceAndPath("pala", "pet_lightweight")).amount(), 1e-9);
        // Dropping to level 4 and ticking again removes the walking modifier, so passives are
        // taken away as well as added.
        pet.level = 4;
        TestServer.ticks(server, 40);
        assertFalse(p.getAttribute(Attributes.MOVEMENT_SPEED).hasModifier(walk));

        Mob cow = EntityTypes.COW.spawn(p.level(), new BlockPos(1, 64, 1), EntitySpawnReason.EVENT);
        cow.hurtServer(p.level(), p.level().damageSources().playerAttack(p), 1000);
        // A cow killed by the player gives the pet one XP.
        assertEquals(1, pet.xp);
    }

    @Test
    void killerSkillHurtsEnemiesThenCoolsDown() {
        pet("Dresseur", 10, 100, LocalDate.now().toString());
        ServerPlayer p = TestServer.join(server, "Dresseur");
        Zombie z = EntityTypes.ZOMBIE.spawn(p.level(), new BlockPos(3, 64, 0), EntitySpawnReason.EVENT);
        Mob cow = EntityTypes.COW.spawn(p.level(), new BlockPos(-3, 64, 0), EntitySpawnReason.EVENT);
        TestServer.said(p);
        TestServer.command(p, "pet skill tueur");
        // The zombie three blocks away loses 18 health, while the cow three blocks the other way
        // is not hit.
        assertEquals(z.getMaxHealth() - 18, z.getHealth(), 1e-4);
        assertEquals(cow.getMaxHealth(), cow.getHealth(), 1e-4);
        assertTrue(TestServer.said(p).contains("Compétence « tueur » utilisée."));
        TestServer.command(p, "pet skill tueur");
        // The repeated use is refused with the remaining cooldown; either 59 or 60 s is accepted.
        assertTrue(TestServer.said(p).matches("(?s).*Disponible dans (59|60) s\\..*"));
    }

    @Test
    void skillsNeedAPetTheRightLevelAndAKnownName() {
        ServerPlayer none = TestServer.join(server, "SansFamilier");
        TestServer.said(none);
        TestServer.command(none, "pet skill bonheur");
        assertTrue(TestServer.said(none).contains("Pas de familier."));
        PalaStorage.PetData pet = pet("Apprenti", 10, 40, LocalDate.now().toString());
        ServerPlayer p = TestServer.join(server, "Apprenti");
        TestServer.said(p);
        TestServer.command(p, "pet skill bonheur");
        // Level 10 is below the level 30 that the happiness skill requires.
        assertTrue(TestServer.said(p).contains("Niveau 30 du familier requis."));
        TestServer.command(p, "pet skill danse");
        // An unknown skill name is answered with the list of skills.
        assertTrue(TestServer.said(p).contains("Compétences : tueur, terre, bonheur."));
        pet.level = 30;
        TestServer.command(p, "pet skill bonheur");
        // At level 30 the skill raises happiness from 40 to 55.
        assertEquals(55, pet.happiness);
    }

    @Test
    void earthSkillGrowsTheCropsAround() {
        pet("Jardinier", 50, 100, LocalDate.now().toString());
        ServerPlayer p = TestServer.join(server, "Jardinier");
        // Four blocks east of the player, on farmland placed beneath it, at the default age of 0.
        BlockPos crop = p.blockPosition().offset(4, 0, 0);
        p.level().setBlockAndUpdate(crop.below(), Blocks.FARMLAND.defaultBlockState());
        p.level().setBlockAndUpdate(crop, Blocks.WHEAT.defaultBlockState());
        TestServer.command(p, "pet skill terre");
        assertTrue(p.level().getBlockState(crop).getValue(CropBlock.AGE) > 0);
    }
}

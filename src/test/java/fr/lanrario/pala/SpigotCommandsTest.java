/*
 * Runs player commands on a shared test server and checks their effect on the player, the world
 * and the chat. op gives a joined player operator level 2, which most of these commands need,
 * while tests that only join check what is open to everyone or refused. Output is read with
 * TestServer.said, also called to discard earlier messages before a command runs.
 */
package fr.lanrario.pala;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Commandes PalaDrill d'un joueur : droits, effets, modes, vitesse, vol, réparation, étages, monstres. */
class SpigotCommandsTest {
    /**
     * Set once in start and shared by every test; each test uses its own player name.
     */
    static MinecraftServer server;
    static ServerLevel level;

    @BeforeAll
    static void start() {
        server = TestServer.start();
        level = server.overworld();
    }

    /** Un joueur opérateur de niveau 2 (le niveau par défaut des commandes PalaDrill), messages vidés. */
    static ServerPlayer op(String name) {
        ServerPlayer p = TestServer.join(server, name);
        server.getPlayerList().op(p.getUUID(), 2);
        // Drops the join and op messages so a test reads only what its own commands print.
        TestServer.said(p);
        return p;
    }

    @Test
    void opCommandIsRefusedToAPlayerWithoutTheOpLevel() {
        ServerPlayer p = TestServer.join(server, "Nino");
        p.setHealth(5);
        TestServer.command(p, "heal");
        // Without op the command is not even known to the player, so vanilla's unknown-command
        // error appears and health stays at 5; after op level 2 the same command fills health to
        // max.
        assertTrue(TestServer.said(p).contains("Unknown command"));
        assertEquals(5, p.getHealth());
        server.getPlayerList().op(p.getUUID(), 2);
        TestServer.command(p, "heal");
        assertTrue(TestServer.said(p).contains("Ta barre de vie est pleine !"));
        assertEquals(p.getMaxHealth(), p.getHealth());
    }

    @Test
    void visionGivesEndlessNightVisionWithoutParticlesThenClearsIt() {
        ServerPlayer p = TestServer.join(server, "Vivi");
        TestServer.command(p, "vision give");
        MobEffectInstance effect = p.getEffect(MobEffects.NIGHT_VISION);
        // An infinite duration with no visible particles; clear removes it and the bare command
        // prints its usage.
        assertTrue(effect.isInfiniteDuration() && !effect.isVisible());
        TestServer.command(p, "vision clear");
        assertFalse(p.hasEffect(MobEffects.NIGHT_VISION));
        TestServer.command(p, "vision");
        assertTrue(TestServer.said(p).contains("/vision give : te donne la vision nocturne"));
    }

    @Test
    void gmSetsTheGameModeAndEclsRemovesEffects() {
        ServerPlayer p = op("Gaby");
        // gm1, gm3 and gm0 set creative, spectator and survival in turn.
        TestServer.command(p, "gm1");
        assertEquals(GameType.CREATIVE, p.gameMode());
        TestServer.command(p, "gm3");
        assertEquals(GameType.SPECTATOR, p.gameMode());
        TestServer.command(p, "gm0");
        assertEquals(GameType.SURVIVAL, p.gameMode());
        p.addEffect(new MobEffectInstance(MobEffects.SPEED, 200, 1));
        // ecls strips an active effect, here a speed effect given for 200 ticks.
        TestServer.command(p, "ecls");
        assertFalse(p.hasEffect(MobEffects.SPEED));
    }

    @Test
    void speedSetsWalkAndFlyAsValueOverTwentyAndChecksItsArguments() {
        ServerPlayer p = op("Sonic");
        ServerPlayer other = TestServer.join(server, "Tails");
        // A speed of 4 is divided by 20, giving 0.2 for walking, flying and the movement speed
        // attribute base, and the reply prints 4.0.
        TestServer.command(p, "speed 4");
        assertEquals(0.2F, p.getAbilities().getWalkingSpeed(), 1e-6);
        assertEquals(0.2F, p.getAbilities().getFlyingSpeed(), 1e-6);
        assertEquals(0.2, p.getAttribute(Attributes.MOVEMENT_SPEED).getBaseValue(), 1e-6);
        assertTrue(TestServer.said(p).contains("Vitesse réglée à 4.0 !"));
        // With fly and a name, only the target's flying speed changes, 10 / 20 = 0.5, its walking
        // speed keeps the default 0.1, and the target is told who set it.
        TestServer.command(p, "speed fly 10 Tails");
        assertEquals(0.5F, other.getAbilities().getFlyingSpeed(), 1e-6);
        assertEquals(0.1F, other.getAbilities().getWalkingSpeed(), 1e-6);
        assertTrue(TestServer.said(other).contains("Ta vitesse de vol a été réglée à 10.0 par Sonic !"));
        // 11 is outside 0 to 10 and NaN fails the same check; either way the walking speed keeps
        // its earlier 0.2.
        TestServer.command(p, "speed walk 11");
        assertTrue(TestServer.said(p).contains("La vitesse doit être comprise entre 0 et 10 !"));
        TestServer.command(p, "speed walk NaN");
        assertTrue(TestServer.said(p).contains("La vitesse doit être comprise entre 0 et 10 !"));
        assertEquals(0.2F, p.getAbilities().getWalkingSpeed(), 1e-6);
        // A word that is not a number gets its own message, distinct from the range error.
        TestServer.command(p, "speed walk vite");
        assertTrue(TestServer.said(p).contains("Vitesse invalide !"));
        TestServer.command(p, "speed check Personne");
        assertTrue(TestServer.said(p).contains("Joueur « Personne » introuvable ou hors ligne."));
        // Reset restores 0.1 walking and 0.05 flying, and check shows them times 20: 2.0 and 1.0.
        TestServer.command(p, "speed reset");
        assertEquals(0.1F, p.getAbilities().getWalkingSpeed(), 1e-6);
        assertEquals(0.05F, p.getAbilities().getFlyingSpeed(), 1e-6);
        TestServer.command(p, "speed check");
        String check = TestServer.said(p);
        assertTrue(check.contains("Marche : 2.0") && check.contains("Vol : 1.0"), check);
    }

    @Test
    void flyTogglesFlightAndIsRefusedInCreative() {
        ServerPlayer p = op("Icare");
        TestServer.command(p, "fly");
        assertTrue(p.getAbilities().mayfly);
        // Flying is set before the second call so the test proves turning flight off also ends an
        // ongoing flight.
        p.getAbilities().flying = true;
        TestServer.command(p, "fly");
        assertFalse(p.getAbilities().mayfly || p.getAbilities().flying);
        p.setGameMode(GameType.CREATIVE);
        // Drops the game-mode change message so only the refusal is read next.
        TestServer.said(p);
        TestServer.command(p, "fly");
        assertTrue(TestServer.said(p).contains("Icare est déjà dans un mode de jeu qui permet de voler !"));
    }

    @Test
    void repairMendsTheHeldItemOrTheWholeInventory() {
        ServerPlayer p = op("Reparo");
        // With nothing held the command refuses.
        TestServer.command(p, "repair");
        assertTrue(TestServer.said(p).contains("Il faut tenir un objet pour le réparer !"));
        ItemStack pick = new ItemStack(Items.DIAMOND_PICKAXE);
        pick.setDamageValue(100);
        p.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, pick);
        // A held pickaxe at 100 damage is set back to 0, and a second call reports it is already
        // whole.
        TestServer.command(p, "repair");
        assertEquals(0, pick.getDamageValue());
        TestServer.command(p, "repair");
        assertTrue(TestServer.said(p).contains("Cet objet est déjà entièrement réparé !"));
        ItemStack sword = new ItemStack(Items.DIAMOND_SWORD);
        sword.setDamageValue(5);
        pick.setDamageValue(7);
        p.getInventory().setItem(20, sword);
        // The held pickaxe and the sword in slot 20 are both damaged, so all reports 2 items and
        // both end at 0.
        TestServer.command(p, "repair all");
        assertTrue(TestServer.said(p).contains("2 objet(s) réparé(s) !"));
        assertEquals(0, sword.getDamageValue() + pick.getDamageValue());
    }

    @Test
    void upAndDownGoToTheNextFloorKeepingTheRotation() {
        ServerPlayer p = op("Ascenseur");
        // Player at 64 with yaw 90; stone at 70, 75 and 80, water at 76 just above the 75 block.
        p.teleportTo(level, 40.5, 64, 40.5, Set.of(), 90F, 10F, true);
        level.setBlock(new BlockPos(40, 70, 40), Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(new BlockPos(40, 75, 40), Blocks.STONE.defaultBlockState(), 3); // de l'eau au-dessus : pas un étage
        level.setBlock(new BlockPos(40, 76, 40), Blocks.WATER.defaultBlockState(), 3);
        level.setBlock(new BlockPos(40, 80, 40), Blocks.STONE.defaultBlockState(), 3);
        // up lands on top of the stone at 70, giving 71 and keeping yaw 90; the next up skips the
        // 75 block because of the water and reaches 81.
        TestServer.command(p, "up");
        assertEquals(71, p.getY());
        assertEquals(90F, p.getYRot());
        TestServer.command(p, "up");
        assertEquals(81, p.getY());
        TestServer.command(p, "down");
        assertEquals(71, p.getY());
        TestServer.said(p);
        // From 71 the test expects down to find no floor and say so.
        TestServer.command(p, "down");
        assertTrue(TestServer.said(p).contains("Aucun étage en dessous de toi."));
    }

    @Test
    void killhostileDiscardsPlainMonstersOnly() {
        ServerPlayer p = op("Chasseur");
        // All six mobs spawn on the same spot; a custom name, a tag, required persistence, being a
        // wither or being a cow each keeps a mob, so only the plain zombie goes and the count is
        // 1.
        BlockPos at = new BlockPos(-60, 64, -60);
        Entity plain = spawn(EntityTypes.ZOMBIE, at);
        Entity named = spawn(EntityTypes.ZOMBIE, at);
        named.setCustomName(Component.literal("Bob"));
        Entity tagged = spawn(EntityTypes.SKELETON, at);
        tagged.addTag("boss");
        Mob kept = spawn(EntityTypes.ZOMBIE, at);
        kept.setPersistenceRequired();
        Entity wither = spawn(EntityTypes.WITHER, at);
        Entity cow = spawn(EntityTypes.COW, at);
        TestServer.command(p, "killhostile");
        assertTrue(plain.isRemoved());
        assertFalse(named.isRemoved() || tagged.isRemoved() || kept.isRemoved() || wither.isRemoved() || cow.isRemoved());
        assertTrue(TestServer.said(p).contains("1 monstre(s) hostile(s) supprimé(s) dans ce monde !"));
    }

    @Test
    void nightAndRainRunTheVanillaCommandsAtOwnerLevel() {
        ServerPlayer p = op("Meteo");
        TestServer.command(p, "night");
        // night sets day time to 13000; rain and sun then toggle the weather.
        assertEquals(13000, level.getDayTime());
        TestServer.command(p, "rain");
        assertTrue(level.isRaining());
        TestServer.command(p, "sun");
        assertFalse(level.isRaining());
        String said = TestServer.said(p);
        assertTrue(said.contains("La nuit tombe.") && said.contains("Retour du beau temps."));
        assertFalse(said.contains("Set the"), said); // sortie vanilla masquée
    }

    @Test
    void rocketSendsThePlayerStraightUp() {
        ServerPlayer p = op("Fusee");
        TestServer.command(p, "rocket");
        // Vertical velocity is set to exactly 2.5 and a motion packet is sent so the client sees
        // the launch; an absent name gets the not-found message.
        assertEquals(2.5, p.getDeltaMovement().y, 1e-9);
        assertTrue(p.connection.sentPackets.stream().anyMatch(ClientboundSetEntityMotionPacket.class::isInstance));
        TestServer.command(p, "rocket Absent");
        assertTrue(TestServer.said(p).contains("Joueur « Absent » introuvable ou hors ligne."));
    }

    @Test
    void capeIsRefusedUntilTheServiceIsConfigured() {
        ServerPlayer p = TestServer.join(server, "Zorro");
        // With no cape service configured any image link is refused, and two words fail the usage
        // check.
        TestServer.command(p, "cape https://exemple.fr/cape.png");
        assertTrue(TestServer.said(p).contains("Les capes ne sont pas encore configurées sur ce serveur"));
        TestServer.command(p, "cape deux mots");
        assertTrue(TestServer.said(p).contains("Usage : /cape <help|clear|lien de l'image>"));
    }

    @Test
    void paladrillHelpListsOnlyWhatTheCallerMayUseAndShowsTheVersion() {
        ServerPlayer guest = TestServer.join(server, "Invite");
        TestServer.said(guest);
        // A non-op guest sees vision in the help but not heal; an op also sees heal, and version
        // prints 1.0.0.
        TestServer.command(guest, "paladrill");
        String help = TestServer.said(guest);
        assertTrue(help.contains("/vision [give|clear] - Vision nocturne"), help);
        assertFalse(help.contains("/heal"), help);
        ServerPlayer p = op("Admin");
        TestServer.command(p, "paladrill");
        assertTrue(TestServer.said(p).contains("/heal - Remplit ta barre de vie"));
        TestServer.command(p, "paladrill version");
        assertTrue(TestServer.said(p).contains("Version du mod : 1.0.0"));
    }

    /**
     * Spawns the given type at pos in the shared overworld with the command spawn reason and
     * returns it typed.
     */
    static <T extends Entity> T spawn(EntityType<T> type, BlockPos pos) {
        return type.spawn(level, pos, EntitySpawnReason.COMMAND);
    }
}

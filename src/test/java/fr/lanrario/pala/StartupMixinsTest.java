/*
 * Triggers game-driven server mixins directly through entity, menu and packet handlers, mostly in
 * one shared overworld. Covered are attack cooldown and sweeping, the rank XP bonus and death
 * drops, claim and wither damage cuts, orb merging and pickup, and anvil wear. Also covered are
 * the switch arrow, craft locks and job XP, repeat dragon eggs and the god firework boost. Players
 * are placed with at, at X positions at least 100 blocks apart, so one test's orb, entity and
 * claim checks do not see another's. Expected numbers are worked from the inputs each test sets.
 */
package fr.lanrario.pala;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lanrario.pala.core.PalaFactions;
import fr.lanrario.pala.core.PalaJobs;
import fr.lanrario.pala.core.PalaStorage;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.FurnaceMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.AnvilBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Les mixins serveur que seul le jeu déclenche : combat, XP de grade, claims, orbes, enclumes, flèches, établi, four. */
class StartupMixinsTest {
    static MinecraftServer server;
    static ServerLevel level;

    @BeforeAll
    static void start() {
        server = TestServer.start();
        level = server.overworld();
    }

    /**
     * Sets y 64 and yaw -90 toward +X, then clears the join messages. Targets are then placed
     * along +X from this spot.
     */
    static ServerPlayer at(String name, double x, double z) {
        ServerPlayer p = TestServer.join(server, name);
        p.teleportTo(level, x, 64, z, Set.of(), -90F, 0F, true); // regarde vers +X
        TestServer.said(p);
        return p;
    }

    /**
     * spawn snaps to a block position, so setPos puts the zombie back on the exact fractional X
     * and Z asked for.
     */
    static LivingEntity zombie(double x, double z) {
        LivingEntity z1 = EntityTypes.ZOMBIE.spawn(level, BlockPos.containing(x, 64, z), EntitySpawnReason.COMMAND);
        z1.setPos(x, 64, z);
        return z1;
    }

    @Test
    void everyHitIsAtFullStrengthAndSwordsNeverSweep() {
        ServerPlayer p = at("Duelliste", 0.5, 0.5);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIAMOND_SWORD));
        p.setOnGround(true);
        LivingEntity first = zombie(1.5, 0.5);
        LivingEntity second = zombie(1.5, 1.5);
        LivingEntity near = zombie(2.0, 1.0);
        p.connection.handleAttack(first);
        p.connection.handleAttack(second); // sans attendre la recharge
        // The second hit comes with no cooldown wait, so equal health on both zombies means it
        // landed at full strength.
        assertEquals(first.getHealth(), second.getHealth());
        assertTrue(second.getHealth() < second.getMaxHealth());
        // near stands within one block of both targets yet keeps max health, so the diamond sword
        // swept nothing.
        assertEquals(near.getMaxHealth(), near.getHealth());
    }

    @Test
    void ranksRaiseGainedExperienceAndDropNoneOnDeath() {
        ServerPlayer hero = at("Heros", 100.5, 0.5);
        // Rank divinite is set directly in storage. The 100 XP given must arrive as 130, a 30%
        // raise.
        PalaStorage.get().data(hero.getUUID()).rank = "divinite";
        hero.giveExperiencePoints(100);
        assertEquals(130, hero.totalExperience);
        hero.experienceLevel = 10;
        // The ranked hero dies at level 10, then a plain player at level 10 dies 100 blocks away.
        hero.kill(level);
        ServerPlayer plain = at("Passant", 200.5, 0.5);
        plain.experienceLevel = 10;
        plain.kill(level);
        // Vanilla drops seven points per level, so the plain player leaves 70 in orbs. The ranked
        // hero must leave 0.
        assertEquals(List.of(0, 70), List.of(orbs(hero.blockPosition()), orbs(plain.blockPosition())));
    }

    /**
     * Sums the values of orbs within two blocks of the position, or 0 if there are none.
     */
    static int orbs(BlockPos at) {
        return level.getEntitiesOfClass(ExperienceOrb.class, new AABB(at).inflate(2)).stream().mapToInt(ExperienceOrb::getValue).sum();
    }

    @Test
    void ownClaimSoftensHitsWithTheFactionTechAndTaggedWithersHalveMobHits() {
        ServerPlayer chief = at("Defenseur", 300.5, 300.5);
        // 128 ingots are handed over before /f create and /f claim run at this spot.
        chief.getInventory().setItem(0, new ItemStack(PalaItems.PALADIUM_INGOT, 64));
        chief.getInventory().setItem(1, new ItemStack(PalaItems.PALADIUM_INGOT, 64));
        TestServer.command(chief, "f create Remparts");
        TestServer.command(chief, "f claim");
        // Faction tech is set to 5 on claimed land. 10 generic damage must leave 12 health, so 8
        // is taken, a 20% cut.
        PalaFactions.get().byName("Remparts").techGlobal = 5;
        chief.hurtServer(level, level.damageSources().generic(), 10);
        assertEquals(12, chief.getHealth(), 1e-4);
        chief.setHealth(20);
        // Moved 100 blocks off the claim; after 20 ticks the same hit must take the full 10.
        chief.teleportTo(400.5, 64, 400.5);
        TestServer.ticks(server, 20);
        chief.hurtServer(level, level.damageSources().generic(), 10);
        assertEquals(10, chief.getHealth(), 1e-4);
        WitherBoss wither = EntityTypes.WITHER.spawn(level, new BlockPos(500, 64, 0), EntitySpawnReason.COMMAND);
        // With this tag, 40 generic damage must remove only 20 from the wither's health.
        wither.addTag("pala_wither_resistance");
        float full = wither.getHealth();
        wither.hurtServer(level, level.damageSources().generic(), 40);
        assertEquals(full - 20, wither.getHealth(), 1e-4);
    }

    @Test
    void experienceOrbsClumpAndArePickedUpAllAtOnce() {
        ServerPlayer p = at("Aimant", 600.5, 0.5);
        BlockPos spot = new BlockPos(605, 64, 0);
        ExperienceOrb.award(level, Vec3.atCenterOf(spot), 5);
        ExperienceOrb.award(level, Vec3.atCenterOf(spot), 7);
        // One tick must merge the 5 and 7 orbs at the same spot into a single orb worth 12.
        server.tickServer();
        List<ExperienceOrb> left = level.getEntitiesOfClass(ExperienceOrb.class, new AABB(spot).inflate(3));
        assertEquals(1, left.size());
        assertEquals(12, left.get(0).getValue());
        // Vanilla pickup needs takeXpDelay at zero. With it at 5, the touch must still grant all
        // 12 points at once.
        p.takeXpDelay = 5;
        left.get(0).playerTouch(p);
        assertEquals(12, p.totalExperience);
    }

    @Test
    void palaAnvilsNeverWearOut() {
        // Damaging the Pala anvil must return the very same state, while the vanilla anvil still
        // turns chipped.
        assertSame(PalaBlocks.AMETHYST_ANVIL.defaultBlockState(), AnvilBlock.damage(PalaBlocks.AMETHYST_ANVIL.defaultBlockState()));
        assertTrue(AnvilBlock.damage(Blocks.ANVIL.defaultBlockState()).is(Blocks.CHIPPED_ANVIL));
    }

    @Test
    void switchArrowSwapsTheShooterAndItsTarget() {
        ServerPlayer archer = at("Archer", 700.5, 0.5);
        LivingEntity target = zombie(706.5, 0.5);
        // The arrow is owned by the archer, with the switch arrow as its item and a bow as the
        // weapon.
        Arrow arrow = new Arrow(level, archer, new ItemStack(PalaItems.SWITCH_ARROW), new ItemStack(Items.BOW));
        // It moves 2 blocks per tick along +X toward the zombie 6 blocks away.
        arrow.setDeltaMovement(2, 0, 0);
        level.addFreshEntity(arrow);
        // Ticks until the archer has moved or 10 ticks pass. Archer and target must then have
        // exactly swapped X.
        for (int i = 0; i < 10 && archer.getX() < 706; i++) server.tickServer();
        assertEquals(706.5, archer.getX(), 1e-6);
        assertEquals(700.5, target.getX(), 1e-6);
    }

    @Test
    void craftGateLocksTheResultAndCraftsPayTheFarmer() {
        ServerPlayer p = at("Artisan", 800.5, 0.5);
        BlockPos table = new BlockPos(801, 64, 0);
        level.setBlock(table, Blocks.CRAFTING_TABLE.defaultBlockState(), 3);
        p.openMenu(new net.minecraft.world.SimpleMenuProvider((id, inv, pl) -> new CraftingMenu(id, inv,
                net.minecraft.world.inventory.ContainerLevelAccess.create(level, table)), net.minecraft.network.chat.Component.literal("")));
        // Wheat in grid slots 1 to 3, one full row, yields bread in result slot 0.
        for (int slot = 1; slot <= 3; slot++) p.containerMenu.getSlot(slot).set(new ItemStack(Items.WHEAT));
        p.connection.handleContainerClick(0, 0, ContainerInput.PICKUP);
        assertTrue(p.containerMenu.getCarried().is(Items.BREAD));
        // Taking the bread must pay the fermier job exactly 1 XP.
        assertEquals(1, PalaJobs.xpOf(p, "fermier"), 1e-9);
        p.containerMenu.setCarried(ItemStack.EMPTY);
        // The magnet is set straight into the result slot. The click must leave the cursor empty
        // and send the lock reply with current level 0.
        p.containerMenu.getSlot(0).set(new ItemStack(PalaItems.MAGNET)); // verrouillé : mineur 7
        p.connection.handleContainerClick(0, 0, ContainerInput.PICKUP);
        assertTrue(p.containerMenu.getCarried().isEmpty());
        assertTrue(TestServer.said(p).contains("Craft verrouillé : mineur niveau 7 requis (actuel : 0)."));
    }

    @Test
    void takingSmeltedIngotsPaysTheMiner() {
        ServerPlayer p = at("Fondeur", 900.5, 0.5);
        // Miner XP starts at the level-2 threshold, and only the gain is compared afterwards.
        PalaJobs.addXp(p, "mineur", fr.lanrario.pala.core.PalaConfig.get().xpForLevel(2));
        double before = PalaJobs.xpOf(p, "mineur");
        // A three-slot SimpleContainer backs the FurnaceMenu, and its slot 2, the output, holds 10
        // iron ingots.
        net.minecraft.world.SimpleContainer furnace = new net.minecraft.world.SimpleContainer(3);
        furnace.setItem(2, new ItemStack(Items.IRON_INGOT, 10));
        p.openMenu(new net.minecraft.world.SimpleMenuProvider((id, inv, pl) -> new FurnaceMenu(id, inv, furnace,
                new net.minecraft.world.inventory.SimpleContainerData(4)), net.minecraft.network.chat.Component.literal("")));
        // Taking the 10 ingots from menu slot 2 must pay 80 miner XP, 8 per ingot.
        p.connection.handleContainerClick(2, 0, ContainerInput.PICKUP);
        assertEquals(before + 80, PalaJobs.xpOf(p, "mineur"), 1e-9);
    }

    @Test
    void everyRepeatDragonKillLeavesAnEgg() {
        ServerLevel end = server.getLevel(net.minecraft.world.level.Level.END);
        // The top block of the origin column is read before any kill, and each kill's egg must
        // appear there.
        BlockPos podium = end.getHeightmapPos(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, BlockPos.ZERO);
        for (int kill = 0; kill < 2; kill++) {
            LivingEntity dragon = EntityTypes.ENDER_DRAGON.spawn(end, new BlockPos(0, 80, 30), EntitySpawnReason.COMMAND);
            dragon.kill(end);
            assertTrue(end.getBlockState(podium).is(Blocks.DRAGON_EGG), "mise à mort " + kill);
            // Removing the egg means the second kill must place a new one itself.
            end.setBlock(podium, Blocks.AIR.defaultBlockState(), 3);
        }
    }

    @Test
    void godFireworkPullsTheGliderTowardThreeTimesItsLook() {
        ServerPlayer p = at("Planeur", 1000.5, 0.5);
        p.setPose(net.minecraft.world.entity.Pose.FALL_FLYING);
        // The plain rocket is attached to the still player facing (1, 0, 0). X becomes 0.1 + (1.5
        // − 0) × 0.5 = 0.85.
        new net.minecraft.world.entity.projectile.FireworkRocketEntity(level, new ItemStack(Items.FIREWORK_ROCKET), p).tick();
        assertEquals(0.85, p.getDeltaMovement().x, 1e-6); // fusée ordinaire
        p.setDeltaMovement(Vec3.ZERO);
        new net.minecraft.world.entity.projectile.FireworkRocketEntity(level, new ItemStack(PalaItems.FIREWORK_OF_THE_GOD_LEVEL25), p).tick();
        // From rest again, the god rocket's expected X is 0.85 + (3 − 0.85) × 0.35 = 1.6025. That
        // is the plain boost plus 35% of the way from it to three times the look.
        assertEquals(0.85 + (3 - 0.85) * 0.35, p.getDeltaMovement().x, 1e-6);
    }
}

// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.camel.Camel;
import net.minecraft.world.entity.animal.equine.Donkey;
import net.minecraft.world.entity.animal.equine.Horse;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.animal.happyghast.HappyGhast;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.decoration.LeashFenceKnotEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.monster.creaking.Creaking;
import net.minecraft.world.entity.monster.cubemob.Slime;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.level.Level;

public class EntityTypes {
    /** Vanilla mobs the stand-in has no own class for: the nearest vanilla base class stands in. */
    public static class PlainMonster extends Monster { public PlainMonster(EntityType<? extends PlainMonster> t, Level l) { super(t, l); } }
    public static class PlainRaider extends Raider { public PlainRaider(EntityType<? extends PlainRaider> t, Level l) { super(t, l); } }
    public static class PlainAnimal extends Animal { public PlainAnimal(EntityType<? extends PlainAnimal> t, Level l) { super(t, l); } }
    public static class PlainTamable extends TamableAnimal { public PlainTamable(EntityType<? extends PlainTamable> t, Level l) { super(t, l); } }
    public static class PlainMob extends Mob { public PlainMob(EntityType<? extends PlainMob> t, Level l) { super(t, l); } }
    public static class PlainEnemy extends Mob implements Enemy { public PlainEnemy(EntityType<? extends PlainEnemy> t, Level l) { super(t, l); xpReward = 5; } }
    public static class PlainVehicle extends Entity {
        public PlainVehicle(EntityType<? extends PlainVehicle> t, Level l) { super(t, l); }
        /**
         * Vanilla boats also refuse a passenger while their eyes are in water; this check counts
         * riders only.
         */
        @Override protected boolean canAddPassenger(Entity passenger) { return getPassengers().size() < 2; }
    }

    public static final EntityType<Player> PLAYER = EntityTypes.<Player>register("player", (t, l) -> null, 0.6f, 1.8f).noSave()
            .base(Attributes.MOVEMENT_SPEED, 0.1).base(Attributes.ATTACK_DAMAGE, 1.0);
    public static final EntityType<ItemEntity> ITEM = EntityTypes.<ItemEntity>register("item", ItemEntity::new, 0.25f, 0.25f);
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = EntityTypes.<ExperienceOrb>register("experience_orb", ExperienceOrb::new, 0.5f, 0.5f);
    public static final EntityType<PrimedTnt> TNT = EntityTypes.<PrimedTnt>register("tnt", PrimedTnt::new, 0.98f, 0.98f);
    public static final EntityType<ArmorStand> ARMOR_STAND = EntityTypes.<ArmorStand>register("armor_stand", ArmorStand::new, 0.5f, 1.975f);
    public static final EntityType<Arrow> ARROW = EntityTypes.<Arrow>register("arrow", Arrow::new, 0.5f, 0.5f);
    public static final EntityType<FireworkRocketEntity> FIREWORK_ROCKET = EntityTypes.<FireworkRocketEntity>register("firework_rocket", FireworkRocketEntity::new, 0.25f, 0.25f);
    public static final EntityType<FishingHook> FISHING_BOBBER = EntityTypes.<FishingHook>register("fishing_bobber", FishingHook::new, 0.25f, 0.25f).noSave();
    public static final EntityType<ItemFrame> ITEM_FRAME = EntityTypes.<ItemFrame>register("item_frame", ItemFrame::new, 0.5f, 0.5f);
    public static final EntityType<LeashFenceKnotEntity> LEASH_KNOT = EntityTypes.<LeashFenceKnotEntity>register("leash_knot", LeashFenceKnotEntity::new, 0.375f, 0.5f).noSave();
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = EntityTypes.<LightningBolt>register("lightning_bolt", LightningBolt::new, 0.0f, 0.0f).noSave();
    public static final EntityType<PlainVehicle> OAK_BOAT = EntityTypes.<PlainVehicle>register("oak_boat", PlainVehicle::new, 1.375f, 0.5625f);

    public static final EntityType<Zombie> ZOMBIE = EntityTypes.<Zombie>register("zombie", Zombie::new, 0.6f, 1.95f)
            .base(Attributes.MOVEMENT_SPEED, 0.23).base(Attributes.ATTACK_DAMAGE, 3.0).base(Attributes.FOLLOW_RANGE, 35.0).base(Attributes.ARMOR, 2.0);
    /**
     * This builds a plain Zombie, so unlike vanilla, where the husk has its own Zombie subclass,
     * the entity is not an instance of Husk.
     */
    public static final EntityType<Zombie> HUSK = EntityTypes.<Zombie>register("husk", Zombie::new, 0.6f, 1.95f)
            .base(Attributes.MOVEMENT_SPEED, 0.23).base(Attributes.ATTACK_DAMAGE, 3.0).base(Attributes.FOLLOW_RANGE, 35.0).base(Attributes.ARMOR, 2.0);
    public static final EntityType<PlainMonster> SKELETON = EntityTypes.<PlainMonster>register("skeleton", PlainMonster::new, 0.6f, 1.99f).base(Attributes.MOVEMENT_SPEED, 0.25);
    public static final EntityType<PlainMonster> WITHER_SKELETON = EntityTypes.<PlainMonster>register("wither_skeleton", PlainMonster::new, 0.7f, 2.4f).base(Attributes.MOVEMENT_SPEED, 0.25).base(Attributes.ATTACK_DAMAGE, 4.0);
    public static final EntityType<PlainMonster> SPIDER = EntityTypes.<PlainMonster>register("spider", PlainMonster::new, 1.4f, 0.9f).base(Attributes.MAX_HEALTH, 16.0).base(Attributes.MOVEMENT_SPEED, 0.3);
    public static final EntityType<PlainMonster> CAVE_SPIDER = EntityTypes.<PlainMonster>register("cave_spider", PlainMonster::new, 0.7f, 0.5f).base(Attributes.MAX_HEALTH, 12.0).base(Attributes.MOVEMENT_SPEED, 0.3);
    public static final EntityType<PlainMonster> CREEPER = EntityTypes.<PlainMonster>register("creeper", PlainMonster::new, 0.6f, 1.7f).base(Attributes.MOVEMENT_SPEED, 0.25);
    public static final EntityType<PlainMonster> SILVERFISH = EntityTypes.<PlainMonster>register("silverfish", PlainMonster::new, 0.4f, 0.3f).base(Attributes.MAX_HEALTH, 8.0).base(Attributes.MOVEMENT_SPEED, 0.25).base(Attributes.ATTACK_DAMAGE, 1.0);
    public static final EntityType<PlainMonster> ENDERMAN = EntityTypes.<PlainMonster>register("enderman", PlainMonster::new, 0.6f, 2.9f).base(Attributes.MAX_HEALTH, 40.0).base(Attributes.MOVEMENT_SPEED, 0.3).base(Attributes.ATTACK_DAMAGE, 7.0);
    public static final EntityType<PlainEnemy> GHAST = EntityTypes.<PlainEnemy>register("ghast", PlainEnemy::new, 4.0f, 4.0f).base(Attributes.MAX_HEALTH, 10.0).base(Attributes.FOLLOW_RANGE, 100.0);
    public static final EntityType<Witch> WITCH = EntityTypes.<Witch>register("witch", Witch::new, 0.6f, 1.95f).base(Attributes.MAX_HEALTH, 26.0).base(Attributes.MOVEMENT_SPEED, 0.25);
    public static final EntityType<PlainRaider> EVOKER = EntityTypes.<PlainRaider>register("evoker", PlainRaider::new, 0.6f, 1.95f).base(Attributes.MAX_HEALTH, 24.0).base(Attributes.MOVEMENT_SPEED, 0.5);
    public static final EntityType<PlainRaider> VINDICATOR = EntityTypes.<PlainRaider>register("vindicator", PlainRaider::new, 0.6f, 1.95f).base(Attributes.MAX_HEALTH, 24.0).base(Attributes.MOVEMENT_SPEED, 0.35).base(Attributes.ATTACK_DAMAGE, 5.0);
    public static final EntityType<PlainRaider> PILLAGER = EntityTypes.<PlainRaider>register("pillager", PlainRaider::new, 0.6f, 1.95f).base(Attributes.MAX_HEALTH, 24.0).base(Attributes.MOVEMENT_SPEED, 0.35).base(Attributes.ATTACK_DAMAGE, 5.0);
    public static final EntityType<PlainRaider> RAVAGER = EntityTypes.<PlainRaider>register("ravager", PlainRaider::new, 1.95f, 2.2f).base(Attributes.MAX_HEALTH, 100.0).base(Attributes.MOVEMENT_SPEED, 0.3).base(Attributes.ATTACK_DAMAGE, 12.0).base(Attributes.KNOCKBACK_RESISTANCE, 0.75);
    public static final EntityType<WitherBoss> WITHER = EntityTypes.<WitherBoss>register("wither", WitherBoss::new, 0.9f, 3.5f)
            .base(Attributes.MAX_HEALTH, 300.0).base(Attributes.MOVEMENT_SPEED, 0.6).base(Attributes.FLYING_SPEED, 0.6).base(Attributes.FOLLOW_RANGE, 40.0).base(Attributes.ARMOR, 4.0);
    public static final EntityType<EnderDragon> ENDER_DRAGON = EntityTypes.<EnderDragon>register("ender_dragon", EnderDragon::new, 16.0f, 8.0f).base(Attributes.MAX_HEALTH, 200.0);
    public static final EntityType<Creaking> CREAKING = EntityTypes.<Creaking>register("creaking", Creaking::new, 0.9f, 2.7f).base(Attributes.MAX_HEALTH, 1.0).base(Attributes.MOVEMENT_SPEED, 0.4).base(Attributes.ATTACK_DAMAGE, 3.0);
    public static final EntityType<Slime> SLIME = EntityTypes.<Slime>register("slime", Slime::new, 0.52f, 0.52f);
    public static final EntityType<IronGolem> IRON_GOLEM = EntityTypes.<IronGolem>register("iron_golem", IronGolem::new, 1.4f, 2.7f)
            .base(Attributes.MAX_HEALTH, 100.0).base(Attributes.MOVEMENT_SPEED, 0.25).base(Attributes.KNOCKBACK_RESISTANCE, 1.0).base(Attributes.ATTACK_DAMAGE, 15.0);
    public static final EntityType<Villager> VILLAGER = EntityTypes.<Villager>register("villager", Villager::new, 0.6f, 1.95f).base(Attributes.MOVEMENT_SPEED, 0.5);
    public static final EntityType<Horse> HORSE = EntityTypes.<Horse>register("horse", Horse::new, 1.3964844f, 1.6f).base(Attributes.MAX_HEALTH, 22.0).base(Attributes.MOVEMENT_SPEED, 0.225).base(Attributes.JUMP_STRENGTH, 0.7);
    public static final EntityType<Donkey> DONKEY = EntityTypes.<Donkey>register("donkey", Donkey::new, 1.3964844f, 1.5f).base(Attributes.MAX_HEALTH, 15.0).base(Attributes.MOVEMENT_SPEED, 0.175).base(Attributes.JUMP_STRENGTH, 0.5);
    public static final EntityType<Camel> CAMEL = EntityTypes.<Camel>register("camel", Camel::new, 1.7f, 2.375f).base(Attributes.MAX_HEALTH, 32.0).base(Attributes.MOVEMENT_SPEED, 0.09);
    public static final EntityType<HappyGhast> HAPPY_GHAST = EntityTypes.<HappyGhast>register("happy_ghast", HappyGhast::new, 4.0f, 4.0f).base(Attributes.FLYING_SPEED, 0.05);
    public static final EntityType<PlainAnimal> COW = EntityTypes.<PlainAnimal>register("cow", PlainAnimal::new, 0.9f, 1.4f).base(Attributes.MAX_HEALTH, 10.0).base(Attributes.MOVEMENT_SPEED, 0.2);
    public static final EntityType<PlainAnimal> PIG = EntityTypes.<PlainAnimal>register("pig", PlainAnimal::new, 0.9f, 0.9f).base(Attributes.MAX_HEALTH, 10.0).base(Attributes.MOVEMENT_SPEED, 0.25);
    public static final EntityType<PlainAnimal> SHEEP = EntityTypes.<PlainAnimal>register("sheep", PlainAnimal::new, 0.9f, 1.3f).base(Attributes.MAX_HEALTH, 8.0).base(Attributes.MOVEMENT_SPEED, 0.23);
    public static final EntityType<PlainAnimal> CHICKEN = EntityTypes.<PlainAnimal>register("chicken", PlainAnimal::new, 0.4f, 0.7f).base(Attributes.MAX_HEALTH, 4.0).base(Attributes.MOVEMENT_SPEED, 0.25);
    public static final EntityType<PlainAnimal> RABBIT = EntityTypes.<PlainAnimal>register("rabbit", PlainAnimal::new, 0.49f, 0.6f).base(Attributes.MAX_HEALTH, 3.0).base(Attributes.MOVEMENT_SPEED, 0.3);
    public static final EntityType<PlainAnimal> TURTLE = EntityTypes.<PlainAnimal>register("turtle", PlainAnimal::new, 1.2f, 0.4f).base(Attributes.MAX_HEALTH, 30.0).base(Attributes.MOVEMENT_SPEED, 0.25);
    public static final EntityType<PlainAnimal> PANDA = EntityTypes.<PlainAnimal>register("panda", PlainAnimal::new, 1.3f, 1.25f).base(Attributes.MAX_HEALTH, 20.0).base(Attributes.MOVEMENT_SPEED, 0.15);
    public static final EntityType<PlainAnimal> GOAT = EntityTypes.<PlainAnimal>register("goat", PlainAnimal::new, 0.9f, 1.3f).base(Attributes.MAX_HEALTH, 10.0).base(Attributes.MOVEMENT_SPEED, 0.2);
    public static final EntityType<PlainAnimal> POLAR_BEAR = EntityTypes.<PlainAnimal>register("polar_bear", PlainAnimal::new, 1.4f, 1.4f).base(Attributes.MAX_HEALTH, 30.0).base(Attributes.MOVEMENT_SPEED, 0.25).base(Attributes.ATTACK_DAMAGE, 6.0);
    public static final EntityType<PlainTamable> PARROT = EntityTypes.<PlainTamable>register("parrot", PlainTamable::new, 0.5f, 0.9f).base(Attributes.MAX_HEALTH, 6.0).base(Attributes.MOVEMENT_SPEED, 0.2);
    public static final EntityType<PlainMob> BAT = EntityTypes.<PlainMob>register("bat", PlainMob::new, 0.5f, 0.9f).base(Attributes.MAX_HEALTH, 6.0);
    public static final EntityType<PlainMob> DOLPHIN = EntityTypes.<PlainMob>register("dolphin", PlainMob::new, 0.9f, 0.6f).base(Attributes.MAX_HEALTH, 10.0).base(Attributes.MOVEMENT_SPEED, 1.2);

    /**
     * Every type is registered scalable with no eye height of its own, so its eye height is 0.85
     * of its height. Vanilla sets many eye heights explicitly: the player gets 1.62 there, but 1.8
     * × 0.85 = 1.53 here.
     */
    private static <T extends Entity> EntityType<T> register(String id, EntityType.EntityFactory<T> factory, float width, float height) {
        EntityType<T> type = new EntityType<>(factory, EntityDimensions.scalable(width, height));
        type.bind(Registry.registerForHolder(BuiltInRegistries.ENTITY_TYPE, Identifier.withDefaultNamespace(id), type));
        return type;
    }
}

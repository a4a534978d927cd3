/*
 * Manages one pet per player stored in PalaStorage PetData: opening a cage assigns a random type,
 * and XP from daily logins, mob kills, job levels and the cage itself levels it up to 100.
 * Happiness drops for missed days and rises on level-ups and with the bonheur skill; divided by
 * 100, it scales both the passive bonuses and the active skills. Every 40 server ticks, each
 * online player's four transient attribute modifiers are replaced to match the current pet, or
 * removed when there is none or it is below level 5. Skills are gated by pet level and by
 * per-skill cooldowns stored as wall-clock times.
 */
package fr.lanrario.pala.core;

import fr.lanrario.pala.network.PalaPopup;

import java.time.LocalDate;
import java.util.List;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.block.BonemealSource;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Familiers : niveau max 100, XP = 500 x niveau, passifs à partir du niveau 5.
 * Bonheur max 50 + 1.5/niveau (200 au plus), -25/jour d'absence (8 jours au
 * plus), +10 au passage d'un niveau, +200 XP de familier par niveau de métier.
 * Bonus joueur en modificateurs d'attribut transitoires : force de minage,
 * vitesse, réduction de chute, dégâts.
 */
public final class PalaPets {

    /**
     * Possible pet types, chosen uniformly by openCage(); an empty type string means no pet.
     */
    public static final List<String> TYPES = List.of("félinis", "cabonchien", "booingy");

    /**
     * Fixed modifier ids let set() find and replace the modifier it added on the previous pass.
     */
    private static final Identifier PICK = Identifier.fromNamespaceAndPath("pala", "pet_good_pickaxe");
    private static final Identifier WALK = Identifier.fromNamespaceAndPath("pala", "pet_fast_walking");
    private static final Identifier FALL = Identifier.fromNamespaceAndPath("pala", "pet_lightweight");
    private static final Identifier WEAK = Identifier.fromNamespaceAndPath("pala", "pet_weak_spot");

    private PalaPets() {}

    private static PalaStorage.PetData pet(ServerPlayer player) {
        return PalaStorage.get().data(player.getUUID()).pet;
    }

    /** Facteur de puissance du familier (bonheur / 100). */
    private static double power(PalaStorage.PetData pet) {
        // Happiness 100 gives a factor of 1.0, so the full listed bonuses; 200 doubles them.
        return pet.happiness / 100.0;
    }

    public static void register() {
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            PalaStorage.PetData pet = pet(handler.player);
            if (pet == null || pet.type.isEmpty()) {
                return;
            }
            LocalDate today = LocalDate.now();
            // Runs only on the first join of a calendar day; lastLogin holds the ISO string
            // written by LocalDate.toString, which parse reads back.
            if (!today.toString().equals(pet.lastLogin)) {
                if (!pet.lastLogin.isEmpty()) {
                    // Days between logins minus one: yesterday gives 0 missed, three days ago
                    // gives 2, so happiness drops by 50; the loss is capped at 8 days, or 200, and
                    // happiness never goes below zero.
                    long missed = Math.max(0, today.toEpochDay() - LocalDate.parse(pet.lastLogin).toEpochDay() - 1);
                    pet.happiness = Math.max(0, pet.happiness - 25 * (int) Math.min(missed, 8));
                }
                pet.lastLogin = today.toString();
                addXp(handler.player, 1000); // bonus de connexion quotidien
            }
        });
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            if (entity instanceof Mob && source.getEntity() instanceof ServerPlayer player) {
                addXp(player, 1); // combats : +1 XP familier par mort de mob
            }
        });
        // Passifs (modificateurs transitoires) toutes les 2 s selon le familier actif.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Modifiers are refreshed every 40 ticks instead of every tick.
            if (server.getTickCount() % 40 != 0) {
                return;
            }
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                PalaStorage.PetData pet = pet(player);
                // A factor of zero makes set() only remove the modifiers, which clears the bonuses
                // when a pet is missing or too low.
                double f = (pet == null || pet.type.isEmpty() || pet.level < 5) ? 0.0 : power(pet);
                set(player, Attributes.BLOCK_BREAK_SPEED, PICK, 0.4 * f);   // Good Pickaxe +40 %
                set(player, Attributes.MOVEMENT_SPEED, WALK, 0.2 * f);      // Fast Walking +20 %
                set(player, Attributes.FALL_DAMAGE_MULTIPLIER, FALL, -1.0 * Math.min(1.0, f)); // Lightweight -100 %
                set(player, Attributes.ATTACK_DAMAGE, WEAK, 0.2 * f);       // Weak Spot +20 %
            }
        });
    }

    /**
     * (Re)pose un modificateur transitoire sans toucher aux autres
     * modificateurs ; un montant nul le retire simplement.
     */
    private static void set(ServerPlayer player, net.minecraft.core.Holder<Attribute> attribute,
                            Identifier id, double amount) {
        AttributeInstance instance = player.getAttribute(attribute);
        if (instance == null) {
            return;
        }
        // Removing before adding avoids a duplicate id and lets the amount change on every pass.
        instance.removeModifier(id);
        if (amount != 0) {
            // ADD_MULTIPLIED_BASE adds amount × base value, so 0.2 means 20 % of the base.
            instance.addTransientModifier(new AttributeModifier(id, amount, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        }
    }

    /** +200 XP de familier par niveau de métier. */
    public static void onJobLevel(ServerPlayer player, int level) {
        addXp(player, 200 * level);
    }

    public static void addXp(ServerPlayer player, int amount) {
        PalaStorage.PetData pet = pet(player);
        // A missing pet or one already at level 100 gains nothing, and XP is no longer stored.
        if (pet == null || pet.type.isEmpty() || pet.level >= 100) {
            return;
        }
        pet.xp += amount;
        // Level N costs 500 × N XP and the surplus carries over: from level 1 with 0 XP, adding
        // 1,000 reaches level 2 with 500 XP left, short of the 1,000 needed for level 3.
        while (pet.level < 100 && pet.xp >= 500L * pet.level) {
            pet.xp -= 500L * pet.level;
            pet.level++;
            // Each level adds 10 happiness, capped at the limit for the new level.
            pet.happiness = Math.min(cap(pet), pet.happiness + 10);
            PalaPopup.send(player, "§d" + pet.type + " passe niveau " + pet.level + " !");
        }
        PalaStorage.get().markDirty();
    }

    private static int cap(PalaStorage.PetData pet) {
        // Truncated after the multiplication: level 3 gives 54, and level 100 reaches the ceiling
        // of 200.
        return (int) Math.min(200, 50 + 1.5 * pet.level);
    }

    /** Ouvrir une cage à familier : attribue un familier aléatoire. */
    public static boolean openCage(ServerPlayer player) {
        PalaStorage.PetData pet = pet(player);
        // Returns false without changing anything when a pet already exists.
        if (!pet.type.isEmpty()) {
            PalaPopup.send(player, "§cVous avez déjà un familier (" + pet.type + ").");
            return false;
        }
        pet.type = TYPES.get(java.util.concurrent.ThreadLocalRandom.current().nextInt(TYPES.size()));
        pet.level = 1;
        pet.xp = 0;
        pet.happiness = 50;
        // Recording today means a later join on the same day gives no login bonus.
        pet.lastLogin = LocalDate.now().toString();
        PalaStorage.get().markDirty();
        // Taming also gives 5,000 job XP to the chasseur job.
        PalaJobs.addXp(player, "chasseur", 5000);
        PalaPopup.send(player, "§dVous avez apprivoisé un " + pet.type + " ! /pet");
        return true;
    }

    public static String summary(ServerPlayer player) {
        PalaStorage.PetData pet = pet(player);
        if (pet.type.isEmpty()) {
            return "§7Pas de familier. Craftez une cage à familier (chasseur 3).";
        }
        // Uses the same zero-below-level-5 rule as the tick handler, so the shown percentages
        // match the applied ones.
        double f = pet.level >= 5 ? power(pet) : 0.0;
        return String.format("""
                §d[Familier] %s §7niveau §e%d §7(%d / %d XP), bonheur §e%d / %d
                §7Passifs : minage +%.0f %%, vitesse +%.0f %%, chute -%.0f %%, dégâts +%.0f %%
                §7Actifs : /pet skill tueur (niv. 10), /pet skill terre (niv. 10), /pet skill bonheur (niv. 30)""",
                pet.type, pet.level, pet.xp, 500L * pet.level, pet.happiness, cap(pet),
                40 * f, 20 * f, 100 * Math.min(1.0, f), 20 * f);
    }

    public static void skill(ServerPlayer player, String skill) {
        PalaStorage.PetData pet = pet(player);
        if (pet.type.isEmpty()) {
            PalaPopup.send(player, "§cPas de familier.");
            return;
        }
        // Maps each skill name to its minimum pet level; an unknown name gives -1 and is rejected
        // below.
        int needed = switch (skill) {
            case "tueur" -> 10;
            case "terre" -> 50;
            case "bonheur" -> 30;
            default -> -1;
        };
        if (needed < 0) {
            PalaPopup.send(player, "§cCompétences : tueur, terre, bonheur.");
            return;
        }
        if (pet.level < needed) {
            PalaPopup.send(player, "§cNiveau " + needed + " du familier requis.");
            return;
        }
        long now = System.currentTimeMillis();
        // Cooldowns hold the wall-clock time in milliseconds when a skill becomes usable again; a
        // skill never used defaults to 0, so it is ready.
        long ready = pet.cooldowns.getOrDefault(skill, 0L);
        if (ready > now) {
            // Integer division shows whole seconds remaining, rounded down.
            PalaPopup.send(player, "§cDisponible dans " + ((ready - now) / 1000) + " s.");
            return;
        }
        // The factor never drops below 0.25, so a pet with no happiness still gets a minimal
        // effect.
        double f = Math.max(0.25, power(pet));
        ServerLevel level = player.level();
        switch (skill) {
            case "tueur" -> {
                // The radius grows by one block per five levels: level 10 gives 7 and level 75 or
                // more gives the cap of 20.
                int radius = Math.min(20, 5 + pet.level / 5);
                for (Mob mob : level.getEntitiesOfClass(Mob.class,
                        player.getBoundingBox().inflate(radius),
                        m -> m instanceof Enemy)) {
                    mob.hurtServer(level, level.damageSources().playerAttack(player), 18F);
                }
                pet.cooldowns.put(skill, now + 60 * 1000L);
            }
            case "terre" -> {
                // Happiness 25 or less gives radius 4, 100 gives 10 and 200 gives 17; the vertical
                // span is fixed at 2 blocks each way.
                int radius = 3 + (int) (7 * f); // rayon selon le bonheur
                for (BlockPos pos : BlockPos.betweenClosed(player.blockPosition().offset(-radius, -2, -radius),
                        player.blockPosition().offset(radius, 2, radius))) {
                    BlockState state = level.getBlockState(pos);
                    if (state.getBlock() instanceof BonemealableBlock crop
                            && crop.isValidBonemealTarget(level, pos, state, BonemealSource.INTERACTION)) {
                        // betweenClosed reuses one mutable position, so a fixed copy is passed to
                        // performBonemeal.
                        crop.performBonemeal(level, level.getRandom(), pos.immutable(), state, BonemealSource.INTERACTION);
                    }
                    // growOnce is called on every position in the box, whether or not bonemeal was
                    // applied.
                    growOnce(level, pos);
                }
                pet.cooldowns.put(skill, now + 15 * 60 * 1000L);
            }
            // Only "bonheur" reaches this branch, because other names were rejected earlier; it
            // adds 15 happiness up to the cap, with a one-day cooldown.
            default -> {
                pet.happiness = Math.min(cap(pet), pet.happiness + 15);
                pet.cooldowns.put(skill, now + 24 * 60 * 60 * 1000L);
            }
        }
        PalaStorage.get().markDirty();
        PalaPopup.send(player, "§dCompétence « " + skill + " » utilisée.");
    }

    private static void growOnce(ServerLevel level, BlockPos pos) {
        // Delegates to PalaCropEvents.growOnce.
        fr.lanrario.pala.events.PalaCropEvents.growOnce(level, pos);
    }
}

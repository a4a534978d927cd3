package fr.lanrario.pala.item;

import fr.lanrario.pala.core.PalaFactions;
import fr.lanrario.pala.core.PalaWarzone;
import fr.lanrario.pala.events.PalaFactionProtect;
import fr.lanrario.pala.network.PalaPopup;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/**
 * Mini-golem invocable : une figurine qui invoque un golem de
 * fer réduit (taille 0.5, via l'attribut Scale) pendant 60 s. Usage limité
 * (cooldown 30 s entre deux invocations) ; le golem est marqué comme créé par
 * un joueur et attaque les hostiles proches. Interdit dans les
 * warzones et dans les claims ennemis. Le golem se dissipe à l'expiration.
 */
public class MiniGolemItem extends Item {

    /**
     * Measured in wall-clock milliseconds, not ticks, so server lag does not lengthen the golem's
     * life.
     */
    private static final int DURATION_MS = 60_000;
    /**
     * Kept in memory only. After a restart it is empty, and the load hook then removes every
     * tagged golem.
     */
    private static final Map<UUID, Long> EXPIRES = new ConcurrentHashMap<>();

    public MiniGolemItem(Properties p) { super(p); }

    @Override
    public InteractionResult use(Level world, Player player, InteractionHand hand) {
        // The client does nothing; spawning happens only on the server.
        if (!(world instanceof ServerLevel level) || !(player instanceof ServerPlayer sp)) {
            return InteractionResult.SUCCESS;
        }
        if (sp.getCooldowns().isOnCooldown(sp.getItemInHand(hand))) {
            return InteractionResult.FAIL;
        }
        // Apparition devant le joueur + verifs de claim : interdit warzone et
        // claim ennemi (le claim de sa propre faction reste autorise).
        BlockPos spawnAt = sp.blockPosition().relative(sp.getDirection(), 2);
        PalaFactions.Faction owner = PalaFactions.get().byClaim(PalaFactionProtect.key(level, spawnAt));
        PalaFactions.Faction here = PalaFactions.get().byClaim(PalaFactionProtect.key(level, sp.blockPosition()));
        // An enemy claim at the player's own position overrides the spawn-point claim. Spawning
        // from enemy land into wild or friendly land is refused.
        if (here != null && !here.members.contains(sp.getUUID().toString())) owner = here;
        // The warzone check uses the player's position, not the spawn point.
        if (PalaWarzone.inWarzone(sp) || (owner != null && !owner.members.contains(sp.getUUID().toString()))) {
            PalaPopup.send(sp, "§cMini golem interdit en warzone et dans un claim ennemi.");
            return InteractionResult.FAIL;
        }
        IronGolem golem = EntityTypes.IRON_GOLEM.spawn(level, spawnAt, EntitySpawnReason.EVENT);
        if (golem == null) return InteractionResult.FAIL;
        golem.setPlayerCreated(true);
        // Tag indelebile : repere les golems-mini (invincibles / retrecis).
        golem.addTag("pala_mini_golem");
        AttributeInstance scale = golem.getAttribute(Attributes.SCALE);
        if (scale != null) scale.setBaseValue(0.5);
        EXPIRES.put(golem.getUUID(), System.currentTimeMillis() + DURATION_MS);
        // 30 * 20 = 600 ticks, which is 30 s.
        sp.getCooldowns().addCooldown(sp.getItemInHand(hand), 30 * 20);
        if (!sp.isCreative()) sp.getItemInHand(hand).shrink(1);
        PalaPopup.send(sp, "§aMini golem invoqué pour 60 s.");
        return InteractionResult.SUCCESS;
    }

    /** Cycle d'expiration : dissipe le golem en fin de compte, sinon l'arme sur un hostile proche. */
    public static void register() {
        // Les golems-mini ne meurent pas : ils sont simplement retires.
        ServerLivingEntityEvents.ALLOW_DEATH.register((entity, source, amount) -> {
            // Returning false cancels the death, and discard removes the golem without drops.
            if (entity.entityTags().contains("pala_mini_golem")) {
                entity.discard();
                return false;
            }
            return true;
        });
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Runs once every 20 ticks, so a golem can outlive its deadline by up to about a
            // second.
            if (server.getTickCount() % 20 != 0 || EXPIRES.isEmpty()) return;
            long now = System.currentTimeMillis();
            // Removing entries while iterating is allowed by the concurrent map.
            for (var e : EXPIRES.entrySet()) {
                Entity found = null;
                for (ServerLevel level : server.getAllLevels()) {
                    found = level.getEntity(e.getKey());
                    if (found != null) break;
                }
                // A golem found in no level loses its entry. If its chunk loads later, the load
                // hook discards it.
                if (found == null || now > e.getValue()) {
                    if (found != null) found.discard();
                    EXPIRES.remove(e.getKey());
                    continue;
                }
                // A golem is retargeted only when it has no target. It picks the first Enemy
                // within 12 blocks, or null if there is none.
                if (found instanceof IronGolem g && g.getTarget() == null) {
                    // Garde la cible sur les ENNEMIS : pas d'attaque des allies ou moutons.
                    Mob target = g.level().getEntitiesOfClass(Mob.class,
                            g.getBoundingBox().inflate(12.0), m -> m instanceof Enemy)
                            .stream().findFirst().orElse(null);
                    g.setTarget(target);
                }
            }
        });
        // Purge tout golem-mini "orphelin" (chunk decharge/recharge apres un
        // redemarrage, liste en memoire perdue) via le tag indelebile.
        ServerEntityEvents.ENTITY_LOAD.register((entity, level) -> {
            if (entity.entityTags().contains("pala_mini_golem") && !EXPIRES.containsKey(entity.getUUID())) {
                entity.discard();
            }
        });
    }
}

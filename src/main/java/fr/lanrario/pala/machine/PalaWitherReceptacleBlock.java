/*
 * Spawns a wither two blocks above the block when it is used with one of seven gem items. The
 * wither is tagged "pala_wither=<kind>", and its scale, health or speed is adjusted for some
 * kinds. register installs three hooks that read that tag back. Passive withers cannot damage
 * players, thirsty ones heal when they deal damage, and predator ones add a magic follow-up hit.
 * An untagged wither killed by a player drops a wither gem. The tag is the only link between
 * spawning and these hooks.
 */
package fr.lanrario.pala.machine;

import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.network.PalaPopup;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** Réceptacle qui fait apparaître un wither selon la gemme déposée. */
public class PalaWitherReceptacleBlock extends Block {

    public PalaWitherReceptacleBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** Type de wither associé à la gemme tenue, ou null. */
    private static String kind(ItemStack stack) {
        // Items are compared by identity against the registered gem items.
        Item i = stack.getItem();
        if (i == PalaItems.WITHER_GEM) return "normal";
        if (i == PalaItems.BABY_WITHER_GEM) return "baby";
        if (i == PalaItems.THIRSTY_WITHER_GEM) return "thirsty";
        if (i == PalaItems.PREDATOR_WITHER_GEM) return "predator";
        if (i == PalaItems.PASSIVE_WITHER_GEM) return "passive";
        if (i == PalaItems.SUPREME_WITHER_GEM) return "supreme";
        if (i == PalaItems.FUNNY_WITHER_GEM) return "funny";
        return null;
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                          InteractionHand hand, BlockHitResult hit) {
        String kind = kind(stack);
        // Items that are not gems pass the click on as an empty-hand use.
        if (kind == null) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        // The client only gets SUCCESS, and only the server spawns the wither.
        if (!(level instanceof ServerLevel server) || !(player instanceof ServerPlayer sp)) {
            return InteractionResult.SUCCESS;
        }
        // If the spawn fails the result is FAIL, and the gem is not used up.
        WitherBoss wither = EntityTypes.WITHER.spawn(server, pos.above(2), EntitySpawnReason.EVENT);
        if (wither == null) {
            return InteractionResult.FAIL;
        }
        // kindOf reads this tag back in the damage and death hooks.
        wither.addTag("pala_wither=" + kind);
        AttributeInstance hp = wither.getAttribute(Attributes.MAX_HEALTH);
        AttributeInstance scale = wither.getAttribute(Attributes.SCALE);
        switch (kind) {
            // Baby halves both the scale and the base max health, so the vanilla 300 becomes 150.
            // Supreme scales by 1.5 and doubles the health to 600.
            case "baby" -> { scale.setBaseValue(0.5); hp.setBaseValue(hp.getBaseValue() / 2); }
            case "supreme" -> { scale.setBaseValue(1.5); hp.setBaseValue(hp.getBaseValue() * 2); }
            case "predator" -> {
                // Predator gets 1.5 times both its ground and flying speed.
                wither.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(
                        wither.getAttribute(Attributes.MOVEMENT_SPEED).getBaseValue() * 1.5);
                wither.getAttribute(Attributes.FLYING_SPEED).setBaseValue(
                        wither.getAttribute(Attributes.FLYING_SPEED).getBaseValue() * 1.5);
            }
            case "funny" -> wither.setCustomName(Component.literal("§dWither rigolo"));
            // Normal, thirsty and passive are unchanged here. Their differences live only in the
            // register hooks.
            default -> { }
        }
        // Refills to the new maximum. Otherwise a supreme wither would spawn at 300 of 600 health.
        wither.setHealth(wither.getMaxHealth());
        // In creative mode the gem is kept.
        if (!sp.isCreative()) {
            stack.shrink(1);
        }
        PalaPopup.send(sp, "§5Un wither (" + kind + ") surgit du réceptacle !");
        return InteractionResult.SUCCESS;
    }

    /**
     * Returns the text after the first "pala_wither=" tag, or "" for a wither that did not come
     * from the receptacle.
     */
    private static String kindOf(Entity e) {
        for (String t : e.entityTags()) {
            if (t.startsWith("pala_wither=")) {
                return t.substring("pala_wither=".length());
            }
        }
        return "";
    }

    /**
     * Effets des withers : passif (aucun dégât aux joueurs), assoiffé (se soigne en frappant),
     * prédateur (dégâts bonus), et gemme lâchée par un wither ordinaire tué par un joueur.
     */
    public static void register() {
        // Returning false cancels the damage. Only players are protected, and only when the
        // damage's source entity is a passive wither.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
            if (entity instanceof ServerPlayer) {
                Entity attacker = source.getEntity();
                if (attacker instanceof WitherBoss w && kindOf(w).equals("passive")) {
                    return false;
                }
            }
            return true;
        });
        ServerLivingEntityEvents.AFTER_DAMAGE.register((entity, source, base, taken, blocked) -> {
            // Runs only when some damage was actually taken.
            if (taken > 0f) {
                Entity attacker = source.getEntity();
                if (attacker instanceof WitherBoss w) {
                    String k = kindOf(w);
                    if (k.equals("thirsty")) {
                        // A thirsty wither heals 4 health each time it damages any living entity.
                        w.heal(4.0f);
                    } else if (k.equals("predator")) {
                        // A predator adds magic damage equal to half of what was taken, so 8 taken
                        // gives 4 more. The magic source has no entity, so this second hit does
                        // not trigger the predator bonus again.
                        entity.hurtServer((ServerLevel) entity.level(), entity.level().damageSources()
                                .magic(), taken * 0.5f);
                    }
                }
            }
        });
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            // Withers from the receptacle are always tagged, so only other withers killed by a
            // player drop a gem here.
            if (entity instanceof WitherBoss w && kindOf(w).isEmpty()
                    && source.getEntity() instanceof ServerPlayer) {
                Block.popResource(w.level(), w.blockPosition(), new ItemStack(PalaItems.WITHER_GEM));
            }
        });
    }
}

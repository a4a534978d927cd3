/*
 * Moves a mob into an item and back out again. capture() runs a series of refusals, each ending
 * with a popup and leaving mob and stack unchanged. If all pass, it serialises the mob into a
 * compound, drops its UUID and writes it under DATA_KEY of a new full stone. It then puts that
 * stone in the given hand and discards the mob. useOn() reads the same DATA_KEY compound, picks a
 * spawn block, rebuilds the entity with any saved passengers and checks room and protection there.
 * Only after the entity is added does the full stone become an empty one, so the saved data stays
 * on the stone whenever release fails.
 */
package fr.lanrario.pala.item;

import fr.lanrario.pala.PalaItems;
import fr.lanrario.pala.core.PalaMounts;
import fr.lanrario.pala.events.PalaFactionProtect;
import fr.lanrario.pala.network.PalaPopup;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * Soul Stone : capture l'âme d'un mob ({@link #capture}) dans une pierre pleine, puis le relâche
 * avec le même état par clic droit sur un bloc ; la pierre redevient alors vide.
 *
 * <p>Refusés à la capture : montures ({@link PalaMounts}), mobs blacklistés ({@code #pala:soul_stone_blacklist}),
 * terrain de faction protégé, mobs à un autre joueur ({@link OwnableEntity}), mobs en laisse, montés
 * ou portant un passager. La pierre pleine reçoit en lore le nom du mob.
 */
public class SoulStoneItem extends Item {

    /**
     * Entity-type tag pala:soul_stone_blacklist; any type in it is refused at capture.
     */
    private static final TagKey<EntityType<?>> BLACKLIST = TagKey.create(Registries.ENTITY_TYPE,
            Identifier.fromNamespaceAndPath("pala", "soul_stone_blacklist"));
    /**
     * Key inside the stone's custom data holding the saved mob compound.
     */
    private static final String DATA_KEY = "pala:soul";

    public SoulStoneItem(Properties props) {
        super(props);
    }

    /** Capture {@code mob} ; la pierre pleine remplace l'objet dans la main {@code hand}. */
    public static void capture(ServerPlayer player, InteractionHand hand, Mob mob) {
        ServerLevel level = player.level();
        // Dead mobs and mobs beyond interaction range, with 1.0 extra margin, are ignored
        // silently, without a popup.
        if (!mob.isAlive() || !player.isWithinEntityInteractionRange(mob, 1.0)) return;

        // Checks run in a fixed order and the first failing one decides which message the player
        // sees.
        if (PalaMounts.isMount(mob)) { PalaPopup.send(player, "\u00a7cUne monture ne peut pas être capturée."); return; }
        if (mob.getType().builtInRegistryHolder().is(BLACKLIST)) {
            PalaPopup.send(player, "\u00a7cCe mob est trop puissant pour la Soul Stone.");
            return;
        }
        if (!PalaFactionProtect.canAct(player, level, mob.blockPosition())) {
            PalaPopup.send(player, "\u00a7cTerritoire de faction protege.");
            return;
        }
        // Only mobs owned by someone other than this player are refused; unowned mobs and the
        // player's own pass.
        if (mob instanceof OwnableEntity ownable
                && ownable.getOwnerReference() != null && !ownable.getOwnerReference().matches(player)) {
            PalaPopup.send(player, "\u00a7cCe mob appartient a un autre joueur.");
            return;
        }
        // Any mob linked to another entity by riding, carrying a rider or a leash is refused, so
        // only a single standalone mob gets saved.
        if (mob.isPassenger() || mob.isVehicle() || mob.isLeashed()) {
            PalaPopup.send(player, "\u00a7cDetachez d'abord ce mob (monture, passager ou laisse).");
            return;
        }

        TagValueOutput out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, level.registryAccess());
        // save() returning false means the entity was not written out; nothing has changed yet at
        // this point, so returning is enough.
        if (!mob.save(out)) {
            PalaPopup.send(player, "\u00a7cCe mob ne peut pas etre stocke.");
            return;
        }
        CompoundTag soul = out.buildResult();
        soul.remove("UUID"); // l'instance capturée n'est plus cette entité

        Component name = mob.getDisplayName();
        ItemStack full = new ItemStack(PalaItems.SOUL_STONE_FULL);
        // Adds the saved compound under DATA_KEY in the new stone's custom data.
        CustomData.update(DataComponents.CUSTOM_DATA, full, tag -> tag.put(DATA_KEY, soul));
        full.set(DataComponents.LORE, new ItemLore(List.of(Component.literal("\u00A77Contient : ").append(name))));
        // The whole stack in that hand is replaced by the single full stone.
        player.setItemInHand(hand, full);
        // The mob is discarded after the stone is set; its last coordinates are still read for the
        // sound below.
        mob.discard();

        level.playSound(null, mob.getX(), mob.getY(), mob.getZ(),
                SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0f, 0.8f);
        PalaPopup.send(player, "\u00a7aAme capturee : \u00a7f" + name.getString());
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        // On the client, or for a non-server player, success is reported without doing anything.
        if (!(ctx.getLevel() instanceof ServerLevel level) || !(ctx.getPlayer() instanceof ServerPlayer player)) {
            return InteractionResult.SUCCESS;
        }
        ItemStack stack = ctx.getItemInHand();
        CompoundTag soul = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag().getCompoundOrEmpty(DATA_KEY);
        // An empty stone, or one without DATA_KEY, yields an empty compound and is refused here.
        if (soul.isEmpty()) {
            PalaPopup.send(player, "\u00a7cCette pierre ne contient aucune ame.");
            return InteractionResult.FAIL;
        }
        // Sur le bloc cliqué s'il n'a pas de collision, sinon sur la face.
        BlockPos clicked = ctx.getClickedPos();
        // Example: clicking tall grass spawns inside that block, while clicking the top face of
        // stone spawns in the block above it.
        BlockPos pos = level.getBlockState(clicked).getCollisionShape(level, clicked).isEmpty()
                ? clicked : clicked.relative(ctx.getClickedFace());
        if (!PalaFactionProtect.canAct(player, level, pos)) {
            PalaPopup.send(player, "\u00a7cTerritoire de faction protege.");
            return InteractionResult.FAIL;
        }

        // Rebuilds the entity and any saved passengers from the compound; the callback puts each
        // one at the block's horizontal centre, facing back toward the player (yaw plus 180) with
        // zero pitch.
        Entity entity = EntityType.loadEntityRecursive(TagValueInput.create(ProblemReporter.DISCARDING,
                level.registryAccess(), soul), level, EntitySpawnReason.SPAWN_ITEM_USE, e -> {
            e.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, player.getYRot() + 180f, 0f);
            return e;
        });
        // null means no entity could be built from the compound, for example a type that no longer
        // resolves.
        if (entity == null) {
            PalaPopup.send(player, "\u00a7cAme illisible : ce mob n'existe plus.");
            return InteractionResult.FAIL;
        }
        // The rebuilt entity's box must be free of collisions at the new spot, or the stone stays
        // full.
        if (!level.noCollision(entity)) {
            PalaPopup.send(player, "\u00a7cPas assez de place pour ce mob ici.");
            return InteractionResult.FAIL;
        }
        entity.setDeltaMovement(Vec3.ZERO); // on ne recrée pas la vitesse de chute
        entity.resetFallDistance();
        // If the world refuses the entity, the stone is still full and nothing is lost.
        if (!level.tryAddFreshEntityWithPassengers(entity)) {
            PalaPopup.send(player, "\u00a7cImpossible de liberer ce mob ici.");
            return InteractionResult.FAIL;
        }
        // The hand gets a fresh empty stone with no custom data, so the saved compound is gone
        // only after a successful release.
        player.setItemInHand(ctx.getHand(), new ItemStack(PalaItems.SOUL_STONE));
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0f, 1.2f);
        PalaPopup.send(player, "\u00a7aAme liberee : \u00a7f" + entity.getDisplayName().getString());
        return InteractionResult.SUCCESS;
    }
}

// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.entity.animal;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** Age (negative = baby), love mode and breeding; food is the vanilla item tag minecraft:<type>_food. */
public abstract class Animal extends Mob {
    private int age;
    private int inLove;

    protected Animal(EntityType<? extends Animal> type, Level level) {
        super(type, level);
        xpReward = 1 + getRandom().nextInt(3);
    }

    public int getAge() { return age; }
    public void setAge(int age) { boolean wasBaby = isBaby(); this.age = age; if (wasBaby != isBaby()) refreshDimensions(); }
    @Override public boolean isBaby() { return age < 0; }
    @Override public void setBaby(boolean baby) { setAge(baby ? -24000 : 0); }

    /**
     * The game declares isFood abstract and each animal decides for itself; here every type uses
     * the tag named after it.
     */
    public boolean isFood(ItemStack stack) {
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(getType());
        TagKey<Item> food = TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath(id.getNamespace(), id.getPath() + "_food"));
        return stack.is(food);
    }
    /** Feeding: an adult ready to breed falls in love, a baby grows up a bit; the food is used up unless the player has infinite materials. */
    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!isFood(stack)) return super.mobInteract(player, hand);
        if (!level().isClientSide() && age == 0 && canFallInLove()) {
            usePlayerItem(player, stack);
            setInLove(player);
            return InteractionResult.SUCCESS_SERVER;
        }
        if (isBaby()) {
            usePlayerItem(player, stack);
            setAge(age + (int) ((-age / 20) * 0.1f) * 20);
            return InteractionResult.SUCCESS;
        }
        return super.mobInteract(player, hand);
    }
    protected void usePlayerItem(Player player, ItemStack stack) { if (!player.hasInfiniteMaterials()) stack.shrink(1); }
    /**
     * The player is ignored; the game also records the player as the love cause and shows heart
     * particles.
     */
    public void setInLove(Player player) { inLove = 600; }
    public boolean isInLove() { return inLove > 0; }
    public void resetLove() { inLove = 0; }
    public boolean canFallInLove() { return inLove <= 0; }

    /** Spawns a baby of this type beside the parent; both parents rest and experience drops. */
    public void spawnChildFromBreeding(ServerLevel level, Animal partner) {
        // The child here is just a new entity of this type; in the game getBreedOffspring picks it
        // and may give none.
        if (!(getType().create(level, EntitySpawnReason.BREEDING) instanceof Animal child)) return;
        child.setBaby(true);
        child.snapTo(getX(), getY(), getZ(), 0.0f, 0.0f);
        setAge(6000);
        partner.setAge(6000);
        resetLove();
        partner.resetLove();
        level.addFreshEntity(child);
        // Experience drops regardless of the mob-loot game rule, which the game checks.
        ExperienceOrb.award(level, position(), getRandom().nextInt(7) + 1);
    }

    @Override
    public void baseTick() {
        super.baseTick();
        if (age < 0) setAge(age + 1); else if (age > 0) setAge(age - 1);
        // In the game, love also ends at once whenever age is not 0.
        if (inLove > 0) inLove--;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("Age", age);
        output.putInt("InLove", inLove);
    }
    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        setAge(input.getIntOr("Age", 0));
        inLove = input.getIntOr("InLove", 0);
    }
}

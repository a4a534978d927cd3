// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

/** Bobber: while in water a fish bites after a random wait and stays on the hook for a short nibble; retrieve() then lands the catch. */
public class FishingHook extends Projectile {
    private int timeUntilHooked;
    private int nibble;
    private Entity hookedIn;

    public FishingHook(EntityType<? extends FishingHook> type, Level level) { super(type, level); }
    /**
     * Luck and lure speed are ignored and the hook is not thrown; in the game it flies forward and
     * both affect the fishing.
     */
    public FishingHook(Player player, Level level, int luck, int lureSpeed) {
        this(EntityTypes.FISHING_BOBBER, level);
        setOwner(player);
        snapTo(player.getX(), player.getEyeY(), player.getZ(), player.getYRot(), player.getXRot());
        player.fishing = this;
    }

    public Player getPlayerOwner() { return getOwner() instanceof Player p ? p : null; }

    @Override
    public void tick() {
        super.tick();
        Player owner = getPlayerOwner();
        // Only a missing or removed owner ends the hook here; the game also ends it when the rod
        // leaves the owner's hands.
        if (owner == null || owner.isRemoved()) { discard(); return; }
        if (!(level() instanceof ServerLevel) || !level().getFluidState(blockPosition()).is(FluidTags.WATER)) return;
        if (nibble > 0) {
            nibble--;
        } else if (timeUntilHooked > 0) {
            if (--timeUntilHooked == 0) nibble = 20 + getRandom().nextInt(20);
        } else {
            timeUntilHooked = 100 + getRandom().nextInt(500);
        }
    }

    public int retrieve(ItemStack rod) {
        Player player = getPlayerOwner();
        if (level().isClientSide() || player == null) return 0;
        int damage = 0;
        if (hookedIn != null) {
            hookedIn.setDeltaMovement(hookedIn.getDeltaMovement().add(player.position().subtract(position()).scale(0.1)));
            damage = 5;
        } else if (nibble > 0 && level() instanceof ServerLevel level) {
            LootParams params = new LootParams.Builder(level)
                    .withParameter(LootContextParams.ORIGIN, position())
                    .withParameter(LootContextParams.TOOL, rod)
                    .withParameter(LootContextParams.THIS_ENTITY, this)
                    .create(LootContextParamSets.FISHING);
            LootTable table = level.getServer().reloadableRegistries().getLootTable(BuiltInLootTables.FISHING);
            for (ItemStack stack : table.getRandomItems(params)) {
                ItemEntity item = new ItemEntity(level, getX(), getY(), getZ(), stack);
                double dx = player.getX() - getX(), dy = player.getY() - getY(), dz = player.getZ() - getZ();
                item.setDeltaMovement(dx * 0.1, dy * 0.1 + Math.sqrt(Math.sqrt(dx * dx + dy * dy + dz * dz)) * 0.08, dz * 0.1);
                level().addFreshEntity(item);
                player.level().addFreshEntity(new ExperienceOrb(player.level(), player.getX(), player.getY() + 0.5, player.getZ() + 0.5, getRandom().nextInt(6) + 1));
            }
            // The game returns 2 for a bobber resting on the ground; this stub returns 0 there.
            damage = 1;
        }
        discard();
        return damage;
    }

    @Override
    public void remove(RemovalReason reason) {
        Player player = getPlayerOwner();
        if (player != null && player.fishing == this) player.fishing = null;
        super.remove(reason);
    }
}

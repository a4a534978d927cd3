// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.OptionalInt;
import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.stats.Stat;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Prediction;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.PlayerTeam;

public abstract class Player extends net.minecraft.world.entity.Avatar implements net.minecraft.world.entity.ContainerUser {
    private static final TagKey<net.minecraft.world.item.Item> SWORDS = TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace("swords"));
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    protected PlayerEnderChestContainer enderChestInventory = new PlayerEnderChestContainer();
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    protected FoodData foodData = new FoodData();
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    public int experienceLevel;
    public int totalExperience;
    public float experienceProgress;
    public int takeXpDelay;
    public net.minecraft.world.entity.projectile.FishingHook fishing;
    protected int attackTicker = 1000;

    public Player(Level level, GameProfile gameProfile) {
        super(EntityTypes.PLAYER, level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.id());
        this.inventoryMenu = new InventoryMenu(inventory, !level.isClientSide(), this);
        this.containerMenu = inventoryMenu;
    }

    @Override
    public void tick() {
        super.tick();
        inventory.tick();
        cooldowns.tick();
        if (takeXpDelay > 0) takeXpDelay--;
        attackTicker++;
        if (!level().isClientSide() && isPassenger() && wantsToStopRiding()) {
            stopRiding();
            setShiftKeyDown(false);
        }
        if (!level().isClientSide() && containerMenu != null && containerMenu != inventoryMenu && !containerMenu.stillValid(this)) {
            closeContainer();
        }
        // Touches what is within reach: item entities are picked up, orbs collected.
        if (!level().isClientSide() && isAlive() && !isSpectator()) {
            for (Entity e : level().getEntities(this, getBoundingBox().inflate(1.0, 0.5, 1.0))) if (!e.isRemoved()) e.playerTouch(this);
        }
    }

    /** Leaving the world closes the open menu. */
    @Override
    public void remove(RemovalReason reason) {
        super.remove(reason);
        if (containerMenu != inventoryMenu) closeContainer();
    }

    @Override
    protected void addAdditionalSaveData(net.minecraft.world.level.storage.ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Unlike the game's class, the inventory, selected slot, ender chest, abilities, score and
        // food timers are not saved.
        output.putInt("XpLevel", experienceLevel);
        output.putFloat("XpP", experienceProgress);
        output.putInt("XpTotal", totalExperience);
        output.putInt("foodLevel", foodData.getFoodLevel());
        output.putFloat("foodSaturationLevel", foodData.getSaturationLevel());
    }

    @Override
    protected void readAdditionalSaveData(net.minecraft.world.level.storage.ValueInput input) {
        super.readAdditionalSaveData(input);
        experienceLevel = input.getIntOr("XpLevel", 0);
        experienceProgress = input.getFloatOr("XpP", 0.0F);
        totalExperience = input.getIntOr("XpTotal", 0);
        foodData.setFoodLevel(input.getIntOr("foodLevel", 20));
        foodData.setSaturation(input.getFloatOr("foodSaturationLevel", 5.0F));
    }

    public GameProfile getGameProfile() { return gameProfile; }
    public Inventory getInventory() { return inventory; }
    public PlayerEnderChestContainer getEnderChestInventory() { return enderChestInventory; }
    public Abilities getAbilities() { return abilities; }
    public void onUpdateAbilities() {}
    public FoodData getFoodData() { return foodData; }
    public ItemCooldowns getCooldowns() { return cooldowns; }

    public boolean canEat(boolean canAlwaysEat) { return abilities.invulnerable || canAlwaysEat || foodData.getFoodLevel() < 20; }
    public void causeFoodExhaustion(float exhaustion) { if (!abilities.invulnerable) foodData.addExhaustion(exhaustion); }
    public boolean addItem(ItemStack stack) { return inventory.add(stack); }

    public boolean hasCorrectToolForDrops(BlockState state) {
        return !state.requiresCorrectToolForDrops() || inventory.getSelectedItem().isCorrectToolForDrops(state);
    }

    /** Main-hand speed, haste/fatigue, the BLOCK_BREAK_SPEED attribute, and the in-air penalty. */
    public float getDestroySpeed(BlockState state) {
        // Unlike the game's class, this adds no MINING_EFFICIENCY bonus to speeds above 1 and
        // ignores conduit power.
        float speed = inventory.getSelectedItem().getDestroySpeed(state);
        MobEffectInstance haste = getEffect(MobEffects.HASTE);
        if (haste != null) speed *= 1.0F + (haste.getAmplifier() + 1) * 0.2F;
        MobEffectInstance fatigue = getEffect(MobEffects.MINING_FATIGUE);
        // From amplifier 2 on this gives 0.027 and then 0.0081, where the game's table gives
        // 0.0027 and then 0.00081.
        if (fatigue != null) speed *= (float) Math.pow(0.3, Math.min(fatigue.getAmplifier() + 1, 4));
        speed *= (float) getAttributeValue(Attributes.BLOCK_BREAK_SPEED);
        // The game's class also scales speed by SUBMERGED_MINING_SPEED when the eyes are under
        // water; this stub does not.
        if (!onGround()) speed /= 5.0F;
        return speed;
    }

    /** Null when unknown (a client player without list info). */
    protected GameType gameMode() { return null; }
    @Override public boolean isSpectator() { return gameMode() == GameType.SPECTATOR; }
    public boolean isCreative() { return gameMode() == GameType.CREATIVE; }
    public boolean hasInfiniteMaterials() { return abilities.instabuild; }
    public boolean isSecondaryUseActive() { return isShiftKeyDown(); }

    // names
    @Override public Component getName() { return Component.literal(gameProfile.name()); }
    @Override public String getScoreboardName() { return gameProfile.name(); }

    @Override
    public Component getDisplayName() {
        var server = getServer();
        return PlayerTeam.formatNameForTeam(server == null ? null : server.getScoreboard().getPlayersTeam(getScoreboardName()), getName());
    }

    public void displayClientMessage(Component message, boolean overlay) {}

    // equipment: armour, offhand and main hand live in the inventory
    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        if (inventory == null) return super.getItemBySlot(slot); // during super construction
        if (slot == EquipmentSlot.MAINHAND) return inventory.getSelectedItem();
        int i = Inventory.slotFor(slot);
        return i >= 0 ? inventory.getItem(i) : super.getItemBySlot(slot);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (inventory == null) { super.setItemSlot(slot, stack); return; }
        if (slot == EquipmentSlot.MAINHAND) { inventory.setItem(inventory.getSelectedSlot(), stack); return; }
        int i = Inventory.slotFor(slot);
        if (i >= 0) inventory.setItem(i, stack); else super.setItemSlot(slot, stack);
    }

    public ItemStack getProjectile(ItemStack weapon) {
        // Only bows find ammunition here; the game's class serves any projectile weapon, crossbows
        // included, and matches ammunition by the weapon's own test.
        if (!(weapon.getItem() instanceof BowItem)) return ItemStack.EMPTY;
        for (ItemStack s : new ItemStack[] {getOffhandItem(), getMainHandItem()}) {
            if (s.getItem() instanceof ArrowItem) return s;
        }
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack s = inventory.getItem(i);
            if (s.getItem() instanceof ArrowItem) return s;
        }
        return hasInfiniteMaterials() ? new ItemStack(Items.ARROW) : ItemStack.EMPTY;
    }

    // menus
    public OptionalInt openMenu(MenuProvider provider) { return OptionalInt.empty(); }

    public void closeContainer() { containerMenu = inventoryMenu; }

    public double getContainerInteractionRange() { return blockInteractionRange() + 4.0; }

    public void openHorseInventory(net.minecraft.world.entity.animal.equine.AbstractHorse horse, net.minecraft.world.Container container) {}

    public double blockInteractionRange() { return getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE); }
    public double entityInteractionRange() { return getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE); }

    public boolean isWithinEntityInteractionRange(Entity entity, double buffer) {
        if (entity.isRemoved()) return false;
        double r = entityInteractionRange() + buffer;
        return entity.getBoundingBox().distanceToSqr(getEyePosition()) < r * r;
    }

    public boolean canInteractWithBlock(BlockPos pos, double buffer) {
        double r = blockInteractionRange() + buffer;
        return new AABB(pos).distanceToSqr(getEyePosition()) < r * r;
    }

    // dropping
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) { return drop(stack, false, includeThrowerName); }

    public ItemEntity drop(ItemStack stack, boolean includeThrowerName, Prediction prediction) { return drop(stack, false, includeThrowerName); }

    public ItemEntity drop(ItemStack stack, boolean randomly, boolean includeThrowerName) {
        if (stack.isEmpty() || !(level() instanceof ServerLevel)) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setPickUpDelay(40);
        if (includeThrowerName) item.setThrower(this);
        float yaw = getYRot() * ((float) Math.PI / 180F), pitch = getXRot() * ((float) Math.PI / 180F);
        if (randomly) {
            float f = getRandom().nextFloat() * 0.5F, a = getRandom().nextFloat() * ((float) Math.PI * 2F);
            item.setDeltaMovement(-Math.sin(a) * f, 0.2, Math.cos(a) * f);
        } else {
            item.setDeltaMovement(-Math.sin(yaw) * Math.cos(pitch) * 0.3, -Math.sin(pitch) * 0.3 + 0.1, Math.cos(yaw) * Math.cos(pitch) * 0.3);
        }
        level().addFreshEntity(item);
        return item;
    }

    @Override
    protected void dropEquipment(ServerLevel level) {
        super.dropEquipment(level);
        // Curse of Vanishing items drop here too; the game's class destroys them first.
        if (!level.getGameRules().get(GameRules.KEEP_INVENTORY)) inventory.dropAll();
    }

    // experience
    @Override
    protected boolean isAlwaysExperienceDropper() { return true; }

    @Override
    protected int getBaseExperienceReward(ServerLevel level) {
        return !level.getGameRules().get(GameRules.KEEP_INVENTORY) && !isSpectator() ? Math.min(experienceLevel * 7, 100) : 0;
    }

    public int getXpNeededForNextLevel() {
        return experienceLevel >= 30 ? 112 + (experienceLevel - 30) * 9 : experienceLevel >= 15 ? 37 + (experienceLevel - 15) * 5 : 7 + experienceLevel * 2;
    }

    public void giveExperiencePoints(int points) {
        // The game's class also adds the points to the player's score; this stub does not.
        experienceProgress += (float) points / getXpNeededForNextLevel();
        totalExperience = (int) Math.max(0, Math.min(Integer.MAX_VALUE, (long) totalExperience + points));
        while (experienceProgress < 0.0F) {
            float left = experienceProgress * getXpNeededForNextLevel();
            if (experienceLevel > 0) {
                giveExperienceLevels(-1);
                experienceProgress = 1.0F + left / getXpNeededForNextLevel();
            } else {
                giveExperienceLevels(-1);
                experienceProgress = 0.0F;
            }
        }
        while (experienceProgress >= 1.0F) {
            experienceProgress = (experienceProgress - 1.0F) * getXpNeededForNextLevel();
            giveExperienceLevels(1);
            experienceProgress /= getXpNeededForNextLevel();
        }
    }

    public void giveExperienceLevels(int levels) {
        // The game's class also plays a level-up sound on reaching each fifth level; this stub
        // does not.
        experienceLevel += levels;
        if (experienceLevel < 0) {
            experienceLevel = 0;
            experienceProgress = 0.0F;
            totalExperience = 0;
        }
    }

    public void awardStat(Stat<?> stat) { awardStat(stat, 1); }
    public void awardStat(Stat<?> stat, int amount) {}

    // combat
    public float getCurrentItemAttackStrengthDelay() { return (float) (1.0 / getAttributeValue(Attributes.ATTACK_SPEED) * 20.0); }

    public float getAttackStrengthScale(float adjustTicks) {
        return Math.max(0.0F, Math.min(1.0F, (attackTicker + adjustTicks) / getCurrentItemAttackStrengthDelay()));
    }

    public void resetAttackStrengthTicker() { attackTicker = 0; }

    protected boolean isSweepAttack(boolean attackStrengthComplete, boolean critical, boolean knockback) {
        return attackStrengthComplete && !critical && !knockback && onGround() && getMainHandItem().is(SWORDS);
    }

    /** Melee hit: damage from ATTACK_DAMAGE scaled by charge, critical and sweep, knockback when sprinting. */
    public void attack(Entity target) {
        if (!target.isAttackable() || !(level() instanceof ServerLevel level)) return;
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        float strength = getAttackStrengthScale(0.5F);
        damage *= 0.2F + strength * strength * 0.8F;
        boolean full = strength > 0.9F;
        boolean knockback = isSprinting() && full;
        // Unlike the game's class, blindness and climbing do not prevent a critical here.
        boolean critical = full && fallDistance > 0.0 && !onGround() && !isPassenger() && !isInWater() && !knockback && target instanceof LivingEntity;
        if (critical) damage *= 1.5F;
        boolean sweep = isSweepAttack(full, critical, knockback);
        resetAttackStrengthTicker();
        DamageSource source = damageSources().playerAttack(this);
        // Unlike the game's class, a hit here adds no enchantment damage, food exhaustion or
        // weapon wear.
        if (damage <= 0.0F || !target.hurtServer(level, source, damage)) return;
        if (knockback && target instanceof LivingEntity living) {
            float yaw = getYRot() * ((float) Math.PI / 180F);
            living.knockback(0.5, Math.sin(yaw), -Math.cos(yaw));
            setDeltaMovement(getDeltaMovement().multiply(0.6, 1.0, 0.6));
            setSprinting(false);
        }
        if (sweep) {
            for (LivingEntity near : level.getEntitiesOfClass(LivingEntity.class, target.getBoundingBox().inflate(1.0, 0.25, 1.0))) {
                // Swept mobs take a flat 1 with no knockback here; the game's class deals 1 plus
                // SWEEPING_DAMAGE_RATIO times the hit's damage and knocks them back.
                if (near != this && near != target && distanceToSqr(near) < 9.0) near.hurtServer(level, source, 1.0F);
            }
        }
        if (target instanceof LivingEntity living) setLastHurtMob(living);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (abilities.invulnerable && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return false;
        // Unlike the game's class, damage that scales with difficulty is not adjusted for
        // peaceful, easy or hard here.
        return super.hurtServer(level, source, amount);
    }

    public void crit(Entity target) {}
    public void magicCrit(Entity target) {}

    // riding and movement
    protected boolean wantsToStopRiding() { return isShiftKeyDown(); }

    protected boolean isStayingOnGroundSurface() { return isShiftKeyDown(); }
}

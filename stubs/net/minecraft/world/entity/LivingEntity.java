// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ClientboundTakeItemEntityPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity extends Entity {
    public record SwingDescription(InteractionHand hand, net.minecraft.world.item.component.SwingAnimation animation) {}

    private final AttributeMap attributes;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float absorptionAmount;
    protected boolean dead;
    public int deathTime, hurtTime, hurtDuration;
    protected float lastHurt;
    public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO;
    public boolean swinging;
    public int swingTime;
    public InteractionHand swingingArm;
    private LivingEntity lastHurtByMob, lastHurtMob;
    private int lastHurtMobTimestamp;
    private int lastHurtByMobTimestamp;
    protected Player lastHurtByPlayer;
    protected int lastHurtByPlayerMemoryTime;
    private DamageSource lastDamageSource;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    private float speed;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        attributes = new AttributeMap(type.attributeBases(), this::onAttributeUpdated);
        health = getMaxHealth();
        yBodyRot = yHeadRot = getYRot();
        refreshDimensions();
    }

    protected void onAttributeUpdated(AttributeInstance instance) {
        if (instance.getAttribute() == Attributes.MAX_HEALTH) {
            if (health > getMaxHealth()) setHealth(getMaxHealth());
        } else if (instance.getAttribute() == Attributes.SCALE) {
            refreshDimensions();
        }
    }

    // health
    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Mth.clamp(health, 0.0f, getMaxHealth()); }
    public final float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public void heal(float amount) { if (getHealth() > 0.0f) setHealth(getHealth() + amount); }
    public boolean isDeadOrDying() { return getHealth() <= 0.0f; }
    public void setInvulnerableTime(int ticks) { invulnerableTime = ticks; }
    public boolean hasInfiniteMaterials() { return false; }
    /**
     * Empty in this stub; Minecraft broadcasts an equipment-break event here so clients play the
     * breaking effects.
     */
    public void onEquippedItemBroken(net.minecraft.world.item.Item item, EquipmentSlot slot) {}
    @Override public boolean isAlive() { return !isRemoved() && getHealth() > 0.0f; }
    public float getAbsorptionAmount() { return absorptionAmount; }
    public void setAbsorptionAmount(float amount) { absorptionAmount = Mth.clamp(amount, 0.0f, (float) getAttributeValue(Attributes.MAX_ABSORPTION)); }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.getInstance(attribute); }
    public double getAttributeValue(Holder<Attribute> attribute) { return attributes.getValue(attribute); }
    public float getScale() { return (float) getAttributeValue(Attributes.SCALE); }
    public void setSpeed(float speed) { this.speed = speed; }

    @Override public EntityDimensions getDimensions(Pose pose) { return getDefaultDimensions(pose).scale(getScale()); }
    protected EntityDimensions getDefaultDimensions(Pose pose) { return getType().getDimensions().scale(isBaby() ? 0.5f : 1.0f); }
    public boolean isBaby() { return false; }

    // effects
    public boolean canBeAffected(MobEffectInstance effect) { return true; }
    public boolean addEffect(MobEffectInstance effect) { return addEffect(effect, null); }
    public boolean addEffect(MobEffectInstance effect, Entity source) {
        if (!canBeAffected(effect)) return false;
        MobEffectInstance old = activeEffects.get(effect.getEffect());
        if (old == null) {
            activeEffects.put(effect.getEffect(), effect);
            onEffectAdded(effect);
            return true;
        }
        int oldAmp = old.getAmplifier();
        if (old.update(effect)) {
            onEffectUpdated(old, oldAmp != old.getAmplifier());
            return true;
        }
        return false;
    }
    protected void onEffectAdded(MobEffectInstance effect) {
        if (level() instanceof ServerLevel) {
            effect.getEffect().value().addAttributeModifiers(attributes, effect.getAmplifier());
            effect.getEffect().value().onEffectAdded(this, effect.getAmplifier());
            effect.getEffect().value().onEffectStarted(this, effect.getAmplifier());
        }
    }
    protected void onEffectUpdated(MobEffectInstance effect, boolean reapply) {
        if (reapply && level() instanceof ServerLevel) {
            MobEffect e = effect.getEffect().value();
            e.removeAttributeModifiers(attributes);
            e.addAttributeModifiers(attributes, effect.getAmplifier());
            e.onEffectStarted(this, effect.getAmplifier());
        }
    }
    protected void onEffectsRemoved(Collection<MobEffectInstance> effects) {
        if (level() instanceof ServerLevel) for (MobEffectInstance e : effects) e.getEffect().value().removeAttributeModifiers(attributes);
    }
    public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect); }
    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect); }
    public Collection<MobEffectInstance> getActiveEffects() { return activeEffects.values(); }
    public MobEffectInstance removeEffectNoUpdate(Holder<MobEffect> effect) { return activeEffects.remove(effect); }
    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance removed = removeEffectNoUpdate(effect);
        if (removed == null) return false;
        onEffectsRemoved(List.of(removed));
        return true;
    }
    public boolean removeAllEffects() {
        if (activeEffects.isEmpty()) return false;
        List<MobEffectInstance> all = new ArrayList<>(activeEffects.values());
        activeEffects.clear();
        onEffectsRemoved(all);
        return true;
    }
    protected void tickEffects() {
        if (!(level() instanceof ServerLevel level)) return;
        for (MobEffectInstance effect : new ArrayList<>(activeEffects.values())) {
            if (activeEffects.get(effect.getEffect()) != effect) continue;
            if (!effect.tickServer(level, this, () -> onEffectUpdated(effect, true))) {
                if (activeEffects.remove(effect.getEffect(), effect)) onEffectsRemoved(List.of(effect));
            }
        }
    }

    // equipment
    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }
    public ItemStack getItemInHand(InteractionHand hand) { return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }
    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }
    /** Applies the attribute modifiers of items that came in or went out of a slot since the last tick. */
    protected void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack last = lastEquipment.getOrDefault(slot, ItemStack.EMPTY);
            ItemStack now = getItemBySlot(slot);
            if (ItemStack.matches(last, now)) continue;
            if (!last.isEmpty()) last.forEachModifier(slot, (attr, mod) -> getAttribute(attr).removeModifier(mod.id()));
            if (!now.isEmpty()) now.forEachModifier(slot, (attr, mod) -> getAttribute(attr).addOrUpdateTransientModifier(mod));
            lastEquipment.put(slot, now.copy());
        }
    }

    // using items / swinging
    public ItemStack getUseItem() { return useItem; }
    public boolean isUsingItem() { return !useItem.isEmpty(); }
    public InteractionHand getUsedItemHand() { return usedHand; }
    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        useItem = stack;
        useItemRemaining = stack.getUseDuration(this);
        usedHand = hand;
    }
    public void stopUsingItem() { useItem = ItemStack.EMPTY; useItemRemaining = 0; }
    public void releaseUsingItem() {
        if (isUsingItem() && level() != null) useItem.releaseUsing(level(), this, useItemRemaining);
        stopUsingItem();
    }
    public void swing(InteractionHand hand) { swing(hand, false); }
    /**
     * Only sets local fields and ignores updateSelf; Minecraft, on the server, also sends an
     * animation packet to tracking players, and to the entity itself when updateSelf is true.
     */
    public void swing(InteractionHand hand, boolean updateSelf) { swinging = true; swingTime = 0; swingingArm = hand; }

    // state
    @Override public boolean isPickable() { return !isRemoved(); }
    public boolean isFallFlying() { return getPose() == Pose.FALL_FLYING; }
    public boolean isSleeping() { return getPose() == Pose.SLEEPING; }
    public boolean onClimbable() { return !isSpectator() && getInBlockState().is(net.minecraft.tags.BlockTags.CLIMBABLE); }
    @Override public float getYHeadRot() { return yHeadRot; }
    @Override public void setYHeadRot(float rot) { yHeadRot = rot; }
    @Override public void setYBodyRot(float rot) { yBodyRot = rot; }
    @Override public float getPreciseBodyRotation(float partialTick) { return Mth.lerp(partialTick, yBodyRotO, yBodyRot); }
    public void knockback(double strength, double x, double z) {
        strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0.0) return;
        syncVelocity = true;
        Vec3 v = getDeltaMovement();
        Vec3 push = new Vec3(x, 0.0, z).normalize().scale(strength);
        setDeltaMovement(v.x / 2.0 - push.x, onGround() ? Math.min(0.4, v.y / 2.0 + strength) : v.y, v.z / 2.0 - push.z);
    }
    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        Vec3 from = getEyePosition(), to = other.getEyePosition();
        if (to.distanceTo(from) > 128.0) return false;
        return level().clip(new net.minecraft.world.level.ClipContext(from, to, net.minecraft.world.level.ClipContext.Block.COLLIDER,
                net.minecraft.world.level.ClipContext.Fluid.NONE, this)).getType() == net.minecraft.world.phys.HitResult.Type.MISS;
    }

    public void setLastHurtMob(Entity target) { if (target instanceof LivingEntity living) { lastHurtMob = living; lastHurtMobTimestamp = tickCount; } }
    public void setLastHurtByMob(LivingEntity mob) { lastHurtByMob = mob; lastHurtByMobTimestamp = tickCount; }
    public void setLastHurtByPlayer(Player player, int memoryTime) { lastHurtByPlayer = player; lastHurtByPlayerMemoryTime = memoryTime; }
    public int getLastHurtByPlayerMemoryTime() { return lastHurtByPlayerMemoryTime; }
    public LivingEntity getKillCredit() { return lastHurtByPlayer != null ? lastHurtByPlayer : lastHurtByMob; }


    /** Fabric's hooks sit where Fabric puts them: ALLOW_DAMAGE after the immunity checks, ALLOW_DEATH before dying, AFTER_DAMAGE when it survived. */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Much of Minecraft's damage handling is absent here: no shield blocking, no knockback
        // from the attacker, and no hurt sound or damage event sent to clients.
        if (isInvulnerableTo(level, source) || isDeadOrDying()) return false;
        if (source.is(DamageTypeTags.IS_FIRE) && hasEffect(MobEffects.FIRE_RESISTANCE)) return false;
        if (!ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) return false;
        if (isSleeping()) setPose(Pose.STANDING);
        float base = amount;
        if (amount < 0.0f) amount = 0.0f;
        boolean took = true;
        if (invulnerableTime > 10 && !source.is(DamageTypeTags.BYPASSES_COOLDOWN)) {
            if (amount <= lastHurt) return false;
            actuallyHurt(level, source, amount - lastHurt);
            lastHurt = amount;
            took = false;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            actuallyHurt(level, source, amount);
            hurtDuration = 10;
            hurtTime = hurtDuration;
        }
        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity living && attacker != this) setLastHurtByMob(living);
        if (attacker instanceof Player player) setLastHurtByPlayer(player, 100);
        if (isDeadOrDying()) {
            if (!ServerLivingEntityEvents.ALLOW_DEATH.invoker().allowDeath(this, source, amount)) return false;
            if (!checkTotemDeathProtection(source)) die(source);
        }
        lastDamageSource = source;
        if (!isDeadOrDying()) ServerLivingEntityEvents.AFTER_DAMAGE.invoker().afterDamage(this, source, base, amount, false);
        return took;
    }
    protected void actuallyHurt(ServerLevel level, DamageSource source, float amount) {
        if (isInvulnerableTo(level, source)) return;
        MobEffectInstance resistance = getEffect(MobEffects.RESISTANCE);
        // Only Resistance and absorption reduce damage in this stub; Minecraft also applies armor,
        // armor toughness and protection enchantments before absorption.
        if (resistance != null && !source.is(DamageTypeTags.BYPASSES_RESISTANCE)) amount *= Math.max(0.0f, 1.0f - 0.2f * (resistance.getAmplifier() + 1));
        float absorbed = Math.min(amount, getAbsorptionAmount());
        setAbsorptionAmount(getAbsorptionAmount() - absorbed);
        amount -= absorbed;
        if (amount != 0.0f) setHealth(getHealth() - amount);
    }
    /**
     * Never saves from death here, unlike Minecraft, which looks for a totem of undying in either
     * hand.
     */
    protected boolean checkTotemDeathProtection(DamageSource source) { return false; }
    @Override public void kill(ServerLevel level) { hurtServer(level, damageSources().genericKill(), Float.MAX_VALUE); }

    /**
     * Minecraft's death also awards kill score to the killer and broadcasts the death event to
     * clients; this stub only drops loot, fires AFTER_DEATH and sets the dying pose.
     */
    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        LivingEntity credit = getKillCredit();
        if (isSleeping()) setPose(Pose.STANDING);
        dead = true;
        if (level() instanceof ServerLevel level) {
            dropAllDeathLoot(level, source);
            ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
        }
        setPose(Pose.DYING);
    }
    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        boolean playerKill = lastHurtByPlayerMemoryTime > 0;
        if (shouldDropLoot(level)) {
            dropFromLootTable(level, source, playerKill);
            dropCustomDeathLoot(level, source, playerKill);
        }
        dropEquipment(level);
        dropExperience(level, source.getEntity());
    }
    /**
     * Ignores the mob-loot game rule, which Minecraft also checks here.
     */
    protected boolean shouldDropLoot(ServerLevel level) { return !isBaby(); }
    protected void dropEquipment(ServerLevel level) {}
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean killedByPlayer) {}
    public Optional<ResourceKey<LootTable>> getLootTable() { return getType().getDefaultLootTable(); }
    protected void dropFromLootTable(ServerLevel level, DamageSource source, boolean playerKill) {
        Optional<ResourceKey<LootTable>> key = getLootTable();
        if (key.isEmpty()) return;
        LootTable table = level.getServer().reloadableRegistries().getLootTable(key.get());
        LootParams.Builder params = new LootParams.Builder(level)
                .withParameter(LootContextParams.THIS_ENTITY, this)
                .withParameter(LootContextParams.ORIGIN, position())
                .withParameter(LootContextParams.DAMAGE_SOURCE, source);
        if (source.getEntity() != null) params.withParameter(LootContextParams.ATTACKING_ENTITY, source.getEntity());
        if (source.getDirectEntity() != null) params.withParameter(LootContextParams.DIRECT_ATTACKING_ENTITY, source.getDirectEntity());
        if (playerKill && lastHurtByPlayer != null) params.withParameter(LootContextParams.LAST_DAMAGE_PLAYER, lastHurtByPlayer);
        for (ItemStack stack : table.getRandomItems(params.create(LootContextParamSets.ENTITY))) spawnAtLocation(level, stack);
    }
    protected void dropExperience(ServerLevel level, Entity attacker) {
        if (isAlwaysExperienceDropper() || lastHurtByPlayerMemoryTime > 0 && shouldDropExperience()) {
            ExperienceOrb.award(level, position(), getExperienceReward(level, attacker));
        }
    }
    protected boolean isAlwaysExperienceDropper() { return false; }
    public boolean shouldDropExperience() { return !isBaby(); }
    /**
     * Returns the base reward unchanged, whereas Minecraft lets the killer's enchantments modify
     * it.
     */
    public final int getExperienceReward(ServerLevel level, Entity killer) { return getBaseExperienceReward(level); }
    protected int getBaseExperienceReward(ServerLevel level) { return 0; }

    /** A collector taking an item, arrow or orb tells the players tracking it. */
    public void take(Entity entity, int amount) {
        if (!entity.isRemoved() && level() instanceof ServerLevel level
                && (entity instanceof ItemEntity || entity instanceof AbstractArrow || entity instanceof ExperienceOrb)) {
            level.getChunkSource().sendToTrackingPlayers(entity, new ClientboundTakeItemEntityPacket(entity.getId(), getId(), amount));
        }
    }
    public void onItemPickup(ItemEntity item) {}

    // ticking
    @Override
    public void baseTick() {
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        super.baseTick();
        if (hurtTime > 0) hurtTime--;
        if (invulnerableTime > 0) invulnerableTime--;
        if (swinging && ++swingTime >= 6) { swinging = false; swingTime = 0; }
        if (isDeadOrDying() && level() instanceof ServerLevel) tickDeath();
        if (lastHurtByPlayerMemoryTime > 0) lastHurtByPlayerMemoryTime--; else lastHurtByPlayer = null;
        if (lastHurtByMob != null && (!lastHurtByMob.isAlive() || tickCount - lastHurtByMobTimestamp > 100)) lastHurtByMob = null;
        tickEffects();
    }
    protected void tickDeath() {
        if (++deathTime >= 20 && !isRemoved()) remove(RemovalReason.KILLED);
    }
    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide()) detectEquipmentUpdates();
        if (isUsingItem() && --useItemRemaining <= 0 && level() != null) {
            ItemStack done = useItem.finishUsingItem(level(), this);
            if (done != useItem) setItemInHand(usedHand, done);
            stopUsingItem();
        }
    }

    // persistence
    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putFloat("Health", getHealth());
        output.putInt("HurtTime", hurtTime);
        output.putInt("DeathTime", deathTime);
        output.putFloat("AbsorptionAmount", getAbsorptionAmount());
        ValueOutput.ValueOutputList attrs = output.childrenList("attributes");
        for (AttributeInstance inst : attributes.getSyncableAttributes()) {
            ValueOutput a = attrs.addChild();
            a.putString("id", BuiltInRegistries.ATTRIBUTE.getKey(inst.getAttribute().value()).toString());
            a.putDouble("base", inst.getBaseValue());
            ValueOutput.ValueOutputList mods = a.childrenList("modifiers");
            for (var m : inst.getPermanentModifiers()) {
                ValueOutput mo = mods.addChild();
                mo.putString("id", m.id().toString());
                mo.putDouble("amount", m.amount());
                // Writes the enum constant name, whereas Minecraft's saves use lowercase
                // serialized names such as add_value.
                mo.putString("operation", m.operation().name());
            }
        }
        ValueOutput.ValueOutputList effects = output.childrenList("active_effects");
        for (MobEffectInstance e : activeEffects.values()) {
            ValueOutput o = effects.addChild();
            o.putString("id", BuiltInRegistries.MOB_EFFECT.getKey(e.getEffect().value()).toString());
            o.putInt("amplifier", e.getAmplifier());
            o.putInt("duration", e.getDuration());
            o.putBoolean("ambient", e.isAmbient());
            o.putBoolean("show_particles", e.isVisible());
            o.putBoolean("show_icon", e.showIcon());
        }
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = equipment.get(slot);
            // Each slot gets its own equipment_ key here, whereas Minecraft stores all equipment
            // together under a single equipment entry.
            if (stack != null && !stack.isEmpty()) output.store("equipment_" + slot.getName(), ItemStack.CODEC, stack);
        }
    }
    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        for (ValueInput a : input.childrenListOrEmpty("attributes")) {
            Identifier id = Identifier.tryParse(a.getStringOr("id", ""));
            if (id == null) continue;
            BuiltInRegistries.ATTRIBUTE.get(id).ifPresent(h -> {
                AttributeInstance inst = getAttribute(h);
                inst.setBaseValue(a.getDoubleOr("base", h.value().getDefaultValue()));
                for (ValueInput mo : a.childrenListOrEmpty("modifiers")) {
                    Identifier mid = Identifier.tryParse(mo.getStringOr("id", ""));
                    if (mid == null) continue;
                    inst.removeModifier(mid);
                    inst.addPermanentModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(mid, mo.getDoubleOr("amount", 0.0),
                            net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.valueOf(mo.getStringOr("operation", "ADD_VALUE"))));
                }
            });
        }
        onEffectsRemoved(new ArrayList<>(activeEffects.values()));
        activeEffects.clear();
        for (ValueInput o : input.childrenListOrEmpty("active_effects")) {
            Identifier id = Identifier.tryParse(o.getStringOr("id", ""));
            if (id == null) continue;
            BuiltInRegistries.MOB_EFFECT.get(id).ifPresent(h -> activeEffects.put(h, new MobEffectInstance(h, o.getIntOr("duration", 0),
                    o.getIntOr("amplifier", 0), o.getBooleanOr("ambient", false), o.getBooleanOr("show_particles", true), o.getBooleanOr("show_icon", true))));
        }
        if (level() instanceof ServerLevel) for (MobEffectInstance e : activeEffects.values()) e.getEffect().value().addAttributeModifiers(attributes, e.getAmplifier());
        for (EquipmentSlot slot : EquipmentSlot.values()) input.read("equipment_" + slot.getName(), ItemStack.CODEC).ifPresent(s -> equipment.put(slot, s));
        setAbsorptionAmount(input.getFloatOr("AbsorptionAmount", 0.0f));
        health = Mth.clamp(input.getFloatOr("Health", getMaxHealth()), 0.0f, getMaxHealth());
        hurtTime = input.getIntOr("HurtTime", 0);
        deathTime = input.getIntOr("DeathTime", 0);
    }
}

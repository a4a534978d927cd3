// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public class ExperienceOrb extends Entity {
    private int age;
    private int value;
    private int count = 1;

    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) { super(type, level); }
    public ExperienceOrb(Level level, double x, double y, double z, int value) { this(level, new Vec3(x, y, z), Vec3.ZERO, value); }
    public ExperienceOrb(Level level, Vec3 pos, Vec3 movement, int value) {
        this(EntityTypes.EXPERIENCE_ORB, level);
        setPos(pos);
        setOldPos();
        setDeltaMovement(movement);
        this.value = value;
    }

    public int getValue() { return value; }
    private void setValue(int value) { this.value = value; }

    public static void award(ServerLevel level, Vec3 pos, int amount) {
        while (amount > 0) {
            int v = getExperienceValue(amount);
            amount -= v;
            // Vanilla tries to merge each piece into an existing nearby orb of equal value before
            // spawning a new orb.
            level.addFreshEntity(new ExperienceOrb(level, pos, Vec3.ZERO, v));
        }
    }
    public static int getExperienceValue(int amount) {
        int[] steps = {2477, 1237, 617, 307, 149, 73, 37, 17, 7, 3};
        for (int s : steps) if (amount >= s) return s;
        return 1;
    }

    @Override
    public void tick() {
        super.tick();
        if (++age >= 6000) { discard(); return; }
        if (tickCount % 20 == 1) scanForMerges();
    }

    /** Orbs of the same value nearby fold into this one's count. */
    private void scanForMerges() {
        if (!(level() instanceof ServerLevel level)) return;
        // Vanilla merges only orbs whose ids differ by a multiple of 40; here any same-value orb
        // in range merges.
        for (ExperienceOrb other : level.getEntitiesOfClass(ExperienceOrb.class, getBoundingBox().inflate(0.5), o -> o != this && !o.isRemoved() && o.value == value)) {
            count += other.count;
            age = Math.min(age, other.age);
            other.discard();
        }
    }

    /** Pickup: one orb of the pile per touch, paced by the player's takeXpDelay. */
    @Override
    public void playerTouch(Player player) {
        if (!(player instanceof net.minecraft.server.level.ServerPlayer) || player.takeXpDelay != 0) return;
        player.takeXpDelay = 2;
        player.take(this, 1);
        // Vanilla first spends the value on repairing Mending gear and awards only what is left.
        if (value > 0) player.giveExperiencePoints(value);
        if (--count == 0) discard();
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putInt("Age", age);
        output.putInt("Value", value);
        output.putInt("Count", count);
    }
    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        age = input.getIntOr("Age", 0);
        value = input.getIntOr("Value", 0);
        count = Math.max(input.getIntOr("Count", 1), 1);
    }
}

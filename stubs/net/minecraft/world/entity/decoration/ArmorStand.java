// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class ArmorStand extends net.minecraft.world.entity.LivingEntity {
    private boolean marker, small, showArms, noBasePlate;

    public ArmorStand(EntityType<? extends ArmorStand> type, Level level) { super(type, level); }
    public ArmorStand(Level level, double x, double y, double z) {
        this(EntityTypes.ARMOR_STAND, level);
        setPos(x, y, z);
        setOldPos();
    }
    public boolean showArms() { return showArms; }
    @Override public boolean isPickable() { return super.isPickable() && !marker; }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("Small", small);
        output.putBoolean("ShowArms", showArms);
        output.putBoolean("NoBasePlate", noBasePlate);
        output.putBoolean("Marker", marker);
    }
    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        small = input.getBooleanOr("Small", false);
        showArms = input.getBooleanOr("ShowArms", false);
        noBasePlate = input.getBooleanOr("NoBasePlate", false);
        // Marker and Small only set flags here; in the game they also change the stand's size, and
        // a marker's becomes zero.
        marker = input.getBooleanOr("Marker", false);
    }
}

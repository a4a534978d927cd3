// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;
    private float exhaustionLevel;

    private void add(int nutrition, float saturation) {
        foodLevel = Math.max(0, Math.min(20, nutrition + foodLevel));
        saturationLevel = Math.max(0.0F, Math.min((float) foodLevel, saturation + saturationLevel));
    }

    public void eat(int nutrition, float saturationModifier) { add(nutrition, nutrition * saturationModifier * 2.0F); }

    public void eat(FoodProperties food) { add(food.nutrition(), food.saturation()); }

    /** Every 4 exhaustion points cost one saturation point, then one food point. */
    public void addExhaustion(float exhaustion) {
        exhaustionLevel = Math.min(exhaustionLevel + exhaustion, 40.0F);
        // Spends all exhaustion at once; the game spends one 4-point step per tick, only above 4,
        // sparing food on peaceful.
        while (exhaustionLevel >= 4.0F) {
            exhaustionLevel -= 4.0F;
            if (saturationLevel > 0.0F) saturationLevel = Math.max(saturationLevel - 1.0F, 0.0F);
            else foodLevel = Math.max(foodLevel - 1, 0);
        }
    }

    public int getFoodLevel() { return foodLevel; }
    public void setFoodLevel(int foodLevel) { this.foodLevel = foodLevel; }
    public float getSaturationLevel() { return saturationLevel; }
    public void setSaturation(float saturation) { this.saturationLevel = saturation; }
}

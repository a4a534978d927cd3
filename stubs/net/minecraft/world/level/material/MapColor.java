// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.level.material;

public class MapColor {
    public static final MapColor NONE = new MapColor(0, 0);
    public static final MapColor STONE = new MapColor(11, 7368816);
    public static final MapColor WATER = new MapColor(12, 4210943);
    public static final MapColor METAL = new MapColor(6, 10987431);
    public static final MapColor DIAMOND = new MapColor(31, 6085589);
    public static final MapColor COLOR_PURPLE = new MapColor(24, 8339378);

    public final int id;
    public final int col;

    /**
     * No 0 to 63 id check or id table here, unlike Minecraft.
     */
    private MapColor(int id, int col) {
        this.id = id;
        this.col = col;
    }
}

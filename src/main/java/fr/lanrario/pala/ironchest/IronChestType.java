/*
 * Lists each chest variant with its slot count, row length, GUI size and GUI texture name. WOOD
 * stands for the vanilla chest as an upgrade source and has zero sizes.
 */
package fr.lanrario.pala.ironchest;

public enum IronChestType {
  IRON("iron_chest", 54, 9, 184, 202, "iron"),
  GOLD("gold_chest", 81, 9, 184, 256, "gold"),
  DIAMOND("diamond_chest", 108, 12, 238, 256, "diamond"),
  COPPER("copper_chest", 45, 9, 184, 184, "copper"),
  SILVER("silver_chest", 72, 9, 184, 238, "silver"),
  CRYSTAL("crystal_chest", 108, 12, 238, 256, "diamond"),
  OBSIDIAN("obsidian_chest", 108, 12, 238, 256, "diamond"),
  DIRT("dirt_chest", 1, 1, 184, 184, "dirt"),
  WOOD("", 0, 0, 0, 0, "");

  public final String id;
  public final int size;
  public final int rowLength;
  public final int guiWidth;
  public final int guiHeight;
  public final String gui;

  IronChestType(String id, int size, int rowLength, int guiWidth, int guiHeight, String gui) {
    this.id = id;
    this.size = size;
    this.rowLength = rowLength;
    this.guiWidth = guiWidth;
    this.guiHeight = guiHeight;
    this.gui = gui;
  }

  public int rowCount() {
    // Guards against WOOD's zero row length; for example, GOLD gives 81 / 9 = 9 rows.
    return rowLength == 0 ? 0 : size / rowLength;
  }

  public boolean isTransparent() {
    return this == CRYSTAL;
  }

  public boolean isExplosionResistant() {
    return this == OBSIDIAN;
  }

  public static IronChestType byOrdinal(int ordinal) {
    IronChestType[] all = values();
    // Out-of-range ordinals and WOOD both fall back to IRON, so decoded screen data always names a
    // chest with slots.
    return ordinal >= 0 && ordinal < all.length && all[ordinal] != WOOD ? all[ordinal] : IRON;
  }
}

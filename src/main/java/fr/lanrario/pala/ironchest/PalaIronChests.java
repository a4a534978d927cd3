/*
 * Registers the chest menu type and the upgrade items, and maps each IronChestType to its block.
 * register must run before MENU is read, because MENU stays null until then. Each upgrade call
 * registers a ChestUpgradeItem under the pala namespace and adds it to UPGRADES. ChestUpgradeItem
 * uses block to choose the block it places.
 */
package fr.lanrario.pala.ironchest;

import fr.lanrario.pala.PalaBlocks;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuType;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class PalaIronChests {
  public static ExtendedMenuType<IronChestMenu, Integer> MENU;
  public static final List<Item> UPGRADES = new ArrayList<>();

  private PalaIronChests() { }

  public static Block block(IronChestType type) {
    // The switch expression has no default, so a new IronChestType constant without a case here
    // fails to compile.
    return switch (type) {
      case IRON -> PalaBlocks.IRON_CHEST;
      case GOLD -> PalaBlocks.GOLD_CHEST;
      case DIAMOND -> PalaBlocks.DIAMOND_CHEST;
      case COPPER -> PalaBlocks.COPPER_CHEST;
      case SILVER -> PalaBlocks.SILVER_CHEST;
      case CRYSTAL -> PalaBlocks.CRYSTAL_CHEST;
      case OBSIDIAN -> PalaBlocks.OBSIDIAN_CHEST;
      case DIRT -> PalaBlocks.DIRT_CHEST;
      case WOOD -> Blocks.CHEST;
    };
  }

  public static void register() {
    // The opening data is the type ordinal from IronChestBlockEntity.getScreenOpeningData, carried
    // as a VAR_INT.
    MENU = Registry.register(BuiltInRegistries.MENU, Identifier.fromNamespaceAndPath("pala", "iron_chest"),
        new ExtendedMenuType<>((id, inventory, data) -> new IronChestMenu(id, inventory, data), ByteBufCodecs.VAR_INT));
    upgrade("iron_gold_chest_upgrade", IronChestType.IRON, IronChestType.GOLD);
    upgrade("gold_diamond_chest_upgrade", IronChestType.GOLD, IronChestType.DIAMOND);
    upgrade("copper_silver_chest_upgrade", IronChestType.COPPER, IronChestType.SILVER);
    upgrade("silver_gold_chest_upgrade", IronChestType.SILVER, IronChestType.GOLD);
    upgrade("copper_iron_chest_upgrade", IronChestType.COPPER, IronChestType.IRON);
    upgrade("diamond_crystal_chest_upgrade", IronChestType.DIAMOND, IronChestType.CRYSTAL);
    // WOOD upgrades act only on single vanilla chests, as checked in ChestUpgradeItem.useOn.
    upgrade("wood_iron_chest_upgrade", IronChestType.WOOD, IronChestType.IRON);
    upgrade("wood_copper_chest_upgrade", IronChestType.WOOD, IronChestType.COPPER);
    upgrade("diamond_obsidian_chest_upgrade", IronChestType.DIAMOND, IronChestType.OBSIDIAN);
  }

  private static void upgrade(String path, IronChestType source, IronChestType target) {
    ResourceKey<Item> id = ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("pala", path));
    UPGRADES.add(Registry.register(BuiltInRegistries.ITEM, id,
        new ChestUpgradeItem(source, target, new Item.Properties().setId(id).stacksTo(1))));
  }
}

/*
 * Declares and registers Pala's block entity types, each binding a constructor to the set of
 * blocks allowed to hold it. The public fields stay null until register() stores the values
 * returned by Registry.register. Because register() reads PalaBlocks fields, those blocks must
 * already exist when it runs. It must also run once only, while the vanilla registries still
 * accept new entries.
 */
package fr.lanrario.pala;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** BlockEntityTypes propres à Pala. */
public final class PalaBlockEntities {
    /**
     * The class holds only static state and register(), so it cannot be instantiated.
     */
    private PalaBlockEntities() {}

    /**
     * Each of these fields is assigned by register() and is null before that call.
     */
    public static BlockEntityType<fr.lanrario.pala.secret.SecretBlockEntity> SECRET;
    public static BlockEntityType<fr.lanrario.pala.secret.SecretChest.Entity> SECRET_CHEST;
    public static BlockEntityType<fr.lanrario.pala.machine.PalaMachineBlockEntity> MACHINE;
    public static BlockEntityType<fr.lanrario.pala.machine.PalaGrinderBlockEntity> GRINDER;
    public static BlockEntityType<fr.lanrario.pala.machine.PalaCrusherBlockEntity> CRUSHER;
    public static net.minecraft.world.level.block.entity.BlockEntityType<fr.lanrario.pala.crafting.DiamondCraftingTableBlockEntity> DIAMOND_CRAFTING_TABLE;
    public static BlockEntityType<fr.lanrario.pala.machine.PalaTotemBlock.Entity> TOTEM;
    public static BlockEntityType<fr.lanrario.pala.machine.PalaChestBlock.Entity> PALA_CHEST;
    public static BlockEntityType<fr.lanrario.pala.ironchest.IronChestBlockEntity> IRON_CHEST;
    public static BlockEntityType<fr.lanrario.pala.machine.PalaDrawbridgeBlock.Entity> DRAWBRIDGE;
    public static BlockEntityType<fr.lanrario.pala.machine.PalaCompressorBlock.Entity> COMPRESSOR;
    public static BlockEntityType<fr.lanrario.pala.machine.PalaSpawnerControllerBlock.Entity> SPAWNER_CONTROLLER;
    public static BlockEntityType<fr.lanrario.pala.machine.PalaTankBlock.Entity> TANK;
    public static BlockEntityType<fr.lanrario.pala.machine.SafeChestBlock.Entity> SAFE_CHEST;

    /**
     * Each identifier is what a world writes into a saved block entity. Renaming a path such as
     * "machine" leaves block entities already saved under the old id matching no type. Call order
     * between these registrations does not affect the fields.
     */
    public static void register() {
        // Set.of throws NullPointerException on a null element and IllegalArgumentException on a
        // duplicate. A secret block that is not yet created, or is listed twice, therefore makes
        // this call fail. All fourteen secret blocks share SecretBlockEntity through this one
        // type.
        SECRET = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                Identifier.fromNamespaceAndPath("pala", "secret_block"),
                new BlockEntityType<>(fr.lanrario.pala.secret.SecretBlockEntity::new,
                        java.util.Set.of(fr.lanrario.pala.PalaBlocks.SECRET_GHOST_BLOCK,
                                fr.lanrario.pala.PalaBlocks.SECRET_TRAPDOOR,
                                fr.lanrario.pala.PalaBlocks.SECRET_PRESSURE_PLATE,
                                fr.lanrario.pala.PalaBlocks.SECRET_LEVER,
                                fr.lanrario.pala.PalaBlocks.SECRET_WOODEN_BUTTON,
                                fr.lanrario.pala.PalaBlocks.SECRET_DOOR,
                                fr.lanrario.pala.PalaBlocks.SECRET_IRON_DOOR,
                                fr.lanrario.pala.PalaBlocks.SECRET_STAIRS,
                                fr.lanrario.pala.PalaBlocks.ONE_WAY_GLASS,
                                fr.lanrario.pala.PalaBlocks.SECRET_REDSTONE,
                                fr.lanrario.pala.PalaBlocks.SECRET_OBSERVER,
                                fr.lanrario.pala.PalaBlocks.SECRET_DAYLIGHT_DETECTOR,
                                fr.lanrario.pala.PalaBlocks.SECRET_FENCE_GATE,
                                fr.lanrario.pala.PalaBlocks.SECRET_CLAMBER)));
        SECRET_CHEST = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                Identifier.fromNamespaceAndPath("pala", "secret_chest"),
                new BlockEntityType<>(fr.lanrario.pala.secret.SecretChest.Entity::new,
                        java.util.Set.of(fr.lanrario.pala.PalaBlocks.SECRET_CHEST)));
        // PALADIUM_CRUSHER is valid both here and for CRUSHER. The set only says where a type may
        // exist; the block's own code picks which entity it creates. Removing the block from one
        // set leaves it valid only for the other type.
        MACHINE = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                Identifier.fromNamespaceAndPath("pala", "machine"),
                new BlockEntityType<>(fr.lanrario.pala.machine.PalaMachineBlockEntity::new,
                        java.util.Set.of(fr.lanrario.pala.PalaBlocks.PALADIUM_CRUSHER,
                                fr.lanrario.pala.PalaBlocks.PALADIUM_FURNACE,
                                fr.lanrario.pala.PalaBlocks.PALAFORGE,
                                fr.lanrario.pala.PalaBlocks.COBBLEBREAKER)));
        // This is registered before GRINDER although its field is declared after it; the order has
        // no effect on the stored values.
        CRUSHER = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                Identifier.fromNamespaceAndPath("pala", "paladium_crusher"),
                new BlockEntityType<>(fr.lanrario.pala.machine.PalaCrusherBlockEntity::new,
                        java.util.Set.of(fr.lanrario.pala.PalaBlocks.PALADIUM_CRUSHER)));
        GRINDER = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                Identifier.fromNamespaceAndPath("pala", "grinder"),
                new BlockEntityType<>(fr.lanrario.pala.machine.PalaGrinderBlockEntity::new,
                        java.util.Set.of(fr.lanrario.pala.PalaBlocks.GRINDER_BLOCK)));
        DIAMOND_CRAFTING_TABLE = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                Identifier.fromNamespaceAndPath("pala", "diamond_crafting_table"),
                new BlockEntityType<>(fr.lanrario.pala.crafting.DiamondCraftingTableBlockEntity::new,
                        java.util.Set.of(fr.lanrario.pala.PalaBlocks.DIAMOND_CRAFTING_TABLE)));
        TOTEM = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                Identifier.fromNamespaceAndPath("pala", "totem"),
                new BlockEntityType<>(fr.lanrario.pala.machine.PalaTotemBlock.Entity::new,
                        java.util.Set.of(fr.lanrario.pala.PalaBlocks.FERTILITY_TOTEM)));
        // The IRON, GOLD, DIAMOND and CRYSTAL chests also appear in IRON_CHEST's set, so both
        // PalaChestBlock.Entity and IronChestBlockEntity are accepted on those four blocks. The
        // other five blocks here accept only this type.
        PALA_CHEST = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                Identifier.fromNamespaceAndPath("pala", "pala_chest"),
                new BlockEntityType<>(fr.lanrario.pala.machine.PalaChestBlock.Entity::new,
                        java.util.Set.of(fr.lanrario.pala.PalaBlocks.AMETHYST_CHEST,
                                fr.lanrario.pala.PalaBlocks.TITANE_CHEST,
                                fr.lanrario.pala.PalaBlocks.PALADIUM_CHEST,
                                fr.lanrario.pala.PalaBlocks.PALADIUM_GREEN_CHEST,
                                fr.lanrario.pala.PalaBlocks.ENDIUM_CHEST,
                                fr.lanrario.pala.PalaBlocks.IRON_CHEST,
                                fr.lanrario.pala.PalaBlocks.GOLD_CHEST,
                                fr.lanrario.pala.PalaBlocks.DIAMOND_CHEST,
                                fr.lanrario.pala.PalaBlocks.CRYSTAL_CHEST)));
        // The COPPER, SILVER, OBSIDIAN and DIRT chests appear only in this set, so
        // IronChestBlockEntity is the one type valid on them.
        IRON_CHEST = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                Identifier.fromNamespaceAndPath("pala", "iron_chest"),
                new BlockEntityType<>(fr.lanrario.pala.ironchest.IronChestBlockEntity::new,
                        java.util.Set.of(fr.lanrario.pala.PalaBlocks.IRON_CHEST,
                                fr.lanrario.pala.PalaBlocks.GOLD_CHEST,
                                fr.lanrario.pala.PalaBlocks.DIAMOND_CHEST,
                                fr.lanrario.pala.PalaBlocks.COPPER_CHEST,
                                fr.lanrario.pala.PalaBlocks.SILVER_CHEST,
                                fr.lanrario.pala.PalaBlocks.CRYSTAL_CHEST,
                                fr.lanrario.pala.PalaBlocks.OBSIDIAN_CHEST,
                                fr.lanrario.pala.PalaBlocks.DIRT_CHEST)));
        DRAWBRIDGE = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                Identifier.fromNamespaceAndPath("pala", "drawbridge"),
                new BlockEntityType<>(fr.lanrario.pala.machine.PalaDrawbridgeBlock.Entity::new,
                        java.util.Set.of(fr.lanrario.pala.PalaBlocks.DRAWBRIDGE)));
        COMPRESSOR = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                Identifier.fromNamespaceAndPath("pala", "compressor"),
                new BlockEntityType<>(fr.lanrario.pala.machine.PalaCompressorBlock.Entity::new,
                        java.util.Set.of(fr.lanrario.pala.PalaBlocks.COBBLESTONE_COMPRESSOR)));
        SPAWNER_CONTROLLER = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                Identifier.fromNamespaceAndPath("pala", "spawner_controller"),
                new BlockEntityType<>(fr.lanrario.pala.machine.PalaSpawnerControllerBlock.Entity::new,
                        java.util.Set.of(fr.lanrario.pala.PalaBlocks.SPAWNER_CONTROLLER)));
        // One type covers the three safe chest tiers. The type carries only the constructor and
        // block set, so any difference between tiers comes from the block or entity code.
        SAFE_CHEST = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                Identifier.fromNamespaceAndPath("pala", "safe_chest"),
                new BlockEntityType<>(fr.lanrario.pala.machine.SafeChestBlock.Entity::new,
                        java.util.Set.of(fr.lanrario.pala.PalaBlocks.SAFE_CHEST,
                                fr.lanrario.pala.PalaBlocks.MEGA_SAFE_CHEST,
                                fr.lanrario.pala.PalaBlocks.ULTRA_SAFE_CHEST)));
        // The four tank tiers share this type, with PalaTankBlock.Entity as the constructor for
        // all of them.
        TANK = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
                Identifier.fromNamespaceAndPath("pala", "tank"),
                new BlockEntityType<>(fr.lanrario.pala.machine.PalaTankBlock.Entity::new,
                        java.util.Set.of(fr.lanrario.pala.PalaBlocks.GOLD_TANK,
                                fr.lanrario.pala.PalaBlocks.AMETHYST_TANK,
                                fr.lanrario.pala.PalaBlocks.TITANE_TANK,
                                fr.lanrario.pala.PalaBlocks.PALADIUM_TANK)));
    }
}

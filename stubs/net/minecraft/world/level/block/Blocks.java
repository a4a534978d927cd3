// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.world.level.block;

import java.util.function.Function;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

/** The vanilla blocks the mod names (plus the containers its features look for), registered as minecraft:<id>. */
public class Blocks {
    public static final Block AIR = register("air", AirBlock::new, BlockBehaviour.Properties.of().noCollision().noLootTable().air().replaceable());
    public static final Block STONE = register("stone", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.STONE).requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    public static final Block COAL_ORE = register("coal_ore", Block::new, BlockBehaviour.Properties.of().requiresCorrectToolForDrops().strength(3.0F, 3.0F));
    public static final Block IRON_ORE = register("iron_ore", Block::new, BlockBehaviour.Properties.of().requiresCorrectToolForDrops().strength(3.0F, 3.0F));
    /**
     * Plain Block here with no axis property, unlike Minecraft's log, which is a pillar block
     * oriented by the side it is placed on.
     */
    public static final Block OAK_LOG = register("oak_log", Block::new, BlockBehaviour.Properties.of().strength(2.0F).sound(SoundType.WOOD).ignitedByLava());
    /**
     * Plain Block here, so it neither spreads to dirt nor takes bone meal as Minecraft's grass
     * block does.
     */
    public static final Block GRASS_BLOCK = register("grass_block", Block::new, BlockBehaviour.Properties.of().strength(0.6F).sound(SoundType.GRASS));
    public static final Block DIRT = register("dirt", Block::new, BlockBehaviour.Properties.of().strength(0.5F).sound(SoundType.GRASS));
    public static final Block COARSE_DIRT = register("coarse_dirt", Block::new, BlockBehaviour.Properties.of().strength(0.5F).sound(SoundType.GRASS));
    public static final Block DIRT_PATH = register("dirt_path", Block::new, BlockBehaviour.Properties.of().strength(0.65F).sound(SoundType.GRASS));
    public static final Block FARMLAND = register("farmland", FarmlandBlock::new, BlockBehaviour.Properties.of().strength(0.6F).sound(SoundType.GRASS));
    public static final Block GLASS = register("glass", Block::new, BlockBehaviour.Properties.of().strength(0.3F).sound(SoundType.GLASS).noOcclusion().isValidSpawn((s, l, p, t) -> false).isRedstoneConductor((s, l, p) -> false).isSuffocating((s, l, p) -> false).isViewBlocking((s, l, p, a) -> false));
    /**
     * Plain Block here, so using it opens no crafting menu, unlike Minecraft's crafting table.
     */
    public static final Block CRAFTING_TABLE = register("crafting_table", Block::new, BlockBehaviour.Properties.of().strength(2.5F).sound(SoundType.WOOD).ignitedByLava());
    /**
     * Plain Block here, so redstone and fire never prime it, unlike Minecraft's TNT.
     */
    public static final Block TNT = register("tnt", Block::new, BlockBehaviour.Properties.of().instabreak().sound(SoundType.GRASS).ignitedByLava().isRedstoneConductor((s, l, p) -> false));
    public static final Block OBSIDIAN = register("obsidian", Block::new, BlockBehaviour.Properties.of().requiresCorrectToolForDrops().strength(50.0F, 1200.0F));
    public static final Block ANCIENT_DEBRIS = register("ancient_debris", Block::new, BlockBehaviour.Properties.of().requiresCorrectToolForDrops().strength(30.0F, 1200.0F));
    public static final Block END_STONE = register("end_stone", Block::new, BlockBehaviour.Properties.of().requiresCorrectToolForDrops().strength(3.0F, 9.0F));
    public static final Block CRYING_OBSIDIAN = register("crying_obsidian", Block::new, BlockBehaviour.Properties.of().requiresCorrectToolForDrops().strength(50.0F, 1200.0F).lightLevel(s -> 10));
    public static final Block GOLD_BLOCK = register("gold_block", Block::new, BlockBehaviour.Properties.of().requiresCorrectToolForDrops().strength(3.0F, 6.0F).sound(SoundType.METAL));
    public static final Block IRON_BLOCK = register("iron_block", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.METAL).requiresCorrectToolForDrops().strength(5.0F, 6.0F).sound(SoundType.METAL));
    public static final Block WATER = register("water", p -> new LiquidBlock(Fluids.WATER, p), BlockBehaviour.Properties.of().mapColor(MapColor.WATER).replaceable().noCollision().strength(100.0F).pushReaction(PushReaction.POPPED).noLootTable().liquid().sound(SoundType.EMPTY));
    public static final Block LAVA = register("lava", p -> new LiquidBlock(Fluids.LAVA, p), BlockBehaviour.Properties.of().replaceable().noCollision().randomTicks().strength(100.0F).lightLevel(s -> 15).pushReaction(PushReaction.POPPED).noLootTable().liquid().sound(SoundType.EMPTY));
    /**
     * Plain Block here, without the slowing that Minecraft's cobweb applies to entities inside it.
     */
    public static final Block COBWEB = register("cobweb", Block::new, BlockBehaviour.Properties.of().forceSolidOn().noCollision().requiresCorrectToolForDrops().strength(4.0F).pushReaction(PushReaction.POPPED));
    /**
     * Plain Block here, so it does not spread, burn out or set entities alight the way Minecraft's
     * fire does.
     */
    public static final Block FIRE = register("fire", Block::new, BlockBehaviour.Properties.of().replaceable().noCollision().instabreak().lightLevel(s -> 15).sound(SoundType.WOOL).pushReaction(PushReaction.POPPED).noLootTable());
    public static final Block SOUL_FIRE = register("soul_fire", Block::new, BlockBehaviour.Properties.of().replaceable().noCollision().instabreak().lightLevel(s -> 10).sound(SoundType.WOOL).pushReaction(PushReaction.POPPED).noLootTable());
    public static final Block POWDER_SNOW = register("powder_snow", Block::new, BlockBehaviour.Properties.of().strength(0.25F).dynamicShape().noOcclusion().isRedstoneConductor((s, l, p) -> false));
    public static final Block SWEET_BERRY_BUSH = register("sweet_berry_bush", Block::new, BlockBehaviour.Properties.of().randomTicks().noCollision().sound(SoundType.CROP).pushReaction(PushReaction.POPPED));
    /**
     * Plain Block here, without Minecraft's damage to entities standing on magma.
     */
    public static final Block MAGMA_BLOCK = register("magma_block", Block::new, BlockBehaviour.Properties.of().requiresCorrectToolForDrops().lightLevel(s -> 3).strength(0.5F));
    public static final Block CAMPFIRE = register("campfire", CampfireBlock::new, BlockBehaviour.Properties.of().strength(2.0F).sound(SoundType.WOOD).lightLevel(s -> s.getValue(CampfireBlock.LIT) ? 15 : 0).noOcclusion().ignitedByLava());
    public static final Block SOUL_CAMPFIRE = register("soul_campfire", CampfireBlock::new, BlockBehaviour.Properties.of().strength(2.0F).sound(SoundType.WOOD).lightLevel(s -> s.getValue(CampfireBlock.LIT) ? 10 : 0).noOcclusion().ignitedByLava());
    /**
     * Plain Block here, so entering it teleports nothing, unlike Minecraft's end portal.
     */
    public static final Block END_PORTAL = register("end_portal", Block::new, BlockBehaviour.Properties.of().noCollision().lightLevel(s -> 15).strength(-1.0F, 3600000.0F).noLootTable().pushReaction(PushReaction.IMMOVEABLE));
    public static final Block END_PORTAL_FRAME = register("end_portal_frame", EndPortalFrameBlock::new, BlockBehaviour.Properties.of().sound(SoundType.GLASS).lightLevel(s -> 1).strength(-1.0F, 3600000.0F).noLootTable());
    public static final Block DRAGON_EGG = register("dragon_egg", Block::new, BlockBehaviour.Properties.of().strength(3.0F, 9.0F).lightLevel(s -> 1).noOcclusion().pushReaction(PushReaction.POPPED));
    /**
     * Plain Block here with no facing or extended state, so it never pushes blocks as Minecraft's
     * piston does.
     */
    public static final Block PISTON = register("piston", Block::new, BlockBehaviour.Properties.of().strength(1.5F).isRedstoneConductor((s, l, p) -> false).pushReaction(PushReaction.IMMOVEABLE));
    public static final Block STICKY_PISTON = register("sticky_piston", Block::new, BlockBehaviour.Properties.of().strength(1.5F).isRedstoneConductor((s, l, p) -> false).pushReaction(PushReaction.IMMOVEABLE));
    public static final Block FROSTED_ICE = register("frosted_ice", Block::new, BlockBehaviour.Properties.of().friction(0.98F).strength(0.5F).sound(SoundType.GLASS).noOcclusion().randomTicks());
    /**
     * Plain Block here with no open state, unlike Minecraft's trapdoor; the fence gate below is
     * likewise a plain Block.
     */
    public static final Block OAK_TRAPDOOR = register("oak_trapdoor", Block::new, BlockBehaviour.Properties.of().strength(3.0F).noOcclusion().sound(SoundType.WOOD).ignitedByLava());
    public static final Block OAK_DOOR = register("oak_door", p -> new DoorBlock(BlockSetType.OAK, p), BlockBehaviour.Properties.of().strength(3.0F).noOcclusion().sound(SoundType.WOOD).ignitedByLava().pushReaction(PushReaction.POPPED));
    public static final Block IRON_DOOR = register("iron_door", p -> new DoorBlock(BlockSetType.IRON, p), BlockBehaviour.Properties.of().mapColor(MapColor.METAL).requiresCorrectToolForDrops().strength(5.0F).noOcclusion().sound(SoundType.METAL).pushReaction(PushReaction.POPPED));
    public static final Block OAK_FENCE = register("oak_fence", FenceBlock::new, BlockBehaviour.Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD).ignitedByLava());
    public static final Block OAK_FENCE_GATE = register("oak_fence_gate", Block::new, BlockBehaviour.Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD).ignitedByLava());
    public static final Block WHEAT = register("wheat", CropBlock::new, BlockBehaviour.Properties.of().noCollision().randomTicks().instabreak().sound(SoundType.CROP).pushReaction(PushReaction.POPPED));
    public static final Block POTATOES = register("potatoes", CropBlock::new, BlockBehaviour.Properties.of().noCollision().randomTicks().instabreak().sound(SoundType.CROP).pushReaction(PushReaction.POPPED));
    public static final Block CARROTS = register("carrots", CropBlock::new, BlockBehaviour.Properties.of().noCollision().randomTicks().instabreak().sound(SoundType.CROP).pushReaction(PushReaction.POPPED));
    public static final Block MELON = register("melon", Block::new, BlockBehaviour.Properties.of().strength(1.0F).sound(SoundType.WOOD).pushReaction(PushReaction.POPPED));
    public static final Block PUMPKIN = register("pumpkin", Block::new, BlockBehaviour.Properties.of().strength(1.0F).sound(SoundType.WOOD).pushReaction(PushReaction.POPPED));
    public static final Block ENCHANTING_TABLE = register("enchanting_table", Block::new, BlockBehaviour.Properties.of().requiresCorrectToolForDrops().lightLevel(s -> 7).strength(5.0F, 1200.0F));
    public static final Block SLIME_BLOCK = register("slime_block", Block::new, BlockBehaviour.Properties.of().friction(0.8F).sound(SoundType.SLIME_BLOCK).noOcclusion());
    public static final Block SOUL_SAND = register("soul_sand", Block::new, BlockBehaviour.Properties.of().strength(0.5F).speedFactor(0.4F));
    public static final Block HAY_BLOCK = register("hay_block", Block::new, BlockBehaviour.Properties.of().strength(0.5F).sound(SoundType.GRASS));
    /**
     * Plain Block here, without Minecraft's cactus growth or contact damage, although randomTicks
     * is set.
     */
    public static final Block CACTUS = register("cactus", Block::new, BlockBehaviour.Properties.of().randomTicks().strength(0.4F).sound(SoundType.WOOL).pushReaction(PushReaction.POPPED));
    public static final Block WITHER_ROSE = register("wither_rose", Block::new, BlockBehaviour.Properties.of().noCollision().instabreak().sound(SoundType.GRASS).offsetType(BlockBehaviour.OffsetType.XZ).pushReaction(PushReaction.POPPED));
    public static final Block POINTED_DRIPSTONE = register("pointed_dripstone", Block::new, BlockBehaviour.Properties.of().noOcclusion().randomTicks().strength(1.5F, 3.0F).dynamicShape().offsetType(BlockBehaviour.OffsetType.XZ).pushReaction(PushReaction.POPPED));
    public static final Block CHORUS_PLANT = register("chorus_plant", Block::new, BlockBehaviour.Properties.of().strength(0.4F).sound(SoundType.WOOD).noOcclusion().pushReaction(PushReaction.POPPED));
    public static final Block CHORUS_FLOWER = register("chorus_flower", Block::new, BlockBehaviour.Properties.of().randomTicks().strength(0.4F).sound(SoundType.WOOD).noOcclusion().pushReaction(PushReaction.POPPED));
    public static final Block OAK_LEAVES = register("oak_leaves", LeavesBlock::new, BlockBehaviour.Properties.of().strength(0.2F).randomTicks().sound(SoundType.GRASS).noOcclusion().isValidSpawn((s, l, p, t) -> false).isSuffocating((s, l, p) -> false).isViewBlocking((s, l, p, a) -> false).ignitedByLava().pushReaction(PushReaction.POPPED));
    public static final Block CHEST = register("chest", ChestBlock::new, BlockBehaviour.Properties.of().strength(2.5F).sound(SoundType.WOOD).ignitedByLava());
    public static final Block BARREL = register("barrel", BarrelBlock::new, BlockBehaviour.Properties.of().strength(2.5F).sound(SoundType.WOOD).ignitedByLava());
    public static final Block SHULKER_BOX = register("shulker_box", ShulkerBoxBlock::new, BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_PURPLE).strength(2.0F).dynamicShape().noOcclusion().pushReaction(PushReaction.POPPED));
    public static final Block HOPPER = register("hopper", HopperBlock::new, BlockBehaviour.Properties.of().requiresCorrectToolForDrops().strength(3.0F, 4.8F).sound(SoundType.METAL).noOcclusion());
    public static final Block BREWING_STAND = register("brewing_stand", BrewingStandBlock::new, BlockBehaviour.Properties.of().mapColor(MapColor.METAL).requiresCorrectToolForDrops().strength(0.5F).lightLevel(s -> 1).noOcclusion());
    public static final Block SPAWNER = register("spawner", SpawnerBlock::new, BlockBehaviour.Properties.of().requiresCorrectToolForDrops().strength(5.0F).sound(SoundType.METAL).noOcclusion());
    public static final Block ANVIL = register("anvil", AnvilBlock::new, BlockBehaviour.Properties.of().mapColor(MapColor.METAL).requiresCorrectToolForDrops().strength(5.0F, 1200.0F).sound(SoundType.METAL).pushReaction(PushReaction.IMMOVEABLE));
    public static final Block CHIPPED_ANVIL = register("chipped_anvil", AnvilBlock::new, BlockBehaviour.Properties.of().mapColor(MapColor.METAL).requiresCorrectToolForDrops().strength(5.0F, 1200.0F).sound(SoundType.METAL).pushReaction(PushReaction.IMMOVEABLE));
    public static final Block DAMAGED_ANVIL = register("damaged_anvil", AnvilBlock::new, BlockBehaviour.Properties.of().mapColor(MapColor.METAL).requiresCorrectToolForDrops().strength(5.0F, 1200.0F).sound(SoundType.METAL).pushReaction(PushReaction.IMMOVEABLE));

    private static Block register(String id, Function<BlockBehaviour.Properties, Block> factory, BlockBehaviour.Properties properties) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(id));
        return Registry.register(BuiltInRegistries.BLOCK, key, factory.apply(properties.setId(key)));
    }
}

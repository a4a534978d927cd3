/*
 * Builds every block of the mod as a static final field and registers it under the pala namespace,
 * so loading this class runs each registration in declaration order. Each field builds a
 * BlockBehaviour.Properties carrying a key from blockId, then creates a vanilla or mod block
 * class. It hands the block to one of three helpers: register adds a plain BlockItem under the
 * same name, registerSecret adds a SecretBlockItem, and registerNoItem adds no item. secretProps,
 * safeProperties and barnProperties supply shared property presets. Slab and stair fields read
 * earlier block fields, so the order of declarations is itself a dependency.
 */
package fr.lanrario.pala;

import fr.lanrario.pala.crafting.DiamondCraftingTableBlock;
import fr.lanrario.pala.machine.PalaCageBlock;
import fr.lanrario.pala.machine.PalaChestBlock;
import fr.lanrario.pala.machine.PalaCrusherBlock;
import fr.lanrario.pala.machine.PalaGrinderBlock;
import fr.lanrario.pala.machine.PalaHopperBlock;
import fr.lanrario.pala.machine.PalaMachineBlock;
import fr.lanrario.pala.machine.PalaSpikeBlock;
import fr.lanrario.pala.machine.PalaTotemBlock;
import fr.lanrario.pala.secret.SecretBlocks;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DropExperienceBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

/** Registers every custom block, with a BlockItem where a block has an inventory form. */
public final class PalaBlocks {

    /**
     * Private and empty so nothing can create an instance; all the content sits in static fields,
     * and touching any of them or the static register method runs every registration below.
     */
    private PalaBlocks() {
    }

    /**
     * Ore that drops 2 to 5 experience when broken (UniformInt bounds are inclusive), with
     * hardness 3 and resistance 5; requiresCorrectToolForDrops means loot only comes from a
     * matching tool. The string given to blockId and to register is the same, a pairing every
     * entry keeps so the block's own key matches its registry name.
     */
    public static final Block AMETHYST_ORE = register("amethyst_ore",
        new DropExperienceBlock(UniformInt.of(2, 5), BlockBehaviour.Properties.of().setId(blockId("amethyst_ore"))
            .strength(3.0F, 5.0F).sound(SoundType.STONE).requiresCorrectToolForDrops()));
    /**
     * Storage block for the same material, hardness 5 and resistance 8 with metal sound and no
     * experience; AMETHYST_SLAB and AMETHYST_STAIRS copy these properties in full, so a change
     * here carries over to them.
     */
    public static final Block AMETHYST_ORE_BLOCK = register("amethyst_ore_block",
        new Block(BlockBehaviour.Properties.of().setId(blockId("amethyst_ore_block")).strength(5.0F, 8.0F)
            .sound(SoundType.METAL).requiresCorrectToolForDrops()));
    /**
     * Grinder uses hardness 12 but resistance only 4.8, so it is slow to mine yet yields to
     * explosions more easily than the ore blocks.
     */
    public static final Block GRINDER_BLOCK = register("grinder_block",
        new PalaGrinderBlock(BlockBehaviour.Properties.of().setId(blockId("grinder_block")).strength(12.0F, 4.8F)
            .sound(SoundType.STONE).requiresCorrectToolForDrops()));
    /**
     * Plain Block with the same 12 / 4.8 figures as the grinder; nothing in this class ties
     * casing, frame and grinder together beyond these shared numbers.
     */
    public static final Block GRINDER_CASING = register("grinder_casing",
        new Block(BlockBehaviour.Properties.of().setId(blockId("grinder_casing")).strength(12.0F, 4.8F)
            .sound(SoundType.STONE).requiresCorrectToolForDrops()));
    /**
     * Same properties as the casing, again a plain Block.
     */
    public static final Block GRINDER_FRAME = register("grinder_frame",
        new Block(BlockBehaviour.Properties.of().setId(blockId("grinder_frame")).strength(12.0F, 4.8F)
            .sound(SoundType.STONE).requiresCorrectToolForDrops()));
    /**
     * Metal map colour and resistance 1200; IMMOVEABLE stops pistons from shifting it, noOcclusion
     * keeps neighbouring faces rendered around its shape, and the isSuffocating predicate returns
     * false for every state and position so an entity inside takes no suffocation damage.
     */
    public static final Block CAGE = register("cage",
        new PalaCageBlock(BlockBehaviour.Properties.of().setId(blockId("cage")).mapColor(MapColor.METAL)
            .strength(5.0F, 1200.0F).sound(SoundType.METAL).noOcclusion()
            .pushReaction(PushReaction.IMMOVEABLE)
            .isSuffocating((st, lv, ps) -> false)));
    /**
     * Created through its fully qualified class name since it is not imported; purple map colour,
     * hardness 3.5, resistance 6, drops only with the correct tool.
     */
    public static final Block VEIL_FORGE = register("veil_forge",
        new fr.lanrario.pala.veil.VeilForgeBlock(BlockBehaviour.Properties.of().setId(blockId("veil_forge"))
            .mapColor(MapColor.COLOR_PURPLE).strength(3.5F, 6.0F).sound(SoundType.METAL).requiresCorrectToolForDrops()));
    /**
     * Crafting table class with diamond map colour, hardness 5, resistance 6, and tool-gated
     * drops.
     */
    public static final Block DIAMOND_CRAFTING_TABLE = register("diamond_crafting_table",
        new DiamondCraftingTableBlock(BlockBehaviour.Properties.of().setId(blockId("diamond_crafting_table"))
            .mapColor(MapColor.DIAMOND).strength(5.0F, 6.0F).sound(SoundType.METAL).requiresCorrectToolForDrops()));
    /**
     * The float before the properties is the only constructor value that sets the spike tiers
     * apart: 2 wood, 5 iron, 7 gold, 10 amethyst and diamond, 12 titane, 15 paladium. Every spike
     * has hardness 12, metal sound and noOcclusion; all but paladium have resistance 1.
     */
    public static final Block AMETHYST_SPIKE = register("amethyst_spike",
        new PalaSpikeBlock(10.0F, BlockBehaviour.Properties.of().setId(blockId("amethyst_spike")).strength(12.0F, 1.0F).sound(SoundType.METAL)
            .requiresCorrectToolForDrops().noOcclusion()));

    /**
     * Lowest tier value, 2.
     */
    public static final Block WOOD_SPIKE = register("wood_spike",
        new PalaSpikeBlock(2.0F, BlockBehaviour.Properties.of().setId(blockId("wood_spike")).strength(12.0F, 1.0F).sound(SoundType.METAL)
            .requiresCorrectToolForDrops().noOcclusion()));
    /**
     * Tier value 5.
     */
    public static final Block IRON_SPIKE = register("iron_spike",
        new PalaSpikeBlock(5.0F, BlockBehaviour.Properties.of().setId(blockId("iron_spike")).strength(12.0F, 1.0F).sound(SoundType.METAL)
            .requiresCorrectToolForDrops().noOcclusion()));
    /**
     * Tier value 7.
     */
    public static final Block GOLD_SPIKE = register("gold_spike",
        new PalaSpikeBlock(7.0F, BlockBehaviour.Properties.of().setId(blockId("gold_spike")).strength(12.0F, 1.0F).sound(SoundType.METAL)
            .requiresCorrectToolForDrops().noOcclusion()));
    /**
     * Shares the value 10 with AMETHYST_SPIKE, so the two differ here only by name.
     */
    public static final Block DIAMOND_SPIKE = register("diamond_spike",
        new PalaSpikeBlock(10.0F, BlockBehaviour.Properties.of().setId(blockId("diamond_spike")).strength(12.0F, 1.0F).sound(SoundType.METAL)
            .requiresCorrectToolForDrops().noOcclusion()));
    /**
     * Tier value 12.
     */
    public static final Block TITANE_SPIKE = register("titane_spike",
        new PalaSpikeBlock(12.0F, BlockBehaviour.Properties.of().setId(blockId("titane_spike")).strength(12.0F, 1.0F).sound(SoundType.METAL)
            .requiresCorrectToolForDrops().noOcclusion()));
    /**
     * Top tier at 15 and the only spike with resistance 100 instead of 1, so it survives blasts
     * that would break the others.
     */
    public static final Block PALADIUM_SPIKE = register("paladium_spike",
        new PalaSpikeBlock(15.0F, BlockBehaviour.Properties.of().setId(blockId("paladium_spike")).strength(12.0F, 100.0F).sound(SoundType.METAL)
            .requiresCorrectToolForDrops().noOcclusion()));
    /**
     * Wool-sounding plain block at hardness 1, resistance 2; with no requiresCorrectToolForDrops
     * its drops do not depend on the tool used.
     */
    public static final Block SLEEPING_BAG = register("sleeping_bag",
        new Block(BlockBehaviour.Properties.of().setId(blockId("sleeping_bag")).strength(1.0F, 2.0F).sound(SoundType.WOOL)));
    /**
     * First of three cauldron blocks that share hardness 3, resistance 10 and metal sound as plain
     * Blocks.
     */
    public static final Block CAULDRON_BLOCK = register("cauldron_block",
        new Block(BlockBehaviour.Properties.of().setId(blockId("cauldron_block")).strength(3.0F, 10.0F).sound(SoundType.METAL)));
    /**
     * Same figures as CAULDRON_BLOCK.
     */
    public static final Block CAULDRON_CORE = register("cauldron_core",
        new Block(BlockBehaviour.Properties.of().setId(blockId("cauldron_core")).strength(3.0F, 10.0F).sound(SoundType.METAL)));
    /**
     * Third block of the cauldron set, identical properties.
     */
    public static final Block CAULDRON_TANK_SUPPORT = register("cauldron_tank_support",
        new Block(BlockBehaviour.Properties.of().setId(blockId("cauldron_tank_support")).strength(3.0F, 10.0F).sound(SoundType.METAL)));
    /**
     * Plain block at 1.5 / 6 with wood sound.
     */
    public static final Block MYSTICAL_BOOKSHELF = register("mystical_bookshelf",
        new Block(BlockBehaviour.Properties.of().setId(blockId("mystical_bookshelf")).strength(1.5F, 6.0F).sound(SoundType.WOOD)));
    /**
     * Plain block at hardness 1, resistance 10, metal sound.
     */
    public static final Block CAVE_BLOCK = register("cave_block",
        new Block(BlockBehaviour.Properties.of().setId(blockId("cave_block")).strength(1.0F, 10.0F).sound(SoundType.METAL)));

    // ---- Crop blocks (no BlockItem) ----
    public static final Block FIKUTSI_STAGE0 = registerNoItem("fikutsi_stage0",
        new fr.lanrario.pala.machine.PalaCropBlock(fr.lanrario.pala.machine.PalaCropBlock.Crop.FIKUTSI, 0, 3,
            BlockBehaviour.Properties.of().setId(blockId("fikutsi_stage0")).strength(0.0F, 0.0F).sound(SoundType.CROP).noCollision().instabreak().randomTicks()));
    /**
     * Crop growth is split into one block per stage, all registered through registerNoItem so none
     * has an inventory form. The second argument is the stage index and the third is the crop's
     * final stage index: FIKUTSI and OKAMI run 0 to 3, KIWANO and ORANGE_BLUE 0 to 4. randomTicks
     * lets the game deliver random ticks, zero strength with instabreak breaks them at once, and
     * noCollision lets entities walk through.
     */
    public static final Block FIKUTSI_STAGE1 = registerNoItem("fikutsi_stage1",
        new fr.lanrario.pala.machine.PalaCropBlock(fr.lanrario.pala.machine.PalaCropBlock.Crop.FIKUTSI, 1, 3,
            BlockBehaviour.Properties.of().setId(blockId("fikutsi_stage1")).strength(0.0F, 0.0F).sound(SoundType.CROP).noCollision().instabreak().randomTicks()));
    /**
     * Adding or removing a stage means editing the third argument on every stage of that crop,
     * since each block carries the final index itself.
     */
    public static final Block FIKUTSI_STAGE2 = registerNoItem("fikutsi_stage2",
        new fr.lanrario.pala.machine.PalaCropBlock(fr.lanrario.pala.machine.PalaCropBlock.Crop.FIKUTSI, 2, 3,
            BlockBehaviour.Properties.of().setId(blockId("fikutsi_stage2")).strength(0.0F, 0.0F).sound(SoundType.CROP).noCollision().instabreak().randomTicks()));
    /**
     * Last FIKUTSI stage, where the stage index equals the final index 3.
     */
    public static final Block FIKUTSI_STAGE3 = registerNoItem("fikutsi_stage3",
        new fr.lanrario.pala.machine.PalaCropBlock(fr.lanrario.pala.machine.PalaCropBlock.Crop.FIKUTSI, 3, 3,
            BlockBehaviour.Properties.of().setId(blockId("fikutsi_stage3")).strength(0.0F, 0.0F).sound(SoundType.CROP).noCollision().instabreak().randomTicks()));
    /**
     * Ore with 3 to 7 experience, hardness 3 and resistance 8.7055.
     */
    public static final Block FINDIUM_ORE = register("findium_ore",
        new DropExperienceBlock(UniformInt.of(3, 7), BlockBehaviour.Properties.of().setId(blockId("findium_ore"))
            .strength(3.0F, 8.7055F).sound(SoundType.STONE).requiresCorrectToolForDrops()));
    /**
     * Storage block at hardness 5 and resistance 10, the figures shared by the findium, kisakay,
     * paladium green, paladium, titane and trixium storage blocks.
     */
    public static final Block FINDIUM_ORE_BLOCK = register("findium_ore_block",
        new Block(BlockBehaviour.Properties.of().setId(blockId("findium_ore_block")).strength(5.0F, 10.0F)
            .sound(SoundType.METAL).requiresCorrectToolForDrops()));
    /**
     * Hardest ore in this class at hardness 6, resistance 12, with the widest experience roll, 5
     * to 10.
     */
    public static final Block KISAKAY_ORE = register("kisakay_ore",
        new DropExperienceBlock(UniformInt.of(5, 10), BlockBehaviour.Properties.of().setId(blockId("kisakay_ore"))
            .strength(6.0F, 12.0F).sound(SoundType.STONE).requiresCorrectToolForDrops()));
    /**
     * Kisakay storage block on the shared 5 / 10 metal figures.
     */
    public static final Block KISAKAY_ORE_BLOCK = register("kisakay_ore_block",
        new Block(BlockBehaviour.Properties.of().setId(blockId("kisakay_ore_block")).strength(5.0F, 10.0F)
            .sound(SoundType.METAL).requiresCorrectToolForDrops()));
    /**
     * KIWANO has five stages, so the third argument is 4 on each of its blocks.
     */
    public static final Block KIWANO_STAGE0 = registerNoItem("kiwano_stage0",
        new fr.lanrario.pala.machine.PalaCropBlock(fr.lanrario.pala.machine.PalaCropBlock.Crop.KIWANO, 0, 4,
            BlockBehaviour.Properties.of().setId(blockId("kiwano_stage0")).strength(0.0F, 0.0F).sound(SoundType.CROP).noCollision().instabreak().randomTicks()));
    /**
     * Stage 1 of KIWANO's 0 to 4 range.
     */
    public static final Block KIWANO_STAGE1 = registerNoItem("kiwano_stage1",
        new fr.lanrario.pala.machine.PalaCropBlock(fr.lanrario.pala.machine.PalaCropBlock.Crop.KIWANO, 1, 4,
            BlockBehaviour.Properties.of().setId(blockId("kiwano_stage1")).strength(0.0F, 0.0F).sound(SoundType.CROP).noCollision().instabreak().randomTicks()));
    /**
     * Middle KIWANO stage, index 2.
     */
    public static final Block KIWANO_STAGE2 = registerNoItem("kiwano_stage2",
        new fr.lanrario.pala.machine.PalaCropBlock(fr.lanrario.pala.machine.PalaCropBlock.Crop.KIWANO, 2, 4,
            BlockBehaviour.Properties.of().setId(blockId("kiwano_stage2")).strength(0.0F, 0.0F).sound(SoundType.CROP).noCollision().instabreak().randomTicks()));
    /**
     * Stage 3, one step before the final index.
     */
    public static final Block KIWANO_STAGE3 = registerNoItem("kiwano_stage3",
        new fr.lanrario.pala.machine.PalaCropBlock(fr.lanrario.pala.machine.PalaCropBlock.Crop.KIWANO, 3, 4,
            BlockBehaviour.Properties.of().setId(blockId("kiwano_stage3")).strength(0.0F, 0.0F).sound(SoundType.CROP).noCollision().instabreak().randomTicks()));
    /**
     * Final KIWANO stage, index 4 of 4.
     */
    public static final Block KIWANO_STAGE4 = registerNoItem("kiwano_stage4",
        new fr.lanrario.pala.machine.PalaCropBlock(fr.lanrario.pala.machine.PalaCropBlock.Crop.KIWANO, 4, 4,
            BlockBehaviour.Properties.of().setId(blockId("kiwano_stage4")).strength(0.0F, 0.0F).sound(SoundType.CROP).noCollision().instabreak().randomTicks()));
    /**
     * OKAMI follows the FIKUTSI layout: four stages with final index 3.
     */
    public static final Block OKAMI_STAGE0 = registerNoItem("okami_stage0",
        new fr.lanrario.pala.machine.PalaCropBlock(fr.lanrario.pala.machine.PalaCropBlock.Crop.OKAMI, 0, 3,
            BlockBehaviour.Properties.of().setId(blockId("okami_stage0")).strength(0.0F, 0.0F).sound(SoundType.CROP).noCollision().instabreak().randomTicks()));
    /**
     * OKAMI stage 1.
     */
    public static final Block OKAMI_STAGE1 = registerNoItem("okami_stage1",
        new fr.lanrario.pala.machine.PalaCropBlock(fr.lanrario.pala.machine.PalaCropBlock.Crop.OKAMI, 1, 3,
            BlockBehaviour.Properties.of().setId(blockId("okami_stage1")).strength(0.0F, 0.0F).sound(SoundType.CROP).noCollision().instabreak().randomTicks()));
    /**
     * OKAMI stage 2.
     */
    public static final Block OKAMI_STAGE2 = registerNoItem("okami_stage2",
        new fr.lanrario.pala.machine.PalaCropBlock(fr.lanrario.pala.machine.PalaCropBlock.Crop.OKAMI, 2, 3,
            BlockBehaviour.Properties.of().setId(blockId("okami_stage2")).strength(0.0F, 0.0F).sound(SoundType.CROP).noCollision().instabreak().randomTicks()));
    /**
     * Final OKAMI stage, index 3 of 3.
     */
    public static final Block OKAMI_STAGE3 = registerNoItem("okami_stage3",
        new fr.lanrario.pala.machine.PalaCropBlock(fr.lanrario.pala.machine.PalaCropBlock.Crop.OKAMI, 3, 3,
            BlockBehaviour.Properties.of().setId(blockId("okami_stage3")).strength(0.0F, 0.0F).sound(SoundType.CROP).noCollision().instabreak().randomTicks()));
    /**
     * ORANGE_BLUE has five stages like KIWANO, final index 4.
     */
    public static final Block ORANGE_BLUE_STAGE0 = registerNoItem("orange_blue_stage0",
        new fr.lanrario.pala.machine.PalaCropBlock(fr.lanrario.pala.machine.PalaCropBlock.Crop.ORANGE_BLUE, 0, 4,
            BlockBehaviour.Properties.of().setId(blockId("orange_blue_stage0")).strength(0.0F, 0.0F).sound(SoundType.CROP).noCollision().instabreak().randomTicks()));
    /**
     * ORANGE_BLUE stage 1.
     */
    public static final Block ORANGE_BLUE_STAGE1 = registerNoItem("orange_blue_stage1",
        new fr.lanrario.pala.machine.PalaCropBlock(fr.lanrario.pala.machine.PalaCropBlock.Crop.ORANGE_BLUE, 1, 4,
            BlockBehaviour.Properties.of().setId(blockId("orange_blue_stage1")).strength(0.0F, 0.0F).sound(SoundType.CROP).noCollision().instabreak().randomTicks()));
    /**
     * ORANGE_BLUE stage 2.
     */
    public static final Block ORANGE_BLUE_STAGE2 = registerNoItem("orange_blue_stage2",
        new fr.lanrario.pala.machine.PalaCropBlock(fr.lanrario.pala.machine.PalaCropBlock.Crop.ORANGE_BLUE, 2, 4,
            BlockBehaviour.Properties.of().setId(blockId("orange_blue_stage2")).strength(0.0F, 0.0F).sound(SoundType.CROP).noCollision().instabreak().randomTicks()));
    /**
     * ORANGE_BLUE stage 3.
     */
    public static final Block ORANGE_BLUE_STAGE3 = registerNoItem("orange_blue_stage3",
        new fr.lanrario.pala.machine.PalaCropBlock(fr.lanrario.pala.machine.PalaCropBlock.Crop.ORANGE_BLUE, 3, 4,
            BlockBehaviour.Properties.of().setId(blockId("orange_blue_stage3")).strength(0.0F, 0.0F).sound(SoundType.CROP).noCollision().instabreak().randomTicks()));
    /**
     * Final ORANGE_BLUE stage, index 4 of 4.
     */
    public static final Block ORANGE_BLUE_STAGE4 = registerNoItem("orange_blue_stage4",
        new fr.lanrario.pala.machine.PalaCropBlock(fr.lanrario.pala.machine.PalaCropBlock.Crop.ORANGE_BLUE, 4, 4,
            BlockBehaviour.Properties.of().setId(blockId("orange_blue_stage4")).strength(0.0F, 0.0F).sound(SoundType.CROP).noCollision().instabreak().randomTicks()));
    /**
     * The properties here carry only the block's key, so hardness, resistance and sound stay at
     * the Properties defaults unless PalaCrusherBlock sets them.
     */
    public static final Block PALADIUM_CRUSHER = register("paladium_crusher",
        new PalaCrusherBlock(BlockBehaviour.Properties.of().setId(blockId("paladium_crusher"))));
    /**
     * PALADIUM_FURNACE, COBBLEBREAKER and PALAFORGE are each a PalaMachineBlock built from
     * key-only properties; in this class they differ by name alone.
     */
    public static final Block PALADIUM_FURNACE = register("paladium_furnace",
        new PalaMachineBlock(BlockBehaviour.Properties.of().setId(blockId("paladium_furnace"))));
    /**
     * Same class and key-only properties as the furnace.
     */
    public static final Block COBBLEBREAKER = register("cobblebreaker",
        new PalaMachineBlock(BlockBehaviour.Properties.of().setId(blockId("cobblebreaker"))));
    /**
     * Hopper at 3 / 4.8 with metal sound; noOcclusion because its shape does not fill the cube.
     */
    public static final Block PALADIUM_HOPPER = register("paladium_hopper",
        new PalaHopperBlock(BlockBehaviour.Properties.of().setId(blockId("paladium_hopper")).strength(3.0F, 4.8F)
            .sound(SoundType.METAL).requiresCorrectToolForDrops().noOcclusion()));
    /**
     * strength with a single argument sets hardness and resistance both to 0.6.
     */
    public static final Block LUCKY_BLOCK_PALADIUM = register("lucky_block_paladium",
        new Block(BlockBehaviour.Properties.of().setId(blockId("lucky_block_paladium")).strength(0.6F).sound(SoundType.METAL)));
    /**
     * Identical to the paladium lucky block apart from its key.
     */
    public static final Block LUCKY_BLOCK_ENDIUM = register("lucky_block_endium",
        new Block(BlockBehaviour.Properties.of().setId(blockId("lucky_block_endium")).strength(0.6F).sound(SoundType.METAL)));
    /**
     * Totem at hardness 2, resistance 6, wood sound.
     */
    public static final Block FERTILITY_TOTEM = register("fertility_totem",
        new PalaTotemBlock(BlockBehaviour.Properties.of().setId(blockId("fertility_totem")).strength(2.0F, 6.0F).sound(SoundType.WOOD)));
    /**
     * PalaChestBlock's integer argument is 1 for amethyst and titane, then 2, 3 and 4 for
     * paladium, paladium green and endium; all five share 2.5 / 6 with wood sound.
     */
    public static final Block AMETHYST_CHEST = register("amethyst_chest",
        new PalaChestBlock(1, BlockBehaviour.Properties.of().setId(blockId("amethyst_chest")).strength(2.5F, 6.0F).sound(SoundType.WOOD)));
    /**
     * Uses the same integer 1 as the amethyst chest, so the two differ here only by name.
     */
    public static final Block TITANE_CHEST = register("titane_chest",
        new PalaChestBlock(1, BlockBehaviour.Properties.of().setId(blockId("titane_chest")).strength(2.5F, 6.0F).sound(SoundType.WOOD)));
    /**
     * Integer 2.
     */
    public static final Block PALADIUM_CHEST = register("paladium_chest",
        new PalaChestBlock(2, BlockBehaviour.Properties.of().setId(blockId("paladium_chest")).strength(2.5F, 6.0F).sound(SoundType.WOOD)));
    /**
     * Integer 3.
     */
    public static final Block PALADIUM_GREEN_CHEST = register("paladium_green_chest",
        new PalaChestBlock(3, BlockBehaviour.Properties.of().setId(blockId("paladium_green_chest")).strength(2.5F, 6.0F).sound(SoundType.WOOD)));
    /**
     * Highest integer of the set, 4.
     */
    public static final Block ENDIUM_CHEST = register("endium_chest",
        new PalaChestBlock(4, BlockBehaviour.Properties.of().setId(blockId("endium_chest")).strength(2.5F, 6.0F).sound(SoundType.WOOD)));
    /**
     * Third PalaMachineBlock with key-only properties, like the furnace and cobblebreaker.
     */
    public static final Block PALAFORGE = register("palaforge",
        new PalaMachineBlock(BlockBehaviour.Properties.of().setId(blockId("palaforge"))));
    /**
     * Ore at hardness 5.5, resistance 9, experience 5 to 9.
     */
    public static final Block PALADIUM_GREEN_ORE = register("paladium_green_ore",
        new DropExperienceBlock(UniformInt.of(5, 9), BlockBehaviour.Properties.of().setId(blockId("paladium_green_ore"))
            .strength(5.5F, 9.0F).sound(SoundType.STONE).requiresCorrectToolForDrops()));
    /**
     * Storage block on the shared 5 / 10 metal figures.
     */
    public static final Block PALADIUM_GREEN_ORE_BLOCK = register("paladium_green_ore_block",
        new Block(BlockBehaviour.Properties.of().setId(blockId("paladium_green_ore_block")).strength(5.0F, 10.0F)
            .sound(SoundType.METAL).requiresCorrectToolForDrops()));
    /**
     * Ore at hardness 5, resistance 8, experience 4 to 8.
     */
    public static final Block PALADIUM_ORE = register("paladium_ore",
        new DropExperienceBlock(UniformInt.of(4, 8), BlockBehaviour.Properties.of().setId(blockId("paladium_ore"))
            .strength(5.0F, 8.0F).sound(SoundType.STONE).requiresCorrectToolForDrops()));
    /**
     * Must stay above PALADIUM_SLAB and PALADIUM_STAIRS: static fields initialize top to bottom,
     * and those entries read this field.
     */
    public static final Block PALADIUM_ORE_BLOCK = register("paladium_ore_block",
        new Block(BlockBehaviour.Properties.of().setId(blockId("paladium_ore_block")).strength(5.0F, 10.0F)
            .sound(SoundType.METAL).requiresCorrectToolForDrops()));
    /**
     * Hardness 50 and resistance 1200 with netherite sound; drops only with the correct tool.
     */
    public static final Block ENDIUM_BLOCK = register("endium_block",
        new Block(BlockBehaviour.Properties.of().setId(blockId("endium_block")).strength(50.0F, 1200.0F)
            .sound(SoundType.NETHERITE_BLOCK).requiresCorrectToolForDrops()));
    /**
     * Slime-sounding block at 1 / 10 that still needs the correct tool for drops.
     */
    public static final Block SLIME_PAD = register("slime_pad",
        new Block(BlockBehaviour.Properties.of().setId(blockId("slime_pad")).strength(1.0F, 10.0F).sound(SoundType.SLIME_BLOCK).requiresCorrectToolForDrops()));
    /**
     * lightLevel returns 3 for every state, so the ore glows faintly wherever it sits; experience
     * 2 to 5.
     */
    public static final Block CORRUPTED_ORE = register("corrupted_ore",
        new DropExperienceBlock(UniformInt.of(2, 5), BlockBehaviour.Properties.of().setId(blockId("corrupted_ore"))
            .strength(3.0F, 5.0F).sound(SoundType.STONE).requiresCorrectToolForDrops().lightLevel(s -> 3)));
    /**
     * Ore at hardness 4, resistance 6, experience 3 to 6.
     */
    public static final Block TITANE_ORE = register("titane_ore",
        new DropExperienceBlock(UniformInt.of(3, 6), BlockBehaviour.Properties.of().setId(blockId("titane_ore"))
            .strength(4.0F, 6.0F).sound(SoundType.STONE).requiresCorrectToolForDrops()));
    /**
     * Source of TITANE_SLAB and TITANE_STAIRS, so it must stay declared above them.
     */
    public static final Block TITANE_ORE_BLOCK = register("titane_ore_block",
        new Block(BlockBehaviour.Properties.of().setId(blockId("titane_ore_block")).strength(5.0F, 10.0F)
            .sound(SoundType.METAL).requiresCorrectToolForDrops()));
    public static final Block TRANNY = register("tranny",
        new Block(BlockBehaviour.Properties.of().setId(blockId("tranny")).strength(1.0F, 10.0F).sound(SoundType.WOOD)));
    /**
     * Softest ore here at hardness 2, with resistance 11.0678 and 3 to 7 experience.
     */
    public static final Block TRIXIUM_ORE = register("trixium_ore",
        new DropExperienceBlock(UniformInt.of(3, 7), BlockBehaviour.Properties.of().setId(blockId("trixium_ore"))
            .strength(2.0F, 11.0678F).sound(SoundType.STONE).requiresCorrectToolForDrops()));
    /**
     * Trixium storage block on the shared 5 / 10 figures.
     */
    public static final Block TRIXIUM_ORE_BLOCK = register("trixium_ore_block",
        new Block(BlockBehaviour.Properties.of().setId(blockId("trixium_ore_block")).strength(5.0F, 10.0F)
            .sound(SoundType.METAL).requiresCorrectToolForDrops()));
    /**
     * Zero strength, grass sound, random ticks and noOcclusion; unlike the crop stages it keeps
     * collision and gets a BlockItem.
     */
    public static final Block XP_BUSH = register("xp_bush",
        new fr.lanrario.pala.machine.PalaXpBushBlock(BlockBehaviour.Properties.of().setId(blockId("xp_bush"))
            .strength(0.0F, 0.0F).sound(SoundType.GRASS).noOcclusion().randomTicks()));
    /**
     * No collision and instant break; OffsetType.XZ shifts the model by a horizontal offset that
     * depends on the position, as vanilla flowers do.
     */
    public static final Block MINERAL_FLOWER = register("mineral_flower",
        new fr.lanrario.pala.machine.PalaMineralFlowerBlock(BlockBehaviour.Properties.of().setId(blockId("mineral_flower"))
            .noCollision().instabreak().sound(SoundType.GRASS).noOcclusion()
            .offsetType(net.minecraft.world.level.block.state.BlockBehaviour.OffsetType.XZ)));
    /**
     * Copies every obsidian property, then strength replaces hardness and resistance with 100 and
     * 1200; setId after the copy gives the block its own key.
     */
    public static final Block HARDENED_OBSIDIAN = register("hardened_obsidian",
        new Block(BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.OBSIDIAN)
            .setId(blockId("hardened_obsidian")).strength(100.0F, 1200.0F)));

    // Slabs & stairs (shape variants of the ore blocks)
    public static final Block PALADIUM_SLAB = register("paladium_slab",
        new net.minecraft.world.level.block.SlabBlock(BlockBehaviour.Properties.ofFullCopy(PALADIUM_ORE_BLOCK).setId(blockId("paladium_slab"))));
    /**
     * StairBlock takes a base state, here PALADIUM_ORE_BLOCK's default state, plus a full copy of
     * its properties; the empty braces make an anonymous subclass with no overrides. Because the
     * initializer names PALADIUM_ORE_BLOCK directly, moving this field above it would be an
     * illegal forward reference and fail to compile.
     */
    public static final Block PALADIUM_STAIRS = register("paladium_stairs",
        new net.minecraft.world.level.block.StairBlock(PALADIUM_ORE_BLOCK.defaultBlockState(),
            BlockBehaviour.Properties.ofFullCopy(PALADIUM_ORE_BLOCK).setId(blockId("paladium_stairs"))) {});
    /**
     * Full copy of TITANE_ORE_BLOCK with its own key.
     */
    public static final Block TITANE_SLAB = register("titane_slab",
        new net.minecraft.world.level.block.SlabBlock(BlockBehaviour.Properties.ofFullCopy(TITANE_ORE_BLOCK).setId(blockId("titane_slab"))));
    /**
     * Stairs based on TITANE_ORE_BLOCK's default state, same pattern as the paladium stairs.
     */
    public static final Block TITANE_STAIRS = register("titane_stairs",
        new net.minecraft.world.level.block.StairBlock(TITANE_ORE_BLOCK.defaultBlockState(),
            BlockBehaviour.Properties.ofFullCopy(TITANE_ORE_BLOCK).setId(blockId("titane_stairs"))) {});
    /**
     * Full copy of AMETHYST_ORE_BLOCK, so it takes the 5 / 8 figures rather than 5 / 10.
     */
    public static final Block AMETHYST_SLAB = register("amethyst_slab",
        new net.minecraft.world.level.block.SlabBlock(BlockBehaviour.Properties.ofFullCopy(AMETHYST_ORE_BLOCK).setId(blockId("amethyst_slab"))));
    /**
     * Amethyst stairs on the amethyst storage block's default state.
     */
    public static final Block AMETHYST_STAIRS = register("amethyst_stairs",
        new net.minecraft.world.level.block.StairBlock(AMETHYST_ORE_BLOCK.defaultBlockState(),
            BlockBehaviour.Properties.ofFullCopy(AMETHYST_ORE_BLOCK).setId(blockId("amethyst_stairs"))) {});

    // ---- Obsidian suite ----
    public static final Block OBSIDIAN_SLAB = register("obsidian_slab",
        new net.minecraft.world.level.block.SlabBlock(BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.OBSIDIAN).setId(blockId("obsidian_slab"))));
    /**
     * Base state and properties both come from vanilla obsidian, so no field order constraint
     * applies here.
     */
    public static final Block OBSIDIAN_STAIRS = register("obsidian_stairs",
        new net.minecraft.world.level.block.StairBlock(net.minecraft.world.level.block.Blocks.OBSIDIAN.defaultBlockState(),
            BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.OBSIDIAN).setId(blockId("obsidian_stairs"))) {});
    /**
     * Reads HARDENED_OBSIDIAN, so it picks up the hardness 100 override along with the obsidian
     * traits.
     */
    public static final Block HARDENED_OBSIDIAN_SLAB = register("hardened_obsidian_slab",
        new net.minecraft.world.level.block.SlabBlock(BlockBehaviour.Properties.ofFullCopy(HARDENED_OBSIDIAN).setId(blockId("hardened_obsidian_slab"))));
    /**
     * Stairs whose base state is HARDENED_OBSIDIAN's default state; must stay below that field.
     */
    public static final Block HARDENED_OBSIDIAN_STAIRS = register("hardened_obsidian_stairs",
        new net.minecraft.world.level.block.StairBlock(HARDENED_OBSIDIAN.defaultBlockState(),
            BlockBehaviour.Properties.ofFullCopy(HARDENED_OBSIDIAN).setId(blockId("hardened_obsidian_stairs"))) {});

    /**
     * PalaObsidianBlock serves every special obsidian in this class: the Kind constant is the only
     * differing argument, and the properties are a full obsidian copy. Twelve Kind values each get
     * one block.
     */
    public static final Block BIG_OBSIDIAN = register("big_obsidian",
        new fr.lanrario.pala.machine.PalaObsidianBlock(fr.lanrario.pala.machine.PalaObsidianBlock.Kind.BIG,
            BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.OBSIDIAN).setId(blockId("big_obsidian"))));
    /**
     * Kind.LAVA.
     */
    public static final Block LAVA_OBSIDIAN = register("lava_obsidian",
        new fr.lanrario.pala.machine.PalaObsidianBlock(fr.lanrario.pala.machine.PalaObsidianBlock.Kind.LAVA,
            BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.OBSIDIAN).setId(blockId("lava_obsidian"))));
    /**
     * Kind.SPIKE.
     */
    public static final Block SPIKE_OBSIDIAN = register("spike_obsidian",
        new fr.lanrario.pala.machine.PalaObsidianBlock(fr.lanrario.pala.machine.PalaObsidianBlock.Kind.SPIKE,
            BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.OBSIDIAN).setId(blockId("spike_obsidian"))));
    /**
     * Plain obsidian copy with noLootTable, so breaking it yields nothing.
     */
    public static final Block PRISON_OBSIDIAN = register("prison_obsidian",
        new Block(BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.OBSIDIAN)
            .setId(blockId("prison_obsidian")).noLootTable()));

    // ---- Sulfuric water + sulfuric obsidian ----
    public static final Block SULFURIC_WATER = register("sulfuric_water",
        new fr.lanrario.pala.machine.PalaSulfuricWaterBlock(BlockBehaviour.Properties.of().setId(blockId("sulfuric_water")).noCollision()
            .noOcclusion().replaceable().instabreak().noLootTable()));
    /**
     * Kind.SULFURIC, grouped next to the sulfuric water block.
     */
    public static final Block SULFURIC_OBSIDIAN = register("sulfuric_obsidian",
        new fr.lanrario.pala.machine.PalaObsidianBlock(fr.lanrario.pala.machine.PalaObsidianBlock.Kind.SULFURIC,
            BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.OBSIDIAN).setId(blockId("sulfuric_obsidian"))));

    /**
     * Kind.WITHER.
     */
    public static final Block WITHER_OBSIDIAN = register("wither_obsidian",
        new fr.lanrario.pala.machine.PalaObsidianBlock(fr.lanrario.pala.machine.PalaObsidianBlock.Kind.WITHER,
            BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.OBSIDIAN).setId(blockId("wither_obsidian"))));
    /**
     * Kind.BOOM.
     */
    public static final Block BOOM_OBSIDIAN = register("boom_obsidian",
        new fr.lanrario.pala.machine.PalaObsidianBlock(fr.lanrario.pala.machine.PalaObsidianBlock.Kind.BOOM,
            BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.OBSIDIAN).setId(blockId("boom_obsidian"))));
    /**
     * Kind.MEGA_BOOM, a separate constant from BOOM.
     */
    public static final Block MEGA_BOOM_OBSIDIAN = register("mega_boom_obsidian",
        new fr.lanrario.pala.machine.PalaObsidianBlock(fr.lanrario.pala.machine.PalaObsidianBlock.Kind.MEGA_BOOM,
            BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.OBSIDIAN).setId(blockId("mega_boom_obsidian"))));
    /**
     * Kind.SLIME.
     */
    public static final Block SLIME_OBSIDIAN = register("slime_obsidian",
        new fr.lanrario.pala.machine.PalaObsidianBlock(fr.lanrario.pala.machine.PalaObsidianBlock.Kind.SLIME,
            BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.OBSIDIAN).setId(blockId("slime_obsidian"))));
    /**
     * Kind.POISON.
     */
    public static final Block POISON_OBSIDIAN = register("poison_obsidian",
        new fr.lanrario.pala.machine.PalaObsidianBlock(fr.lanrario.pala.machine.PalaObsidianBlock.Kind.POISON,
            BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.OBSIDIAN).setId(blockId("poison_obsidian"))));
    /**
     * Kind.FROZEN.
     */
    public static final Block FROZEN_OBSIDIAN = register("frozen_obsidian",
        new fr.lanrario.pala.machine.PalaObsidianBlock(fr.lanrario.pala.machine.PalaObsidianBlock.Kind.FROZEN,
            BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.OBSIDIAN).setId(blockId("frozen_obsidian"))));
    /**
     * Kind.KNOCKBACK.
     */
    public static final Block KNOCKBACK_OBSIDIAN = register("knockback_obsidian",
        new fr.lanrario.pala.machine.PalaObsidianBlock(fr.lanrario.pala.machine.PalaObsidianBlock.Kind.KNOCKBACK,
            BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.OBSIDIAN).setId(blockId("knockback_obsidian"))));
    /**
     * Kind.ANTI_AGGRO, last of the obsidian kinds.
     */
    public static final Block ANTI_AGGRO_OBSIDIAN = register("anti_aggro_obsidian",
        new fr.lanrario.pala.machine.PalaObsidianBlock(fr.lanrario.pala.machine.PalaObsidianBlock.Kind.ANTI_AGGRO,
            BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.OBSIDIAN).setId(blockId("anti_aggro_obsidian"))));

    /**
     * Vanilla PoweredBlock with obsidian properties: it emits a constant redstone signal of 15, as
     * the redstone block does, while keeping obsidian hardness.
     */
    public static final Block REDSTONE_OBSIDIAN = register("redstone_obsidian",
        new net.minecraft.world.level.block.PoweredBlock(BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.OBSIDIAN)
            .setId(blockId("redstone_obsidian"))));
    /**
     * Strength 3.5 sets both values; stone sound, tool-gated drops.
     */
    public static final Block DRAWBRIDGE = register("drawbridge",
        new fr.lanrario.pala.machine.PalaDrawbridgeBlock(BlockBehaviour.Properties.of().setId(blockId("drawbridge")).strength(3.5F)
            .sound(SoundType.STONE).requiresCorrectToolForDrops()));
    /**
     * Metal-sounding machine at 3.5 that needs the correct tool.
     */
    public static final Block BOW_MACHINE = register("bow_machine",
        new fr.lanrario.pala.machine.PalaBowMachineBlock(BlockBehaviour.Properties.of().setId(blockId("bow_machine")).strength(3.5F)
            .sound(SoundType.METAL).requiresCorrectToolForDrops()));
    /**
     * Wood-sounding totem at strength 2 for both values.
     */
    public static final Block FLOWER_TOTEM = register("flower_totem",
        new fr.lanrario.pala.machine.PalaFlowerTotemBlock(BlockBehaviour.Properties.of().setId(blockId("flower_totem")).strength(2.0F)
            .sound(SoundType.WOOD)));
    /**
     * Uses PalaMachineRepairBlock, not the PalaMachineBlock used by the furnace group.
     */
    public static final Block PALAMACHINE = register("palamachine",
        new fr.lanrario.pala.machine.PalaMachineRepairBlock(BlockBehaviour.Properties.of().setId(blockId("palamachine")).strength(3.5F)
            .sound(SoundType.STONE).requiresCorrectToolForDrops()));
    /**
     * Plain block at strength 0.8 with wool sound.
     */
    public static final Block ELEVATOR = register("elevator",
        new Block(BlockBehaviour.Properties.of().setId(blockId("elevator")).strength(0.8F).sound(SoundType.WOOL)));
    /**
     * Compressor at hardness 4, resistance 12, stone sound.
     */
    public static final Block COBBLESTONE_COMPRESSOR = register("cobblestone_compressor",
        new fr.lanrario.pala.machine.PalaCompressorBlock(BlockBehaviour.Properties.of().setId(blockId("cobblestone_compressor")).strength(4.0F, 12.0F)
            .sound(SoundType.STONE).requiresCorrectToolForDrops()));

    /**
     * The three anvils reuse vanilla AnvilBlock with a full copy of the vanilla anvil's
     * properties, so in this class they differ from it only by key.
     */
    public static final Block AMETHYST_ANVIL = register("amethyst_anvil",
        new net.minecraft.world.level.block.AnvilBlock(BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.ANVIL).setId(blockId("amethyst_anvil"))));
    /**
     * Same construction as the amethyst anvil.
     */
    public static final Block TITANE_ANVIL = register("titane_anvil",
        new net.minecraft.world.level.block.AnvilBlock(BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.ANVIL).setId(blockId("titane_anvil"))));
    /**
     * Same construction as the other two anvils.
     */
    public static final Block PALADIUM_ANVIL = register("paladium_anvil",
        new net.minecraft.world.level.block.AnvilBlock(BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.ANVIL).setId(blockId("paladium_anvil"))));
    /**
     * The four infused obsidian blocks are plain obsidian copies that differ only by key.
     */
    public static final Block INFUSED_OBSIDIAN_DIAMOND = register("infused_obsidian_diamond",
        new Block(BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.OBSIDIAN).setId(blockId("infused_obsidian_diamond"))));
    /**
     * Plain obsidian copy under its own key.
     */
    public static final Block INFUSED_OBSIDIAN_AMETHYST = register("infused_obsidian_amethyst",
        new Block(BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.OBSIDIAN).setId(blockId("infused_obsidian_amethyst"))));
    /**
     * Plain obsidian copy under its own key.
     */
    public static final Block INFUSED_OBSIDIAN_TITANE = register("infused_obsidian_titane",
        new Block(BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.OBSIDIAN).setId(blockId("infused_obsidian_titane"))));
    /**
     * Last of the four plain obsidian copies.
     */
    public static final Block INFUSED_OBSIDIAN_PALADIUM = register("infused_obsidian_paladium",
        new Block(BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.OBSIDIAN).setId(blockId("infused_obsidian_paladium"))));
    /**
     * Controller class given a full obsidian copy as properties.
     */
    public static final Block SPAWNER_CONTROLLER = register("spawner_controller",
        new fr.lanrario.pala.machine.PalaSpawnerControllerBlock(BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.OBSIDIAN).setId(blockId("spawner_controller"))));
    /**
     * The tank integer rises with tier: 35 gold, 60 amethyst, 95 titane, 135 paladium; all four
     * share hardness 3, resistance 6, metal sound and tool-gated drops.
     */
    public static final Block GOLD_TANK = register("gold_tank",
        new fr.lanrario.pala.machine.PalaTankBlock(35, BlockBehaviour.Properties.of().setId(blockId("gold_tank")).strength(3.0F, 6.0F).sound(SoundType.METAL).requiresCorrectToolForDrops()));
    /**
     * Tank value 60.
     */
    public static final Block AMETHYST_TANK = register("amethyst_tank",
        new fr.lanrario.pala.machine.PalaTankBlock(60, BlockBehaviour.Properties.of().setId(blockId("amethyst_tank")).strength(3.0F, 6.0F).sound(SoundType.METAL).requiresCorrectToolForDrops()));
    /**
     * Tank value 95.
     */
    public static final Block TITANE_TANK = register("titane_tank",
        new fr.lanrario.pala.machine.PalaTankBlock(95, BlockBehaviour.Properties.of().setId(blockId("titane_tank")).strength(3.0F, 6.0F).sound(SoundType.METAL).requiresCorrectToolForDrops()));
    /**
     * Tank value 135, the largest.
     */
    public static final Block PALADIUM_TANK = register("paladium_tank",
        new fr.lanrario.pala.machine.PalaTankBlock(135, BlockBehaviour.Properties.of().setId(blockId("paladium_tank")).strength(3.0F, 6.0F).sound(SoundType.METAL).requiresCorrectToolForDrops()));
    /**
     * Hardness 2 but resistance 1200; no tool requirement.
     */
    public static final Block EVENT_TOTEM = register("event_totem",
        new Block(BlockBehaviour.Properties.of().setId(blockId("event_totem")).strength(2.0F, 1200.0F).sound(SoundType.STONE)));
    /**
     * Endium cave class at 3 / 6 with tool-gated drops.
     */
    public static final Block ENDIUM_CAVE_BLOCK = register("endium_cave_block",
        new fr.lanrario.pala.machine.PalaEndiumCaveBlock(BlockBehaviour.Properties.of().setId(blockId("endium_cave_block")).strength(3.0F, 6.0F).sound(SoundType.STONE).requiresCorrectToolForDrops()));

    // === iron/gold/diamond chest suite ===
    public static final Block IRON_CHEST = register("iron_chest", new fr.lanrario.pala.ironchest.IronChestBlock(fr.lanrario.pala.ironchest.IronChestType.IRON, BlockBehaviour.Properties.of().setId(blockId("iron_chest")).strength(3.0F, 3.0F).sound(SoundType.METAL)));
    /**
     * The chest suite uses one IronChestBlock class, and the IronChestType constant picks the
     * variant; every chest is 3 / 3 with metal sound except OBSIDIAN_CHEST.
     */
    public static final Block GOLD_CHEST = register("gold_chest", new fr.lanrario.pala.ironchest.IronChestBlock(fr.lanrario.pala.ironchest.IronChestType.GOLD, BlockBehaviour.Properties.of().setId(blockId("gold_chest")).strength(3.0F, 3.0F).sound(SoundType.METAL)));
    /**
     * IronChestType.DIAMOND.
     */
    public static final Block DIAMOND_CHEST = register("diamond_chest", new fr.lanrario.pala.ironchest.IronChestBlock(fr.lanrario.pala.ironchest.IronChestType.DIAMOND, BlockBehaviour.Properties.of().setId(blockId("diamond_chest")).strength(3.0F, 3.0F).sound(SoundType.METAL)));
    /**
     * IronChestType.COPPER.
     */
    public static final Block COPPER_CHEST = register("copper_chest", new fr.lanrario.pala.ironchest.IronChestBlock(fr.lanrario.pala.ironchest.IronChestType.COPPER, BlockBehaviour.Properties.of().setId(blockId("copper_chest")).strength(3.0F, 3.0F).sound(SoundType.METAL)));
    /**
     * IronChestType.SILVER.
     */
    public static final Block SILVER_CHEST = register("silver_chest", new fr.lanrario.pala.ironchest.IronChestBlock(fr.lanrario.pala.ironchest.IronChestType.SILVER, BlockBehaviour.Properties.of().setId(blockId("silver_chest")).strength(3.0F, 3.0F).sound(SoundType.METAL)));
    /**
     * IronChestType.CRYSTAL.
     */
    public static final Block CRYSTAL_CHEST = register("crystal_chest", new fr.lanrario.pala.ironchest.IronChestBlock(fr.lanrario.pala.ironchest.IronChestType.CRYSTAL, BlockBehaviour.Properties.of().setId(blockId("crystal_chest")).strength(3.0F, 3.0F).sound(SoundType.METAL)));
    /**
     * Resistance 10000 instead of 3, making it far more blast resistant than the rest of the
     * suite.
     */
    public static final Block OBSIDIAN_CHEST = register("obsidian_chest", new fr.lanrario.pala.ironchest.IronChestBlock(fr.lanrario.pala.ironchest.IronChestType.OBSIDIAN, BlockBehaviour.Properties.of().setId(blockId("obsidian_chest")).strength(3.0F, 10000.0F).sound(SoundType.METAL)));
    /**
     * IronChestType.DIRT, on the same 3 / 3 figures as the metal chests.
     */
    public static final Block DIRT_CHEST = register("dirt_chest", new fr.lanrario.pala.ironchest.IronChestBlock(fr.lanrario.pala.ironchest.IronChestType.DIRT, BlockBehaviour.Properties.of().setId(blockId("dirt_chest")).strength(3.0F, 3.0F).sound(SoundType.METAL)));
    /**
     * Wood-sounding throne at 3 / 6 with noOcclusion for its non-full model.
     */
    public static final Block MINER_THRONE = register("miner_throne",
        new fr.lanrario.pala.machine.PalaThroneBlock(BlockBehaviour.Properties.of().setId(blockId("miner_throne")).strength(3.0F, 6.0F)
            .sound(SoundType.WOOD).noOcclusion()));

    // === custom TNT variants + lava sponge ===
    public static final Block BIG_TNT = register("big_tnt",
        new fr.lanrario.pala.machine.PalaTntBlock("big", BlockBehaviour.Properties.of().setId(blockId("big_tnt")).instabreak().sound(SoundType.GRASS)));
    /**
     * PalaTntBlock takes a string tag naming the variant; big, endium, effect, sponge and wither
     * all break instantly and use grass sound, the sound vanilla TNT uses.
     */
    public static final Block ENDIUM_TNT = register("endium_tnt",
        new fr.lanrario.pala.machine.PalaTntBlock("endium", BlockBehaviour.Properties.of().setId(blockId("endium_tnt")).instabreak().sound(SoundType.GRASS)));
    /**
     * Tag "effect".
     */
    public static final Block EFFECT_TNT = register("effect_tnt",
        new fr.lanrario.pala.machine.PalaTntBlock("effect", BlockBehaviour.Properties.of().setId(blockId("effect_tnt")).instabreak().sound(SoundType.GRASS)));
    /**
     * Tag "sponge", distinct from the LavaSponge class below.
     */
    public static final Block SPONGE_TNT = register("sponge_tnt",
        new fr.lanrario.pala.machine.PalaTntBlock("sponge", BlockBehaviour.Properties.of().setId(blockId("sponge_tnt")).instabreak().sound(SoundType.GRASS)));
    /**
     * Tag "wither".
     */
    public static final Block WITHER_TNT = register("wither_tnt",
        new fr.lanrario.pala.machine.PalaTntBlock("wither", BlockBehaviour.Properties.of().setId(blockId("wither_tnt")).instabreak().sound(SoundType.GRASS)));
    /**
     * LavaSponge is a nested class of PalaTntBlock; it uses strength 0.6 and sponge sound instead
     * of instabreak.
     */
    public static final Block LAVA_SPONGE = register("lava_sponge",
        new fr.lanrario.pala.machine.PalaTntBlock.LavaSponge(BlockBehaviour.Properties.of().setId(blockId("lava_sponge"))
            .strength(0.6F).sound(SoundType.SPONGE)));
    /**
     * Sets no sound, so it keeps the Properties default; 5 / 1200 with tool-gated drops.
     */
    public static final Block ENDIUM_TOTEM = register("endium_totem",
        new Block(BlockBehaviour.Properties.of().setId(blockId("endium_totem")).strength(5.0F, 1200.0F).requiresCorrectToolForDrops()));
    /**
     * Same figures as ENDIUM_TOTEM, also with the default sound.
     */
    public static final Block SACRIFICE_ALTAR = register("sacrifice_altar",
        new Block(BlockBehaviour.Properties.of().setId(blockId("sacrifice_altar")).strength(5.0F, 1200.0F).requiresCorrectToolForDrops()));

    // === Ghost blocks (no collision) ===
    public static final Block GHOST_BLOCK = register("ghost_block",
        new Block(BlockBehaviour.Properties.of().setId(blockId("ghost_block")).strength(1.0F).noCollision()
            .noOcclusion().isSuffocating((s, l, p) -> false)));
    /**
     * Ghost blocks are plain Blocks at strength 1: noCollision lets entities pass through,
     * noOcclusion keeps faces behind them rendered, and isSuffocating false stops damage while
     * inside.
     */
    public static final Block GHOST_COBBLESTONE = register("ghost_cobblestone",
        new Block(BlockBehaviour.Properties.of().setId(blockId("ghost_cobblestone")).strength(1.0F).noCollision()
            .noOcclusion().isSuffocating((s, l, p) -> false)));
    /**
     * Ghost variant under its own key.
     */
    public static final Block GHOST_DIRT = register("ghost_dirt",
        new Block(BlockBehaviour.Properties.of().setId(blockId("ghost_dirt")).strength(1.0F).noCollision()
            .noOcclusion().isSuffocating((s, l, p) -> false)));
    /**
     * Ghost variant under its own key.
     */
    public static final Block GHOST_OAK_PLANKS = register("ghost_oak_planks",
        new Block(BlockBehaviour.Properties.of().setId(blockId("ghost_oak_planks")).strength(1.0F).noCollision()
            .noOcclusion().isSuffocating((s, l, p) -> false)));
    /**
     * Ghost variant under its own key.
     */
    public static final Block GHOST_STONE_BRICKS = register("ghost_stone_bricks",
        new Block(BlockBehaviour.Properties.of().setId(blockId("ghost_stone_bricks")).strength(1.0F).noCollision()
            .noOcclusion().isSuffocating((s, l, p) -> false)));
    /**
     * Last ghost variant, same settings.
     */
    public static final Block GHOST_OBSIDIAN = register("ghost_obsidian",
        new Block(BlockBehaviour.Properties.of().setId(blockId("ghost_obsidian")).strength(1.0F).noCollision()
            .noOcclusion().isSuffocating((s, l, p) -> false)));
    /** Solid air — no occlusion and breaks instantly, but keeps its collision. */
    public static final Block SOLID_AIR = register("solid_air",
        new Block(BlockBehaviour.Properties.of().setId(blockId("solid_air")).instabreak().noOcclusion()
            .isSuffocating((s, l, p) -> false).pushReaction(PushReaction.POPPED)));
    /** Door with the properties of obsidian. */
    public static final Block OBSIDIAN_DOOR = register("obsidian_door",
        new net.minecraft.world.level.block.DoorBlock(net.minecraft.world.level.block.state.properties.BlockSetType.STONE,
            BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.OBSIDIAN)
                .setId(blockId("obsidian_door")).noOcclusion()) {});

    // === Secret passages ===
    public static final Block SECRET_GATE = register("secret_gate",
        new fr.lanrario.pala.machine.PalaSecretGateBlock(BlockBehaviour.Properties.of().setId(blockId("secret_gate"))
            .strength(3.0F, 6.0F)));
    /** Unbreakable and drops nothing. */
    public static final Block SECRET_BRIDGE = register("secret_bridge",
        new Block(BlockBehaviour.Properties.of().setId(blockId("secret_bridge")).strength(-1.0F, 3600000.0F).noLootTable()));
    /**
     * registerSecret attaches a SecretBlockItem; this block starts from secretProps and adds the
     * same pass-through settings as the plain ghost blocks.
     */
    public static final Block SECRET_GHOST_BLOCK = registerSecret("secret_ghost_block",
        new SecretBlocks.Ghost(secretProps("secret_ghost_block").noCollision().noOcclusion()
            .isSuffocating((s, l, p) -> false)));
    /**
     * Takes a full copy of the vanilla oak trapdoor's properties rather than secretProps.
     */
    public static final Block SECRET_TRAPDOOR = registerSecret("secret_trapdoor",
        new SecretBlocks.Trapdoor(BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.OAK_TRAPDOOR)
            .setId(blockId("secret_trapdoor"))));
    /**
     * isRedstoneConductor false stops the block from being treated as a solid conductor of
     * redstone power.
     */
    public static final Block SECRET_PRESSURE_PLATE = registerSecret("secret_pressure_plate",
        new SecretBlocks.PressurePlate(secretProps("secret_pressure_plate").isRedstoneConductor((s, l, p) -> false)));
    /**
     * Same secretProps base and conductor setting as the pressure plate.
     */
    public static final Block SECRET_LEVER = registerSecret("secret_lever",
        new SecretBlocks.Lever(secretProps("secret_lever").isRedstoneConductor((s, l, p) -> false)));
    /**
     * Same secretProps base and conductor setting as the lever.
     */
    public static final Block SECRET_WOODEN_BUTTON = registerSecret("secret_wooden_button",
        new SecretBlocks.Button(secretProps("secret_wooden_button").isRedstoneConductor((s, l, p) -> false)));
    /**
     * Copies the oak door's properties and passes BlockSetType.OAK into SecretBlocks.Door.
     */
    public static final Block SECRET_DOOR = registerSecret("secret_door",
        new SecretBlocks.Door(net.minecraft.world.level.block.state.properties.BlockSetType.OAK,
            BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.OAK_DOOR)
                .setId(blockId("secret_door"))));
    /** Iron door variant */
    public static final Block SECRET_IRON_DOOR = registerSecret("secret_iron_door",
        new SecretBlocks.Door(net.minecraft.world.level.block.state.properties.BlockSetType.IRON,
            BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.IRON_DOOR)
                .setId(blockId("secret_iron_door"))));
    /**
     * Uses only the secretProps preset with nothing added.
     */
    public static final Block SECRET_STAIRS = registerSecret("secret_stairs",
        new SecretBlocks.Stairs(secretProps("secret_stairs")));
    /**
     * Builds its own properties instead of secretProps: strength 2.5 for both values and wood
     * sound.
     */
    public static final Block SECRET_CHEST = registerSecret("secret_chest",
        new fr.lanrario.pala.secret.SecretChest(BlockBehaviour.Properties.of().setId(blockId("secret_chest"))
            .strength(2.5F).sound(SoundType.WOOD)));
    /**
     * Switches off every predicate that would make it act solid: mobs cannot spawn on it, it
     * conducts no redstone, causes no suffocation and does not block view, and noOcclusion keeps
     * neighbours rendered.
     */
    public static final Block ONE_WAY_GLASS = registerSecret("one_way_glass",
        new SecretBlocks.OneWayGlass(BlockBehaviour.Properties.of().setId(blockId("one_way_glass"))
            .strength(1.5F, 6.0F).sound(SoundType.GLASS).noOcclusion()
            .isValidSpawn((st, lv, ps, t) -> false)
            .isRedstoneConductor((s, l, p) -> false)
            .isSuffocating((s, l, p) -> false)
            .isViewBlocking((st, lv, ps, sh) -> false)));
    /**
     * SecretMechanisms class on secretProps with redstone conduction turned off.
     */
    public static final Block SECRET_REDSTONE = registerSecret("secret_redstone",
        new fr.lanrario.pala.secret.SecretMechanisms.Redstone(
            secretProps("secret_redstone").isRedstoneConductor((s, l, p) -> false)));
    /**
     * Same pattern as the secret redstone block.
     */
    public static final Block SECRET_OBSERVER = registerSecret("secret_observer",
        new fr.lanrario.pala.secret.SecretMechanisms.Observer(
            secretProps("secret_observer").isRedstoneConductor((s, l, p) -> false)));
    /**
     * Same pattern, for the daylight detector class.
     */
    public static final Block SECRET_DAYLIGHT_DETECTOR = registerSecret("secret_daylight_detector",
        new fr.lanrario.pala.secret.SecretMechanisms.DaylightDetector(
            secretProps("secret_daylight_detector").isRedstoneConductor((s, l, p) -> false)));
    /**
     * Full copy of the vanilla oak fence gate's properties with its own key.
     */
    public static final Block SECRET_FENCE_GATE = registerSecret("secret_fence_gate",
        new fr.lanrario.pala.secret.SecretMechanisms.FenceGate(
            BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.OAK_FENCE_GATE)
                .setId(blockId("secret_fence_gate"))));
    /**
     * Same class and settings as SECRET_GHOST_BLOCK under another key.
     */
    public static final Block SECRET_CLAMBER = registerSecret("secret_clamber",
        new SecretBlocks.Ghost(secretProps("secret_clamber").noCollision().noOcclusion()
            .isSuffocating((s, l, p) -> false)));

    /**
     * Strength -1 makes it unbreakable by mining, resistance 3,600,000 holds against explosions,
     * and noLootTable means it drops nothing.
     */
    public static final Block BASE_CLAIM_CONTROLLER = register("base_claim_controller",
        new fr.lanrario.pala.machine.PalaBccBlock(BlockBehaviour.Properties.of()
            .setId(blockId("base_claim_controller")).strength(-1.0F, 3_600_000.0F).noLootTable()));
    /**
     * Hardness 5, resistance 1200, tool-gated drops.
     */
    public static final Block HOME_REMOVER = register("home_remover",
        new fr.lanrario.pala.machine.PalaHomeRemoverBlock(BlockBehaviour.Properties.of()
            .setId(blockId("home_remover")).strength(5.0F, 1200.0F).requiresCorrectToolForDrops()));
    /** Coffre fort de la faction : prévient PalaInvest quand il est retiré. */
    public static final Block FACTION_SAFE = register("faction_safe",
        new Block(BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.OBSIDIAN)
            .setId(blockId("faction_safe"))) {
    // Runs once the block has been removed from the world. The movedByPiston flag is not checked,
    // so every removal that reaches this hook is reported.
    @Override
    protected void affectNeighborsAfterRemoval(
            net.minecraft.world.level.block.state.BlockState state, net.minecraft.server.level.ServerLevel level,
            net.minecraft.core.BlockPos pos, boolean movedByPiston) {
        // Calling super first keeps the default neighbour updates before the faction hook runs.
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
        // Passes the server level and the safe's position to PalaInvest.
        fr.lanrario.pala.core.PalaInvest.safeLost(level, pos);
    }
});

    // ---- Or liquide ----
    public static final Block LIQUID_GOLD = register("liquid_gold",
        new Block(BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.GOLD_BLOCK)
            .setId(blockId("liquid_gold")).lightLevel(s -> 10)));

    // ---- Village : Mairie ----
    public static final Block TOWN_HALL = register("town_hall",
        new fr.lanrario.pala.core.PalaVillage.TownHall(BlockBehaviour.Properties.of()
            .setId(blockId("town_hall")).strength(50.0F, 3_600_000.0F).requiresCorrectToolForDrops()));

    // ---- Wither receptacle ----
    public static final Block WITHER_RECEPTACLE = register("wither_receptacle",
        new fr.lanrario.pala.machine.PalaWitherReceptacleBlock(BlockBehaviour.Properties
            .ofFullCopy(net.minecraft.world.level.block.Blocks.OBSIDIAN).setId(blockId("wither_receptacle"))));

    // ---- Guardian block ----
    public static final Block GUARDIAN_BLOCK = register("guardian_block",
        new Block(BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.IRON_BLOCK)
            .setId(blockId("guardian_block"))));

    // --- Safes ---
    public static final Block SAFE_CHEST = register("safe_chest",
        new fr.lanrario.pala.machine.SafeChestBlock(fr.lanrario.pala.machine.SafeChestBlock.Tier.SAFE, safeProperties("safe_chest")));
    /**
     * Same SafeChestBlock class as SAFE_CHEST with Tier.MEGA; every safe tier shares
     * safeProperties.
     */
    public static final Block MEGA_SAFE_CHEST = register("mega_safe_chest",
        new fr.lanrario.pala.machine.SafeChestBlock(fr.lanrario.pala.machine.SafeChestBlock.Tier.MEGA, safeProperties("mega_safe_chest")));
    /**
     * Tier.ULTRA on the same safe preset.
     */
    public static final Block ULTRA_SAFE_CHEST = register("ultra_safe_chest",
        new fr.lanrario.pala.machine.SafeChestBlock(fr.lanrario.pala.machine.SafeChestBlock.Tier.ULTRA, safeProperties("ultra_safe_chest")));

    // --- Barn blocks ---
    public static final Block BARN_FENCE = register("barn_fence",
        new FenceBlock(barnProperties("barn_fence")));
    /**
     * Barn foundation, controller and incubator are plain Blocks on the barn preset; only the
     * fence uses FenceBlock.
     */
    public static final Block BARN_FOUNDATION = register("barn_foundation",
        new Block(barnProperties("barn_foundation")));
    /**
     * Plain Block on the barn preset.
     */
    public static final Block BARN_CONTROLLER = register("barn_controller",
        new Block(barnProperties("barn_controller")));
    /**
     * Adds noOcclusion on top of the barn preset, the only barn block that does.
     */
    public static final Block BARN_INCUBATOR = register("barn_incubator",
        new Block(
            barnProperties("barn_incubator").noOcclusion()));

    /**
     * Builds the block-registry key pala:name; property setId calls use it, and it must name the
     * same path that register uses for the same block.
     */
    private static ResourceKey<Block> blockId(String name) {
        // Each call makes a new key object, but keys with the same registry and identifier are
        // equal by value.
        return ResourceKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("pala", name));
    }

    /**
     * Shared base for the secret blocks: hardness 1.5, resistance 6, stone sound.
     */
    private static BlockBehaviour.Properties secretProps(String name) {
        // Starts from a fresh Properties.of() on each call, so settings a caller chains on, such
        // as noCollision, reach only its own block.
        return BlockBehaviour.Properties.of().setId(blockId(name)).strength(1.5F, 6.0F).sound(SoundType.STONE);
    }

    /**
     * Preset for the three safe tiers.
     */
    private static BlockBehaviour.Properties safeProperties(String name) {
        // Hardness 7, resistance 1200, tool-gated drops, and IMMOVEABLE so pistons cannot move a
        // safe.
        return BlockBehaviour.Properties.of().setId(blockId(name)).strength(7.0F, 1200.0F)
            .sound(SoundType.METAL).requiresCorrectToolForDrops().pushReaction(PushReaction.IMMOVEABLE);
    }

    /**
     * Preset for the barn blocks.
     */
    private static BlockBehaviour.Properties barnProperties(String name) {
        // Hardness 2, resistance 6, stone sound and tool-gated drops; a fresh instance per call,
        // as in the other presets.
        return BlockBehaviour.Properties.of().setId(blockId(name)).strength(2.0F, 6.0F)
            .sound(SoundType.STONE).requiresCorrectToolForDrops();
    }

    /**
     * Registers the block under pala:name, then a BlockItem wrapping it under the same name, and
     * returns the block so the field holds the exact instance the registry holds.
     */
    private static Block register(String name, Block block) {
        // Block goes in first so the BlockItem below wraps the registered instance.
        Block registered = Registry.register(BuiltInRegistries.BLOCK, Identifier.fromNamespaceAndPath("pala", name), block);
        // The item needs its own key in the item registry; it reuses the block's name, so block
        // and item share one identifier.
        ResourceKey<net.minecraft.world.item.Item> itemKey = ResourceKey.create(Registries.ITEM,
            Identifier.fromNamespaceAndPath("pala", name));
        // useBlockDescriptionPrefix makes the item take its display name from the block's
        // description key instead of an item key.
        Registry.register(BuiltInRegistries.ITEM, Identifier.fromNamespaceAndPath("pala", name),
            new BlockItem(registered, new Item.Properties().setId(itemKey).useBlockDescriptionPrefix()));
        // Registry.register returns the value it stored, here the block that was passed in.
        return registered;
    }

    /** Registers the block with a SecretBlockItem instead of a plain BlockItem. */
    private static Block registerSecret(String name, Block block) {
        // Same steps as register, except the item is a SecretBlockItem.
        Block registered = Registry.register(BuiltInRegistries.BLOCK, Identifier.fromNamespaceAndPath("pala", name), block);
        // Item key built from the same name, as in register.
        ResourceKey<net.minecraft.world.item.Item> itemKey = ResourceKey.create(Registries.ITEM,
            Identifier.fromNamespaceAndPath("pala", name));
        // SecretBlockItem receives the registered block and the same item properties a plain
        // BlockItem would get.
        Registry.register(BuiltInRegistries.ITEM, Identifier.fromNamespaceAndPath("pala", name),
            new fr.lanrario.pala.secret.SecretBlocks.SecretBlockItem(registered,
                new Item.Properties().setId(itemKey).useBlockDescriptionPrefix()));
        // Returns the registered block for the static field.
        return registered;
    }

    /** Block with no BlockItem (e.g. crop stages) */
    private static Block registerNoItem(String name, Block block) {
        // Only the block registry gets an entry, so these blocks have no item form.
        return Registry.register(BuiltInRegistries.BLOCK, Identifier.fromNamespaceAndPath("pala", name), block);
    }

    /** Forces static initialization, which registers every block above. */
    public static void register() {
    }
}

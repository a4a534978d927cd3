package fr.lanrario.pala.secret;

import fr.lanrario.pala.PalaBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.PressurePlateBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/**
 * les blocs secrets : chacun garde le comportement du bloc vanilla dont il porte le nom (déduit
 * du nom seul), et son apparence (le camouflage) vit dans un SecretBlockEntity.
 */
public final class SecretBlocks {

    private SecretBlocks() {}

    /** un état affichable comme camouflage ; sinon de la pierre */
    public static BlockState sanitize(BlockState state) {
        // rien, un bloc sans modèle (air, fluides) ou un bloc secret (qui s'imiterait sans fin)
        // deviennent de la pierre ; tout autre état revient tel quel, même instance.
        if (state == null || state.getRenderShape() != RenderShape.MODEL
                || PalaBlockEntities.SECRET.isValid(state) || PalaBlockEntities.SECRET_CHEST.isValid(state)) {
            return Blocks.STONE.defaultBlockState();
        }
        return state;
    }

    /** pose le camouflage sur le bloc secret (et sur l'autre moitié d'une porte) */
    public static void applyMimic(Level level, BlockPos pos, BlockState mimic) {
        if (level.getBlockEntity(pos) instanceof SecretBlockEntity secret) {
            secret.setMimic(mimic);
        }
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof Door) {
            BlockPos other = state.getValue(DoorBlock.HALF) == DoubleBlockHalf.LOWER ? pos.above() : pos.below();
            if (level.getBlockEntity(other) instanceof SecretBlockEntity half) {
                half.setMimic(mimic);
            }
        }
    }

    /** l'apparence d'un bloc : son camouflage s'il est secret, sinon son propre état */
    public static BlockState mimicAt(Level level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof SecretBlockEntity secret
                ? secret.mimic()
                : sanitize(level.getBlockState(pos));
    }

    /** tout bloc secret porte un SecretBlockEntity (son camouflage) */
    public interface Secret extends EntityBlock {
        @Override
        default BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            return new SecretBlockEntity(pos, state);
        }
    }

    /** bloc fantôme : on le traverse (propriétés sans collision) */
    public static class Ghost extends Block implements Secret {
        public Ghost(BlockBehaviour.Properties properties) {
            super(properties);
        }
    }

    public static class Trapdoor extends TrapDoorBlock implements Secret {
        public Trapdoor(BlockBehaviour.Properties properties) {
            // les propriétés copient la trappe en chêne
            super(BlockSetType.OAK, properties);
        }
    }

    public static class PressurePlate extends PressurePlateBlock implements Secret {
        public PressurePlate(BlockBehaviour.Properties properties) {
            // pierre : seuls les joueurs et les mobs l'activent
            super(BlockSetType.STONE, properties);
        }
    }

    public static class Lever extends LeverBlock implements Secret {
        public Lever(BlockBehaviour.Properties properties) {
            super(properties);
        }
    }

    public static class Button extends ButtonBlock implements Secret {
        public Button(BlockBehaviour.Properties properties) {
            // bouton en bois : reste enfoncé 30 ticks
            super(BlockSetType.OAK, 30, properties);
        }
    }

    /** chaque moitié de la porte a son propre SecretBlockEntity */
    public static class Door extends DoorBlock implements Secret {
        public Door(BlockSetType type, BlockBehaviour.Properties properties) {
            super(type, properties);
        }
    }

    public static class Stairs extends StairBlock implements Secret {
        public Stairs(BlockBehaviour.Properties properties) {
            // les propriétés secrètes sont celles de la pierre
            super(Blocks.STONE.defaultBlockState(), properties);
        }
    }

    /**
     * verre sans tain : la face FACING montre le camouflage, les autres du verre. Posé, FACING
     * suit le regard du joueur : lui voit à travers, ceux d'en face voient le camouflage.
     */
    public static class OneWayGlass extends Block implements Secret {
        public static final EnumProperty<Direction> FACING = BlockStateProperties.FACING;

        public OneWayGlass(BlockBehaviour.Properties properties) {
            super(properties);
            registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(FACING);
        }

        @Override
        public BlockState getStateForPlacement(BlockPlaceContext context) {
            return defaultBlockState().setValue(FACING, context.getNearestLookingDirection());
        }
    }

    /** l'item d'un bloc secret ; rien de plus qu'un BlockItem pour l'instant */
    public static class SecretBlockItem extends BlockItem {
        public SecretBlockItem(Block block, Item.Properties properties) {
            super(block, properties);
        }
    }
}

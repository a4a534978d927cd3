package fr.lanrario.pala.machine;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Bloc de grotte d'endium. Nothing in the code uses it beyond its registration and its
 * mineur-18 craft gate, so it is a plain stone-like block until its behaviour is known.
 */
public class PalaEndiumCaveBlock extends Block {

    public PalaEndiumCaveBlock(BlockBehaviour.Properties props) {
        super(props);
    }
}

/*
 * Holds the block state a secret block imitates, defaulting to stone, and keeps it in step across
 * save, load and client sync. setMimic sanitizes the state, marks the entity changed, then asks
 * the level for a block update, which ships getUpdatePacket built from getUpdateTag.
 * loadAdditional reads the Mimic key back on both sides and triggers a client redraw, and
 * getRenderData hands the state to rendering.
 */
package fr.lanrario.pala.secret;

import fr.lanrario.pala.PalaBlockEntities;

import net.fabricmc.fabric.api.blockgetter.v2.RenderDataBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * le camouflage d'un bloc secret, sauvegardé et synchronisé aux clients
 * (ClientboundBlockEntityDataPacket + tag de mise à jour).
 */
public class SecretBlockEntity extends BlockEntity implements RenderDataBlockEntity {

    private static final String KEY = "Mimic";

    private BlockState mimic = Blocks.STONE.defaultBlockState();

    public SecretBlockEntity(BlockPos pos, BlockState state) {
        this(PalaBlockEntities.SECRET, pos, state);
    }

    /**
     * The protected constructor lets subclasses register under their own block entity type while
     * sharing this storage.
     */
    protected SecretBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public BlockState mimic() {
        return mimic;
    }

    /** enregistre le camouflage + notifie les joueurs autour */
    public void setMimic(BlockState state) {
        this.mimic = SecretBlocks.sanitize(state);
        setChanged();
        // level is null before the entity is placed in a world, so the update is skipped then and
        // only the field changes.
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        BlockState previous = this.mimic;
        // A missing key hands null to sanitize instead of keeping the previous value.
        this.mimic = SecretBlocks.sanitize(input.read(KEY, BlockState.CODEC).orElse(null));
        // côté client, le rendu dépend de mimic : on demande un redraw quand il change
        if (level != null && level.isClientSide() && previous != mimic) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.store(KEY, BlockState.CODEC, mimic);
    }

    // ← synchronisation
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        // Only the Mimic key goes into the update tag, so clients receive the disguise and nothing
        // else this class saves.
        tag.store(KEY, BlockState.CODEC, mimic);
        return tag;
    }

    /** données de rendu : l'état imité */
    @Override
    public Object getRenderData() {
        return mimic;
    }
}

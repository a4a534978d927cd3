/*
 * Provides a lockable, rotatable chest whose slot count comes from its tier, with each placed
 * block backed by an Entity that holds the item grid and the owner's UUID. The owner is set when a
 * player places the block, or by the first player to open an unclaimed safe. useWithoutItem and
 * the break hook registered in register() both ask Entity.mayAccess before opening or allowing a
 * break. The grid is shared directly with the opened ChestMenu, saved with the block entity and
 * dropped when the block is removed. register() must be called once at startup for break
 * protection to apply.
 */
package fr.lanrario.pala.machine;

import fr.lanrario.pala.PalaBlockEntities;
import fr.lanrario.pala.network.PalaPopup;

import java.util.UUID;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;

/**
 * COFFRES-FORTS : un coffre orientable dont la taille dépend du palier.
 *
 * CHAQUE coffre-fort est PERSONNEL : à la pose il est lié à son propriétaire, et
 * seuls lui (et les admins) peuvent l'ouvrir ou le casser.
 */
public class SafeChestBlock extends Block implements EntityBlock {

    /** Le palier d'un coffre-fort : son nombre de lignes. */
    public enum Tier {
        /**
         * Each constant stores a row count: SAFE gives 2 rows (18 slots), MEGA 5 rows (45 slots)
         * and ULTRA 6 rows (54 slots).
         */
        SAFE(2),
        MEGA(5),
        ULTRA(6);

        public final int rows;

        Tier(int rows) {
            this.rows = rows;
        }

        /**
         * The slot count is rows times the 9 columns of a chest grid, for example MEGA gives 5 * 9
         * = 45.
         */
        public int size() {
            return rows * 9;
        }

        /**
         * Picks the vanilla chest layout whose row count matches, so the menu built in
         * useWithoutItem has exactly as many slots as the storage; any count above 5 falls to the
         * 9x6 layout.
         */
        MenuType<ChestMenu> menuType() {
            return switch (rows) {
                case 1 -> MenuType.GENERIC_9x1;
                case 2 -> MenuType.GENERIC_9x2;
                case 3 -> MenuType.GENERIC_9x3;
                case 4 -> MenuType.GENERIC_9x4;
                case 5 -> MenuType.GENERIC_9x5;
                default -> MenuType.GENERIC_9x6;
            };
        }
    }

    /**
     * Fixed per block instance; Entity reads it from the placed block to size its grid, and
     * useWithoutItem uses it to choose the menu layout.
     */
    private final Tier tier;

    public SafeChestBlock(Tier tier, BlockBehaviour.Properties props) {
        super(props);
        this.tier = tier;
        // North is only the registered default; getStateForPlacement always overrides it with a
        // direction derived from the placer.
        registerDefaultState(
                this.stateDefinition.any().setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH));
    }

    public Tier tier() {
        return tier;
    }

    /** Empêche de casser le coffre-fort d'un autre joueur (sauf pour les admins). */
    public static void register() {
        // Returning false from the BEFORE callback cancels the break. Client-side calls, other
        // blocks, a missing or foreign block entity and non-server players all fall through to
        // true.
        PlayerBlockBreakEvents.BEFORE.register((level, player, pos, state, be) -> {
            if (!level.isClientSide() && state.getBlock() instanceof SafeChestBlock
                    && be instanceof Entity safe && player instanceof ServerPlayer sp) {
                // Unclaimed safes, their owner and admins pass; anyone else gets a popup and the
                // block stays.
                if (safe.mayAccess(sp))
                    return true;
                PalaPopup.send(sp, "§cCe coffre-fort appartient à " + safe.ownerLabel() + " : impossible de le casser.");
                return false;
            }
            return true;
        });
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(HorizontalDirectionalBlock.FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The safe faces back toward the player: someone looking north places a safe whose FACING
        // is south, front toward them.
        return defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(HorizontalDirectionalBlock.FACING,
                rotation.rotate(state.getValue(HorizontalDirectionalBlock.FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring is turned into the rotation that the mirror implies for the current facing,
        // then reuses rotate().
        return state.rotate(mirror.getRotation(state.getValue(HorizontalDirectionalBlock.FACING)));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new Entity(pos, state);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state,
            LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Only a Player placer claims the safe on the server; any other placer leaves owner null,
        // so the first player to open it claims it.
        if (!level.isClientSide() && placer instanceof Player p
                && level.getBlockEntity(pos) instanceof Entity safe)
            safe.claim(p);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
            Player player, BlockHitResult hit) {
        // The client gets SUCCESS without doing anything; the menu is opened only by the
        // server-side call.
        if (level.isClientSide() || !(player instanceof ServerPlayer sp)
                || !(level.getBlockEntity(pos) instanceof Entity safe))
            return InteractionResult.SUCCESS;

        // An unclaimed safe goes to whoever opens it first, and the menu then opens as usual.
        if (safe.owner == null) {
            safe.claim(sp); // un coffre sans propriétaire se réclame à l'ouverture
            PalaPopup.send(sp, "§aCe coffre-fort est maintenant à toi.");
        } else if (!safe.mayAccess(sp)) {
            PalaPopup.send(sp, "§cCe coffre-fort appartient à " + safe.ownerLabel() + ".");
            return InteractionResult.SUCCESS;
        }

        // Le titre du menu est le nom du bloc.
        Component name = state.getBlock().getName();
        // The menu works on safe.storage itself, so slot edits go through its setChanged override
        // and mark the block entity for saving.
        sp.openMenu(new SimpleMenuProvider(
                (id, inv, p) -> new ChestMenu(tier.menuType(), id, inv, safe.storage, tier.rows), name));
        return InteractionResult.SUCCESS;
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos, Direction side) {
        // Comparators read the fill level of the grid; a missing or foreign block entity gives 0.
        return level.getBlockEntity(pos) instanceof Entity safe
                ? AbstractContainerMenu.getRedstoneSignalFromContainer(safe.storage)
                : 0;
    }

    // ---------------------------------------------------------------- le contenu

    /** Le coffre-fort : une grille et son propriétaire. Le propriétaire est un UUID ;
     *  le PSEUDO est de la donnée d'affichage. */
    public static class Entity extends BlockEntity {

        /**
         * Its size is fixed in the constructor from the block's tier and never changes afterwards.
         */
        final SimpleContainer storage;
        /**
         * Null means unclaimed: mayAccess lets anyone through, and opening claims it.
         */
        UUID owner;
        String ownerName = ""; // de la donnée d'affichage

        /** Le palier se lit dans le bloc posé, et la taille de la grille en découle. */
        public Entity(BlockPos pos, BlockState state) {
            super(PalaBlockEntities.SAFE_CHEST, pos, state);
            // If the state's block is not a SafeChestBlock, the grid falls back to SAFE size, 18
            // slots.
            Tier tier = state.getBlock() instanceof SafeChestBlock s ? s.tier : Tier.SAFE;
            this.storage = new SimpleContainer(tier.size()) {
                @Override
                public boolean stillValid(Player player) {
                    // Menu validity is tied to this block entity, so the open chest menu stops
                    // being valid once the block entity no longer passes that check.
                    return Container.stillValidBlockEntity(Entity.this, player);
                }

                @Override
                public void setChanged() {
                    super.setChanged();
                    // Forwarding the change to the block entity makes the level save new contents.
                    Entity.this.setChanged();
                }
            };
        }

        /** Lie le coffre-fort à ce joueur.
         *  @param player le nouveau propriétaire. */
        void claim(Player player) {
            // The UUID decides access; the scoreboard name is stored only for messages.
            this.owner = player.getUUID();
            this.ownerName = player.getScoreboardName();
            setChanged();
        }

        /** Peut-il l'ouvrir et le casser ? (son propriétaire, ou un admin).
         *  @param player le joueur qui ouvre ou casse. */
        boolean mayAccess(ServerPlayer player) {
            // Unowned is checked first, so an unclaimed safe never needs the admin permission
            // check.
            return owner == null || owner.equals(player.getUUID())
                    || Commands.LEVEL_ADMINS.check(player.permissions());
        }

        /** Le pseudo enregistré du propriétaire.
         *  @return le nom. */
        String ownerLabel() {
            // Both null and an empty stored name give the generic label, as for a safe saved
            // without a name.
            return ownerName == null || ownerName.isEmpty() ? "un autre joueur" : ownerName;
        }

        @Override
        public void preRemoveSideEffects(BlockPos pos, BlockState state) {
            // Le bloc disparaît : son contenu tombe au sol.
            if (level != null)
                Containers.dropContents(level, pos, storage);
            super.preRemoveSideEffects(pos, state);
        }

        @Override
        protected void saveAdditional(ValueOutput output) {
            super.saveAdditional(output);
            storage.storeAsItemList(output.list("Items", ItemStack.CODEC));
            // Owner and name are written only once claimed; on load a missing Owner reads back as
            // null, so an unclaimed safe stays unclaimed.
            if (owner != null) {
                output.store("Owner", UUIDUtil.CODEC, owner);
                output.putString("OwnerName", ownerName == null ? "" : ownerName);
            }
        }

        @Override
        protected void loadAdditional(ValueInput input) {
            super.loadAdditional(input);
            // A save with no Items list loads as an empty grid.
            storage.fromItemList(input.listOrEmpty("Items", ItemStack.CODEC));
            owner = input.read("Owner", UUIDUtil.CODEC).orElse(null);
            // A missing name loads as an empty string, which ownerLabel shows as the generic
            // label.
            ownerName = input.getStringOr("OwnerName", "");
        }
    }
}

/*
 * Forbids breaking blocks and using blocks inside a faction-claimed chunk unless the player is
 * allowed there. key turns a position into the claim key of its chunk. canAct looks up the owning
 * faction and checks membership, build permission and admin level. Both listeners set up in
 * register consult canAct before letting the action through.
 */
package fr.lanrario.pala.events;

import fr.lanrario.pala.PalaBlocks;
import fr.lanrario.pala.core.PalaFactions;
import fr.lanrario.pala.network.PalaPopup;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Territoires de factions : minage et usage de blocs refusés (sauf membre avec
 * permission build ou admin). Chunks identifiés par monde:cx:cz.
 */
public final class PalaFactionProtect {
    private PalaFactionProtect() {}

    public static String key(ServerLevel level, BlockPos pos) {
        // Shifting right by 4 floors the division by 16 for negative values too: x = -1 gives
        // chunk -1, and x = 17 gives chunk 1.
        return level.dimension().identifier() + ":" + (pos.getX() >> 4) + ":" + (pos.getZ() >> 4);
    }

    public static boolean canAct(ServerPlayer p, ServerLevel level, BlockPos pos) {
        PalaFactions.Faction owner = PalaFactions.get().byClaim(key(level, pos));
        // Unclaimed chunks allow every player.
        if (owner == null) return true;
        // Membership is matched on the UUID string form.
        if (owner.members.contains(p.getUUID().toString())) {
            return PalaFactions.hasPerm("build", owner, p.getUUID().toString())
                    || Commands.LEVEL_ADMINS.check(p.permissions());
        }
        // Non-members may act only at admin permission level.
        return Commands.LEVEL_ADMINS.check(p.permissions());
    }

    public static void register() {
        PlayerBlockBreakEvents.BEFORE.register((level, player, pos, state, be) -> {
            if (level.isClientSide() || !(level instanceof ServerLevel sl) || !(player instanceof ServerPlayer sp)) {
                return true;
            }
            if (canAct(sp, sl, pos)) return true;
            PalaPopup.send(sp, "§cTerritoire de faction protege.");
            // Returning false cancels the break.
            return false;
        });
        // tout usage de bloc en territoire protégé
        UseBlockCallback.EVENT.register(PalaFactionProtect::onUseBlock);
    }

    private static InteractionResult onUseBlock(
            Player player, Level level, InteractionHand hand, BlockHitResult hit) {
        if (level.isClientSide() || !(level instanceof ServerLevel sl)
                || !(player instanceof ServerPlayer sp)) {
            return InteractionResult.PASS;
        }
        // PASS only lets the other listeners and vanilla handling go on; it grants nothing by
        // itself.
        if (canAct(sp, sl, hit.getBlockPos())) {
            return InteractionResult.PASS;
        }
        // seul le contrôleur de base accepte un clic à main nue, sans s'accroupir
        if (sl.getBlockState(hit.getBlockPos()).is(PalaBlocks.BASE_CLAIM_CONTROLLER)
                && sp.getItemInHand(hand).isEmpty() && !sp.isShiftKeyDown()) {
            return InteractionResult.PASS;
        }
        // FAIL ends the interaction, so later UseBlockCallback listeners and the vanilla block use
        // do not run.
        return InteractionResult.FAIL;
    }
}

package fr.lanrario.pala.core;

import fr.lanrario.pala.Pala;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.resource.conditions.v1.ResourceCondition;
import net.fabricmc.fabric.api.resource.conditions.v1.ResourceConditionType;
import net.fabricmc.fabric.api.resource.conditions.v1.ResourceConditions;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EndPortalFrameBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Palanque — portails de l'End.
 *
 * <ul>
 *   <li><b>Cassage</b> : avec {@code PalaConfig.silkTouchPortalFrames}, le cadre d'End se
 *       casse à la pioche Silk Touch ({@link #frameDestroyProgress}) et rend le cadre,
 *       plus l'œil s'il était posé.</li>
 *   <li><b>Extinction du portail</b> : casser un cadre avec œil éteint le portail voisin
 *       (flood-fill horizontal).</li>
 * </ul>
 *
 * Fournit aussi la condition de ressource {@code pala:config}.
 */
public final class PalaEndPortal {
    /** Hardness du cadre. */
    public static final float FRAME_HARDNESS = 10.0f;

    private PalaEndPortal() {
    }

    /** Charge la ressource si la condition (bool de {@link PalaConfig}) est vraie, ou si la clé est inconnue. */
    public record ConfigCondition(String key) implements ResourceCondition {
        /**
         * Reads {"key": "..."}. The key names a field of PalaConfig.
         */
        public static final com.mojang.serialization.MapCodec<ConfigCondition> CODEC =
                com.mojang.serialization.codecs.RecordCodecBuilder.mapCodec(i -> i.group(
                        com.mojang.serialization.Codec.STRING.fieldOf("key").forGetter(ConfigCondition::key))
                        .apply(i, ConfigCondition::new));
        public static final ResourceConditionType<ConfigCondition> TYPE = ResourceConditionType.create(
                net.minecraft.resources.Identifier.fromNamespaceAndPath("pala", "config"), CODEC);

        @Override
        public ResourceConditionType<?> getType() {
            return TYPE;
        }

        @Override
        public boolean test(net.minecraft.resources.RegistryOps.RegistryInfoLookup registryInfo) {
            try {
                // getField only sees public fields. A missing field or a non-boolean one throws
                // into the catch, which lets the resource load.
                return PalaConfig.class.getField(key).getBoolean(PalaConfig.get());
            } catch (ReflectiveOperationException | IllegalArgumentException e) {
                Pala.LOGGER.warn("[LanraRio] Condition pala:config : clé booléenne inconnue « {} », ressource chargée.", key);
                return true;
            }
        }
    }

    public static void register() {
        ResourceConditions.register(ConfigCondition.TYPE);
        // Fires for every block broken by any player. afterFrameBreak keeps only frames.
        PlayerBlockBreakEvents.AFTER.register((level, player, pos, state, blockEntity) -> {
            if (level instanceof net.minecraft.server.level.ServerLevel sl
                    && player instanceof net.minecraft.server.level.ServerPlayer sp) {
                afterFrameBreak(sl, sp, pos, state);
            }
        });
    }

    /**
     * Progression de cassage du cadre avec une pioche Silk Touch (option active) : vitesse
     * de la main sur la pierre / hardness / 30. Sinon −1, laissé au calcul vanilla.
     */
    public static float frameDestroyProgress(Player player) {
        if (PalaConfig.get().silkTouchPortalFrames && isSilkPickaxe(player.level(), player.getMainHandItem())) {
            // Same form as vanilla break progress per tick with the right tool. A stone speed of 8
            // gives 8 / 10 / 30 ≈ 0.027 per tick, about 38 ticks. Effects counted by
            // getDestroySpeed apply.
            return player.getDestroySpeed(net.minecraft.world.level.block.Blocks.STONE.defaultBlockState()) / FRAME_HARDNESS / 30.0f;
        }
        // -1 tells the caller to keep the vanilla progress.
        return -1.0f;
    }

    /** Pioche (tag vanilla {@code minecraft:pickaxes}) enchantée Silk Touch. */
    public static boolean isSilkPickaxe(net.minecraft.world.level.Level level, ItemStack stack) {
        // The empty and tag checks come before the registry lookup, and getOrThrow throws if Silk
        // Touch is not registered.
        if (stack.isEmpty() || !stack.is(ItemTags.PICKAXES)) {
            return false;
        }
        Holder<Enchantment> silk =
                level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.SILK_TOUCH);
        return EnchantmentHelper.getItemEnchantmentLevel(silk, stack) > 0;
    }

    private static void afterFrameBreak(net.minecraft.server.level.ServerLevel level,
            net.minecraft.server.level.ServerPlayer player, BlockPos pos, BlockState state) {
        // state is the block as it was before breaking, so HAS_EYE still shows whether an eye was
        // set.
        if (!state.is(net.minecraft.world.level.block.Blocks.END_PORTAL_FRAME)) {
            return;
        }
        // En créatif, rien n'est rendu.
        if (player.isCreative()) {
            return;
        }
        // These drops depend on neither the tool nor silkTouchPortalFrames.
        net.minecraft.world.level.block.Block.popResource(level, pos,
                new ItemStack(net.minecraft.world.item.Items.END_PORTAL_FRAME));
        if (state.getValue(EndPortalFrameBlock.HAS_EYE)) {
            net.minecraft.world.level.block.Block.popResource(level, pos,
                    new ItemStack(net.minecraft.world.item.Items.ENDER_EYE));
            // Only a frame with an eye can border a lit portal, so the portal is cleared only
            // then.
            closePortal(level, pos);
        }
    }

    /**
     * A full portal is 3 × 3 = 9 blocks, well under this bound.
     */
    private static final int MAX_PORTAL_BLOCKS = 64;

    /** Flood-fill horizontal des blocs de portail voisins du cadre, borné à {@link #MAX_PORTAL_BLOCKS}. */
    private static void closePortal(net.minecraft.server.level.ServerLevel level, BlockPos frame) {
        ArrayDeque<BlockPos> todo = new ArrayDeque<>();
        // Holds every block ever queued, so no block is queued twice.
        Set<BlockPos> seen = new HashSet<>();
        // Only the four horizontal neighbours are checked, since portal blocks sit in one layer
        // beside the frames.
        for (net.minecraft.core.Direction d : net.minecraft.core.Direction.Plane.HORIZONTAL) {
            BlockPos next = frame.relative(d);
            if (level.getBlockState(next).is(net.minecraft.world.level.block.Blocks.END_PORTAL) && seen.add(next)) {
                todo.add(next);
            }
        }
        // seen grows when blocks are queued, so the loop stops once more than 64 have been found.
        // Blocks still queued at that point are left in place.
        while (!todo.isEmpty() && seen.size() <= MAX_PORTAL_BLOCKS) {
            BlockPos at = todo.poll();
            // Flag 3 updates neighbours and sends the change to clients.
            level.setBlock(at, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            for (net.minecraft.core.Direction d : net.minecraft.core.Direction.Plane.HORIZONTAL) {
                BlockPos next = at.relative(d);
                if (level.getBlockState(next).is(net.minecraft.world.level.block.Blocks.END_PORTAL) && seen.add(next)) {
                    todo.add(next);
                }
            }
        }
    }
}

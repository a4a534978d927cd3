package fr.lanrario.pala.events;

import fr.lanrario.pala.core.PalaConfig;
import fr.lanrario.pala.core.PalaJobs;
import fr.lanrario.pala.core.PalaLeafDecay;
import fr.lanrario.pala.network.PalaPopup;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Outils et cassage de blocs :
 *  - niveau de Mineur requis pour casser un bloc (table {@code minerLevels}) ;
 *  - XP Mineur (barème {@code pogXp} avec une pioche ou un marteau Of God) et XP Fermier ;
 *  - vein miner : un minerai cassé emporte ses voisins du même type ;
 *  - abattage : une bûche cassée à la hache emporte tout l'arbre, puis ses feuilles se décomposent ;
 *  - lore des outils Of God, d'après leurs modificateurs.
 */
public final class PalaToolEvents {

    /** Bûches abattues au plus en un coup de hache (aucun réglage dans la config). */
    private static final int TREE_MAX_LOGS = 256;

    /**
     * Vrai pendant un cassage en chaîne : chaque bloc repasse par les événements de cassage
     * (protections, XP, fonte), mais ne relance pas de chaîne.
     */
    private static boolean chaining;

    private PalaToolEvents() {}

    public static void register() {
        // Niveau de Mineur requis pour CASSER le bloc ; les joueurs en créatif passent.
        PlayerBlockBreakEvents.BEFORE.register((level, player, pos, state, blockEntity) -> {
            if (!(player instanceof ServerPlayer sp) || sp.hasInfiniteMaterials()) return true;
            Integer required = PalaConfig.get().minerLevels.get(blockId(state));
            if (required == null || PalaJobs.levelOf(sp, "mineur") >= required) return true;
            // Une chaîne qui bute sur un bloc verrouillé s'arrête sans répéter le message.
            if (!chaining) PalaPopup.send(sp, "§cNiveau Mineur " + required + " requis pour casser ce bloc.");
            return false;
        });
        PlayerBlockBreakEvents.AFTER.register((level, player, pos, state, blockEntity) -> {
            if (player instanceof ServerPlayer sp && level instanceof ServerLevel server) {
                afterBreak(sp, server, pos, state);
            }
        });
    }

    private static void afterBreak(ServerPlayer player, ServerLevel level, BlockPos pos, BlockState state) {
        PalaConfig config = PalaConfig.get();
        String id = blockId(state);
        ItemStack tool = player.getMainHandItem();
        // Mineur : avec un outil Of God, pogXp remplace le barème minerXp pour les blocs qu'il liste.
        PalaJobs.onBlockBreak(player, level, pos, state, isGodTool(tool.getItem()) ? config.pogXp.get(id) : null);
        // Fermier : cultures vanilla, puis celles des autres mods que farmerHarvest liste.
        PalaJobEvents.onHarvest(player, state);
        double[] row = config.farmerHarvest.get(id);
        if (row != null && !id.startsWith("minecraft:") && mature(state)) {
            PalaJobEvents.onModdedHarvest(player, id, row[0], (int) row[1]);
        }
        if (chaining) return;
        if (config.veinMinerEnabled && config.veinMinerOres.contains(id)
                && PalaJobs.levelOf(player, "mineur") >= config.veinMinerMinLevel
                && player.hasCorrectToolForDrops(state)) {
            // veinMinerMaxBlocks compte le bloc déjà cassé.
            chain(player, level, pos, s -> s.is(state.getBlock()), config.veinMinerMaxBlocks - 1);
        } else if (config.treeFellerEnabled && state.is(BlockTags.LOGS) && tool.is(ItemTags.AXES)) {
            List<BlockPos> felled = chain(player, level, pos, s -> s.is(BlockTags.LOGS), TREE_MAX_LOGS - 1);
            felled.add(0, pos);
            PalaLeafDecay.schedule(level, felled);
        }
    }

    /**
     * Casse, comme le joueur, les blocs qui conviennent de proche en proche (26 voisins) autour de
     * {@code origin}, au plus {@code max}. Renvoie les positions cassées.
     */
    private static List<BlockPos> chain(ServerPlayer player, ServerLevel level, BlockPos origin,
                                        Predicate<BlockState> match, int max) {
        List<BlockPos> broken = new ArrayList<>();
        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        seen.add(origin);
        queue.add(origin);
        ItemStack tool = player.getMainHandItem();
        chaining = true;
        try {
            while (!queue.isEmpty() && broken.size() < max) {
                BlockPos from = queue.poll();
                for (BlockPos p : BlockPos.betweenClosed(from.offset(-1, -1, -1), from.offset(1, 1, 1))) {
                    if (broken.size() >= max) break;
                    BlockPos next = p.immutable();
                    if (!seen.add(next) || !match.test(level.getBlockState(next))) continue;
                    // Outil cassé ou changé de main : la chaîne s'arrête.
                    if (tool.isEmpty() || player.getMainHandItem() != tool) return broken;
                    // Cassage par le joueur : protections, usure de l'outil, drops et XP comme à la main.
                    if (player.gameMode.destroyBlock(next)) {
                        broken.add(next);
                        queue.add(next);
                    }
                }
            }
        } finally {
            chaining = false;
        }
        return broken;
    }

    /** Récolte mûre : âge maximal, culture Pala mûre, ou bloc sans âge (comme le melon). */
    private static boolean mature(BlockState state) {
        if (PalaCropDrops.isCrop(state.getBlock())) return PalaCropDrops.isMature(state.getBlock());
        for (Property<?> prop : state.getProperties()) {
            if (prop instanceof IntegerProperty ip && ip.getName().equals("age")) {
                int max = 0;
                for (int v : ip.getPossibleValues()) max = Math.max(max, v);
                return state.getValue(ip) >= max;
            }
        }
        return true;
    }

    private static String blockId(BlockState state) {
        return BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString();
    }

    /** Pioches et marteaux Of God, tous niveaux (pala:pickaxe_of_the_god…, pala:hammer_of_the_god…). */
    public static boolean isGodTool(Item item) {
        Identifier id = BuiltInRegistries.ITEM.getKey(item);
        return id.getNamespace().equals("pala")
                && (id.getPath().startsWith("pickaxe_of_the_god") || id.getPath().startsWith("hammer_of_the_god"));
    }

    /**
     * Réécrit la lore d'un outil Of God d'après ses modificateurs (données {@code pala_mod_*}) :
     * une ligne par modificateur posé, pas de lore sans modificateur.
     */
    public static void refreshGodLore(ItemStack stack) {
        if (stack.isEmpty() || !isGodTool(stack.getItem())) return;
        CompoundTag mods = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        List<Component> lines = new ArrayList<>();
        if (mods.getIntOr("pala_mod_smelt", 0) > 0) lines.add(Component.literal("§6Fonte automatique"));
        int fortune = mods.getIntOr("pala_mod_fortune", 0);
        if (fortune > 0) lines.add(Component.literal("§bFortune " + fortune));
        if (lines.isEmpty()) stack.remove(DataComponents.LORE);
        else stack.set(DataComponents.LORE, new ItemLore(lines));
    }
}

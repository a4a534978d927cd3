package fr.lanrario.pala.events;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.phys.AABB;

/** Fonte automatique : les outils portant le mod pala_mod_smelt fondent les objets
 *  lâchés par le bloc cassé. */
public final class PalaSmeltEvents {

    private PalaSmeltEvents() {}

    private static final String SMELTED = "pala_smelted";

    public static void register() {
        // après cassage de bloc par un joueur : fond les items droppés à cet emplacement
        PlayerBlockBreakEvents.AFTER.register((level, player, pos, state, blockEntity) -> {
            if (level instanceof ServerLevel server) smeltAt(server, pos, player.getMainHandItem());
        });
    }

    /** Fond les objets fraîchement lâchés autour de {@code pos}, selon les mods de l'outil. */
    public static void smeltAt(ServerLevel server, BlockPos pos, ItemStack tool) {
        if (tool == null || tool.isEmpty()) return;
        CompoundTag mods = tool.getOrDefault(net.minecraft.core.component.DataComponents.CUSTOM_DATA,
                net.minecraft.world.item.component.CustomData.EMPTY).copyTag();
        // A missing or zero smelt flag leaves the drops untouched.
        if (mods.getIntOr("pala_mod_smelt", 0) <= 0) return;
        // fortune simulée : plus c'est haut, plus les minerais fondus rendent
        int fortune = mods.getIntOr("pala_mod_fortune", 0);
        // The block's cube grown 0.75 on each side, a 2.5-block box centred on the broken block.
        AABB box = new AABB(pos).inflate(0.75);
        for (ItemEntity drop : server.getEntitiesOfClass(ItemEntity.class, box,
                e -> e.getAge() < 2 && !e.entityTags().contains(SMELTED))) {
            ItemStack in = drop.getItem();
            // minerai = tags fer/or/cuivre, id finissant par _ore, ou formes déjà brutes
            boolean ore = in.is(net.minecraft.tags.ItemTags.IRON_ORES)
                    || in.is(net.minecraft.tags.ItemTags.GOLD_ORES)
                    || in.is(net.minecraft.tags.ItemTags.COPPER_ORES)
                    || net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(in.getItem()).getPath().endsWith("_ore")
                    || in.is(Items.RAW_IRON) || in.is(Items.RAW_GOLD) || in.is(Items.RAW_COPPER);
            // Items with no smelting recipe keep their original form.
            server.recipeAccess().getRecipeFor(RecipeType.SMELTING, new SingleRecipeInput(in), server)
                    .ifPresent(rec -> {
                        ItemStack out = rec.value().assemble(new SingleRecipeInput(in));
                        if (!out.isEmpty()) {
                            // fortune : multiplicateur aléatoire 0..fortune+1 (au moins x1) sur les minerais
                            int bonus = ore && fortune > 0 ? server.getRandom().nextInt(fortune + 2) : 1;
                            // Recipe output times stack size times bonus. Example: 1 ingot × 3 raw
                            // iron × 2 = 6 ingots.
                            out.setCount(out.getCount() * in.getCount() * Math.max(1, bonus));
                            drop.setItem(out);
                            drop.addTag(SMELTED);
                        }
                    });
        }
    }
}

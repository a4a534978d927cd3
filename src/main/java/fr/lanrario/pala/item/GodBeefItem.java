package fr.lanrario.pala.item;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Nourriture Of God (steak et pomme de paladium) : se mange comme l'autre nourriture mais n'est
 * jamais consommée. Like the God totem, the "of god" rewards never wear out.
 */
public class GodBeefItem extends Item {

    public GodBeefItem(Properties properties) {
        super(properties);
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        // A copy is eaten, so food and effects apply and the held stack stays whole.
        super.finishUsingItem(stack.copy(), level, entity);
        return stack;
    }
}

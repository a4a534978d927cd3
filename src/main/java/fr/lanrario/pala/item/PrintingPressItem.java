/*
 * Spends the printing press held in the main hand, two blank books and 10 experience levels to add
 * two copies of the enchanted book held in the off hand, so the player ends with three. use()
 * checks the off-hand book, then the blank book count, then the levels, and spends nothing until
 * all three pass, so a failed check costs nothing. Creative players skip the level check and the
 * level cost but still need, and still spend, the two books.
 */
package fr.lanrario.pala.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * Presse à imprimer : un livre enchanté en main secondaire + 10 niveaux
 * → 3 exemplaires identiques. Coût : 2 livres vierges + 10 levels.
 */
public class PrintingPressItem extends Item {

    private static final int LEVELS = 10;

    public PrintingPressItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Acts only on the server and only for a main-hand use, because the press is shrunk from
        // the main hand at the end.
        if (!level.isClientSide() && player instanceof ServerPlayer sp && hand == InteractionHand.MAIN_HAND) {
            ItemStack book = sp.getOffhandItem();
            if (!book.is(Items.ENCHANTED_BOOK) || !book.has(DataComponents.STORED_ENCHANTMENTS)) {
                fr.lanrario.pala.network.PalaPopup.send(sp, "§cTenez un livre enchanté en seconde main.");
                return InteractionResult.FAIL;
            }
            // countItem sums across all slots, so two books split over two stacks pass this check.
            if (sp.getInventory().countItem(Items.BOOK) < 2) {
                fr.lanrario.pala.network.PalaPopup.send(sp, "§cIl faut 2 livres vierges dans l'inventaire.");
                return InteractionResult.FAIL;
            }
            if (!sp.isCreative() && sp.experienceLevel < LEVELS) {
                fr.lanrario.pala.network.PalaPopup.send(sp, "§cIl faut " + LEVELS + " niveaux d'expérience.");
                return InteractionResult.FAIL;
            }
            // Consommation des 2 livres vierges + 10 levels.
            int left = 2;
            // Takes books slot by slot until two are gone; for example, a stack of 1 followed by a
            // stack of 5 leaves 0 and 4.
            for (int i = 0; i < sp.getInventory().getContainerSize() && left > 0; i++) {
                ItemStack s = sp.getInventory().getItem(i);
                if (s.is(Items.BOOK)) {
                    int t = Math.min(left, s.getCount());
                    s.shrink(t);
                    left -= t;
                }
            }
            if (!sp.isCreative()) sp.giveExperienceLevels(-LEVELS);
            for (int i = 0; i < 2; i++) {
                // Each copy keeps the original's components, including its stored enchantments.
                // placeItemBackInInventory stores the copy where it fits and drops it when the
                // inventory cannot take it.
                sp.getInventory().placeItemBackInInventory(book.copyWithCount(1), net.minecraft.util.Prediction.SERVER_ONLY);
            }
            // La presse elle-même est consommée.
            sp.getMainHandItem().shrink(1);
            fr.lanrario.pala.network.PalaPopup.send(sp, "§aLivre imprimé en 3 exemplaires.");
            return InteractionResult.SUCCESS;
        }
        // Client-side and off-hand uses report success without doing anything.
        return InteractionResult.SUCCESS;
    }
}

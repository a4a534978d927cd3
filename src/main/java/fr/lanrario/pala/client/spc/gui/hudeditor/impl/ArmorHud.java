/*
 * Draws the player's four armor pieces stacked vertically over the shared background. In the
 * editor, when no armor is worn, a diamond set is drawn as a preview. Outside the editor, an empty
 * set draws only the background, or nothing when the no-armor background setting is off.
 */
package fr.lanrario.pala.client.spc.gui.hudeditor.impl;

import fr.lanrario.pala.client.spc.feature.Setting;
import fr.lanrario.pala.client.spc.feature.Type;
import fr.lanrario.pala.client.spc.gui.hudeditor.HudMod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Affiche l'armure du joueur.
 */
public class ArmorHud extends HudMod {

    private static final String NO_ARMOR_BACKGROUND = "Fond sans armure";

    private static final EquipmentSlot[] SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
    };
    /**
     * Y offsets from top to bottom; index i lines up with SLOTS[i] and items[i].
     */
    private static final int[] OFFSETS = {2, 18, 36, 53};

    public ArmorHud() {
        super("armor_status", "Armure", "Affiche ton armure sur le HUD.", Type.HUD, 25, 70);
        addSetting(Setting.mode("Mode", "Moderne", "Classique"));
        addSetting(Setting.checkBox("Fond", true));
        addSetting(Setting.checkBox(NO_ARMOR_BACKGROUND, true));
    }

    @Override
    public void render(GuiGraphicsExtractor g, Minecraft client, boolean editor) {
        ItemStack[] items = new ItemStack[4];
        boolean empty = true;
        for (int i = 0; i < 4; i++) {
            items[i] = client.player == null ? ItemStack.EMPTY : client.player.getItemBySlot(SLOTS[i]);
            // empty stays true only when all four slots are empty.
            empty &= items[i].isEmpty();
        }

        if (editor && empty) {
            items = new ItemStack[]{
                    new ItemStack(Items.DIAMOND_HELMET),
                    new ItemStack(Items.DIAMOND_CHESTPLATE),
                    new ItemStack(Items.DIAMOND_LEGGINGS),
                    new ItemStack(Items.DIAMOND_BOOTS)
            };
            empty = false;
        }

        // Returning before drawBackground hides the whole box, background included.
        if (empty && !isChecked(NO_ARMOR_BACKGROUND)) return;

        drawBackground(g, editor);

        for (int i = 0; i < 4; i++) {
            if (!items[i].isEmpty()) {
                g.item(items[i], 4, OFFSETS[i]);
                // Decorations overlay the slot, for example the durability bar, at the same
                // position as the item.
                g.itemDecorations(client.font, items[i], 4, OFFSETS[i]);
            }
        }
    }
}

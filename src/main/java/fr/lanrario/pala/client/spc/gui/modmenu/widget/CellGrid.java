/*
 * Edits an 11x11 boolean grid owned by the setting, drawn as a 121-pixel square near the row's
 * right edge. Preset thumbnails sit to its left in columns of three, and a button below the grid
 * clears every cell. render and mouseClicked each compute the same geometry on their own, so any
 * layout change must be made in both. Clicks change the setting's array in place rather than
 * replacing it.
 */
package fr.lanrario.pala.client.spc.gui.modmenu.widget;

import fr.lanrario.pala.client.spc.feature.Setting;
import fr.lanrario.pala.client.spc.gui.Render2D;
import fr.lanrario.pala.client.spc.gui.Style;
import fr.lanrario.pala.client.spc.gui.modmenu.Panel;
import fr.lanrario.pala.client.spc.util.MathUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * {@code CELLGRID} : the 11x11 cell grid with the preset chips and the
 * "clear all" button.
 */
public class CellGrid extends SettingWidget {

    /** The preset shapes offered by the grid's preset chips. */
    public static final List<boolean[][]> PRESETS = new ArrayList<>();

    private static final String ERASE = "Tout effacer";

    public CellGrid(Setting setting, Panel panel, int y) {
        super(setting, panel, y);
        // Tall enough for the 121-pixel grid and for the clear button, which spans top+135 to
        // top+155.
        setH(160);
    }

    @Override
    public void render(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        Render2D.text(g, setting.getName(), panel.getX() + 20, top() + 8, Style.accent(), 1.0f);

        Render2D.roundedRect(g, right() - 140, top() + 5, 121, 121, 2, Style.getColor(50), 0);
        boolean[][] cells = setting.getCells();
        for (int i = 0; i < 11; i++) {
            for (int j = 0; j < 11; j++) {
                int x = right() - 140 + j * 11;
                int y = top() + 5 + i * 11;
                boolean hover = MathUtil.withinBox(x, y, 11, 11, mouseX, mouseY);
                int c = 0;
                // Filled cells brighten when hovered, and empty cells are tinted only under the
                // mouse; c stays 0 otherwise, so the cell is not drawn.
                if (cells[i][j]) {
                    c = hover ? 0x70FFFFFF : 0x50FFFFFF;
                } else if (hover) {
                    c = 0x20FFFFFF;
                }
                if (c != 0) Render2D.rect(g, x, y, 11, 11, c);
            }
        }

        int i = 0;
        int j = 0;
        // Presets fill a column of three going down, then the next column starts 42 pixels to the
        // left; the fourth preset gets i=0, j=1, so x = right-227.
        for (boolean[][] p : PRESETS) {
            int x = right() - 185 - j * 42;
            int y = top() + 5 + i * 42;
            Render2D.roundedRect(g, x, y, 37, 37, 2,
                    Style.getColor(MathUtil.withinBox(x, y, 37, 37, mouseX, mouseY) ? 60 : 40), 0);
            for (int ci = 0; ci < 11; ci++) {
                for (int cj = 0; cj < 11; cj++) {
                    // Each grid cell becomes a 2-pixel dot, so the 22-pixel pattern fits inside
                    // the 37-pixel chip.
                    if (p[ci][cj]) Render2D.rect(g, x + 7 + cj * 2, y + 8 + ci * 2, 2, 2, 0xFFFFFFFF);
                }
            }
            i++;
            if (i % 3 == 0) { j++; i = 0; }
        }

        int w = Render2D.width(ERASE, 1.0f);
        int bx = right() - 20 - w;
        int by = top() + 135;
        Render2D.roundedRect(g, bx - 9, by, w + 10, 20, 2,
                Style.getColor(MathUtil.withinBox(bx - 9, by, w + 10, 20, mouseX, mouseY) ? 50 : 30), 0);
        Render2D.text(g, ERASE, bx - 4, by + 6, -1, 1.0f);
    }

    @Override
    public boolean mouseClicked(int mouseX, int mouseY, int button) {
        boolean[][] cells = setting.getCells();

        for (int i = 0; i < 11; i++) {
            for (int j = 0; j < 11; j++) {
                // The mouse button is not checked, so any button toggles the first cell under the
                // cursor.
                if (MathUtil.withinBox(right() - 140 + j * 11, top() + 5 + i * 11, 11, 11, mouseX, mouseY)) {
                    cells[i][j] = !cells[i][j];
                    return true;
                }
            }
        }

        int i = 0;
        int j = 0;
        for (boolean[][] p : PRESETS) {
            int x = right() - 185 - j * 42;
            int y = top() + 5 + i * 42;
            if (MathUtil.withinBox(x, y, 37, 37, mouseX, mouseY)) {
                for (int r = 0; r < 11; r++) {
                    // Copies the values row by row, so later edits to the grid never change the
                    // preset; each preset needs at least 11 rows of 11 cells.
                    System.arraycopy(p[r], 0, cells[r], 0, 11);
                }
                return true;
            }
            i++;
            if (i % 3 == 0) { j++; i = 0; }
        }

        int w = Render2D.width(ERASE, 1.0f);
        int bx = right() - 20 - w;
        // Same box as the one drawn in render, with by = top+135 written inline.
        if (MathUtil.withinBox(bx - 9, top() + 135, w + 10, 20, mouseX, mouseY)) {
            for (boolean[] row : cells) {
                Arrays.fill(row, false);
            }
            return true;
        }
        return false;
    }
}

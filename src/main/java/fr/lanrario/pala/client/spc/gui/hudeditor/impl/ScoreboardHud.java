/*
 * Redraws the sidebar scoreboard as a movable widget with an optional background and an optional
 * score column. render collects up to 15 lines, either from the world's sidebar objective or, in
 * edit mode, from fixed sample names. It then sizes the widget to the text and draws a title row
 * above one row per line. shouldRender always returns false, so the regular HUD pass never draws
 * it.
 */
package fr.lanrario.pala.client.spc.gui.hudeditor.impl;

import fr.lanrario.pala.client.spc.feature.Setting;
import fr.lanrario.pala.client.spc.feature.Type;
import fr.lanrario.pala.client.spc.gui.Render2D;
import fr.lanrario.pala.client.spc.gui.hudeditor.HudMod;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.numbers.NumberFormat;
import net.minecraft.network.chat.numbers.StyledFormat;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.PlayerScoreEntry;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

/**
 * HUD du tableau des scores : fond léger optionnel et possibilité de masquer
 * les nombres de points. L'objectif de la sidebar est lu en vanilla ; en mode
 * édition des données d'exemple sont affichées.
 */
public class ScoreboardHud extends HudMod {

    private static final String HIDE_NUMBERS = "Masquer les scores";
    /**
     * The title row is slightly darker (alpha 0x60) than the entry rows (0x50).
     */
    private static final int TITLE_BG = 0x60000000;
    private static final int LINE_BG = 0x50000000;
    private static final String[] SAMPLE = {"Steve", "Alex", "Zuri", "Sunny", "Noor", "Makena", "Kai", "Efe", "Ari"};

    private record Line(Component name, Component score) {}

    public ScoreboardHud() {
        super("scoreboard", "Tableau des scores", "Permet de déplacer et d'alléger le tableau des scores.",
                Type.TWEAKS, 100, 90);
        addSetting(Setting.checkBox("Fond", true));
        addSetting(Setting.checkBox(HIDE_NUMBERS, false));
    }

    @Override
    public boolean hasOwnDefaultPosition() {
        return true;
    }

    @Override
    protected int[] defaultPosition(final int screenW, final int screenH) {
        // Places the widget at the right edge with a 1 px margin, centred vertically. A widget
        // taller than the screen is clamped to y 0.
        return new int[] {
                screenW - getW() - 1,
                Math.max(0, screenH / 2 - getH() / 2)
        };
    }

    @Override
    public boolean shouldRender(final Minecraft mc) {
        return false;
    }

    @Override
    public void render(final GuiGraphicsExtractor g, final Minecraft mc, final boolean editMode) {
        final List<Line> lines = new ArrayList<>();
        // Edit mode ignores the real objective so that the sample is always shown while the widget
        // is being placed.
        final Objective objective = editMode ? null : sidebar(mc);
        final Component title;
        if (objective != null) {
            title = objective.getDisplayName();
            final Scoreboard scoreboard = objective.getScoreboard();
            final NumberFormat format = objective.numberFormatOrDefault(StyledFormat.SIDEBAR_DEFAULT);
            // Drops hidden entries, then sorts by score descending, breaking ties by owner name
            // ignoring case, and keeps at most 15 lines.
            scoreboard.listPlayerScores(objective).stream()
                    .filter(e -> !e.isHidden())
                    .sorted(Comparator.comparingInt(PlayerScoreEntry::value)
                            .reversed()
                            .thenComparing(PlayerScoreEntry::owner, String.CASE_INSENSITIVE_ORDER))
                    .limit(15)
                    .forEach(e -> {
                        final PlayerTeam team = scoreboard.getPlayersTeam(e.owner());
                        // Names get their team prefix and colour. Scores use the objective's
                        // number format, or the sidebar default if it has none.
                        lines.add(new Line(PlayerTeam.formatNameForTeam(team, e.ownerName()), e.formatValue(format)));
                    });
        } else if (editMode) {
            title = Component.literal("Tableau des scores");
            for (int i = 0; i < SAMPLE.length; i++) {
                lines.add(new Line(Component.literal(SAMPLE[i]),
                        Component.literal("§c" + (SAMPLE.length - 1 - i))));
            }
        } else {
            // Outside edit mode with no sidebar objective, nothing is drawn and the size stays as
            // it was.
            return;
        }

        final Font font = mc.font;
        final boolean background = isBackground();
        final boolean numbers = !isChecked(HIDE_NUMBERS);
        final int lineH = font.lineHeight; // 9
        // Content width is the title plus 2, or the widest line if larger. With scores shown, the
        // width of ": " reserves a gap between the name and the right-aligned score.
        int width = font.width(title) + 2;
        for (final Line l : lines) {
            width = Math.max(width, font.width(l.name())
                    + (numbers ? (font.width(": ") + font.width(l.score())) : 0));
        }
        // Adds 2 px of padding on each side.
        final int boxW = width + 4;
        setW(boxW);
        // One row per line, plus the title and a 1 px separator: 9 sample lines at 9 px give 91.
        setH((lines.size() + 1) * lineH + 1);

        if (background) {
            Render2D.rect(g, 0, 0, boxW, lineH, TITLE_BG);
            Render2D.rect(g, 0, lineH, boxW, 1, LINE_BG);
        }
        g.text(font, title, 2 + width / 2 - font.width(title) / 2, 1, 0xFFFFFFFF, false);
        int y = lineH + 1;
        for (final Line l : lines) {
            if (background) {
                Render2D.rect(g, 0, y, boxW, lineH, LINE_BG);
            }
            g.text(font, l.name(), 2, y, 0xFFFFFFFF, false);
            if (numbers) {
                // Scores are right-aligned 2 px from the edge.
                g.text(font, l.score(), boxW - 2 - font.width(l.score()), y, 0xFFFFFFFF, false);
            }
            y += lineH;
        }
    }

    private static Objective sidebar(final Minecraft mc) {
        if (mc.level == null) {
            return null;
        }
        return mc.level.getScoreboard().getDisplayObjective(DisplaySlot.SIDEBAR);
    }
}

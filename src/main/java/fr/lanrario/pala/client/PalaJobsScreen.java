/*
 * Builds a read-only jobs panel from a text payload of newline-separated lines, each with five
 * pipe-separated fields, parsed once in the constructor. init sizes and centers the panel from the
 * entry count and the screen size and places the close button, so it must run before either draw
 * method uses panelX and panelY. The background pass draws the dimmed backdrop and panel, then the
 * render pass draws the title and one row per job with its text and progress bar.
 */
package fr.lanrario.pala.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Ecran des metiers : niveau et progression d'XP par metier. Les donnees
 * arrivent au format {@code cle|niveau|xp|precedent|suivant}, une entree par
 * ligne.
 */
public class PalaJobsScreen extends Screen {

    /**
     * previous and next bound the XP range of the current level; a next of zero or less marks the
     * maximum level.
     */
    private record JobEntry(String key, int level, long xp, long previous, long next) {}

    private final List<JobEntry> jobs = new ArrayList<>();
    private int panelX, panelY;
    private int panelWidth = 280;
    private int panelHeight;

    public PalaJobsScreen(String payload) {
        super(Component.translatable("screen.pala.jobs"));
        if (payload == null) return;
        for (String line : payload.split("\n")) {
            String[] parts = line.split("\\|");
            // Lines without exactly five fields are skipped, and a line with a non-numeric field
            // is dropped by the catch, so bad input gives fewer rows rather than an error.
            if (parts.length != 5) continue;
            try {
                jobs.add(new JobEntry(parts[0], Integer.parseInt(parts[1]),
                        Long.parseLong(parts[2]), Long.parseLong(parts[3]),
                        Long.parseLong(parts[4])));
            } catch (NumberFormatException e) {
                // Ligne corrompue ignoree.
            }
        }
    }

    @Override
    protected void init() {
        // 44 pixels for the title, 38 per row and 30 for the button; three jobs give 44 + 114 + 30
        // = 188.
        panelHeight = 44 + jobs.size() * 38 + 30;
        panelX = (width - panelWidth) / 2;
        panelY = (height - panelHeight) / 2;
        addRenderableWidget(Button.builder(Component.literal("Fermer"), b -> onClose())
                .bounds(panelX + panelWidth / 2 - 60, panelY + panelHeight - 26, 120, 20).build());
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        graphics.fill(0, 0, width, height, 0x99000000);
        graphics.fill(panelX, panelY, panelX + panelWidth, panelY + panelHeight, 0xF0181818);
        graphics.fill(panelX, panelY, panelX + panelWidth, panelY + 2, 0xFFFFAA00);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(font, Component.literal("\u00a76M\u00e9tiers"),
                panelX + panelWidth / 2, panelY + 12, 0xFFFFAA00);
        int y = panelY + 32;
        if (jobs.isEmpty()) {
            graphics.text(font, Component.literal("\u00a77Aucune donn\u00e9e de m\u00e9tier re\u00e7ue."),
                    panelX + 16, y, 0xFFAAAAAA);
        }
        for (JobEntry job : jobs) {
            graphics.text(font, Component.literal(displayName(job.key()) + " \u00a77\u2014 niveau \u00a7a" + job.level()),
                    panelX + 16, y, 0xFFFFFFFF);
            // The same next <= 0 rule as drawBar, showing a label instead of an xp / next ratio.
            String xpLine = job.next() <= 0 ? "\u00a77Niveau maximum"
                    : "\u00a77" + job.xp() + " / " + job.next() + " XP";
            graphics.text(font, Component.literal(xpLine), panelX + 16, y + 12, 0xFFAAAAAA);
            drawBar(graphics, panelX + 150, y + 3, 112, 8, job);
            y += 38;
        }
    }

    /** Barre de progression : part du precedent et arrive au palier suivant. */
    private void drawBar(GuiGraphicsExtractor graphics, int x, int y, int w, int h, JobEntry job) {
        graphics.fill(x, y, x + w, y + h, 0xFF333333);
        // At maximum level the bar is drawn full instead of computing a ratio.
        if (job.next() <= 0) {
            graphics.fill(x, y, x + w, y + h, 0xFF55FF55);
            return;
        }
        // The Math.max(1, ...) avoids division by zero when both bounds are equal; done is clamped
        // at 0 when xp is below previous, and filled is capped at w once xp passes next. Example:
        // previous 100, next 300, xp 200, w 112 gives span 200, done 100 and filled 100 * 112 /
        // 200 = 56.
        long span = Math.max(1, job.next() - job.previous());
        long done = Math.max(0, job.xp() - job.previous());
        int filled = (int) Math.min(w, done * w / span);
        graphics.fill(x, y, x + filled, y + h, 0xFF55FF55);
    }

    private static String displayName(String key) {
        return switch (key) {
            case "mineur" -> "Mineur";
            case "fermier" -> "Fermier";
            case "chasseur" -> "Chasseur";
            case "alchimiste" -> "Alchimiste";
            // Unknown keys are shown as received.
            default -> key;
        };
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the panel is open.
        return false;
    }
}

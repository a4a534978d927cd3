package fr.lanrario.pala.client.sp.gui;

import fr.lanrario.pala.client.sp.SpTextures;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

/**
 * Dessin de base partagé par les écrans LanraRio : rectangles aux bords arrondis et images du dossier
 * {@code assets}. Les coins arrondis sont approximés avec des rectangles.
 */
public final class SpDraw {
    private SpDraw() {
    }

    /**
     * Rectangle aux coins arrondis (rayon d'un pixel) : une bande centrale pleine hauteur, puis les deux
     * bandes latérales sans leurs pixels de coin.
     */
    public static void roundedRect(GuiGraphicsExtractor g, int x, int y, int w, int h, int color) {
        // Below 3 px there is no room for the corner cut, so a plain rectangle is drawn.
        if (w < 3 || h < 3) {
            g.fill(x, y, x + w, y + h, color);
            return;
        }
        // For w=10, h=6 at 0,0, the centre covers columns 1-8 on rows 0-5. The sides cover columns
        // 0 and 9 on rows 1-4, and the four corner pixels stay empty.
        g.fill(x + 1, y, x + w - 1, y + h, color);
        g.fill(x, y + 1, x + 1, y + h - 1, color);
        g.fill(x + w - 1, y + 1, x + w, y + h - 1, color);
    }

    /** Contour d'un rectangle aux coins arrondis ; rien n'est dessiné si le rectangle est trop petit. */
    public static void roundedOutline(GuiGraphicsExtractor g, int x, int y, int w, int h, int color) {
        if (w < 3 || h < 3) {
            return;
        }
        // Top and bottom edges skip the corner columns, matching the shape of roundedRect.
        g.fill(x + 1, y, x + w - 1, y + 1, color);
        g.fill(x + 1, y + h - 1, x + w - 1, y + h, color);
        g.fill(x, y + 1, x + 1, y + h - 1, color);
        g.fill(x + w - 1, y + 1, x + w, y + h - 1, color);
    }

    /**
     * Dessine une image du dossier textures à la taille demandée. Retourne false si elle n'est pas encore
     * chargée (l'appelant peut alors afficher un rendu de secours).
     */
    public static boolean picture(GuiGraphicsExtractor g, Identifier id, int x, int y, int w, int h,
            int color) {
        if (!SpTextures.isRegistered(id)) {
            return false;
        }
        // Sizes come from the cache. 0 means the PNG was never read.
        int texW = SpTextures.getWidth(id);
        int texH = SpTextures.getHeight(id);
        if (texW <= 0 || texH <= 0) {
            return false;
        }
        // The whole texture is stretched to w x h, and its aspect ratio is not kept.
        g.blit(RenderPipelines.GUI_TEXTURED, id, x, y, 0f, 0f, w, h, texW, texH, texW, texH, color);
        return true;
    }

    /**
     * Couvre toute la surface demandée avec l'image (zoom + recadrage centré, équivalent du "cover"), pour
     * que l'image occupe l'intégralité de l'écran sans laisser de marge ni se déformer. Le recadrage passe
     * par les coordonnées UV de {@code blit}. Retourne false si l'image n'est pas encore chargée.
     */
    public static boolean cover(GuiGraphicsExtractor g, Identifier id, int w, int h) {
        if (!SpTextures.isRegistered(id)) {
            return false;
        }
        int texW = SpTextures.getWidth(id);
        int texH = SpTextures.getHeight(id);
        if (texW <= 0 || texH <= 0 || w <= 0 || h <= 0) {
            return false;
        }
        // Example with a 1000x1000 texture: a 400x200 screen (aspect 2) gives srcW=1000, srcH=500,
        // v=250. A 200x400 screen (aspect 0.5) gives srcW=500, u=250.
        float screenAspect = (float) w / h;
        float texAspect = (float) texW / texH;
        int srcW;
        int srcH;
        int u;
        int v;
        if (screenAspect > texAspect) {
            // L'écran est plus large que l'image : on coupe haut et bas.
            srcW = texW;
            srcH = Math.round(texW / screenAspect);
            u = 0;
            v = (texH - srcH) / 2;
        } else {
            // L'écran est plus haut que l'image : on coupe les côtés.
            srcH = texH;
            srcW = Math.round(texH * screenAspect);
            u = (texW - srcW) / 2;
            v = 0;
        }
        // The srcW x srcH window at (u,v) is stretched over 0,0 to w,h. The image always starts at
        // the screen origin.
        g.blit(RenderPipelines.GUI_TEXTURED, id, 0, 0, u, v, w, h, srcW, srcH, texW, texH, 0xFFFFFFFF);
        return true;
    }

    /** Valeur de survol animée en ~0,2 s. */
    public static final class Hover {
        private static final float DURATION_S = 0.2f;
        private float value;
        private long last = System.nanoTime();

        public float update(boolean hovered) {
            long now = System.nanoTime();
            // dt is capped at 0.1 s, so a long gap between frames moves the value at most half
            // way.
            float dt = Math.min(0.1f, (now - this.last) / 1_000_000_000f);
            this.last = now;
            float step = dt / DURATION_S;
            // The value is clamped to 0..1. A full transition takes 0.2 s regardless of frame
            // rate.
            this.value = hovered ? Math.min(1f, this.value + step) : Math.max(0f, this.value - step);
            return this.value;
        }
    }
}

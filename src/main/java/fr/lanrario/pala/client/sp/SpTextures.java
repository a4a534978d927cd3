/*
 * Registers the mod's built-in GUI images with Minecraft's texture manager and keeps its own cache
 * of the loaded textures. The cache records each image's pixel size and lets callers check that
 * the manager still holds the same object. Images are read from the jar under
 * /assets/<namespace>/<path>; a failed load leaves no cache entry, so isRegistered is false and
 * the size getters return 0.
 */
package fr.lanrario.pala.client.sp;

import fr.lanrario.pala.Pala;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureContents;
import net.minecraft.resources.Identifier;

/**
 * Textures PNG intégrées au mod, enregistrées auprès du gestionnaire de textures de Minecraft.
 */
public final class SpTextures {
    public static final String NAMESPACE = "pala";

    public static final Identifier BACKGROUND = id("background");
    public static final Identifier LOGO = id("logo");
    public static final Identifier DISCORD = id("discord");
    public static final Identifier OPTIONS = id("options");
    public static final Identifier QUIT = id("quit");
    public static final Identifier CROSS = id("cross");
    public static final Identifier MODS = id("mods");
    public static final Identifier SETTINGS = id("settings");

    private static final Map<Identifier, SpTexture> CACHE = new HashMap<>();

    private SpTextures() {
    }

    private static Identifier id(String name) {
        // Example: id("logo") gives pala:textures/gui/sp/logo.png, which jarPath turns into
        // /assets/pala/textures/gui/sp/logo.png.
        return Identifier.fromNamespaceAndPath(NAMESPACE, "textures/gui/sp/" + name + ".png");
    }

    private static String jarPath(Identifier id) {
        return "/assets/" + id.getNamespace() + "/" + id.getPath();
    }

    /**
     * Charge (si nécessaire) et enregistre la texture. Peut être appelé plusieurs fois.
     */
    public static boolean register(Identifier id, boolean blur) {
        Minecraft minecraft = Minecraft.getInstance();
        SpTexture cached = CACHE.get(id);
        // The cached texture is reused only when the manager's current texture for this id is that
        // same instance; if the manager holds another object or none, the image is loaded and
        // registered again.
        if (cached != null && minecraft.getTextureManager().getTexture(id) == cached) {
            return true;
        }
        try {
            SpTexture texture = new SpTexture(id, jarPath(id), blur);
            TextureContents contents = texture.loadContents(minecraft.getResourceManager());
            // The image is uploaded into the texture before the manager receives it.
            texture.apply(contents);
            minecraft.getTextureManager().register(id, texture);
            CACHE.put(id, texture);
            Pala.LOGGER.info("[LanraRio Client] Texture enregistrée : {} ({}x{})", id, texture.getWidth(),
                    texture.getHeight());
            return true;
        } catch (Throwable t) {
            Pala.LOGGER.error("[LanraRio Client] Échec d'enregistrement de la texture " + id, t);
            // Dropping the entry on failure stops isRegistered and the size getters from reporting
            // an earlier texture.
            CACHE.remove(id);
            return false;
        }
    }

    public static boolean isRegistered(Identifier id) {
        SpTexture cached = CACHE.get(id);
        try {
            return cached != null && Minecraft.getInstance().getTextureManager().getTexture(id) == cached;
        } catch (Throwable t) {
            // Any exception while querying the manager counts as not registered.
            return false;
        }
    }

    public static int getWidth(Identifier id) {
        SpTexture cached = CACHE.get(id);
        return cached != null ? cached.getWidth() : 0;
    }

    public static int getHeight(Identifier id) {
        SpTexture cached = CACHE.get(id);
        return cached != null ? cached.getHeight() : 0;
    }
}

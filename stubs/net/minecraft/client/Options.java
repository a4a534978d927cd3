// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.minecraft.sounds.SoundSource;

/** Key bindings and the few options the mod reads; saved to and loaded from options.txt. */
public class Options {
    public final KeyMapping keyUp = new KeyMapping("key.forward", 26, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyLeft = new KeyMapping("key.left", 4, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyDown = new KeyMapping("key.back", 22, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyRight = new KeyMapping("key.right", 7, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyJump = new KeyMapping("key.jump", 44, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyShift = new KeyMapping("key.sneak", 225, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keySprint = new KeyMapping("key.sprint", 224, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", 8, KeyMapping.Category.INVENTORY);
    public final KeyMapping keyChat = new KeyMapping("key.chat", 23, KeyMapping.Category.MULTIPLAYER);
    public final KeyMapping keyFriends = new KeyMapping("key.friends", 18, KeyMapping.Category.MULTIPLAYER);
    public final KeyMapping keyPlayerList = new KeyMapping("key.playerlist", 43, KeyMapping.Category.MULTIPLAYER);
    public final KeyMapping keyScreenshot = new KeyMapping("key.screenshot", 59, KeyMapping.Category.MISC);
    public final KeyMapping keyAttack = new KeyMapping("key.attack", InputConstants.Type.MOUSE, 1, KeyMapping.Category.GAMEPLAY);
    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE, 3, KeyMapping.Category.GAMEPLAY);

    private final OptionInstance<Integer> fov = new OptionInstance<>("options.fov", 70);
    private final OptionInstance<Double> gamma = new OptionInstance<>("options.gamma", 0.5);
    private final OptionInstance<Boolean> highContrastBlockOutline = new OptionInstance<>("options.accessibility.high_contrast_block_outline", false);
    private final Map<SoundSource, Float> volumes = new EnumMap<>(SoundSource.class);
    private final File optionsFile;
    private CameraType cameraType = CameraType.FIRST_PERSON;

    /**
     * Unlike the game's Options, which keeps the Minecraft instance and loads options.txt from its
     * constructor, this one ignores that argument and reads nothing until load() is called.
     */
    public Options(Minecraft minecraft, File gameDirectory) {
        this.optionsFile = new File(gameDirectory, "options.txt");
    }

    public OptionInstance<Integer> fov() { return fov; }

    public OptionInstance<Double> gamma() { return gamma; }

    public OptionInstance<Boolean> highContrastBlockOutline() { return highContrastBlockOutline; }

    public CameraType getCameraType() { return cameraType; }

    public void setCameraType(CameraType type) { this.cameraType = type; }

    public float getSoundSourceVolume(SoundSource source) { return volumes.getOrDefault(source, 1.0F); }

    /**
     * Fixed at true here and never read from or written to options.txt, whereas the game keeps
     * this as a saved setting that defaults to true.
     */
    public boolean useNativeTransport() { return true; }

    /** Reads options.txt (if any) and rebinds the keys it names. */
    public void load() {
        if (!optionsFile.isFile()) return;
        try {
            for (String line : Files.readAllLines(optionsFile.toPath(), StandardCharsets.UTF_8)) {
                int colon = line.indexOf(':');
                if (colon < 0) continue;
                String name = line.substring(0, colon), value = line.substring(colon + 1);
                if (name.startsWith("key_")) {
                    KeyMapping m = KeyMapping.ALL.get(name.substring(4));
                    if (m != null) m.setKey(InputConstants.getKey(value));
                } else if (name.equals("fov")) {
                    fov.set(Integer.parseInt(value));
                } else if (name.equals("gamma")) {
                    gamma.set(Double.parseDouble(value));
                } else if (name.equals("highContrastBlockOutline")) {
                    highContrastBlockOutline.set(Boolean.parseBoolean(value));
                } else if (name.startsWith("soundCategory_")) {
                    for (SoundSource s : SoundSource.values()) {
                        if (s.getName().equals(name.substring(14))) volumes.put(s, Float.parseFloat(value));
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            // a damaged file leaves the defaults in place, as the game does
        }
        KeyMapping.resetMapping();
    }

    /**
     * Writes only the few options this stub holds, while the game writes every option it has, so
     * other settings in an existing options.txt are not kept once this overwrites it.
     */
    public void save() {
        List<String> lines = new ArrayList<>();
        lines.add("fov:" + fov.get());
        lines.add("gamma:" + gamma.get());
        lines.add("highContrastBlockOutline:" + highContrastBlockOutline.get());
        for (Map.Entry<SoundSource, Float> e : volumes.entrySet()) lines.add("soundCategory_" + e.getKey().getName() + ":" + e.getValue());
        for (KeyMapping m : KeyMapping.ALL.values()) lines.add("key_" + m.getName() + ":" + m.getKey().getName());
        try {
            Files.createDirectories(optionsFile.toPath().getParent());
            Files.write(optionsFile.toPath(), lines, StandardCharsets.UTF_8);
        } catch (IOException e) {
            System.err.println("Failed to save options: " + e);
        }
    }
}

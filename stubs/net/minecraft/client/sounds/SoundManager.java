// Stand-in: the host's class, reduced to what the mod calls.
package net.minecraft.client.sounds;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.client.resources.sounds.SoundInstance;

/** No audio: every sound asked to play is recorded. */
public class SoundManager {
    public final List<SoundInstance> played = new CopyOnWriteArrayList<>();

    public void play(SoundInstance sound) { played.add(sound); }
}

// Stand-in for Minecraft's SoundEventAccessor: the files of one sound event; cloneEntry picks one.
package net.minecraft.client.audio;

import java.util.List;
import java.util.Random;

public class SoundEventAccessor {
    private static final Random RANDOM = new Random();
    private final List<Sound> sounds;

    public SoundEventAccessor(List<Sound> sounds) {
        this.sounds = sounds;
    }

    public Sound func_148720_g() {
        return sounds.isEmpty() ? SoundHandler.field_147700_a : sounds.get(RANDOM.nextInt(sounds.size()));
    }
}

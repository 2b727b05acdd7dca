// Stand-in for Minecraft's SoundEventAccessor: the files of one sound event; cloneEntry picks one.
package net.minecraft.client.audio;

import java.util.List;
import java.util.Random;

import net.minecraft.util.ResourceLocation;

public class SoundEventAccessor {
    private static final Random RANDOM = new Random();
    private final ResourceLocation location;
    private final List<Sound> sounds;

    public SoundEventAccessor(ResourceLocation location, List<Sound> sounds) {
        this.location = location;
        this.sounds = sounds;
    }

    public Sound func_148720_g() {
        return sounds.isEmpty() ? SoundHandler.field_147700_a : sounds.get(RANDOM.nextInt(sounds.size()));
    }
}

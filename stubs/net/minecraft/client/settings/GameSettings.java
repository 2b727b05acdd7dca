// Stand-in for Minecraft's GameSettings: particle setting, hidden HUD and the volume sliders.
package net.minecraft.client.settings;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.util.SoundCategory;

public class GameSettings {
    /** 0 all, 1 decreased, 2 minimal. */
    public int field_74362_aa;
    public boolean field_74319_N;
    private final Map<SoundCategory, Float> soundLevels = new EnumMap<>(SoundCategory.class);

    public float func_186711_a(SoundCategory category) {
        return soundLevels.getOrDefault(category, 1.0F);
    }

    public void func_186712_a(SoundCategory category, float volume) {
        soundLevels.put(category, volume);
    }
}

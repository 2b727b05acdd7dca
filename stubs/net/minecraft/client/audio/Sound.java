// Stand-in for Minecraft's Sound: one file entry of a sound event in sounds.json.
package net.minecraft.client.audio;

import net.minecraft.util.ResourceLocation;

public class Sound {
    private final ResourceLocation name;
    private final float volume;

    public Sound(String name, float volume) {
        this.name = new ResourceLocation(name);
        this.volume = volume;
    }

    public ResourceLocation func_188721_b() {
        return new ResourceLocation(name.func_110624_b(), "sounds/" + name.func_110623_a() + ".ogg");
    }

    public float func_188724_c() {
        return volume;
    }

}

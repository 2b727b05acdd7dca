// Stand-in for Minecraft's ISound: a playing sound's id, category and volume.
package net.minecraft.client.audio;

import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;

public interface ISound {
    ResourceLocation func_147650_b();

    SoundCategory func_184365_d();

    float func_147653_e();
}

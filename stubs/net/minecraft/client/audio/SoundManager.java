// Stand-in for Minecraft's SoundManager: owns the sound system (field_148620_e) and the playing
// sounds by source name (field_148629_h). Reloading replaces the system and posts SoundLoadEvent.
package net.minecraft.client.audio;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.IResourceManager;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.util.SoundCategory;
import net.minecraftforge.client.event.sound.SoundLoadEvent;
import net.minecraftforge.common.MinecraftForge;
import paulscode.sound.SoundSystem;
import paulscode.sound.SoundSystemConfig;
import paulscode.sound.SoundSystemException;
import paulscode.sound.codecs.CodecJOrbis;

public class SoundManager {
    private final SoundHandler sndHandler;
    private final GameSettings options;
    private SoundSystem field_148620_e = new SoundSystem();
    private final Map<String, ISound> field_148629_h = new HashMap<>();

    static {
        try {
            SoundSystemConfig.setCodec("ogg", CodecJOrbis.class);
        } catch (SoundSystemException exception) {
            throw new IllegalStateException(exception);
        }
    }

    public SoundManager(SoundHandler handler, GameSettings options) {
        this.sndHandler = handler;
        this.options = options;
    }

    public void func_148596_a() {
        field_148629_h.clear();
        field_148620_e = new SoundSystem();
        MinecraftForge.EVENT_BUS.post(new SoundLoadEvent());
    }

    /** Streams the sound's first file at its volume times its slider and returns the source name. */
    public String func_148611_c(ISound sound) {
        // Every sound streams at the origin with a fixed attenuation, and the result is null when
        // the file is not on the classpath; the game's playSound returns nothing and places the
        // sound at its position.
        SoundEventAccessor accessor = sndHandler.func_184398_a(sound.func_147650_b());
        Sound file = accessor == null ? SoundHandler.field_147700_a : accessor.func_148720_g();
        URL url = ((IResourceManager.Classpath) Minecraft.func_71410_x().func_110442_L()).find(file.func_188721_b());
        if (url == null) {
            return null;
        }
        String sourceName = UUID.randomUUID().toString();
        field_148620_e.newStreamingSource(false, sourceName, url, file.func_188721_b().toString(),
                sound.func_184365_d() == SoundCategory.MUSIC, 0.0F, 0.0F, 0.0F, 0, 16.0F);
        field_148620_e.setVolume(sourceName, Math.min(1.0F, sound.func_147653_e() * options.func_186711_a(sound.func_184365_d())));
        field_148620_e.play(sourceName);
        field_148629_h.put(sourceName, sound);
        return sourceName;
    }

    public void func_148605_d() {
        field_148620_e.tick();
    }
}

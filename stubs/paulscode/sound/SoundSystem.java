// Stand-in for paulscode's SoundSystem: a silent sound device holding named streaming sources. Each tick()
// a playing source decodes and consumes 50 ms of PCM through its codec, which drives millisecondsPlayed.
package paulscode.sound;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import javax.sound.sampled.AudioFormat;

public class SoundSystem {
    private static final int TICK_MILLIS = 50;

    private final Map<String, Source> sources = new HashMap<String, Source>();

    private static final class Source {
        URL url;
        String identifier;
        boolean toLoop;
        float volume = 1.0F;
        float pitch = 1.0F;
        boolean playing;
        ICodec codec;
        AudioFormat format;
        byte[] pending;
        int pendingPos;
        long bytesConsumed;
        double bytesOwed;
    }

    public SoundSystem() {
    }

    public synchronized void newStreamingSource(boolean priority, String sourcename, URL url, String identifier,
            boolean toLoop, float x, float y, float z, int attModel, float distOrRoll) {
        // Unlike paulscode, this stub ignores priority, position, attenuation model and distance,
        // so a source keeps only its URL, identifier and looping flag.
        removeSource(sourcename);
        Source source = new Source();
        source.url = url;
        source.identifier = identifier;
        source.toLoop = toLoop;
        sources.put(sourcename, source);
    }

    public synchronized void setPitch(String sourcename, float pitch) {
        Source source = sources.get(sourcename);
        if (source != null) {
            // The pitch is only stored here, while in paulscode it changes playback speed; it
            // never changes how fast tick() consumes audio.
            source.pitch = pitch;
        }
    }

    public synchronized void setVolume(String sourcename, float volume) {
        Source source = sources.get(sourcename);
        if (source != null) {
            source.volume = Math.max(0.0F, Math.min(1.0F, volume));
        }
    }

    public synchronized float getVolume(String sourcename) {
        Source source = sources.get(sourcename);
        return source == null ? 0.0F : source.volume;
    }

    /**
     * This runs at once on the caller's thread, where paulscode queues the command for its own
     * thread; if the codec cannot be opened, the source stays stopped and only an error is logged.
     */
    public synchronized void play(String sourcename) {
        Source source = sources.get(sourcename);
        if (source == null) {
            return;
        }
        if (source.codec == null) {
            if (!openCodec(source)) {
                return;
            }
            source.bytesConsumed = 0;
            source.bytesOwed = 0;
        }
        source.playing = true;
    }

    public synchronized void pause(String sourcename) {
        Source source = sources.get(sourcename);
        if (source != null) {
            source.playing = false;
        }
    }

    public synchronized void stop(String sourcename) {
        Source source = sources.get(sourcename);
        if (source != null) {
            source.playing = false;
            closeCodec(source);
            source.bytesConsumed = 0;
        }
    }

    public synchronized void removeSource(String sourcename) {
        stop(sourcename);
        sources.remove(sourcename);
    }

    public synchronized boolean playing(String sourcename) {
        Source source = sources.get(sourcename);
        return source != null && source.playing;
    }

    public synchronized float millisecondsPlayed(String sourcename) {
        Source source = sources.get(sourcename);
        if (source == null || source.format == null) {
            return 0.0F;
        }
        return (float) (source.bytesConsumed * 1000.0 / bytesPerSecond(source.format));
    }

    // Stand-in glue: called once per client tick; every playing source consumes 50 ms of decoded PCM.
    public synchronized void tick() {
        for (Source source : sources.values()) {
            if (source.playing) {
                consume(source);
            }
        }
    }

    private void consume(Source source) {
        int frameSize = source.format.getFrameSize();
        // No sound is produced, so time advances only through tick() calls and millisecondsPlayed
        // counts ticks rather than real playback.
        source.bytesOwed += bytesPerSecond(source.format) * TICK_MILLIS / 1000.0;
        int wanted = (int) source.bytesOwed;
        wanted -= wanted % frameSize;
        source.bytesOwed -= wanted;
        boolean freshCodec = false;
        while (wanted > 0) {
            if (source.pending == null || source.pendingPos >= source.pending.length) {
                SoundBuffer buffer = source.codec.read();
                if (buffer == null || buffer.audioData == null || buffer.audioData.length == 0) {
                    // End of the stream: loop by reopening the codec, otherwise finish playing.
                    if (!source.toLoop || freshCodec || !openCodec(source)) {
                        source.playing = false;
                        closeCodec(source);
                        return;
                    }
                    freshCodec = true;
                    continue;
                }
                freshCodec = false;
                source.pending = buffer.audioData;
                source.pendingPos = 0;
            }
            int take = Math.min(wanted, source.pending.length - source.pendingPos);
            source.pendingPos += take;
            source.bytesConsumed += take;
            wanted -= take;
        }
    }

    private boolean openCodec(Source source) {
        closeCodec(source);
        Class<?> codecClass = SoundSystemConfig.getCodec(source.identifier);
        if (codecClass == null) {
            SoundSystemConfig.getLogger().errorMessage("SoundSystem",
                    "No codec registered for '" + source.identifier + "'", 0);
            return false;
        }
        ICodec codec;
        try {
            codec = (ICodec) codecClass.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            SoundSystemConfig.getLogger().errorMessage("SoundSystem",
                    "Unable to create codec " + codecClass.getName() + ": " + e, 0);
            return false;
        }
        if (!codec.initialize(source.url) || codec.getAudioFormat() == null) {
            codec.cleanup();
            SoundSystemConfig.getLogger().errorMessage("SoundSystem",
                    "Unable to open '" + source.identifier + "' from " + source.url, 0);
            return false;
        }
        source.codec = codec;
        source.format = codec.getAudioFormat();
        return true;
    }

    private static void closeCodec(Source source) {
        if (source.codec != null) {
            source.codec.cleanup();
            source.codec = null;
        }
        source.pending = null;
        source.pendingPos = 0;
    }

    private static double bytesPerSecond(AudioFormat format) {
        return format.getFrameRate() * format.getFrameSize();
    }
}

// Stand-in for paulscode's CodecJOrbis: decodes an Ogg Vorbis stream to 16-bit signed little-endian PCM with JOrbis.
package paulscode.sound.codecs;

import com.jcraft.jogg.Packet;
import com.jcraft.jogg.Page;
import com.jcraft.jogg.StreamState;
import com.jcraft.jogg.SyncState;
import com.jcraft.jorbis.Block;
import com.jcraft.jorbis.Comment;
import com.jcraft.jorbis.DspState;
import com.jcraft.jorbis.Info;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import javax.sound.sampled.AudioFormat;
import paulscode.sound.ICodec;
import paulscode.sound.SoundBuffer;
import paulscode.sound.SoundSystemConfig;

public class CodecJOrbis implements ICodec {
    /**
     * read() fills chunks of at least 4096 bytes until the end, where paulscode's codec sizes them
     * by SoundSystemConfig's streaming buffer size.
     */
    private static final int CHUNK_BYTES = 4096;
    private static final int READ_BYTES = 4096;

    private InputStream in;
    private SyncState syncState;
    private StreamState streamState;
    private Page page;
    private Packet packet;
    private Info info;
    private Comment comment;
    private DspState dspState;
    private Block block;
    private AudioFormat audioFormat;
    private boolean streamStarted;
    private long samplesOut;
    private long lastGranule = -1;
    private boolean lastPageIn;
    private boolean endOfStream;
    private boolean initialized;

    /**
     * The flag is ignored in this stub, so samples always come out little-endian, unlike
     * paulscode's codec, which swaps the byte order when asked.
     */
    @Override
    public void reverseByteOrder(boolean b) {
    }

    @Override
    public boolean initialize(URL url) {
        cleanup();
        syncState = new SyncState();
        streamState = new StreamState();
        page = new Page();
        packet = new Packet();
        info = new Info();
        comment = new Comment();
        syncState.init();
        info.init();
        comment.init();
        try {
            in = url.openStream();
            int headers = 0;
            while (headers < 3) {
                int result = streamState.packetout(packet);
                if (result == 1) {
                    if (info.synthesis_headerin(comment, packet) < 0) {
                        throw new IOException("not a Vorbis header packet");
                    }
                    headers++;
                } else if (result < 0) {
                    throw new IOException("corrupt Vorbis header");
                } else if (!nextPage()) {
                    throw new IOException("stream ended inside the Vorbis headers");
                }
            }
        } catch (IOException e) {
            SoundSystemConfig.getLogger().errorMessage("CodecJOrbis",
                    "Unable to read Ogg Vorbis headers from " + url + ": " + e.getMessage(), 0);
            cleanup();
            return false;
        }
        dspState = new DspState();
        dspState.synthesis_init(info);
        block = new Block(dspState);
        audioFormat = new AudioFormat(info.rate, 16, info.channels, true, false);
        initialized = true;
        return true;
    }

    @Override
    public boolean initialized() {
        return initialized;
    }

    @Override
    public SoundBuffer read() {
        if (!initialized || endOfStream) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(CHUNK_BYTES * 2);
        float[][][] pcmHolder = new float[1][][];
        int[] offsets = new int[info.channels];
        try {
            while (out.size() < CHUNK_BYTES) {
                int result = streamState.packetout(packet);
                if (result == 1) {
                    if (block.synthesis(packet) == 0) {
                        dspState.synthesis_blockin(block);
                    }
                    int samples;
                    while ((samples = dspState.synthesis_pcmout(pcmHolder, offsets)) > 0) {
                        int keep = samples;
                        if (lastGranule >= 0) {
                            // The last page's granule position gives the exact length: drop encoder padding.
                            keep = (int) Math.max(0, Math.min(samples, lastGranule - samplesOut));
                        }
                        writeSamples(out, pcmHolder[0], offsets, keep);
                        samplesOut += keep;
                        dspState.synthesis_read(samples);
                    }
                } else if (result == 0 && (lastPageIn || !nextPage())) {
                    endOfStream = true;
                    break;
                }
            }
        } catch (IOException e) {
            SoundSystemConfig.getLogger().errorMessage("CodecJOrbis",
                    "Error while reading the Ogg Vorbis stream: " + e.getMessage(), 0);
            endOfStream = true;
        }
        if (out.size() == 0) {
            return null;
        }
        return new SoundBuffer(out.toByteArray(), audioFormat);
    }

    @Override
    public SoundBuffer readAll() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        SoundBuffer buffer;
        while ((buffer = read()) != null) {
            out.write(buffer.audioData, 0, buffer.audioData.length);
        }
        if (audioFormat == null) {
            return null;
        }
        return new SoundBuffer(out.toByteArray(), audioFormat);
    }

    @Override
    public boolean endOfStream() {
        return endOfStream;
    }

    @Override
    public AudioFormat getAudioFormat() {
        return audioFormat;
    }

    @Override
    public void cleanup() {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                // nothing more to release
            }
        }
        if (block != null) {
            block.clear();
        }
        if (dspState != null) {
            dspState.clear();
        }
        if (info != null) {
            info.clear();
        }
        if (streamState != null) {
            streamState.clear();
        }
        if (syncState != null) {
            syncState.clear();
        }
        in = null;
        syncState = null;
        streamState = null;
        page = null;
        packet = null;
        info = null;
        comment = null;
        dspState = null;
        block = null;
        audioFormat = null;
        streamStarted = false;
        samplesOut = 0;
        lastGranule = -1;
        lastPageIn = false;
        endOfStream = false;
        initialized = false;
    }

    // Feeds the next Ogg page of the logical stream to streamState; false when the input has no more pages.
    private boolean nextPage() throws IOException {
        while (true) {
            int result = syncState.pageout(page);
            if (result == 1) {
                if (!streamStarted) {
                    streamState.init(page.serialno());
                    streamStarted = true;
                }
                if (streamState.pagein(page) == 0) {
                    if (page.eos() != 0) {
                        lastPageIn = true;
                        lastGranule = page.granulepos();
                    }
                    return true;
                }
            } else if (result == 0) {
                int index = syncState.buffer(READ_BYTES);
                int count = in.read(syncState.data, index, READ_BYTES);
                if (count <= 0) {
                    return false;
                }
                syncState.wrote(count);
            }
        }
    }

    private static void writeSamples(ByteArrayOutputStream out, float[][] pcm, int[] offsets, int samples) {
        for (int i = 0; i < samples; i++) {
            for (int ch = 0; ch < pcm.length && ch < offsets.length; ch++) {
                int value = (int) (pcm[ch][offsets[ch] + i] * 32767.0f);
                if (value > 32767) {
                    value = 32767;
                } else if (value < -32768) {
                    value = -32768;
                }
                out.write(value & 0xff);
                out.write((value >> 8) & 0xff);
            }
        }
    }
}

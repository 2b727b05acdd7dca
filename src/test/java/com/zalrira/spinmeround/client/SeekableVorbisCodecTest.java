/*
 * Checks that SeekableVorbisCodec starts decoding at the offset its connection asks for, wraps a
 * looping offset over the track and starts a plain URL at zero. The test URL's handler opens a
 * SeekableAudioConnection whose offset and loop flag are fixed for each test and which records the
 * first offset committed to it. The decoded length turns into milliseconds at 16 bytes each.
 */
package com.zalrira.spinmeround.client;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.jupiter.api.Test;

class SeekableVorbisCodecTest {
    /** two_seconds.ogg: 2.000 s of 8000 Hz mono 16-bit PCM, 16 bytes a millisecond. */
    private static final URL TRACK = SeekableVorbisCodecTest.class.getResource("/assets/testmusic/sounds/two_seconds.ogg");
    private final AtomicLong committed = new AtomicLong(-1L);

    private URL seeking(long offsetMillis, boolean loop) throws Exception {
        return new URL(null, "smr:testmusic:sounds/two_seconds.ogg/test", new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL address) {
                return new SeekableVorbisCodec.SeekableAudioConnection(address) {
                    @Override public void connect() {}
                    @Override public long requestedOffsetMillis() { return offsetMillis; }
                    @Override public boolean shouldLoop() { return loop; }
                    // compareAndSet from -1 keeps only the first commit.
                    @Override public void commitInitialSeek(long requested) { committed.compareAndSet(-1L, requested); }
                    @Override public InputStream getInputStream() throws java.io.IOException { return TRACK.openStream(); }
                };
            }
        });
    }

    private static int decodedMillis(URL url) {
        SeekableVorbisCodec codec = new SeekableVorbisCodec();
        assertTrue(codec.initialize(url));
        return codec.readAll().audioData.length / 16;
    }

    @Test
    void decodingStartsAtTheRequestedOffset() throws Exception {
        assertEquals(500, decodedMillis(seeking(1500L, false)));
        assertEquals(1500L, committed.get());
    }

    @Test
    void aLoopingOffsetPastTheEndWrapsOverTheTrack() throws Exception {
        // The track is 2000 ms, so a looping 4500 ms offset lands 500 ms in and leaves 1500 ms to
        // decode.
        assertEquals(1500, decodedMillis(seeking(4500L, true)), "4500 ms wraps to 500 ms in");
    }

    @Test
    void aPlainUrlStartsAtZero() {
        assertEquals(2000, decodedMillis(TRACK));
    }
}

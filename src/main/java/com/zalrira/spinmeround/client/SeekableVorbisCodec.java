/*
 * Wraps the JOrbis decoder so a sound can start partway through. When the URL's connection is a
 * SeekableAudioConnection, initialize decodes and discards audio up to its offset, wrapping around
 * for looping tracks, and keeps the rest of the chunk that crosses the offset in pendingPcm. read
 * returns that rest first, then continues from the decoder. initialize must run before read, and
 * cleanup frees both the pending buffer and the decoder.
 */
package com.zalrira.spinmeround.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

import javax.sound.sampled.AudioFormat;

import paulscode.sound.ICodec;
import paulscode.sound.SoundBuffer;
import paulscode.sound.SoundSystemConfig;
import paulscode.sound.codecs.CodecJOrbis;

public final class SeekableVorbisCodec implements ICodec {
    private CodecJOrbis decoder;
    private SoundBuffer pendingPcm;
    private SeekableAudioConnection seekConnection;
    private URL sourceUrl;
    private long requestedSeekMillis;
    private boolean hasReadAudio;

    /**
     * The offset, loop flag and commit callback all come from this connection type; with any other
     * connection, playback starts at zero and never loops.
     */
    public abstract static class SeekableAudioConnection extends URLConnection {
        protected SeekableAudioConnection(URL url) {
            super(url);
        }

        public abstract long requestedOffsetMillis();
        public abstract boolean shouldLoop();
        public abstract void commitInitialSeek(long requestedOffsetMillis);
    }

    @Override
    public boolean initialize(URL url) {
        // A leftover chunk from an earlier seek is dropped so it is never played ahead of the new
        // stream.
        if (pendingPcm != null) pendingPcm.cleanup();
        pendingPcm = null;
        sourceUrl = url;
        hasReadAudio = false;

        try {
            URLConnection connection = url.openConnection();
            seekConnection = connection instanceof SeekableAudioConnection
                    ? (SeekableAudioConnection) connection : null;
            requestedSeekMillis = seekConnection == null
                    ? 0L : Math.max(0L, seekConnection.requestedOffsetMillis());
            if (!resetDecoder(url)) return false;
            AudioFormat format = getAudioFormat();
            if (format == null) {
                throw new IOException("Crank audio decoder did not provide an audio format");
            }

            // Example: 1500 ms at 44100 frames per second with 4-byte frames gives 66150 frames,
            // or 264600 bytes. The frame count is truncated before it is multiplied by the frame
            // size, so the skip ends on a frame boundary.
            int frameSize = format.getFrameSize();
            long remainingBytes = (long) (requestedSeekMillis
                    * (format.getFrameRate() / 1000.0)) * frameSize;
            long decodedBytesSinceReset = 0L;
            while (remainingBytes > 0L) {
                SoundBuffer chunk = decoder.read();
                if (chunk == null || chunk.audioData == null || chunk.audioData.length == 0) {
                    // At end of stream the skip stops unless the track loops and has decoded
                    // something. In that case the remainder is reduced modulo the track length,
                    // e.g. 10 MB left over a 4 MB track becomes 2 MB. The zero check prevents
                    // division by zero on an empty stream.
                    if (seekConnection == null || !seekConnection.shouldLoop()
                            || decodedBytesSinceReset == 0L) {
                        break;
                    }
                    remainingBytes %= decodedBytesSinceReset;
                    if (!resetDecoder(url)) return false;
                    decodedBytesSinceReset = 0L;
                    continue;
                }

                int bufferLength = chunk.audioData.length;
                decodedBytesSinceReset += bufferLength;
                // The chunk that crosses the offset keeps only the bytes after it; with 300 bytes
                // left in a 1000-byte chunk, bytes 300 to 999 become pendingPcm.
                if (remainingBytes < bufferLength) {
                    pendingPcm = new SoundBuffer(Arrays.copyOfRange(
                            chunk.audioData, (int) remainingBytes, bufferLength), chunk.audioFormat);
                    remainingBytes = 0L;
                } else {
                    remainingBytes -= bufferLength;
                }
                chunk.cleanup();
            }
            return true;
        } catch (IOException | RuntimeException exception) {
            SoundSystemConfig.getLogger().errorMessage(
                    "SeekableVorbisCodec",
                    "Unable to seek crank audio: " + exception.getMessage(),
                    0);
            cleanup();
            return false;
        }
    }

    @Override
    public SoundBuffer read() {
        SoundBuffer output = pendingPcm;
        pendingPcm = null;
        if (output == null) {
            output = decoder == null ? null : decoder.read();
        }
        // If the seek ran exactly to the end of the stream before any read, a looping track
        // restarts from the beginning instead of returning null.
        if (output == null && !hasReadAudio && requestedSeekMillis > 0L
                && seekConnection != null && seekConnection.shouldLoop()
                && resetDecoder(sourceUrl)) {
            output = decoder.read();
        }
        // The connection is told the offset on every read, not just the first.
        if (seekConnection != null) {
            seekConnection.commitInitialSeek(requestedSeekMillis);
        }
        hasReadAudio = true;
        return output;
    }

    private boolean resetDecoder(URL url) {
        if (decoder != null) {
            decoder.cleanup();
        }
        decoder = new CodecJOrbis();
        return decoder.initialize(url);
    }

    @Override public void reverseByteOrder(boolean reverse) {}
    @Override public boolean initialized() { return decoder != null && decoder.initialized(); }
    /**
     * A waiting seek tail keeps the stream open even after the decoder has finished.
     */
    @Override public boolean endOfStream() {
        return pendingPcm == null && (decoder == null || decoder.endOfStream());
    }
    @Override public AudioFormat getAudioFormat() {
        return decoder == null ? null : decoder.getAudioFormat();
    }

    @Override
    public void cleanup() {
        if (pendingPcm != null) pendingPcm.cleanup();
        pendingPcm = null;
        if (decoder != null) {
            decoder.cleanup();
            decoder = null;
        }
    }

    @Override
    public SoundBuffer readAll() {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        SoundBuffer buffer;
        // Stops at the first null or empty buffer; the result takes its format from the current
        // decoder.
        while ((buffer = read()) != null && buffer.audioData != null && buffer.audioData.length > 0) {
            output.write(buffer.audioData, 0, buffer.audioData.length);
            buffer.cleanup();
        }
        return new SoundBuffer(output.toByteArray(), getAudioFormat());
    }
}

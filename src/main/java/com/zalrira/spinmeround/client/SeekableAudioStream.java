/*
 * Decodes an OGG resource from a start position given in ticks and, when looping, reopens the
 * resource each time the data runs out. The constructor decodes and throws away bytes up to the
 * start position. Any unread rest of the last chunk goes into pending, which m_7118_ returns
 * before it reads from the decoder again.
 */
package com.zalrira.spinmeround.client;

import com.mojang.blaze3d.audio.OggAudioStream;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import javax.sound.sampled.AudioFormat;

import net.minecraft.client.sounds.AudioStream;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

final class SeekableAudioStream implements AudioStream {
    private final ResourceProvider resources;
    private final ResourceLocation path;
    private final boolean loop;
    private OggAudioStream decoder;
    private ByteBuffer pending;

    SeekableAudioStream(ResourceProvider resources, ResourceLocation path, long ticks, boolean loop) throws IOException {
        this.resources = resources;
        this.path = path;
        this.loop = loop;
        try {
            reopen();
            // Skip the decoded bytes that correspond to the given start position in ticks
            var format = decoder.m_6206_();
            // Converts ticks to frames at the frame rate divided by 20. At 44100 Hz, 10 ticks give
            // 22050 frames, which is 88200 bytes with 4-byte frames.
            var frames = (long) (Math.max(0, ticks) * (format.getFrameRate() / 20.0));
            // Saturates at Long.MAX_VALUE instead of letting the multiplication overflow.
            var skipBytes = frames > Long.MAX_VALUE / format.getFrameSize() ? Long.MAX_VALUE : frames * format.getFrameSize();
            var decoded = 0L;
            while (skipBytes > 0) {
                var buffer = decoder.m_7118_(64 * 1024);
                var available = buffer.remaining();
                if (available == 0) {
                    // Without looping, or for a file that decodes to nothing, the stream simply
                    // starts at its end. With looping, the rest of the skip is reduced by whole
                    // passes and the file is reopened. For example, skipping 3500 bytes of a
                    // 1000-byte file leaves 2500 after one pass, and 2500 mod 1000 is 500.
                    if (!loop || decoded == 0) return;
                    skipBytes %= decoded;
                    reopen();
                    decoded = 0;
                    continue;
                }
                decoded += available;
                var offset = (int) Math.min(skipBytes, available);
                buffer.position(buffer.position() + offset);
                skipBytes -= offset;
                // Only the chunk where the skip ends can have bytes left over, and those become
                // the first data read.
                if (buffer.hasRemaining()) pending = buffer;
            }
        } catch (IOException | RuntimeException exception) {
            // Closes the decoder so a failed seek does not leak it; an error from closing is
            // attached as suppressed.
            try { close(); } catch (IOException closeException) { exception.addSuppressed(closeException); }
            throw exception;
        }
    }

    private void reopen() throws IOException {
        // The old decoder is closed before the resource is opened again.
        if (decoder != null) decoder.close();
        InputStream input = resources.m_215595_(path);
        try { decoder = new OggAudioStream(input); }
        catch (IOException | RuntimeException exception) { input.close(); throw exception; }
    }

    @Override public AudioFormat m_6206_() { return decoder.m_6206_(); }

    @Override public ByteBuffer m_7118_(int size) throws IOException {
        if (pending != null) {
            var buffer = pending;
            pending = null;
            return buffer;
        }
        var buffer = decoder.m_7118_(size);
        // On reaching the end while looping, the resource is reopened and read once more, so the
        // caller gets data across the wrap point instead of an empty buffer.
        if (!buffer.hasRemaining() && loop) {
            reopen();
            buffer = decoder.m_7118_(size);
        }
        return buffer;
    }

    @Override public void close() throws IOException {
        pending = null;
        if (decoder != null) decoder.close();
    }
}

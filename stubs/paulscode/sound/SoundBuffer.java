// Stand-in for paulscode's SoundBuffer: a chunk of decoded PCM data together with its format.
package paulscode.sound;

import javax.sound.sampled.AudioFormat;

public class SoundBuffer {
    public byte[] audioData;
    public AudioFormat audioFormat;

    public SoundBuffer(byte[] audioData, AudioFormat audioFormat) {
        this.audioData = audioData;
        this.audioFormat = audioFormat;
    }

    public void cleanup() {
        audioData = null;
        audioFormat = null;
    }
}

// Stand-in for paulscode's ICodec: the interface of a decoder that turns an audio file into PCM chunks.
package paulscode.sound;

import java.net.URL;
import javax.sound.sampled.AudioFormat;

public interface ICodec {
    void reverseByteOrder(boolean b);

    boolean initialize(URL url);

    boolean initialized();

    SoundBuffer read();

    SoundBuffer readAll();

    boolean endOfStream();

    void cleanup();

    AudioFormat getAudioFormat();
}

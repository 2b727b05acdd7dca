// Stand-in for paulscode's SoundSystemException: the checked exception thrown by the sound library's setup calls.
package paulscode.sound;

public class SoundSystemException extends Exception {
    private static final long serialVersionUID = 1L;

    public SoundSystemException(String message) {
        super(message);
    }
}

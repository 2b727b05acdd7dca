// Stand-in for paulscode's SoundSystemConfig: the linear attenuation model's id, the static registry of codecs by file extension and the shared logger.
package paulscode.sound;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SoundSystemConfig {
    public static final int ATTENUATION_LINEAR = 2;
    private static final Map<String, Class<?>> CODECS = new HashMap<String, Class<?>>();
    /**
     * Unlike paulscode's SoundSystemConfig, which has setLogger, this stub gives no way to replace
     * the logger.
     */
    private static final SoundSystemLogger LOGGER = new SoundSystemLogger();

    public static synchronized void setCodec(String extension, Class<?> iCodecClass)
            throws SoundSystemException {
        if (extension == null) {
            throw new SoundSystemException("Parameter 'extension' null in method 'setCodec'");
        }
        if (iCodecClass == null) {
            throw new SoundSystemException("Parameter 'iCodecClass' null in method 'setCodec'");
        }
        if (!ICodec.class.isAssignableFrom(iCodecClass)) {
            throw new SoundSystemException("Class " + iCodecClass.getName()
                    + " does not implement interface ICodec in method 'setCodec'");
        }
        CODECS.put(extension.toLowerCase(Locale.ROOT), iCodecClass);
    }

    public static synchronized Class<?> getCodec(String filename) {
        if (filename == null) {
            return null;
        }
        int dot = filename.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        return CODECS.get(filename.substring(dot + 1).toLowerCase(Locale.ROOT));
    }

    public static SoundSystemLogger getLogger() {
        return LOGGER;
    }
}

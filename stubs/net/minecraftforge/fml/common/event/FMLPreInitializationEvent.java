// Stand-in for Forge's pre-initialization event: the mod's logger and suggested config file.
package net.minecraftforge.fml.common.event;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FMLPreInitializationEvent {
    private final String modId;
    private final File configFile;

    /**
     * Forge derives this file from its config directory and the mod id.
     */
    public FMLPreInitializationEvent(String modId, File configFile) {
        this.modId = modId;
        this.configFile = configFile;
    }

    public Logger getModLog() {
        return LogManager.getLogger(modId);
    }

    public File getSuggestedConfigurationFile() {
        return configFile;
    }
}

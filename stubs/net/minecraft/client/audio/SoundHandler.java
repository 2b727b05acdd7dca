// Stand-in for Minecraft's SoundHandler: reads the sound events of assets/<namespace>/sounds.json
// (with Gson) for each namespace asked about, and holds the SoundManager.
package net.minecraft.client.audio;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.client.resources.IResourceManager;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.util.ResourceLocation;

public class SoundHandler {
    public static final Sound field_147700_a = new Sound("meta:missing_sound", 1.0F);

    private final IResourceManager resourceManager;
    private final SoundManager field_147694_f;
    private final Map<ResourceLocation, SoundEventAccessor> accessors = new HashMap<>();
    private final Set<String> loadedNamespaces = new HashSet<>();

    public SoundHandler(IResourceManager resourceManager, GameSettings settings) {
        this.resourceManager = resourceManager;
        this.field_147694_f = new SoundManager(this, settings);
    }

    /**
     * Reads a namespace's sounds.json the first time a sound in it is asked for, and never again,
     * even if the file was missing; the game loads every namespace at resource reload.
     */
    public SoundEventAccessor func_184398_a(ResourceLocation location) {
        if (loadedNamespaces.add(location.func_110624_b())) {
            load(location.func_110624_b());
        }
        return accessors.get(location);
    }

    private void load(String namespace) {
        ResourceLocation file = new ResourceLocation(namespace, "sounds.json");
        try (Reader reader = new InputStreamReader(resourceManager.func_110536_a(file).func_110527_b(), StandardCharsets.UTF_8)) {
            JsonObject events = new JsonParser().parse(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> event : events.entrySet()) {
                List<Sound> sounds = new ArrayList<>();
                for (JsonElement entry : event.getValue().getAsJsonObject().getAsJsonArray("sounds")) {
                    if (entry.isJsonPrimitive()) {
                        sounds.add(new Sound(withNamespace(namespace, entry.getAsString()), 1.0F));
                        continue;
                    }
                    JsonObject object = entry.getAsJsonObject();
                    sounds.add(new Sound(withNamespace(namespace, object.get("name").getAsString()),
                            object.has("volume") ? object.get("volume").getAsFloat() : 1.0F));
                }
                ResourceLocation id = new ResourceLocation(namespace, event.getKey());
                accessors.put(id, new SoundEventAccessor(sounds));
            }
        } catch (IOException exception) {
            // A namespace without sounds.json has no sound events.
        }
    }

    private static String withNamespace(String namespace, String name) {
        return name.indexOf(':') >= 0 ? name : namespace + ":" + name;
    }

    /** Plays a sound through the sound manager and returns its source name. */
    public String func_147682_a(ISound sound) {
        // The game's playSound returns nothing; here the source name comes back so tests can read
        // the sound's volume.
        return field_147694_f.func_148611_c(sound);
    }

    public void func_73660_a() {
        field_147694_f.func_148605_d();
    }
}

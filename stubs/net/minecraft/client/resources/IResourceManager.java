// Stand-in for Minecraft's IResourceManager. Classpath reads assets/<namespace>/<path> from the
// classpath, where the mod's jar and resource packs such as the example's lie.
package net.minecraft.client.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;

import net.minecraft.util.ResourceLocation;

public interface IResourceManager {
    IResource func_110536_a(ResourceLocation location) throws IOException;

    final class Classpath implements IResourceManager {
        /** Where a resource lies, or null. */
        public URL find(ResourceLocation location) {
            return getClass().getClassLoader().getResource(
                    "assets/" + location.func_110624_b() + "/" + location.func_110623_a());
        }

        @Override
        public IResource func_110536_a(ResourceLocation location) throws IOException {
            URL url = find(location);
            if (url == null) {
                throw new FileNotFoundException(location.toString());
            }
            return () -> {
                try {
                    InputStream stream = url.openStream();
                    return stream;
                } catch (IOException exception) {
                    throw new UncheckedIOException(exception);
                }
            };
        }
    }
}

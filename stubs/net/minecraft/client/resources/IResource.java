// Stand-in for Minecraft's IResource: one file of a resource pack.
package net.minecraft.client.resources;

import java.io.InputStream;

public interface IResource {
    InputStream func_110527_b();
}

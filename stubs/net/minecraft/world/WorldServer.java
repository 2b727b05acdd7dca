// Stand-in for Minecraft's WorldServer: a server world whose scheduled tasks run on the server.
package net.minecraft.world;

import net.minecraft.server.MinecraftServer;

public class WorldServer extends World {
    private final MinecraftServer server;

    public WorldServer(MinecraftServer server, int dimension) {
        super(dimension, false);
        this.server = server;
    }

    public void func_152344_a(Runnable task) {
        server.func_152344_a(task);
    }
}

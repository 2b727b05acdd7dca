// Stand-in for the integrated server: its worlds and task queue. Each tick runs the queued tasks,
// then ticks every world between the START and END world tick events.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.Queue;

import net.minecraft.world.WorldServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.relauncher.Side;

public class MinecraftServer {
    public static final MinecraftServer INSTANCE = new MinecraftServer();

    public WorldServer[] field_71305_c = new WorldServer[0];
    private final Queue<Runnable> scheduledTasks = new ArrayDeque<>();

    public synchronized void func_152344_a(Runnable task) {
        scheduledTasks.add(task);
    }

    public void func_71217_p() {
        Runnable task;
        while ((task = nextTask()) != null) {
            task.run();
        }
        for (WorldServer world : field_71305_c) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.WorldTickEvent(Side.SERVER, TickEvent.Phase.START, world));
            world.func_72835_b();
            MinecraftForge.EVENT_BUS.post(new TickEvent.WorldTickEvent(Side.SERVER, TickEvent.Phase.END, world));
        }
    }

    private synchronized Runnable nextTask() {
        return scheduledTasks.poll();
    }
}

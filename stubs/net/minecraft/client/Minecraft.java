// Stand-in for the game client: its world, player, settings, font, particles, sound and resources.
// func_71407_l is one client tick: the scheduled tasks, the START tick event, the world's tick, the
// END tick event, then the sound system's step of 50 ms. Nothing is drawn and no window opens.
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.Queue;

import net.minecraft.client.audio.SoundHandler;
import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.client.particle.ParticleManager;
import net.minecraft.client.resources.IResourceManager;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.entity.Entity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.gameevent.TickEvent;

public class Minecraft {
    private static Minecraft instance;

    public WorldClient field_71441_e;
    public EntityPlayerSP field_71439_g;
    public final GameSettings field_71474_y = new GameSettings();
    public final FontRenderer field_71466_p = new FontRenderer();
    public ParticleManager field_71452_i = new ParticleManager();
    public int field_71443_c = 854;
    public int field_71440_d = 480;
    private final IResourceManager resourceManager = new IResourceManager.Classpath();
    private final SoundHandler soundHandler = new SoundHandler(resourceManager, field_71474_y);
    private final Queue<Runnable> scheduledTasks = new ArrayDeque<>();
    private boolean paused;

    /**
     * Creates the client on the first call; the game instead sets its instance in its constructor.
     */
    public static synchronized Minecraft func_71410_x() {
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    /**
     * Always queues the task for the next tick and returns nothing, whereas the game runs it at
     * once when called on the client thread and returns a future.
     */
    public synchronized void func_152344_a(Runnable task) {
        scheduledTasks.add(task);
    }

    public SoundHandler func_147118_V() {
        return soundHandler;
    }

    public IResourceManager func_110442_L() {
        return resourceManager;
    }

    public Entity func_175606_aa() {
        return field_71439_g;
    }

    public boolean func_147113_T() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void func_71407_l() {
        Runnable task;
        while ((task = nextTask()) != null) {
            task.run();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (field_71441_e != null && !paused) {
            field_71441_e.func_72835_b();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        if (!paused) {
            soundHandler.func_73660_a();
        }
    }

    private synchronized Runnable nextTask() {
        return scheduledTasks.poll();
    }
}

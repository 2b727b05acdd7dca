/*
 * Shared setup for the mod's tests: one loaded mod per JVM, and fresh worlds, players and settings
 * for each test. start loads the mod through Example.loadMod only while the proxy is unset, and
 * hooks the network trace into RECEIVED. Every call then reloads default Config from a new file,
 * builds dimension-0 worlds, places both players, ticks once and clears particles and RECEIVED so
 * tests see only their own output. The remaining helpers place tiles, tick without printing, build
 * stacks from NBT text and read the HUD text and traced snapshots.
 */
package com.zalrira.spinmeround;

import com.zalrira.spinmeround.example.Example;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.JsonToNBT;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.SimpleNetworkWrapper;

/** Loads the mod once per test run as the example does, and gives each test fresh worlds. */
public final class TestGame {
    public static final Minecraft MC = Minecraft.func_71410_x();
    /**
     * Shared by all tests, filled by the trace hook, and emptied by start and by tests that want
     * to see only later traffic.
     */
    public static final List<IMessage> RECEIVED = new ArrayList<>();
    public static WorldServer serverWorld;
    public static WorldClient clientWorld;
    public static EntityPlayerMP serverPlayer;
    public static EntityPlayerSP clientPlayer;

    private TestGame() {}

    /** Default settings, fresh worlds of dimension 0 and the player at 0,64,0 on both sides. */
    public static void start() throws Exception {
        // The proxy stays set once loadMod fills it, so later tests skip loading and the hook is
        // installed once.
        if (SpinMeRound.proxy == null) {
            Example.loadMod(tempConfig());
            SimpleNetworkWrapper.trace = RECEIVED::add;
        }
        Config.load(tempConfig());
        serverWorld = new WorldServer(MinecraftServer.INSTANCE, 0);
        MinecraftServer.INSTANCE.field_71305_c = new WorldServer[] {serverWorld};
        clientWorld = new WorldClient(0);
        serverPlayer = new EntityPlayerMP(serverWorld, "Player");
        serverWorld.func_72838_d(serverPlayer);
        clientPlayer = new EntityPlayerSP(clientWorld, "Player");
        serverPlayer.func_70107_b(0, 64, 0);
        clientPlayer.func_70107_b(0, 64, 0);
        MC.field_71441_e = clientWorld;
        MC.field_71439_g = clientPlayer;
        MC.setPaused(false);
        // One tick settles the new worlds. Its particles and messages are then cleared so they do
        // not count in the test.
        tick(1);
        MC.field_71452_i.particles.clear();
        RECEIVED.clear();
    }

    public static File tempConfig() throws Exception {
        // A new temporary directory on each call, with the file not yet created, so Config.load
        // finds it missing and writes defaults.
        File file = Files.createTempDirectory("spinmeround").resolve("spinmeround.cfg").toFile();
        file.deleteOnExit();
        return file;
    }

    public static <T extends TileEntity> T place(World world, BlockPos pos, T tile) {
        world.func_175690_a(pos, tile);
        return tile;
    }

    public static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            // Unlike Example.tick, nothing is printed.
            Example.gameTick();
        }
    }

    public static ItemStack stack(net.minecraft.item.Item item, String nbt) throws Exception {
        ItemStack stack = new ItemStack(item);
        // With null NBT the stack is left without a tag.
        if (nbt != null) stack.func_77982_d(JsonToNBT.func_180713_a(nbt));
        return stack;
    }

    /** The text drawn on the HUD in the last tick, or "" when none. */
    public static String drawn() {
        // Joins the last tick's HUD texts with newlines; an empty list gives "".
        return String.join("\n", MC.field_71466_p.drawn);
    }

    public static List<CrankRecords.PlaybackSnapshot> snapshots() {
        List<CrankRecords.PlaybackSnapshot> snapshots = new ArrayList<>();
        for (IMessage message : RECEIVED) {
            if (message instanceof CrankRecords.PlaybackSnapshot) snapshots.add((CrankRecords.PlaybackSnapshot) message);
        }
        return snapshots;
    }

    public static CrankRecords.PlaybackSnapshot lastSnapshot() {
        List<CrankRecords.PlaybackSnapshot> snapshots = snapshots();
        // Returns null when no snapshot has been received.
        return snapshots.isEmpty() ? null : snapshots.get(snapshots.size() - 1);
    }
}

/*
 * Client side of the proxy. `preInit` registers the shared playback handler, the notification
 * renderer and the hotkeys bound to that same playback instance. Snapshots and messages passed to
 * the receive methods are queued onto the client main thread before they touch that state.
 */
package com.zalrira.spinmeround.client;

import com.zalrira.spinmeround.CommonProxy;
import com.zalrira.spinmeround.CrankRecords;

import net.minecraft.client.Minecraft;
import net.minecraftforge.common.MinecraftForge;

public final class ClientProxy extends CommonProxy {
    private final CrankPlayback playback = new CrankPlayback();

    @Override
    public void preInit() {
        MinecraftForge.EVENT_BUS.register(playback);
        MinecraftForge.EVENT_BUS.register(new ClientNotifications());
        new HotkeyConfig(playback).register();
    }

    @Override
    public void receivePlaybackUpdate(CrankRecords.PlaybackSnapshot snapshot) {
        // Queued so that the playback maps and the static message fields are only changed on the
        // client thread.
        Minecraft.func_71410_x().func_152344_a(() -> playback.applyPlaybackUpdate(snapshot));
    }

    @Override
    public void receiveNotification(String text) {
        Minecraft.func_71410_x().func_152344_a(() -> ClientNotifications.show(text));
    }
}

/*
 * Binds a shortcut, Ctrl+M by default and active only in game, that toggles crank music mute on
 * the given CrankPlayback. register must run once so the binding is listed and this instance gets
 * key events; each key event then checks the binding and toggles.
 */
package com.zalrira.spinmeround.client;

import net.minecraft.client.settings.KeyBinding;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.client.settings.KeyModifier;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.client.registry.ClientRegistry;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.InputEvent;

import org.lwjgl.input.Keyboard;

public final class HotkeyConfig {
    private final CrankPlayback playback;
    private final KeyBinding muteCrankMusic = new KeyBinding(
            "key.spinmeround.mute_crank_music",
            KeyConflictContext.IN_GAME,
            KeyModifier.CONTROL,
            Keyboard.KEY_M,
            "key.categories.spinmeround");

    public HotkeyConfig(CrankPlayback playback) {
        this.playback = playback;
    }

    public void register() {
        ClientRegistry.registerKeyBinding(muteCrankMusic);
        // The instance is registered, not the class, which is what lets the non-static onKeyInput
        // receive key input events.
        MinecraftForge.EVENT_BUS.register(this);
    }

    @SubscribeEvent
    public void onKeyInput(InputEvent.KeyInputEvent event) {
        if (muteCrankMusic.func_151468_f()) {
            playback.toggleCrankMusicMute();
        }
    }
}

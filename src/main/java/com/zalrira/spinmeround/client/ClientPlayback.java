/*
 * Keeps a table of crank playback snapshots keyed by block position and, on each client tick,
 * turns them into streamed sounds, beat-timed note particles and a fade of background music.
 * receive stores or replaces the snapshot for a position. onTick then drops stale entries, lets at
 * most 32 nearby entries play, starts one CrankSound per playing entry and moves musicGain toward
 * 0 or 1. All state is static, and it is reset whenever the client's level object changes or the
 * sound engine reloads. A mute key flips a flag that each CrankSound reads when it sets its
 * volume.
 */
package com.zalrira.spinmeround.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.zalrira.spinmeround.Config;
import com.zalrira.spinmeround.SpinMeRound;
import com.zalrira.spinmeround.compat.CrankCompatibility;
import com.zalrira.spinmeround.network.PlaybackNetwork;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import net.minecraft.Util;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.ChannelAccess;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.client.sounds.SoundEngine;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.sound.SoundEngineLoadEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.client.settings.KeyModifier;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

@Mod.EventBusSubscriber(modid = "spinmeround", value = Dist.CLIENT)
public final class ClientPlayback {
    private static final Minecraft MC = Minecraft.m_91087_();
    /**
     * Each entry owns at most one playing CrankSound, which has to be stopped before the entry is
     * removed or its sound replaced; otherwise the sound keeps playing with nothing left to stop
     * it.
     */
    private static final Map<BlockPos, Entry> ENTRIES = new HashMap<>();
    /**
     * Messages already logged by warnOnce; cleared on reset, so each warning can appear once more
     * in every new level.
     */
    private static final Set<String> REPORTED = new HashSet<>();
    /**
     * Compared by identity with MC.f_91073_ to spot a level change; may be null.
     */
    private static ClientLevel world;
    private static boolean muted;
    /**
     * Stays within [0, 1] because it starts at 1 and only steps toward a target of 0 or 1.
     */
    private static float musicGain = 1F;
    // Default binding: Ctrl+M (key code 77)
    private static final KeyMapping MUTE = new KeyMapping("key.spinmeround.mute", KeyConflictContext.IN_GAME, KeyModifier.CONTROL, InputConstants.Type.KEYSYM, 77, "key.categories.spinmeround");
    /**
     * Never cleared, not even by reset, so after one failure applyMusicGain does nothing for the
     * rest of the session.
     */
    private static boolean musicAccessFailed;
    /**
     * Looked up on the first applyMusicGain call and then cached, together with channelsField.
     */
    private static Field engineField;
    private static Field channelsField;

    @Mod.EventBusSubscriber(modid = "spinmeround", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Setup {
        /**
         * The receiver is installed inside enqueueWork, so the assignment runs as queued setup
         * work and not directly in the event handler.
         */
        @SubscribeEvent public static void onSetup(FMLClientSetupEvent event) { event.enqueueWork(() -> PlaybackNetwork.receiver = ClientPlayback::receive); }
        @SubscribeEvent public static void onKeys(RegisterKeyMappingsEvent event) { event.register(MUTE); }
    }

    /**
     * Stops every sound before clearing the table so none is left orphaned, puts music straight
     * back to full volume and adopts the current level, which may be null.
     */
    private static void reset() {
        ENTRIES.values().forEach(Entry::stop);
        ENTRIES.clear();
        musicGain = 1F;
        applyMusicGain();
        REPORTED.clear();
        world = MC.f_91073_;
    }

    /**
     * Snapshots for another dimension are dropped. A changed sound id, revision or loop flag stops
     * the current sound, and the next tick starts a fresh one at the new position. A change of
     * gain or volume alone keeps the sound, because m_7788_ reads the entry's current snapshot
     * each time it runs.
     */
    private static void receive(PlaybackNetwork.Snapshot snapshot) {
        if (world != MC.f_91073_) reset();
        if (world == null || !world.m_46472_().m_135782_().equals(snapshot.dimension())) return;
        var entry = ENTRIES.computeIfAbsent(snapshot.pos(), key -> new Entry());
        if (entry.snapshot != null
                && (!entry.snapshot.sound().equals(snapshot.sound()) || entry.snapshot.revision() != snapshot.revision() || entry.snapshot.loop() != snapshot.loop())) entry.stop();
        entry.snapshot = snapshot;
        // Receipt time, which onTick uses to drop entries that have not been refreshed for more
        // than 60 ticks.
        entry.received = world.m_46467_();
    }

    /**
     * Runs at the END phase only. Mute key presses are drained before the pause check, but
     * playback is not updated while MC.m_91104_() is true.
     */
    @SubscribeEvent public static void onTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (world != MC.f_91073_) reset();
        if (world == null || MC.f_91074_ == null) return;
        while (MUTE.m_90859_()) { muted = !muted; MC.f_91074_.m_5661_(Component.m_237115_(muted ? "message.spinmeround.muted" : "message.spinmeround.unmuted"), true); }
        if (MC.m_91104_()) return;
        // active enforces the cap of 32 in HashMap iteration order; foreground records whether any
        // playing entry can actually be heard.
        int active = 0; var foreground = false;
        for (var iterator = ENTRIES.entrySet().iterator(); iterator.hasNext();) {
            var record = iterator.next(); var entry = record.getValue(); var snapshot = entry.snapshot; var pos = record.getKey();
            // Drop entries that are stale, unloaded or no longer a crank block
            if (world.m_46467_() - entry.received > 60 || !world.m_46805_(pos) || CrankCompatibility.kind(world.m_8055_(pos)) == null) { entry.stop(); iterator.remove(); continue; }
            var close = MC.f_91074_.m_20275_(pos.m_123341_() + .5, pos.m_123342_() + .5, pos.m_123343_() + .5) < 4096;
            // Silent, distant or over-cap entries keep their snapshot but lose their sound, so
            // they restart later at the position estimatedTicks gives at that moment.
            if (snapshot.gain() <= 0 || snapshot.sound().isEmpty() || !close || active >= 32) { entry.stop(); continue; }
            active++;
            // Particles are produced only for entries that pass the cap and distance checks.
            emitNoteOnBeat(entry, pos);
            if (entry.sound == null) {
                var id = ResourceLocation.m_135820_(snapshot.sound());
                // An id that does not parse is skipped quietly on every tick; a missing sound
                // event is logged only once.
                if (id == null) { continue; }
                if (MC.m_91106_().m_120384_(id) == null) { warnOnce("Missing crank sound event: " + id, null); continue; }
                entry.sound = new CrankSound(entry, pos, id); MC.m_91106_().m_120367_(entry.sound);
            }
            // Fades music only if playback is unmuted, volume is positive, the RECORDS and MASTER
            // levels are both above zero and the manager reports the sound through m_120403_.
            if (!muted && snapshot.volume() > 0 && MC.f_91066_.m_92147_(SoundSource.RECORDS) > 0 && MC.f_91066_.m_92147_(SoundSource.MASTER) > 0 && MC.m_91106_().m_120403_(entry.sound)) foreground = true;
        }
        var target = Config.FADE_BACKGROUND_MUSIC.get() && foreground ? 0F : 1F;
        // Steps by at most 0.1 per tick, so going from 1 to 0 takes 10 ticks. The gain is applied
        // every tick, so music channels that start later also get it.
        musicGain += Math.max(-.1F, Math.min(.1F, target - musicGain)); applyMusicGain();
    }

    private static void emitNoteOnBeat(Entry entry, BlockPos pos) {
        var snapshot = entry.snapshot;
        // Beat index is ticks × bpm / 1200. At bpm 120 that is 0.1 per tick, so a new beat every
        // 10 ticks; a bpm of 0 or less falls back to the same 0.1. Since lastBeat starts at -1 and
        // the index is never negative, the first call always spawns a particle.
        var beat = (long) Math.floor(entry.estimatedTicks() * (snapshot.bpm() > 0 ? snapshot.bpm() / 1200.0 : .1));
        if (beat != entry.lastBeat) CrankNoteParticles.spawn(MC, world, pos);
        entry.lastBeat = beat;
    }

    /**
     * Passed to MC.execute so the static state is changed on the client thread and not in the
     * event handler itself.
     */
    @SubscribeEvent public static void onSoundReload(SoundEngineLoadEvent event) { MC.execute(ClientPlayback::reset); }

    // Scales the volume of playing music channels by musicGain, reaching into the sound engine via reflection
    private static void applyMusicGain() {
        if (musicAccessFailed) return;
        try {
            if (engineField == null) {
                engineField = ObfuscationReflectionHelper.findField(SoundManager.class, "f_120349_");
                channelsField = ObfuscationReflectionHelper.findField(SoundEngine.class, "f_120226_");
            }
            var engine = (SoundEngine) engineField.get(MC.m_91106_());
            @SuppressWarnings("unchecked") var channels = (Map<SoundInstance, ChannelAccess.ChannelHandle>) channelsField.get(engine);
            for (var channel : channels.entrySet()) {
                var instance = channel.getKey();
                if (instance.m_8070_() == SoundSource.MUSIC) {
                    // The gain is rebuilt from the instance's m_7769_ value times the MUSIC level,
                    // clamped to [0, 1], then scaled. For example, 0.8 × 0.5 × musicGain 0.5 gives
                    // 0.2.
                    var gain = Math.max(0F, Math.min(1F, instance.m_7769_() * MC.f_91066_.m_92147_(SoundSource.MUSIC))) * musicGain;
                    channel.getValue().m_120154_(value -> value.m_83666_(gain));
                }
            }
        } catch (IllegalAccessException | RuntimeException exception) {
            // Any failure turns fading off for good instead of retrying it on every tick.
            musicAccessFailed = true;
            warnOnce("Background music fading is unavailable; crank playback remains enabled", exception);
        }
    }

    /**
     * Removes duplicates by message text only, so the same text logged with a different error
     * still appears just once.
     */
    private static void warnOnce(String message, Throwable error) { if (REPORTED.add(message)) SpinMeRound.logger.warn(message, error); }

    private static final class Entry {
        PlaybackNetwork.Snapshot snapshot; long received; long lastBeat = -1L; CrankSound sound;
        /**
         * Snapshot ticks plus the time since snapshot.worldTick, capped at 40 and added only while
         * gain is positive. For example, ticks 100 and a snapshot 15 ticks old give 115; one 90
         * ticks old gives 140.
         */
        long estimatedTicks() { return Math.max(0, snapshot.ticks()) + (snapshot.gain() > 0 ? Math.max(0, Math.min(40, world.m_46467_() - snapshot.worldTick())) : 0); }
        void stop() { if (sound != null) MC.m_91106_().m_120399_(sound); sound = null; }
    }

    /**
     * The start position is fixed when the sound is built, so seeking again needs a new instance.
     */
    private static final class CrankSound extends AbstractTickableSoundInstance {
        private final Entry entry; private final long startTicks; private final boolean repeat;
        CrankSound(Entry entry, BlockPos pos, ResourceLocation id) {
            // repeat is captured once here; receive stops the sound when the loop flag changes, so
            // repeat cannot drift from the snapshot.
            super(SoundEvent.m_262824_(id), SoundSource.RECORDS, RandomSource.m_216327_()); this.entry = entry; startTicks = entry.estimatedTicks(); repeat = entry.snapshot.loop();
            // Centred on the block, and m_7788_ runs once so the volume is set before the manager
            // plays the sound.
            this.f_119575_ = pos.m_123341_() + .5; this.f_119576_ = pos.m_123342_() + .5; this.f_119577_ = pos.m_123343_() + .5; this.f_119578_ = false; m_7788_();
        }

        // Rebuilds the resolved sound as a streamed one so getStream is used
        @Override public WeighedSoundEvents m_6775_(SoundManager manager) {
            var group = super.m_6775_(manager);
            if (this.f_119570_ != SoundManager.f_120344_) this.f_119570_ = new Sound(f_119570_.m_119787_().toString(), f_119570_.m_235146_(), f_119570_.m_235147_(), f_119570_.m_7789_(), f_119570_.m_119795_(), true, false, 64);
            return group;
        }

        @Override public float m_7783_() { return 1F; }
        @Override public boolean m_7784_() { return true; }
        /**
         * Gives 0 while muted; otherwise gain × volume / 100, so gain 1 with volume 50 gives 0.5.
         */
        @Override public void m_7788_() { f_119573_ = muted ? 0F : entry.snapshot.gain() * entry.snapshot.volume() / 100F; }

        @Override public CompletableFuture<AudioStream> getStream(SoundBufferLibrary library, Sound asset, boolean looping) {
            var resources = MC.m_91098_();
            // Opening and seeking run on Util.m_183991_(). A failure is logged once on the client
            // thread and rethrown as a CompletionException, so the future completes exceptionally.
            return CompletableFuture.supplyAsync(() -> {
                try { return new SeekableAudioStream(resources, asset.m_119790_(), startTicks, repeat); }
                catch (IOException | RuntimeException exception) { MC.execute(() -> warnOnce("Cannot stream crank sound: " + m_7904_(), exception)); throw new CompletionException(exception); }
            }, Util.m_183991_());
        }
    }
}

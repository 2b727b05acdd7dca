/*
 * Plays each nearby crank's song as a positional streaming source in the paulscode sound system,
 * kept in step with snapshots from the server. Each client tick it fetches the live sound system
 * by reflection, walks the loaded cranks and asks the server for missing snapshots. It starts
 * sources seeked to the estimated playhead, updates volume and play/pause, emits note particles on
 * beats, drops sources for unloaded cranks and ducks background music. `applyPlaybackUpdate`
 * stores incoming snapshots and tears down a source when the song changes or drifts, so the next
 * tick recreates it at the right offset. The two maps keyed by crank position are shared by all
 * these paths.
 */
package com.zalrira.spinmeround.client;

import com.zalrira.spinmeround.Config;
import com.zalrira.spinmeround.CrankRecords;
import com.zalrira.spinmeround.SpinMeRound;
import com.zalrira.spinmeround.playback.ManualMillAccess;
import com.zalrira.spinmeround.playback.PlaybackClock;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.client.Minecraft;
import net.minecraft.client.audio.ISound;
import net.minecraft.client.audio.Sound;
import net.minecraft.client.audio.SoundEventAccessor;
import net.minecraft.client.audio.SoundHandler;
import net.minecraft.client.audio.SoundManager;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraftforge.client.event.sound.SoundLoadEvent;
import net.minecraftforge.fml.common.ObfuscationReflectionHelper;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

import paulscode.sound.SoundSystem;
import paulscode.sound.SoundSystemConfig;
import paulscode.sound.SoundSystemException;

public final class CrankPlayback {
    private static final int HEARING_RADIUS_BLOCKS = 64;
    /**
     * A wider radius than hearing, so a snapshot is usually already known by the time a crank
     * comes within 64 blocks.
     */
    private static final int SNAPSHOT_REQUEST_RADIUS_BLOCKS = HEARING_RADIUS_BLOCKS + 56;
    private static final int SNAPSHOT_RETRY_INTERVAL_TICKS = 100;
    private static final int MAX_ACTIVE_PLAYBACKS = 32;
    private static final int MAX_EXTRAPOLATION_TICKS = 40;
    private static final int RESYNC_WARMUP_TICKS = 40;
    private static final long RESYNC_TOLERANCE_MILLIS = 1500L;
    private static final long MILLIS_PER_TICK = 50L;
    private final Minecraft minecraft = Minecraft.func_71410_x();
    private final Map<BlockPos, ClientPlayback> playbacksByCrank = new HashMap<>();
    /**
     * A missing key means never requested. A null value means a request was sent and no reply has
     * arrived yet.
     */
    private final Map<BlockPos, CrankRecords.PlaybackSnapshot> snapshotsByCrank = new HashMap<>();
    /**
     * Holds message texts already logged, so each distinct message is warned about once until the
     * next sound reload.
     */
    private final Set<String> reportedErrors = new HashSet<>();
    private WorldClient playbackWorld;
    private SoundSystem soundSystem;
    private SoundManager soundManager;
    /**
     * Looked up from the first non-mill crank's class and reused for every later crank.
     */
    private Method crankUpMethod;
    private int clientTicks;
    /**
     * Gives every source a unique name. The name also appears in the stream URL and codec
     * identifier.
     */
    private int nextSourceId;
    /**
     * Multiplier from 0 to 1 applied to every playing music sound. It moves by 0.1 per tick.
     */
    private float backgroundMusicGain = 1.0F;
    private boolean crankMusicMuted;

    public CrankPlayback() {
        try {
            // The identifier passed to `newStreamingSource` ends in `.smr`, which routes crank
            // streams through this codec. If registration fails, construction fails.
            SoundSystemConfig.setCodec("smr", SeekableVorbisCodec.class);
        } catch (SoundSystemException exception) {
            throw new IllegalStateException("Cannot register crank audio codec", exception);
        }
    }

    /**
     * Snapshots for another world or dimension are ignored. The snapshot is always stored, even
     * when the source is about to be removed, so the next tick rebuilds from it.
     */
    public void applyPlaybackUpdate(CrankRecords.PlaybackSnapshot snapshot) {
        if (minecraft.field_71441_e == null || minecraft.field_71441_e != playbackWorld
                || minecraft.field_71441_e.field_73011_w.getDimension() != snapshot.dimensionId) {
            return;
        }
        BlockPos crankPosition = BlockPos.func_177969_a(snapshot.packedCrankPosition);
        CrankRecords.PlaybackSnapshot previousSnapshot = snapshotsByCrank.put(crankPosition, snapshot);
        ClientPlayback playback = playbacksByCrank.get(crankPosition);
        // A pending-request marker also counts as a change, because the previous value is then
        // null.
        boolean songSelectionChanged = previousSnapshot == null
                || !snapshot.soundEventId.equals(previousSnapshot.soundEventId)
                || snapshot.selectionRevision != previousSnapshot.selectionRevision
                || snapshot.bpm != previousSnapshot.bpm;
        // Checked only once the codec has applied its seek and the source has played for more than
        // 40 ticks. For example, an estimate of 200 ticks (10000 ms) against 8200 ms of audio is
        // 1800 ms off, more than 1500, so the source is rebuilt.
        boolean needsPlaybackResync = playback != null
                && playback.initialSeekCommitted.get()
                && playback.playRequested
                && soundSystem != null
                && soundSystem.playing(playback.sourceName)
                && clientTicks - playback.createdAtClientTick > RESYNC_WARMUP_TICKS
                && Math.abs(playback.audioPlayheadMillis()
                - estimatePlayheadTicks(snapshot) * MILLIS_PER_TICK) > RESYNC_TOLERANCE_MILLIS;
        if (playback != null && (songSelectionChanged || needsPlaybackResync)) {
            playbacksByCrank.remove(crankPosition);
            playback.remove();
        }
    }

    /**
     * Extrapolates from the server tick only while the crank is audible, capped at 40 ticks.
     * Snapshot playhead 100 taken at tick 1000 gives 110 at tick 1010, and at most 140 at any
     * later tick. Requires `playbackWorld` to be set.
     */
    private long estimatePlayheadTicks(CrankRecords.PlaybackSnapshot snapshot) {
        long ticksSinceSnapshot = playbackWorld.func_82737_E() - snapshot.serverWorldTick;
        long advanceTicks = snapshot.fadeGain > 0.0F
                ? Math.max(0L, Math.min(MAX_EXTRAPOLATION_TICKS, ticksSinceSnapshot))
                : 0L;
        return Math.max(0L, snapshot.playheadTicks) + advanceTicks;
    }

    /**
     * The new state takes effect through `applySnapshot` on the next tick, which sets the volume
     * of every source to zero while muted.
     */
    public void toggleCrankMusicMute() {
        crankMusicMuted = !crankMusicMuted;
        if (minecraft.field_71439_g != null) {
            String message = crankMusicMuted
                    ? "message.spinmeround.muted"
                    : "message.spinmeround.unmuted";
            ClientNotifications.show(new TextComponentTranslation(message).func_150254_d());
        }
    }

    @SubscribeEvent
    public void onSoundReload(SoundLoadEvent event) {
        // Queued onto the client thread. Entries are dropped without stopping their sources, and
        // clearing `soundSystem` makes the next refresh adopt the new instance.
        minecraft.func_152344_a(() -> {
            playbacksByCrank.clear();
            snapshotsByCrank.clear();
            soundSystem = null;
            backgroundMusicGain = 1.0F;
            reportedErrors.clear();
        });
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // A world change stops old sources and restores music volume before the new world is
        // adopted.
        if (playbackWorld != minecraft.field_71441_e) {
            clearPlaybackState();
            playbackWorld = minecraft.field_71441_e;
        }
        if (playbackWorld == null || minecraft.field_71439_g == null) {
            return;
        }
        clientTicks++;
        try {
            if (!refreshSoundSystem()) {
                return;
            }
            updateCrankPlaybacks();
            updateBackgroundMusicFade();
        } catch (Exception exception) {
            logOnce("Crank playback integration failed", exception);
            clearPlaybackState();
        }
    }

    private boolean refreshSoundSystem() {
        // Read through reflection on every tick, because the sound system instance can be
        // replaced.
        soundManager = ObfuscationReflectionHelper.getPrivateValue(
                SoundHandler.class, minecraft.func_147118_V(), "field_147694_f");
        SoundSystem current = ObfuscationReflectionHelper.getPrivateValue(
                SoundManager.class, soundManager, "field_148620_e");
        // A null system means sound is not ready, so the tick does nothing further.
        if (current == null) {
            return false;
        }
        // Sources of a replaced system are not stopped here, only forgotten.
        if (current != soundSystem) {
            playbacksByCrank.clear();
            soundSystem = current;
        }
        return true;
    }

    private void updateCrankPlaybacks() throws ReflectiveOperationException {
        Set<BlockPos> loadedCrankPositions = new HashSet<>();
        for (TileEntity crank : playbackWorld.field_147482_g) {
            if (!CrankRecords.isCrank(crank) || crank.func_145837_r()) {
                continue;
            }
            BlockPos crankPosition = crank.func_174877_v();
            loadedCrankPositions.add(crankPosition);
            // `&&` binds tighter than `||`, so a never-requested crank is always due, and a
            // pending one is retried only on every 100th client tick.
            boolean needsSnapshot = !snapshotsByCrank.containsKey(crankPosition)
                    || snapshotsByCrank.get(crankPosition) == null
                    && clientTicks % SNAPSHOT_RETRY_INTERVAL_TICKS == 0;
            // Squared distance compared with 120 squared, which is 14400.
            if (needsSnapshot && minecraft.field_71439_g.func_174818_b(crankPosition)
                    <= SNAPSHOT_REQUEST_RADIUS_BLOCKS * SNAPSHOT_REQUEST_RADIUS_BLOCKS) {
                // The null marker stops a new request every tick while the reply is outstanding.
                snapshotsByCrank.put(crankPosition, null);
                CrankRecords.NETWORK.sendToServer(new CrankRecords.PlaybackStateRequest(
                        playbackWorld.field_73011_w.getDimension(), crankPosition));
            }
            CrankRecords.PlaybackSnapshot snapshot = snapshotsByCrank.get(crankPosition);
            if (snapshot == null) {
                continue;
            }
            ClientPlayback playback = playbacksByCrank.get(crankPosition);
            // Distance only gates creation here. Once made, a playback stays until its crank
            // unloads or `applyPlaybackUpdate` drops it. At most 32 run at once.
            if (playback == null
                    && snapshot.fadeGain > 0.0F
                    && !snapshot.soundEventId.isEmpty()
                    && minecraft.field_71439_g.func_174818_b(crankPosition)
                    <= HEARING_RADIUS_BLOCKS * HEARING_RADIUS_BLOCKS
                    && playbacksByCrank.size() < MAX_ACTIVE_PLAYBACKS) {
                playback = createPlayback(crankPosition, snapshot);
                // A failed creation leaves the entry empty, so it is tried again next tick.
                // `logOnce` keeps the log from repeating.
                if (playback != null) {
                    playbacksByCrank.put(crankPosition, playback);
                }
            }
            if (playback != null) {
                playback.applySnapshot(snapshot);
                emitNoteOnBeat(crank, playback, snapshot);
            }
        }
        // Runs after the loop so that the set holds every crank seen this tick.
        removeUnloadedCrankPlaybacks(loadedCrankPositions);
    }

    private void emitNoteOnBeat(TileEntity crank, ClientPlayback playback,
                                 CrankRecords.PlaybackSnapshot snapshot) throws ReflectiveOperationException {
        long playheadTicks = estimatePlayheadTicks(snapshot);
        // Without a BPM a "beat" is every 10 ticks. For example, playhead 35 gives index 3.
        long particleBeatIndex = snapshot.bpm > 0.0
                ? PlaybackClock.beatIndexAt(playheadTicks, snapshot.bpm)
                : playheadTicks / 10L;
        // The index is recorded even when nothing is spawned, so resuming does not emit a backlog
        // of particles.
        if (particleBeatIndex == playback.lastParticleBeatIndex || !playback.playRequested
                || !soundSystem.playing(playback.sourceName)
                || minecraft.func_147113_T()) {
            playback.lastParticleBeatIndex = particleBeatIndex;
            return;
        }
        BlockPos noteOrigin = crank.func_174877_v();
        // Manual mills emit from their own block. Other cranks emit from the neighbour opposite
        // their `getUp` facing.
        if (!ManualMillAccess.isManualMill(crank)) {
            if (crankUpMethod == null) {
                crankUpMethod = crank.getClass().getMethod("getUp");
            }
            EnumFacing crankFacing = (EnumFacing) crankUpMethod.invoke(crank);
            noteOrigin = crank.func_174877_v().func_177972_a(crankFacing.func_176734_d());
        }
        CrankNoteParticle.spawn(minecraft, playbackWorld, noteOrigin);
        playback.lastParticleBeatIndex = particleBeatIndex;
    }

    /**
     * Stops the sources of cranks not seen this tick. Their snapshots are pruned as well, so a
     * crank that loads again requests a fresh one.
     */
    private void removeUnloadedCrankPlaybacks(Set<BlockPos> loadedCrankPositions) {
        Iterator<Map.Entry<BlockPos, ClientPlayback>> iterator = playbacksByCrank.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<BlockPos, ClientPlayback> entry = iterator.next();
            if (!loadedCrankPositions.contains(entry.getKey())) {
                entry.getValue().remove();
                iterator.remove();
            }
        }
        snapshotsByCrank.keySet().retainAll(loadedCrankPositions);
    }

    private void updateBackgroundMusicFade() {
        boolean nearbyCrankAudible = false;
        for (Map.Entry<BlockPos, ClientPlayback> entry : playbacksByCrank.entrySet()) {
            ClientPlayback playback = entry.getValue();
            // Any one audible, playing source is enough to duck the music.
            if (!crankMusicMuted
                    && playback.playRequested
                    && playback.assetVolumeMultiplier > 0.0F
                    && Config.volumeMultiplier > 0.0F
                    && minecraft.field_71474_y.func_186711_a(SoundCategory.RECORDS) > 0.0F
                    && minecraft.field_71439_g.func_174818_b(entry.getKey())
                    < HEARING_RADIUS_BLOCKS * HEARING_RADIUS_BLOCKS
                    && soundSystem.playing(playback.sourceName)) {
                nearbyCrankAudible = true;
                break;
            }
        }
        // From full volume, music reaches silence after 10 ticks of ducking and recovers just as
        // fast. With fading turned off in the config, the gain only climbs back to 1.
        backgroundMusicGain = Config.fadeBackgroundMusic && nearbyCrankAudible
                ? Math.max(0.0F, backgroundMusicGain - 0.1F)
                : Math.min(1.0F, backgroundMusicGain + 0.1F);
        applyBackgroundMusicVolume();
    }

    private ClientPlayback createPlayback(BlockPos crankPosition, CrankRecords.PlaybackSnapshot snapshot) {
        try {
            ResourceLocation soundEventLocation = new ResourceLocation(snapshot.soundEventId);
            SoundEventAccessor accessor = minecraft.func_147118_V().func_184398_a(soundEventLocation);
            // A null accessor and the handler's missing-sound marker are both treated as missing.
            Sound assetSound = accessor == null
                    ? SoundHandler.field_147700_a
                    : accessor.func_148720_g();
            if (assetSound == SoundHandler.field_147700_a) {
                logOnce("Missing crank sound: " + soundEventLocation, null);
                return null;
            }
            ResourceLocation audioResourceId = assetSound.func_188721_b();
            String sourceName = "spinmeround_" + nextSourceId++;
            ClientPlayback playback = new ClientPlayback(
                    sourceName, assetSound.func_188724_c());
            // Seeds the first seek. `applySnapshot` keeps updating it until the codec commits.
            playback.requestedSeekMillis.set(estimatePlayheadTicks(snapshot) * MILLIS_PER_TICK);
            // The source name keeps each URL distinct per playback. The handler hands the codec a
            // connection that reads the resource and supplies the seek offset.
            URL audioUrl = new URL(null, "smr:" + audioResourceId + "/" + sourceName,
                    new URLStreamHandler() {
                        @Override
                        protected URLConnection openConnection(URL address) {
                            return new SeekableVorbisCodec.SeekableAudioConnection(address) {
                                @Override
                                public void connect() {
                                }

                                @Override
                                public long requestedOffsetMillis() {
                                    // After the initial seek has been applied, any reopen, such as
                                    // a loop restart, starts from zero.
                                    return playback.initialSeekCommitted.get()
                                            ? 0L
                                            : playback.requestedSeekMillis.get();
                                }

                                @Override
                                public boolean shouldLoop() {
                                    return Config.loopPlayback;
                                }

                                @Override
                                public void commitInitialSeek(long requestedOffsetMillis) {
                                    // Only the first commit is recorded. `audioPlayheadMillis`
                                    // adds this offset to the milliseconds played.
                                    if (playback.initialSeekCommitted.compareAndSet(false, true)) {
                                        playback.seekOffsetMillis.set(requestedOffsetMillis);
                                    }
                                }

                                @Override
                                public InputStream getInputStream() throws IOException {
                                    return new BufferedInputStream(minecraft
                                            .func_110442_L().func_110536_a(audioResourceId)
                                            .func_110527_b(), 64 * 1024);
                                }
                            };
                        }
                    });
            // Fail early if the resource is missing or empty before handing it to the sound system
            try (InputStream audioStream = minecraft.func_110442_L()
                    .func_110536_a(audioResourceId).func_110527_b()) {
                if (audioStream.read() == -1) {
                    throw new IOException("Crank audio resource is empty: " + audioResourceId);
                }
            }
            // Linear attenuation over 64 blocks, matching the hearing radius.
            soundSystem.newStreamingSource(
                    false, sourceName, audioUrl, sourceName + ".smr", Config.loopPlayback,
                    crankPosition.func_177958_n() + 0.5F,
                    crankPosition.func_177956_o() + 0.5F,
                    crankPosition.func_177952_p() + 0.5F,
                    SoundSystemConfig.ATTENUATION_LINEAR, HEARING_RADIUS_BLOCKS);
            soundSystem.setPitch(sourceName, 1.0F);
            // The source starts silent and is not played. The `applySnapshot` call that follows
            // sets the real volume and starts playback.
            soundSystem.setVolume(sourceName, 0.0F);
            return playback;
        } catch (Exception exception) {
            logOnce("Cannot load crank sound: " + snapshot.soundEventId, exception);
            return null;
        }
    }

    private void logOnce(String message, Exception exception) {
        if (reportedErrors.add(message)) {
            SpinMeRound.logger.warn(message, exception);
        }
    }

    /**
     * The music gain is reset and applied before the sound system reference is dropped, so music
     * is not left ducked.
     */
    private void clearPlaybackState() {
        backgroundMusicGain = 1.0F;
        if (soundSystem != null && soundManager != null) {
            try {
                applyBackgroundMusicVolume();
            } catch (RuntimeException exception) {
                logOnce("Cannot restore background music volume", exception);
            }
        }
        if (soundSystem != null) {
            for (ClientPlayback playback : playbacksByCrank.values()) {
                playback.remove();
            }
        }
        playbacksByCrank.clear();
        snapshotsByCrank.clear();
        soundSystem = null;
    }

    /**
     * Reads the manager's private map of playing sounds by source name. Each music source gets
     * gain * clamp(sound volume * music slider). For example, gain 0.5, volume 1 and slider 0.8
     * give 0.4.
     */
    private void applyBackgroundMusicVolume() {
        Map<String, ISound> playingSounds = ObfuscationReflectionHelper
                .getPrivateValue(SoundManager.class, soundManager, "field_148629_h");
        for (Map.Entry<String, ISound> entry : playingSounds.entrySet()) {
            ISound playingSound = entry.getValue();
            if (playingSound.func_184365_d() == SoundCategory.MUSIC) {
                soundSystem.setVolume(entry.getKey(), backgroundMusicGain
                        * Math.max(0.0F, Math.min(1.0F, playingSound.func_147653_e()
                        * minecraft.field_71474_y.func_186711_a(SoundCategory.MUSIC))));
            }
        }
    }

    /**
     * One streaming source. The atomics are shared with the codec connection. The plain fields are
     * used only from the client tick and snapshot paths.
     */
    private final class ClientPlayback {
        private final String sourceName;
        private final float assetVolumeMultiplier;
        /**
         * Taken from the outer tick counter at construction, for the resync warm-up check.
         */
        private final int createdAtClientTick = clientTicks;
        private final AtomicBoolean initialSeekCommitted = new AtomicBoolean();
        private final AtomicLong requestedSeekMillis = new AtomicLong();
        private final AtomicLong seekOffsetMillis = new AtomicLong();
        private boolean playRequested;
        /**
         * Starts at -1 so that the first beat index seen always differs and counts as new.
         */
        private long lastParticleBeatIndex = -1L;

        private ClientPlayback(String sourceName, float assetVolumeMultiplier) {
            this.sourceName = sourceName;
            this.assetVolumeMultiplier = assetVolumeMultiplier;
        }

        /**
         * Adds the committed seek offset to the time played. A negative played time counts as
         * zero.
         */
        private long audioPlayheadMillis() {
            return seekOffsetMillis.get() + (long) Math.max(
                    0.0F, soundSystem.millisecondsPlayed(sourceName));
        }

        private void applySnapshot(CrankRecords.PlaybackSnapshot snapshot) {
            requestedSeekMillis.set(estimatePlayheadTicks(snapshot) * MILLIS_PER_TICK);
            // For example, fade 0.5, asset 1, config 2 and records slider 0.8 give 0.5 * min(1,
            // 1.6) = 0.5.
            float playbackVolume = snapshot.fadeGain * Math.min(1.0F,
                    assetVolumeMultiplier
                            * Config.volumeMultiplier
                            * minecraft.field_71474_y.func_186711_a(SoundCategory.RECORDS));
            // Muting zeroes the volume but keeps the source playing, so its timeline stays in
            // step.
            soundSystem.setVolume(sourceName, crankMusicMuted ? 0.0F : playbackVolume);
            boolean shouldPlay = snapshot.fadeGain > 0.0F && !minecraft.func_147113_T();
            // `play` or `pause` is only called when the wanted state changes. A paused game pauses
            // the source.
            if (shouldPlay != playRequested) {
                if (shouldPlay) {
                    soundSystem.play(sourceName);
                } else {
                    soundSystem.pause(sourceName);
                }
                playRequested = shouldPlay;
            }
        }

        /**
         * Callers also remove the entry from `playbacksByCrank`, so the freed source name is never
         * used again.
         */
        private void remove() {
            soundSystem.stop(sourceName);
            soundSystem.removeSource(sourceName);
        }
    }
}

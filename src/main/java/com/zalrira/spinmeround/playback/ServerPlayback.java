/*
 * Keeps playback state for crank tiles on the server, per world and per position, and sends
 * PlaybackSnapshot messages to clients. A state is created lazily when a player asks for a
 * snapshot or a selection changes. At the end of each world tick, every state is checked: gone
 * tiles are dropped, the song is resolved again, the PlaybackClock advances, and a snapshot is
 * broadcast if anything changed. The playhead, last sound id and selection revision are stored in
 * the tile's data, so a reloaded tile resumes where it stopped.
 */
package com.zalrira.spinmeround.playback;

import com.zalrira.spinmeround.Config;
import com.zalrira.spinmeround.CrankRecords;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.WorldServer;
import net.minecraftforge.event.world.WorldEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.common.network.NetworkRegistry;

/**
 * Tracks server-side crank playback state and broadcasts playback snapshots
 * to nearby clients.
 */
public final class ServerPlayback {
    public static final ServerPlayback INSTANCE = new ServerPlayback();
    private static final String PLAYHEAD_TICKS_KEY = "spinmeround_ticks";
    private static final String LAST_SOUND_KEY = "spinmeround_last_sound";
    private static final String SELECTION_REVISION_KEY = "spinmeround_revision";
    private static final int SAVE_INTERVAL_TICKS = 100;
    private static final int SNAPSHOT_INTERVAL_TICKS = 20;

    /**
     * Keyed by world instance. A world's map is removed on unload, and single positions are
     * removed when the tick pass finds their tile gone.
     */
    private final Map<WorldServer, Map<BlockPos, CrankState>> playbackByWorld = new HashMap<>();

    public void sendPlaybackSnapshot(EntityPlayerMP player, BlockPos pos) {
        CrankState state = getOrCreateCrankState(player.func_71121_q(), pos);
        // A non-crank tile yields null, so nothing is sent.
        if (state != null) {
            CrankRecords.NETWORK.sendTo(state.createSnapshot(), player);
        }
    }

    public void onSongSelectionChanged(WorldServer world, BlockPos pos) {
        CrankState state = getOrCreateCrankState(world, pos);
        if (state != null) {
            state.refreshSongSelection();
            broadcastPlaybackSnapshot(state);
        }
    }

    private CrankState getOrCreateCrankState(WorldServer world, BlockPos pos) {
        TileEntity tile = world.func_175625_s(pos);
        if (!CrankRecords.isCrank(tile)) return null;
        Map<BlockPos, CrankState> worldMap = playbackByWorld.computeIfAbsent(
                world, ignored -> new HashMap<>());
        CrankState state = worldMap.get(pos);
        // A state is rebuilt when the tile object at this position is not the one it holds, so a
        // replacement tile starts from its own stored data.
        if (state == null || state.crank != tile) {
            state = new CrankState(world, tile);
            worldMap.put(pos.func_185334_h(), state);
        }
        return state;
    }

    private static void broadcastPlaybackSnapshot(CrankState state) {
        BlockPos pos = state.crank.func_174877_v();
        // Reaches every client within SYNC_RADIUS_BLOCKS of the crank in the same dimension.
        CrankRecords.NETWORK.sendToAllAround(state.createSnapshot(),
                new NetworkRegistry.TargetPoint(state.world.field_73011_w.getDimension(),
                        pos.func_177958_n(), pos.func_177956_o(), pos.func_177952_p(), CrankRecords.SYNC_RADIUS_BLOCKS));
    }

    @SubscribeEvent
    public void onWorldTick(TickEvent.WorldTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.world instanceof WorldServer)) return;
        WorldServer world = (WorldServer) event.world;

        Map<BlockPos, CrankState> worldMap = playbackByWorld.get(world);
        if (worldMap == null || worldMap.isEmpty()) return;

        long worldTicks = world.func_82737_E();
        // Example: at world time 200 both flags are true; at 220 only the resync flag is.
        boolean persistTicks = worldTicks % SAVE_INTERVAL_TICKS == 0L;
        boolean resyncAudibleClients = worldTicks % SNAPSHOT_INTERVAL_TICKS == 0L;
        for (Iterator<CrankState> iterator = worldMap.values().iterator(); iterator.hasNext();) {
            CrankState state = iterator.next();
            // When any of these checks on the crank's position and tile fails, the state is
            // removed through the iterator. That is the only removal allowed while this loop runs.
            if (!world.func_175667_e(state.crank.func_174877_v()) || state.crank.func_145837_r()
                    || world.func_175625_s(state.crank.func_174877_v()) != state.crank) {
                iterator.remove();
                continue;
            }
            boolean songSelectionChanged = state.refreshSongSelection();

            // An empty sound id counts as not turning, so a crank with no selection fades out like
            // an idle one.
            boolean turning = !state.songSelection.soundEventId.isEmpty() && CrankAccess.isTurning(state.crank);
            float oldFade = state.playbackClock.fadeGain();
            // Only tiles that ManualMillAccess recognizes get a gain cap; the other overload uses
            // 1.
            if (ManualMillAccess.isManualMill(state.crank)) {
                state.playbackClock.tick(turning, Config.graceTicks, Config.fadeTicks,
                        CrankAccess.playbackGainLimit(state.crank));
            } else {
                state.playbackClock.tick(turning, Config.graceTicks, Config.fadeTicks);
            }
            float fade = state.playbackClock.fadeGain();
            if (fade > 0.0F) {
                // The playhead is written into the tile data on every audible tick, but
                // func_70296_d runs only every SAVE_INTERVAL_TICKS.
                state.crank.getTileData().func_74772_a(PLAYHEAD_TICKS_KEY, state.playbackClock.playheadTicks());
                if (persistTicks) state.crank.func_70296_d();
            }
            // Persist the final playhead once the fade reaches silence.
            if (oldFade > 0.0F && fade == 0.0F) state.crank.func_70296_d();
            // Nothing is sent unless the selection changed, the gain moved, turning flipped, or a
            // resync tick arrives while the crank is audible. For example, a crank held at full
            // gain sends once every 20 ticks.
            if (!songSelectionChanged && oldFade == fade && turning == state.turning
                    && !(fade > 0.0F && resyncAudibleClients)) continue;

            // Storing the last broadcast value lets the next tick detect a flip.
            state.turning = turning;
            broadcastPlaybackSnapshot(state);
        }
    }

    @SubscribeEvent
    public void onWorldUnload(WorldEvent.Unload event) {
        if (event.getWorld() instanceof WorldServer) playbackByWorld.remove(event.getWorld());
    }

    /**
     * Holds one crank's playback. The inputs to the last song resolution are cached so that an
     * unchanged tile does not resolve its song on every tick.
     */
    private static final class CrankState {
        private final WorldServer world;
        private final TileEntity crank;
        private SongSelection songSelection;
        private PlaybackClock playbackClock;
        private boolean turning;
        private long selectionRevision;
        private String cachedStoredSelection;
        private double cachedStoredBpm;
        private String cachedDefaultRecordDefinition;
        private String cachedDefaultSoundEventId;

        private CrankState(WorldServer world, TileEntity crank) {
            this.world = world;
            this.crank = crank;
            this.songSelection = resolveSong();
            NBTTagCompound data = crank.getTileData();
            String lastSound = data.func_74779_i(LAST_SOUND_KEY);
            // The saved playhead is restored only if the stored last sound matches the sound just
            // resolved; otherwise the clock starts at 0. The current id is then written back for
            // the next comparison.
            long persistedTicks = songSelection.soundEventId.equals(lastSound)
                    ? data.func_74763_f(PLAYHEAD_TICKS_KEY) : 0L;
            this.playbackClock = new PlaybackClock(persistedTicks);
            this.selectionRevision = data.func_74763_f(SELECTION_REVISION_KEY);
            data.func_74778_a(LAST_SOUND_KEY, songSelection.soundEventId);
        }

        private SongSelection resolveSong() {
            NBTTagCompound data = crank.getTileData();
            String storedRecord = data.func_74779_i(CrankRecords.RECORD_KEY);
            double storedBpm = data.func_74769_h(CrankRecords.BPM_KEY);

            // Returns the earlier selection when the stored record, the stored bpm and both Config
            // defaults all equal their cached values. Double.compare treats NaN as equal to
            // itself. songSelection is null during construction, so the first call always
            // resolves.
            if (songSelection != null && storedRecord.equals(cachedStoredSelection)
                    && Double.compare(storedBpm, cachedStoredBpm) == 0
                    && Config.defaultRecordDefinition.equals(cachedDefaultRecordDefinition)
                    && Config.defaultSoundEventId.equals(cachedDefaultSoundEventId)) {
                return songSelection;
            }

            cachedStoredSelection = storedRecord;
            cachedStoredBpm = storedBpm;
            cachedDefaultRecordDefinition = Config.defaultRecordDefinition;
            cachedDefaultSoundEventId = Config.defaultSoundEventId;
            return SongSelection.resolveSong(storedRecord, storedBpm);
        }

        private boolean refreshSongSelection() {
            SongSelection current = resolveSong();
            if (current.equals(songSelection)) return false;
            // On a change, the turning flag, clock and stored playhead are reset, and the revision
            // is incremented and saved; it goes out in every snapshot.
            songSelection = current;
            turning = false;
            playbackClock = new PlaybackClock(0L);
            selectionRevision++;
            NBTTagCompound data = crank.getTileData();
            data.func_74772_a(PLAYHEAD_TICKS_KEY, 0L);
            data.func_74772_a(SELECTION_REVISION_KEY, selectionRevision);
            data.func_74778_a(LAST_SOUND_KEY, songSelection.soundEventId);
            crank.func_70296_d();
            return true;
        }

        private CrankRecords.PlaybackSnapshot createSnapshot() {
            // Pairs the clock's playhead with the world's func_82737_E value at the time of
            // sending, together with the gain, turning flag and revision.
            return new CrankRecords.PlaybackSnapshot(world.field_73011_w.getDimension(), crank.func_174877_v(),
                    songSelection.soundEventId, songSelection.bpm,
                    playbackClock.playheadTicks(), world.func_82737_E(),
                    playbackClock.fadeGain(), turning, selectionRevision);
        }
    }
}

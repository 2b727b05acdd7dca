/*
 * Drives the client side of crank music from start to finish against the stubbed game. Each test
 * starts a game with a crank at (3, 64, 0) and hands ClientProxy playback snapshots. It then runs
 * client ticks and reads the results: streams from the sound system, note particles from the
 * particle manager and drawn notices from the font renderer. Playback state is read through
 * Example's field lookups, keyed by crank position. One tick is 50 ms, so playheads in ticks and
 * sound offsets in milliseconds differ by a factor of 50.
 */
package com.zalrira.spinmeround.client;

import static com.zalrira.spinmeround.TestGame.*;
import static org.junit.jupiter.api.Assertions.*;

import com.zalrira.spinmeround.Config;
import com.zalrira.spinmeround.CrankRecords;
import com.zalrira.spinmeround.SpinMeRound;
import com.zalrira.spinmeround.example.Example;

import java.util.concurrent.atomic.AtomicLong;

import appeng.tile.grindstone.TileCrank;
import com.rwtema.extrautils2.tile.TilePowerHandCrank;
import net.minecraft.client.audio.ISound;
import net.minecraft.client.audio.SoundManager;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.BlockPos;
import net.minecraftforge.client.settings.KeyModifier;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.gameevent.InputEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.input.Keyboard;

import paulscode.sound.SoundSystem;

class ClientJobsTest {
    private static final BlockPos CRANK = new BlockPos(3, 64, 0);
    private static final String SONG = "testmusic:two_seconds";

    @BeforeEach
    void startGame() throws Exception {
        start();
        place(clientWorld, CRANK, new TileCrank());
    }

    /**
     * Settings live on the shared client object, so after each test this puts back the Records
     * slider, the particle setting and the HUD flag that some tests change.
     */
    @AfterEach
    void restoreSettings() {
        MC.field_71474_y.func_186712_a(SoundCategory.RECORDS, 1.0F);
        MC.field_71474_y.field_74362_aa = 0;
        MC.field_71474_y.field_74319_N = false;
    }

    /** A server snapshot sent ticksAgo client ticks ago, handed over as ClientProxy receives it. */
    private static void send(BlockPos pos, double bpm, long playhead, long ticksAgo, float gain, long revision) {
        // The send time is the world's current time minus ticksAgo, so the client sees the
        // snapshot as that old; the playing flag is simply gain above zero.
        SpinMeRound.proxy.receivePlaybackUpdate(new CrankRecords.PlaybackSnapshot(0, pos, SONG, bpm, playhead,
                clientWorld.func_82737_E() - ticksAgo, gain, gain > 0.0F, revision));
    }

    /**
     * Sends a fresh snapshot for the main crank with no BPM, then runs one tick so the client acts
     * on it before the test looks.
     */
    private static void feed(long playhead, float gain, long revision) {
        send(CRANK, 0.0D, playhead, 0L, gain, revision);
        tick(1);
    }

    private static String source(BlockPos pos) throws Exception {
        Object playback = Example.playbacks().get(pos);
        // Null when the crank has no playback, which the range and drop tests rely on.
        return playback == null ? null : (String) Example.field(playback.getClass(), "sourceName").get(playback);
    }

    private static long seekOffset(BlockPos pos) throws Exception {
        Object playback = Example.playbacks().get(pos);
        // The millisecond offset the stream was opened at; this throws if the crank has no
        // playback.
        return ((AtomicLong) Example.field(playback.getClass(), "seekOffsetMillis").get(playback)).get();
    }

    private static SoundSystem sound() throws Exception {
        return Example.soundSystem();
    }

    private static long notes() {
        return MC.field_71452_i.particles.stream().filter(particle -> particle instanceof CrankNoteParticle).count();
    }

    @Test
    void aSnapshotOpensAStreamAtTheEstimatedPlayhead() throws Exception {
        MC.field_71474_y.func_186712_a(SoundCategory.RECORDS, 0.5F);
        // Playhead 20 sent 9 ticks ago, plus this tick, gives 30 ticks, or 30 × 50 = 1500 ms, and
        // the single sound step then plays 50 ms. The volume is the 1.0 gain times the 0.5 Records
        // slider.
        send(CRANK, 0.0D, 20L, 9L, 1.0F, 1L);
        tick(1);
        String source = source(CRANK);
        assertEquals(1500L, seekOffset(CRANK), "playhead 20 plus the 10 ticks since it was sent");
        assertTrue(sound().playing(source));
        assertEquals(50.0F, sound().millisecondsPlayed(source));
        assertEquals(0.5F, sound().getVolume(source), "gain x sound volume x setting x Records slider");
    }

    @Test
    void theEstimateAdvancesAtMost40TicksPastASnapshot() throws Exception {
        // The snapshot is 101 ticks old when the tick runs, but the estimate stops at 40 ticks: 40
        // × 50 = 2000 ms.
        send(CRANK, 0.0D, 0L, 100L, 1.0F, 1L);
        tick(1);
        assertEquals(2000L, seekOffset(CRANK));
    }

    @Test
    void gainPlaysAndPausesAndANewSongRebuildsTheSource() throws Exception {
        feed(0L, 1.0F, 1L);
        String first = source(CRANK);
        // Zero gain pauses the same source rather than dropping it; only a new revision builds a
        // new source, and that stops the old one.
        feed(5L, 0.0F, 1L);
        assertFalse(sound().playing(first));
        assertEquals(first, source(CRANK));
        feed(5L, 1.0F, 1L);
        assertTrue(sound().playing(first));
        feed(0L, 1.0F, 2L);
        assertNotEquals(first, source(CRANK));
        assertFalse(sound().playing(first));
    }

    @Test
    void aSourceIsReseekedOnlyWhenItDriftsOver1500Ms() throws Exception {
        feed(0L, 1.0F, 1L);
        tick(45);
        String first = source(CRANK);
        // The audio's current position in whole ticks: the seek offset plus the milliseconds
        // played, floored to 50 ms steps.
        long audioTicks = (seekOffset(CRANK) + (long) sound().millisecondsPlayed(first)) / 50L;
        // A playhead 30 ticks ahead is 1500 ms of drift and keeps the source; the 31 ticks (1550
        // ms) fed next cross the limit and reopen it.
        feed(audioTicks + 30L, 1.0F, 1L);
        assertEquals(first, source(CRANK), "exactly 1500 ms apart");
        audioTicks = (seekOffset(CRANK) + (long) sound().millisecondsPlayed(first)) / 50L;
        feed(audioTicks + 31L, 1.0F, 1L);
        assertNotEquals(first, source(CRANK));
    }

    @Test
    void sourcesAreHeardWithin64BlocksAndCappedAt32() throws Exception {
        // This crank at z 70 gets no source. Then 33 cranks along x from -16 to 16 all send, and
        // only 32 sources are kept.
        BlockPos far = place(clientWorld, new BlockPos(0, 64, 70), new TileCrank()).func_174877_v();
        send(far, 0.0D, 0L, 0L, 1.0F, 1L);
        tick(1);
        assertNull(source(far));
        for (int x = -16; x <= 16; x++) {
            BlockPos pos = place(clientWorld, new BlockPos(x, 64, 5), new TileCrank()).func_174877_v();
            send(pos, 0.0D, 0L, 0L, 1.0F, 1L);
        }
        tick(1);
        assertEquals(32, Example.playbacks().size());
    }

    @Test
    void unloadedCranksWorldChangesAndSoundReloadsDropSources() throws Exception {
        feed(0L, 1.0F, 1L);
        String first = source(CRANK);
        // Unloading the crank's block clears every playback and stops its stream.
        clientWorld.setBlockLoaded(CRANK, false);
        tick(1);
        assertTrue(Example.playbacks().isEmpty());
        assertFalse(sound().playing(first));

        clientWorld.setBlockLoaded(CRANK, true);
        feed(0L, 1.0F, 1L);
        // Reloading the sound manager replaces its sound system and posts SoundLoadEvent; the
        // playbacks must be gone after the next tick.
        SoundManager manager = (SoundManager) Example.field(MC.func_147118_V().getClass(), "field_147694_f").get(MC.func_147118_V());
        manager.func_148596_a();
        tick(1);
        assertTrue(Example.playbacks().isEmpty());

        feed(0L, 1.0F, 1L);
        String last = source(CRANK);
        // A new world object counts as a world change, which drops the last source and stops it.
        MC.field_71441_e = new WorldClient(0);
        tick(1);
        assertTrue(Example.playbacks().isEmpty());
        assertFalse(sound().playing(last));
    }

    @Test
    void notesRiseOnTheBeatAboveTheBlockUnderTheCrank() throws Exception {
        // 120 BPM is two beats a second, one every 10 ticks, so 31 ticks cover beats at 0, 10, 20
        // and 30.
        send(CRANK, 120.0D, 0L, 0L, 1.0F, 1L);
        tick(31);
        assertEquals(4L, notes(), "beats at 0, 10, 20 and 30 ticks");
        for (Particle particle : MC.field_71452_i.particles) {
            double y = Example.field(Particle.class, "field_187127_g").getDouble(particle);
            assertTrue(y >= 64.15 && y <= 64.25, "above the block at y 63: " + y);
        }
    }

    @Test
    void notesFollowTheParticleSettingCameraAndPause() throws Exception {
        BlockPos millPos = new BlockPos(-3, 64, 0);
        place(clientWorld, millPos, new TilePowerHandCrank());
        send(millPos, 0.0D, 0L, 0L, 1.0F, 1L);
        tick(21);
        assertEquals(3L, notes(), "every 10 ticks without a BPM");
        double y = Example.field(Particle.class, "field_187127_g").getDouble(MC.field_71452_i.particles.get(0));
        assertTrue(y >= 65.15 && y <= 65.25, "above the mill itself: " + y);

        // None of the next 30 ticks may add a note: first with minimal particles (2), then while
        // paused, then with the player moved to x 40.
        MC.field_71474_y.field_74362_aa = 2;
        tick(10);
        MC.field_71474_y.field_74362_aa = 0;
        MC.setPaused(true);
        tick(10);
        MC.setPaused(false);
        clientPlayer.func_70107_b(40, 64, 0);
        tick(10);
        assertEquals(3L, notes());
    }

    @Test
    void backgroundMusicFadesWhileACrankPlays() throws Exception {
        // Background music at full volume in the MUSIC category; its source name lets the test
        // read the volume as it fades.
        String music = MC.func_147118_V().func_147682_a(new ISound() {
            @Override public ResourceLocation func_147650_b() { return new ResourceLocation("testmusic:menu"); }
            @Override public SoundCategory func_184365_d() { return SoundCategory.MUSIC; }
            @Override public float func_147653_e() { return 1.0F; }
        });
        feed(0L, 1.0F, 1L);
        // The fade moves 0.1 a tick. Five ticks after the feed give 0.5 and ten give 0, and ten
        // ticks after the gain drops to zero the music is back at 1.
        tick(4);
        assertEquals(0.5F, sound().getVolume(music), 1e-4F);
        tick(5);
        assertEquals(0.0F, sound().getVolume(music));
        feed(0L, 0.0F, 1L);
        tick(9);
        assertEquals(1.0F, sound().getVolume(music), 1e-4F);
        // With fading off in Config, a playing crank leaves the music at full volume.
        Config.fadeBackgroundMusic = false;
        feed(0L, 1.0F, 1L);
        tick(5);
        assertEquals(1.0F, sound().getVolume(music), 1e-4F);
    }

    @Test
    void ctrlMTogglesTheCrankMusicMute() throws Exception {
        feed(0L, 1.0F, 1L);
        String source = source(CRANK);
        // A press is counted only for bindings whose modifier is active, so M alone must change
        // nothing.
        KeyBinding.func_74507_a(Keyboard.KEY_M);
        MinecraftForge.EVENT_BUS.post(new InputEvent.KeyInputEvent());
        tick(1);
        assertEquals(1.0F, sound().getVolume(source), "M alone does nothing");
        // Two Ctrl+M presses in turn: the first mutes the crank's source to 0 and the second
        // restores 1, and each draws its notice.
        for (String notice : new String[] {"Crank music muted", "Crank music unmuted"}) {
            KeyModifier.setHeld(KeyModifier.CONTROL, true);
            KeyBinding.func_74507_a(Keyboard.KEY_M);
            MinecraftForge.EVENT_BUS.post(new InputEvent.KeyInputEvent());
            KeyModifier.setHeld(KeyModifier.CONTROL, false);
            tick(1);
            assertTrue(drawn().startsWith("\"" + notice + "\""), drawn());
            assertEquals(notice.endsWith("unmuted") ? 1.0F : 0.0F, sound().getVolume(source));
        }
    }

    @Test
    void noticesFadeOverTheirLastTicksAndHoldWhilePaused() {
        ClientNotifications.show("Hello");
        tick(1);
        assertEquals("\"Hello\" at (198, 132) colour 0xFFFFFFFF", drawn());
        // After 45 ticks the notice has 15 ticks left, and its alpha is 255 × 15 / 20 = 191.25,
        // floored to 191 (0xBF), so the fade covers the last 20 ticks.
        tick(44);
        assertTrue(drawn().endsWith("0xBFFFFFFF"), "15 ticks left: 191 / 255");
        // Paused ticks do not count down, so the alpha holds.
        MC.setPaused(true);
        tick(5);
        assertTrue(drawn().endsWith("0xBFFFFFFF"));
        MC.setPaused(false);
        // Fourteen more ticks leave one: 255 × 1 / 20 floored is 12, or 0x0C, and the next tick
        // removes the notice.
        tick(14);
        assertTrue(drawn().endsWith("0x0CFFFFFF"));
        tick(1);
        assertEquals("", drawn());

        ClientNotifications.show("Hello");
        // A hidden HUD draws nothing. A tick with no world drops the notice, so it is not drawn
        // once the world returns.
        MC.field_71474_y.field_74319_N = true;
        tick(1);
        assertEquals("", drawn(), "hidden HUD");
        MC.field_71474_y.field_74319_N = false;
        MC.field_71441_e = null;
        tick(1);
        MC.field_71441_e = clientWorld;
        tick(1);
        assertEquals("", drawn(), "dropped without a world");
    }
}

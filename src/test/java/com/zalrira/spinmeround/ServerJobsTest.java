/*
 * JUnit 5 tests that drive the loaded mod through TestGame's shared worlds and players, with start
 * rebuilding them before each test. They cover loading, config reading and saving, the disc's
 * tooltip and sound/BPM validation, right-click handling on cranks, server playhead and snapshot
 * broadcasts, state requests, cleanup of removed cranks and worlds, song resolution, PlaybackClock
 * fading and the Manual Mill's gain limit. Snapshots are checked through TestGame.RECEIVED, filled
 * by the network trace hook. Some tests write Config fields directly; the next start reloads
 * defaults from a fresh file, so those writes do not carry over.
 */
package com.zalrira.spinmeround;

import static com.zalrira.spinmeround.TestGame.*;
import static com.zalrira.spinmeround.example.Example.rightClick;
import static org.junit.jupiter.api.Assertions.*;

import com.zalrira.spinmeround.client.ClientProxy;
import com.zalrira.spinmeround.example.Example;
import com.zalrira.spinmeround.playback.CrankAccess;
import com.zalrira.spinmeround.playback.PlaybackClock;
import com.zalrira.spinmeround.playback.ServerPlayback;
import com.zalrira.spinmeround.playback.SongSelection;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import appeng.tile.grindstone.TileCrank;
import com.rwtema.extrautils2.tile.TilePowerHandCrank;
import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.item.Item;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraftforge.client.model.ModelLoader;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.world.WorldEvent;
import net.minecraftforge.fml.client.registry.ClientRegistry;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ServerJobsTest {
    private static final BlockPos CRANK = new BlockPos(2, 64, 2);
    /**
     * A valid disc: a lowercase namespaced sound id at 120 BPM.
     */
    private static final String DISC = "{Sound:\"testmusic:two_seconds\",BPM:120.0d}";

    @BeforeEach
    void startGame() throws Exception {
        // Also reloads default Config, so changes made by one test do not reach the next.
        start();
    }

    private static Item item(String id) {
        return Item.field_150901_e.func_82594_a(new ResourceLocation(id));
    }

    @Test
    void forgeLoadsTheMod() {
        // loadMod fills @SidedProxy with the clientSide class, so the proxy is the client one.
        assertTrue(SpinMeRound.proxy instanceof ClientProxy);
        assertNotNull(SpinMeRound.logger);
        assertTrue(ClientRegistry.KEY_BINDINGS.stream().anyMatch(key -> key.func_151464_g().equals("key.spinmeround.mute_crank_music")));
        assertSame(CompactDisc.INSTANCE, item("spinmeround:compact_disc"));
        // The disc's model is its registry name plus the "#inventory" variant.
        assertEquals("spinmeround:compact_disc#inventory", ModelLoader.getCustomModel(CompactDisc.INSTANCE, 0).toString());
    }

    @Test
    void settingsAreWrittenWhenMissingAndSavedOnlyWhenChanged() throws Exception {
        // A fresh temp path has no file yet, so the first load must write defaults, including
        // paper as clearItem.
        File file = tempConfig();
        Config.load(file);
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("S:clearItem=minecraft:paper"));
        // With the modification time set to 1000 ms, a second load with unchanged settings must
        // leave it alone, proving nothing was rewritten.
        assertTrue(file.setLastModified(1000L));
        Config.load(file);
        assertEquals(1000L, file.lastModified());
    }

    @Test
    void settingsAreTrimmedClampedAndOldVolumeConverted() throws Exception {
        File file = tempConfig();
        // Padded values, a blank sound, the volume as a double, fadeTicks above range and a
        // negative graceTicks.
        Files.write(file.toPath(), ("playback {\n S:clearItem=  minecraft:stick \n S:sound=   \n D:volume=0.75\n"
                + " I:fadeTicks=99\n I:graceTicks=-5\n}\n").getBytes(StandardCharsets.UTF_8));
        Config.load(file);
        assertEquals("minecraft:stick", Config.clearItemId);
        assertEquals("", Config.defaultSoundEventId);
        // Results: the double 0.75 is kept as the multiplier, 99 clamps down to 40, -5 clamps up
        // to 0. The file is rewritten with the volume as the integer percent 75.
        assertEquals(0.75F, Config.volumeMultiplier);
        assertEquals(40, Config.fadeTicks);
        assertEquals(0, Config.graceTicks);
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("I:volume=75"));
    }

    @Test
    void compactDiscTooltip() throws Exception {
        List<String> tooltip = new ArrayList<>();
        CompactDisc.INSTANCE.func_77624_a(stack(CompactDisc.INSTANCE, DISC), null, tooltip, ITooltipFlag.TooltipFlags.NORMAL);
        // The entries at indexes 0 and 2 carry sound and BPM; the entry at index 1 is not checked.
        assertEquals("Sound: testmusic:two_seconds", tooltip.get(0));
        assertEquals("BPM: 120.0", tooltip.get(2));
        tooltip.clear();
        CompactDisc.INSTANCE.func_77624_a(stack(CompactDisc.INSTANCE, "{BPM:0.0d}"), null, tooltip, ITooltipFlag.TooltipFlags.NORMAL);
        // Without a Sound tag only two entries appear, the first a hint to set it.
        assertEquals(2, tooltip.size());
        assertTrue(tooltip.get(0).startsWith("Set the Sound NBT tag"));
    }

    @Test
    void onlyLowercaseNamespacedSoundsAndBpmInRangeCount() throws Exception {
        // Dots, dashes, slashes and underscores are allowed. Uppercase, a missing namespace and a
        // 257-character id ("a:" plus 255 "x") are each rejected as "".
        assertEquals("a.b-c:d/e_f", CompactDisc.getSoundEventId(stack(CompactDisc.INSTANCE, "{Sound:\"a.b-c:d/e_f\"}")));
        for (String sound : new String[] {"MyMusic:Song", "song", "a:" + new String(new char[255]).replace('\0', 'x')}) {
            assertEquals("", CompactDisc.getSoundEventId(stack(CompactDisc.INSTANCE, "{Sound:\"" + sound + "\"}")), sound);
        }
        // Only the disc item counts; a Sound tag on paper, or a disc with no NBT, gives "".
        assertEquals("", CompactDisc.getSoundEventId(stack(item("paper"), "{Sound:\"a:b\"}")));
        assertEquals("", CompactDisc.getSoundEventId(stack(CompactDisc.INSTANCE, null)));
        // 1000.5 is out of range and reads as 0, while the integer tag 1000 reads as 1000.0. So
        // 1000 is still in range and integer tags are accepted.
        assertEquals(0.0D, SongSelection.readBpm(stack(CompactDisc.INSTANCE, "{BPM:1000.5d}")));
        assertEquals(1000.0D, SongSelection.readBpm(stack(CompactDisc.INSTANCE, "{BPM:1000}")));
    }

    @Test
    void rightClickingACrankStoresTheSong() throws Exception {
        TileEntity crank = place(serverWorld, CRANK, new TileCrank());
        TileEntity clientCrank = place(clientWorld, CRANK, new TileCrank());
        PlayerInteractEvent.RightClickBlock event = rightClick(serverPlayer, CRANK, stack(CompactDisc.INSTANCE, DISC));
        // The server click is cancelled with SUCCESS and stores the id with a "sound:" prefix,
        // plus the BPM.
        assertTrue(event.isCanceled());
        assertEquals(EnumActionResult.SUCCESS, event.getCancellationResult());
        assertEquals("sound:testmusic:two_seconds", crank.getTileData().func_74779_i(CrankRecords.RECORD_KEY));
        assertEquals(120.0D, crank.getTileData().func_74769_h(CrankRecords.BPM_KEY));
        tick(1);
        // The notice appears on the HUD only after a tick.
        assertTrue(drawn().contains("Crank record: Compact Disc"));

        // The client click is cancelled too but writes nothing to the client tile; only the server
        // side stores the song.
        event = rightClick(clientPlayer, CRANK, stack(item("record_cat"), null));
        assertTrue(event.isCanceled());
        assertEquals("", clientCrank.getTileData().func_74779_i(CrankRecords.RECORD_KEY));
        rightClick(serverPlayer, CRANK, stack(item("record_cat"), null));
        // A vanilla record is stored as its item id.
        assertEquals("minecraft:record_cat", crank.getTileData().func_74779_i(CrankRecords.RECORD_KEY));
        rightClick(serverPlayer, CRANK, stack(item("paper"), null));
        // Paper, the default clearItem, stores CLEARED_SELECTION and resets BPM to 0.
        assertEquals(CrankRecords.CLEARED_SELECTION, crank.getTileData().func_74779_i(CrankRecords.RECORD_KEY));
        assertEquals(0.0D, crank.getTileData().func_74769_h(CrankRecords.BPM_KEY));
    }

    @Test
    void aDiscWithoutValidSoundOnlyTellsThePlayer() throws Exception {
        // The Manual Mill's tile counts as a crank as well.
        TileEntity mill = place(serverWorld, CRANK, new TilePowerHandCrank());
        rightClick(serverPlayer, CRANK, stack(CompactDisc.INSTANCE, DISC));
        // A bad disc still cancels the click, but only shows a notice; the song stored one line
        // earlier stays.
        assertTrue(rightClick(serverPlayer, CRANK, stack(CompactDisc.INSTANCE, "{Sound:\"Bad\",BPM:60.0d}")).isCanceled());
        tick(1);
        assertTrue(drawn().contains("This disc needs a valid Sound NBT tag"));
        assertEquals("sound:testmusic:two_seconds", mill.getTileData().func_74779_i(CrankRecords.RECORD_KEY));
        assertEquals(120.0D, mill.getTileData().func_74769_h(CrankRecords.BPM_KEY));
    }

    @Test
    void otherItemsAndOtherBlocksAreLeftAlone() throws Exception {
        place(serverWorld, CRANK, new TileCrank());
        place(serverWorld, CRANK.func_177972_a(net.minecraft.util.EnumFacing.UP), new TileEntity());
        // A plain item on a crank and a disc on a non-crank tile are both left uncancelled for
        // other handlers.
        assertFalse(rightClick(serverPlayer, CRANK, stack(new Item(), null)).isCanceled());
        assertFalse(rightClick(serverPlayer, CRANK.func_177972_a(net.minecraft.util.EnumFacing.UP), stack(CompactDisc.INSTANCE, DISC)).isCanceled());
        assertFalse(CrankRecords.isCrank(null));
    }

    @Test
    void turningACrankRunsThePlayheadAndBroadcastsSnapshots() throws Exception {
        TileCrank crank = place(serverWorld, CRANK, new TileCrank());
        rightClick(serverPlayer, CRANK, stack(CompactDisc.INSTANCE, DISC));
        for (int i = 0; i < 25; i++) {
            // Turned on every tick from world tick 2 to 26, since start already ran tick 1.
            crank.turn(2);
            tick(1);
        }
        CrankRecords.PlaybackSnapshot snapshot = lastSnapshot();
        assertEquals("testmusic:two_seconds", snapshot.soundEventId);
        assertEquals(120.0D, snapshot.bpm);
        assertEquals(1.0F, snapshot.fadeGain);
        assertTrue(snapshot.turning);
        assertEquals(CRANK.func_177986_g(), snapshot.packedCrankPosition);
        // The last snapshot during turning is the one at world tick 20. Its playhead counts
        // audible ticks 2 through 20 inclusive, which is 19.
        assertEquals(20L, snapshot.serverWorldTick, "the periodic resync");
        assertEquals(19L, snapshot.playheadTicks, "audible from world tick 2");
        // The tile's tick counter advanced once per turned tick: 25.
        assertEquals(25L, crank.getTileData().func_74763_f("spinmeround_ticks"));

        // Playhead 34 = 19 at tick 20, plus 6 turned ticks (21–26), plus 4 grace ticks, plus 5
        // fading ticks. The extra tick lets the final gain-0 snapshot arrive.
        tick(4 + 1 + 6);
        assertFalse(lastSnapshot().turning);
        assertEquals(0.0F, lastSnapshot().fadeGain);
        assertEquals(34L, lastSnapshot().playheadTicks, "4 grace ticks and 5 audible fading ticks after the last turn");
        RECEIVED.clear();
        tick(40);
        // 40 ticks is longer than the 20-tick resync, so silence here shows an idle, faded crank
        // is not resent.
        assertTrue(RECEIVED.isEmpty(), "a silent crank is not rebroadcast");
    }

    @Test
    void requestsAreAnsweredForCranksNearbyInTheSameDimension() {
        place(serverWorld, CRANK, new TileCrank());
        // A request naming dimension 0, from a player near the crank, gets a snapshot for that
        // crank.
        CrankRecords.NETWORK.sendToServer(new CrankRecords.PlaybackStateRequest(0, CRANK));
        tick(1);
        assertEquals(CRANK.func_177986_g(), lastSnapshot().packedCrankPosition);
        RECEIVED.clear();
        // Neither the request naming dimension -1 nor the one sent after the player moves to x 200
        // gets a snapshot.
        CrankRecords.NETWORK.sendToServer(new CrankRecords.PlaybackStateRequest(-1, CRANK));
        serverPlayer.func_70107_b(200, 64, 0);
        CrankRecords.NETWORK.sendToServer(new CrankRecords.PlaybackStateRequest(0, CRANK));
        tick(1);
        assertTrue(snapshots().isEmpty());
    }

    @Test
    void removedCranksAndUnloadedWorldsAreForgotten() throws Exception {
        place(serverWorld, CRANK, new TileCrank());
        // Starts server tracking for the crank directly. The private per-world map is read by
        // reflection to watch entries come and go.
        ServerPlayback.INSTANCE.onSongSelectionChanged(serverWorld, CRANK);
        Map<?, ?> byWorld = (Map<?, ?>) Example.field(ServerPlayback.class, "playbackByWorld").get(ServerPlayback.INSTANCE);
        // After the tile is removed, one tick empties that world's map. The unload event then
        // drops the world key itself.
        serverWorld.func_175713_t(CRANK);
        tick(1);
        assertTrue(((Map<?, ?>) byWorld.get(serverWorld)).isEmpty());
        MinecraftForge.EVENT_BUS.post(new WorldEvent.Unload(serverWorld));
        assertFalse(byWorld.containsKey(serverWorld));
    }

    @Test
    void songSelectionResolvesStoredSongsAndDefaults() {
        // "silent", empty text, an invalid sound id, the clear item and an unknown item all
        // resolve to the shared SILENT instance.
        assertSame(SongSelection.SILENT, SongSelection.resolveSong("silent", 90.0D));
        assertSame(SongSelection.SILENT, SongSelection.resolveSong("", 90.0D));
        assertSame(SongSelection.SILENT, SongSelection.resolveSong("sound:Not:Valid", 90.0D));
        assertSame(SongSelection.SILENT, SongSelection.resolveSong("minecraft:paper", 90.0D));
        assertSame(SongSelection.SILENT, SongSelection.resolveSong("minecraft:no_such_item", 90.0D));
        assertEquals(new SongSelection("a:b", 90.0D), SongSelection.resolveSong("sound:a:b", 90.0D));
        // A vanilla record maps to its sound event id and keeps the given BPM.
        assertEquals(new SongSelection("minecraft:record.cat", 0.0D), SongSelection.resolveSong("minecraft:record_cat", 0.0D));
        String disc = "spinmeround:compact_disc {Sound:\"a:b\",BPM:60.0d}";
        // A disc definition is "item NBT". Its own BPM 60 applies when the given BPM is 0, but a
        // nonzero given BPM (90) overrides it.
        assertEquals(new SongSelection("a:b", 60.0D), SongSelection.resolveSong(disc, 0.0D));
        assertEquals(new SongSelection("a:b", 90.0D), SongSelection.resolveSong(disc, 90.0D));
        Config.defaultSoundEventId = "c:d";
        // An empty stored song falls back to defaultSoundEventId at BPM 0, not the given 90.
        // defaultRecordDefinition takes precedence over defaultSoundEventId once set.
        assertEquals(new SongSelection("c:d", 0.0D), SongSelection.resolveSong("", 90.0D));
        Config.defaultRecordDefinition = disc;
        assertEquals(new SongSelection("a:b", 60.0D), SongSelection.resolveSong("", 90.0D));
    }

    @Test
    void clockFadesInHoldsThroughGraceAndFadesOut() {
        PlaybackClock clock = new PlaybackClock(-5L);
        // Arguments here are turning, 2 grace ticks and 4 fade ticks. An idle clock that never
        // played stays at gain 0.
        clock.tick(false, 2, 4);
        assertEquals(0.0F, clock.fadeGain(), "an idle silent clock stays shut");
        // Four turning ticks fade in 0.25 at a time to 1.0. Two idle ticks then hold it (grace),
        // and the next four fade it out by 0.25 each.
        for (int i = 0; i < 4; i++) clock.tick(true, 2, 4);
        assertEquals(1.0F, clock.fadeGain());
        clock.tick(false, 2, 4);
        clock.tick(false, 2, 4);
        assertEquals(1.0F, clock.fadeGain(), "grace");
        float[] fadeOut = {0.75F, 0.5F, 0.25F, 0.0F, 0.0F};
        for (float gain : fadeOut) {
            clock.tick(false, 2, 4);
            assertEquals(gain, clock.fadeGain());
        }
        // 9 = 4 fade-in + 2 grace + 3 fade-out ticks with gain above 0. Ticks ending at gain 0 do
        // not advance the playhead.
        assertEquals(9L, clock.playheadTicks(), "advances only while audible");
        // With 0 fade ticks the gain jumps at once, capped by the 0.4 limit.
        clock.tick(true, 2, 0, 0.4F);
        assertEquals(0.4F, clock.fadeGain(), "no fade ticks: instant, up to the gain limit");
        // 600 ticks × 120 BPM / 1200 = 60, i.e. 20 ticks per second. A BPM of 0 gives -1, meaning
        // no beat.
        assertEquals(60L, PlaybackClock.beatIndexAt(600L, 120.0D));
        assertEquals(-1L, PlaybackClock.beatIndexAt(600L, 0.0D));
    }

    @Test
    void manualMillSpinLimitsTheGain() {
        TilePowerHandCrank mill = place(serverWorld, CRANK, new TilePowerHandCrank());
        // Spin to gain limit: 0.25 gives 0.5, 0.8 is capped at 1.0, and both 0 and NaN give 0.
        float[][] spinToGain = {{0.25F, 0.5F}, {0.8F, 1.0F}, {0.0F, 0.0F}, {Float.NaN, 0.0F}};
        for (float[] pair : spinToGain) {
            mill.TIME.value = pair[0];
            assertEquals(pair[1], CrankAccess.playbackGainLimit(mill), "spin " + pair[0]);
        }
        mill.TIME.value = 0.0F;
        assertFalse(CrankAccess.isTurning(mill));
        // An AE2 crank has no spin, so its limit is always 1.0.
        assertEquals(1.0F, CrankAccess.playbackGainLimit(new TileCrank()));
        assertFalse(CrankAccess.isTurning(new TileEntity()), "no rotation field reads as idle");
    }
}

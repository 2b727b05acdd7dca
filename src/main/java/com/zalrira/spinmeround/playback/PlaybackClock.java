/*
 * Tracks one crank's playhead and fade gain, advanced by one tick call per server tick. The gain
 * ramps up while the crank turns and down after the idle grace period. The playhead moves only
 * while the gain is above zero.
 */
package com.zalrira.spinmeround.playback;

public final class PlaybackClock {
    private static final double TICKS_PER_MINUTE = 20.0 * 60.0;
    private long playheadTicks;
    private float fadeGain;
    private int idleTicks;

    public PlaybackClock(long startTicks) {
        this.playheadTicks = Math.max(0L, startTicks);
    }

    public void tick(boolean turning, int graceTicks, int fadeTicks) {
        tick(turning, graceTicks, fadeTicks, 1.0F);
    }

    public void tick(boolean turning, int graceTicks, int fadeTicks, float gainLimit) {
        idleTicks = turning ? 0 : Math.min(idleTicks + 1, graceTicks + 1);
        // Grace only keeps an already audible clock open; once the clock is silent, only turning
        // reopens it.
        boolean shouldStayOpen = turning || fadeGain > 0.0F && idleTicks <= graceTicks;
        float step = fadeTicks == 0 ? 1.0F : 1.0F / fadeTicks;
        fadeGain = shouldStayOpen ? Math.min(1.0F, fadeGain + step) : Math.max(0.0F, fadeGain - step);
        fadeGain = Math.min(fadeGain, Math.max(0.0F, Math.min(1.0F, gainLimit)));
        if (fadeGain < 0.0001F) fadeGain = 0.0F;
        if (fadeGain > 0.0F && playheadTicks < Long.MAX_VALUE) playheadTicks++;
    }

    public float fadeGain() { return fadeGain; }
    public long playheadTicks() { return playheadTicks; }
    public static long beatIndexAt(long ticks, double bpm) {
        // Example: 2400 ticks at 120 bpm is 0.1 beats per tick, which gives beat 240. A bpm of
        // zero or less gives -1.
        return bpm > 0.0 ? (long) Math.floor(Math.max(0L, ticks) * (bpm / TICKS_PER_MINUTE)) : -1L;
    }
}

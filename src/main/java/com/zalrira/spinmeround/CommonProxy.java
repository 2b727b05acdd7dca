/*
 * No-op proxy hooks for setup, playback snapshots and notifications on servers.
 */
package com.zalrira.spinmeround;

public class CommonProxy {
	public void preInit() {}

	public void receivePlaybackUpdate(CrankRecords.PlaybackSnapshot snapshot) {}

	public void receiveNotification(String text) {}
}

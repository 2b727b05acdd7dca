/*
 * Reads the playback settings from the Forge configuration file into static fields, converting an
 * older fractional volume entry to the current 0–100 integer scale before reading it, and writes
 * the file back only when something was added or changed.
 */
package com.zalrira.spinmeround;

import java.io.File;

import net.minecraftforge.common.config.Configuration;
import net.minecraftforge.common.config.Property;

public final class Config {
	/**
	 * Set only by load; before it runs the strings are null and the numbers zero or false.
	 */
	public static String defaultRecordDefinition;
	public static String defaultSoundEventId;
	public static String clearItemId;
	public static float volumeMultiplier;
	public static boolean loopPlayback;
	public static int fadeTicks;
	public static int graceTicks;
	public static boolean fadeBackgroundMusic;

	private Config() {}

	public static void load(File file) {
		Configuration config = new Configuration(file);
		config.load();
		defaultRecordDefinition = config.getString("record", "playback", "", "Record item ID, optionally followed by item NBT. Example: spinmeround:compact_disc{Sound:\"mymusic:spinmeround_song\"}. This is an example of a compact disc item created with crafttweaker."
				+ "Leave empty to use the sound setting instead.").trim();
		defaultSoundEventId = config.getString("sound", "playback", "", "Sound event resource ID from sounds.json; used when record is empty. Leave both empty for silence.").trim();
		clearItemId = config.getString("clearItem", "playback", "minecraft:paper", "Item registry ID used to clear a crank's song by right-clicking. The item is not consumed.").trim();
		// A volume stored as a double is an older fraction: it is removed, clamped to 0..1 and
		// rescaled, so 0.75 becomes 75 and 1.4 becomes 100; this runs before getInt reads the key.
		if (config.hasKey("playback", "volume") && config.getCategory("playback").get("volume").getType() == Property.Type.DOUBLE) {
			double previous = config.getCategory("playback").remove("volume").getDouble(1.0D);
			config.get("playback", "volume", 100).set((int) Math.round(Math.max(0.0D, Math.min(1.0D, previous)) * 100.0D));
		}
		// The integer is limited to 0..100 and divided by 100, so 60 gives a multiplier of 0.6.
		volumeMultiplier = config.getInt("volume", "playback", 100, 0, 100, "Playback volume from 0 (silent) to 100 (full volume), also affected by Records and Master sliders.") / 100.0F;
		loopPlayback = config.getBoolean("loop", "playback", true, "Loop the track when it reaches the end.");
		fadeTicks = config.getInt("fadeTicks", "playback", 6, 0, 40, "Fade duration when starting or stopping, in ticks (20 ticks = 1 second).");
		graceTicks = config.getInt("graceTicks", "playback", 4, 0, 20, "Keep music running across brief gaps between crank turns, in ticks.");
		fadeBackgroundMusic = config.getBoolean("fadeBackgroundMusic", "playback", true, "Fade Minecraft background music out while a nearby crank plays and back in afterward.");
		if (config.hasChanged()) {
			config.save();
		}
	}
}

/*
 * Turns a stored crank selection string into a sound event registry ID and a beats-per-minute
 * value for playback. resolveSong sorts the string into cases: a cleared marker gives SILENT, an
 * empty string falls back to the configured defaults, a prefixed string names a sound event
 * directly, and anything else goes to fromItemDefinition as an item ID with optional NBT. Each ID
 * passes requireValidResourceId before use, and readBpm supplies the tempo stored on an item. A
 * failure is logged once per combination of selection and defaults and comes back as SILENT.
 * Instances are immutable values compared by ID and BPM.
 */
package com.zalrira.spinmeround.playback;

import com.zalrira.spinmeround.CompactDisc;
import com.zalrira.spinmeround.Config;
import com.zalrira.spinmeround.CrankRecords;
import com.zalrira.spinmeround.SpinMeRound;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.item.Item;
import net.minecraft.item.ItemRecord;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.JsonToNBT;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundEvent;
import net.minecraftforge.fml.common.ObfuscationReflectionHelper;

/** Resolved crank playback selection and BPM. */
public final class SongSelection {
    public static final SongSelection SILENT = new SongSelection("", 0.0D);
    // Log each bad selection/default combination only once.
    private static final Set<String> REPORTED_INVALID_SELECTIONS = new HashSet<>();

    public final String soundEventId; // SoundEvent registry ID, or "" for silence
    public final double bpm;

    public SongSelection(String soundEventId, double bpm) {
        this.soundEventId = soundEventId;
        this.bpm = bpm;
    }

    /**
     * Reads optional BPM metadata from the stack; returns 0 when it is missing or outside (0, 1000].
     */
    public static double readBpm(ItemStack stack) {
        NBTTagCompound tag = stack.func_77978_p();
        if (tag == null || !tag.func_150297_b("BPM", 99)) return 0.0D;
        double value = tag.func_74769_h("BPM");
        // NaN, infinity, -5 or 1500 all come out as 0, which resolveSong treats as having no BPM.
        return Double.isFinite(value) && value > 0.0D && value <= 1000.0D ? value : 0.0D;
    }

    /** Resolve a stored selection string ("sound:<id>" or an item definition) plus stored BPM into playback data. */
    public static SongSelection resolveSong(String sel, double storedBpm) {
        // This check sits outside the try, so a cleared selection never falls through to the
        // defaults or the logging.
        if (CrankRecords.CLEARED_SELECTION.equals(sel)) return SILENT;
        try {
            if (sel.isEmpty()) {
                // A default record definition wins over a default sound event, and storedBpm is
                // ignored for both defaults.
                if (!Config.defaultRecordDefinition.isEmpty()) return fromItemDefinition(Config.defaultRecordDefinition);
                return Config.defaultSoundEventId.isEmpty() ? SILENT
                        : new SongSelection(requireValidResourceId(Config.defaultSoundEventId), 0.0D);
            }
            // The text after the prefix must itself be a full namespaced ID, and the stored BPM is
            // kept as given, even when it is 0.
            if (sel.startsWith(CompactDisc.CUSTOM_SOUND_PREFIX))
                return new SongSelection(requireValidResourceId(sel.substring(CompactDisc.CUSTOM_SOUND_PREFIX.length())), storedBpm);
            SongSelection fromItem = fromItemDefinition(sel);
            // A positive stored BPM overrides the item's own BPM; otherwise the item's BPM from its
            // tag is used, which is 0 when absent.
            return new SongSelection(fromItem.soundEventId,
                    storedBpm > 0.0D ? storedBpm : fromItem.bpm);
        } catch (Exception ex) {
            // Any failure lands here and ends as SILENT instead of propagating, whether it is an
            // unknown item, malformed NBT or a bad config default.
            String key = sel + '|' + Config.defaultRecordDefinition + '|' + Config.defaultSoundEventId;
            if (REPORTED_INVALID_SELECTIONS.add(key)) {
                SpinMeRound.logger.warn("Invalid crank selection/default: {}", sel, ex);
            }
            return SILENT;
        }
    }

    private static SongSelection fromItemDefinition(String definition) throws Exception {
        // Example: for "mod:disc {BPM:120d}", '{' sits at index 9, so the item name is "mod:disc"
        // after trimming and "{BPM:120d}" becomes the stack's tag.
        int nbtStart = definition.indexOf('{');
        String itemName = nbtStart < 0 ? definition : definition.substring(0, nbtStart).trim();
        ResourceLocation rl = new ResourceLocation(requireValidResourceId(itemName));
        Item item = Item.field_150901_e.func_82594_a(rl);
        // The item must be registered under this key and also be non-null, or the selection fails.
        if (!Item.field_150901_e.func_148741_d(rl) || item == null)
            throw new IllegalArgumentException("Unknown item " + itemName);

        ItemStack stack = new ItemStack(item);
        if (nbtStart >= 0) {
            stack.func_77982_d(JsonToNBT.func_180713_a(definition.substring(nbtStart)));
        }
        // The Compact Disc keeps its sound in NBT, so the tag must be applied first, and an empty
        // ID counts as an error rather than as silence.
        if (item == CompactDisc.INSTANCE) {
            String id = CompactDisc.getSoundEventId(stack);
            if (id.isEmpty()) throw new IllegalArgumentException("Compact Disc needs a valid Sound tag");
            return new SongSelection(id, readBpm(stack));
        }
        if (item instanceof ItemRecord) {
            // A record keeps its sound event in a private field that is read by reflection, and
            // that sound event's registry name becomes the ID.
            SoundEvent sound = ObfuscationReflectionHelper.getPrivateValue(
                    ItemRecord.class, (ItemRecord) item, "field_185076_b");
            ResourceLocation id = sound == null ? null : sound.getRegistryName();
            if (id == null) throw new IllegalArgumentException("Record has no registered sound: " + itemName);
            return new SongSelection(id.toString(), readBpm(stack));
        }
        throw new IllegalArgumentException("Not a record or Compact Disc: " + itemName);
    }

    private static String requireValidResourceId(String id) {
        // Accepts exactly one colon between a lowercase namespace and a path that may also contain
        // '/', so "cat" and "minecraft:Cat" are both rejected.
        if (id.length() > 256 || !id.matches("[a-z0-9_.-]+:[a-z0-9_./-]+"))
            throw new IllegalArgumentException("Invalid sound/item ID: " + id);
        return id;
    }

    @Override public boolean equals(Object o) {
        if (!(o instanceof SongSelection)) return false;
        SongSelection other = (SongSelection) o;
        // Double.compare treats two NaN BPMs as equal and keeps 0.0 apart from -0.0, which agrees
        // with Double.hashCode below.
        return soundEventId.equals(other.soundEventId) && Double.compare(bpm, other.bpm) == 0;
    }

    @Override public int hashCode() {
        return 31 * soundEventId.hashCode() + Double.hashCode(bpm);
    }
}

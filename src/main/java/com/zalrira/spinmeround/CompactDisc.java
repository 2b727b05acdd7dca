/*
 * Defines a single item, registered through the Forge item registry event, whose NBT names a sound
 * to assign to a crank; getSoundEventId validates that name, and the client tooltip shows it along
 * with any positive BPM.
 */
package com.zalrira.spinmeround;

import com.zalrira.spinmeround.playback.SongSelection;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.World;
import net.minecraftforge.event.RegistryEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

@Mod.EventBusSubscriber(modid = SpinMeRound.MOD_ID)
public final class CompactDisc extends Item {
	public static final String SOUND_TAG = "Sound";
	public static final String CUSTOM_SOUND_PREFIX = "sound:";
	public static final CompactDisc INSTANCE = new CompactDisc();

	private CompactDisc() {
		setRegistryName(SpinMeRound.MOD_ID, "compact_disc");
		func_77655_b("spinmeround.compact_disc");
		func_77637_a(CreativeTabs.field_78026_f);
		func_77625_d(1);
	}

	@SubscribeEvent
	public static void register(RegistryEvent.Register<Item> event) {
		event.getRegistry().register(INSTANCE);
	}

	/**
	 * Returns an empty string for any other item, a stack with no NBT compound, or a Sound value
	 * longer than 256 characters or not shaped as namespace:path in lowercase letters, digits and
	 * _ . - (the path may also hold /); for example mymusic:crank_song passes, while MyMusic:Song
	 * fails on the capitals.
	 */
	public static String getSoundEventId(ItemStack stack) {
		NBTTagCompound tag = stack.func_77978_p();
		if (stack.func_77973_b() != INSTANCE || tag == null) {
			return "";
		}
		String sound = tag.func_74779_i(SOUND_TAG);
		return sound.length() <= 256 && sound.matches("[a-z0-9_.-]+:[a-z0-9_./-]+") ? sound : "";
	}

	@SideOnly(Side.CLIENT)
	@Override
	public void func_77624_a(@Nonnull ItemStack stack, @Nullable World world, @Nonnull List<String> tooltip, @Nonnull ITooltipFlag flag) {
		String sound = getSoundEventId(stack);
		tooltip.add(sound.isEmpty() ? "Set the " + SOUND_TAG + " NBT tag to a sound resource ID." : "Sound: " + sound);
		tooltip.add("Right-click an AE2 crank or Manual Mill to assign. Disc is not consumed.");
		double bpm = SongSelection.readBpm(stack);
		// The BPM line appears only for values above zero.
		if (bpm > 0.0D) {
			tooltip.add("BPM: " + bpm);
		}
	}
}

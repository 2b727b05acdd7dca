/*
 * Lets players assign a song to a crank by right-clicking it with a compact disc, a vanilla record
 * or the configured clear item, storing the choice in the crank tile's data and telling
 * ServerPlayback. It also owns the mod's network channel: the server sends playback snapshots and
 * text notifications that clients pass to the proxy, and answers client requests for a crank's
 * snapshot only for nearby positions. init registers these messages and handlers, so it must run
 * before any are sent.
 */
package com.zalrira.spinmeround;

import com.zalrira.spinmeround.playback.ManualMillAccess;
import com.zalrira.spinmeround.playback.ServerPlayback;
import com.zalrira.spinmeround.playback.SongSelection;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemRecord;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.WorldServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.network.ByteBufUtils;
import net.minecraftforge.fml.common.network.NetworkRegistry;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;
import net.minecraftforge.fml.common.network.simpleimpl.SimpleNetworkWrapper;
import net.minecraftforge.fml.relauncher.Side;

public final class CrankRecords {
	/** Stored selection for a crank whose song was cleared. */
	public static final String CLEARED_SELECTION = "silent";
	/**
	 * Keys under which the selection string and its BPM are written into the crank tile's data;
	 * anything reading the selection must use the same names.
	 */
	public static final String RECORD_KEY = "spinmeround_record";
	public static final String BPM_KEY = "spinmeround_bpm";
	/**
	 * Maximum distance in blocks between a player and a crank for a snapshot request to be
	 * answered; it is compared squared, as 16384.
	 */
	public static final int SYNC_RADIUS_BLOCKS = 128;
	public static final SimpleNetworkWrapper NETWORK =
			NetworkRegistry.INSTANCE.newSimpleChannel(SpinMeRound.MOD_ID);

	public static void init() {
		// Discriminators 0, 1 and 2 identify each message type on the wire, so both sides must
		// register them with the same numbers.
		NETWORK.registerMessage(PlaybackStateRequestHandler.class, PlaybackStateRequest.class, 0, Side.SERVER);
		NETWORK.registerMessage(PlaybackSnapshotHandler.class, PlaybackSnapshot.class, 1, Side.CLIENT);
		NETWORK.registerMessage(PlaybackNotificationHandler.class, PlaybackNotification.class, 2, Side.CLIENT);
		// onCrankRightClick is an instance method, so an instance is registered, along with
		// ServerPlayback's singleton.
		MinecraftForge.EVENT_BUS.register(new CrankRecords());
		MinecraftForge.EVENT_BUS.register(ServerPlayback.INSTANCE);
	}

	/**
	 * Recognises a Manual Mill through ManualMillAccess, otherwise walks the class chain comparing
	 * names, so subclasses of the AE2 crank class also count and that class is never referenced
	 * directly.
	 */
	public static boolean isCrank(TileEntity tile) {
		if (tile == null) {
			return false;
		}
		if (ManualMillAccess.isManualMill(tile)) {
			return true;
		}
		for (Class<?> type = tile.getClass(); type != null; type = type.getSuperclass()) {
			if ("appeng.tile.grindstone.TileCrank".equals(type.getName())) {
				return true;
			}
		}
		return false;
	}

	@SubscribeEvent
	public void onCrankRightClick(PlayerInteractEvent.RightClickBlock event) {
		ResourceLocation itemId = event.getItemStack().func_77973_b().getRegistryName();
		boolean isCompactDisc = event.getItemStack().func_77973_b() == CompactDisc.INSTANCE;
		boolean isClearItem = !event.getItemStack().func_190926_b() && Config.clearItemId.equals(String.valueOf(itemId));
		// Any other held item leaves the event untouched, so normal block interaction continues.
		if (!isClearItem && !isCompactDisc && !(event.getItemStack().func_77973_b() instanceof ItemRecord)) {
			return;
		}

		TileEntity tile = event.getWorld().func_175625_s(event.getPos());
		if (!isCrank(tile)) {
			return;
		}

		// Cancelling with SUCCESS happens before the early return below, so the crank's own
		// right-click handling is suppressed even on the side that stores nothing.
		event.setCanceled(true);
		event.setCancellationResult(EnumActionResult.SUCCESS);
		if (event.getWorld().field_72995_K) {
			return;
		}

		String soundEventId = isCompactDisc ? CompactDisc.getSoundEventId(event.getItemStack()) : "";
		EntityPlayerMP player = (EntityPlayerMP) event.getEntityPlayer();
		// A disc without a valid Sound tag is refused with a message and leaves the crank's stored
		// song unchanged; if the clear item is itself the disc, clearing wins.
		if (!isClearItem && isCompactDisc && soundEventId.isEmpty()) {
			sendNotification(player, "This disc needs a valid " + CompactDisc.SOUND_TAG + " NBT tag, for example mymusic:crank_song.");
			return;
		}
		if (itemId == null) {
			return;
		}

		// Examples: the clear item stores "silent", a disc tagged mymusic:crank_song stores
		// "sound:mymusic:crank_song", and a vanilla record stores its own registry ID. Clearing
		// also resets the BPM to 0.
		String storedSelection = isClearItem ? CLEARED_SELECTION : isCompactDisc ? CompactDisc.CUSTOM_SOUND_PREFIX + soundEventId : itemId.toString();
		tile.getTileData().func_74778_a(RECORD_KEY, storedSelection);
		tile.getTileData().func_74780_a(BPM_KEY, isClearItem ? 0.0D : SongSelection.readBpm(event.getItemStack()));
		tile.func_70296_d();
		// Runs after both keys are written, so anything this call reads from the tile sees the new
		// selection.
		ServerPlayback.INSTANCE.onSongSelectionChanged((WorldServer) event.getWorld(), event.getPos());
		sendNotification(player, isClearItem ? "Crank song cleared." : "Crank record: " + event.getItemStack().func_82833_r());
	}

	private static void sendNotification(EntityPlayerMP player, String text) {
		NETWORK.sendTo(new PlaybackNotification(text), player);
	}

	/**
	 * The no-argument constructor lets the network layer create an instance before fromBytes fills
	 * it; the crank position travels packed into a single long.
	 */
	public static final class PlaybackSnapshot implements IMessage {
		public int dimensionId;
		public long packedCrankPosition;
		public String soundEventId;
		public double bpm;
		public long playheadTicks;
		public long serverWorldTick;
		public float fadeGain;
		public boolean turning;
		public long selectionRevision;

		public PlaybackSnapshot() {}

		public PlaybackSnapshot(int dimensionId, BlockPos crankPosition, String soundEventId, double bpm,
				long playheadTicks, long serverWorldTick, float fadeGain, boolean turning, long selectionRevision) {
			this.dimensionId = dimensionId;
			this.packedCrankPosition = crankPosition.func_177986_g();
			this.soundEventId = soundEventId;
			this.bpm = bpm;
			this.playheadTicks = playheadTicks;
			this.serverWorldTick = serverWorldTick;
			this.fadeGain = fadeGain;
			this.turning = turning;
			this.selectionRevision = selectionRevision;
		}

		@Override
		public void fromBytes(ByteBuf buffer) {
			// Reads must follow exactly the order and types written by toBytes, or every later
			// field is misread.
			dimensionId = buffer.readInt();
			packedCrankPosition = buffer.readLong();
			soundEventId = ByteBufUtils.readUTF8String(buffer);
			bpm = buffer.readDouble();
			playheadTicks = buffer.readLong();
			serverWorldTick = buffer.readLong();
			fadeGain = buffer.readFloat();
			turning = buffer.readBoolean();
			selectionRevision = buffer.readLong();
		}

		@Override
		public void toBytes(ByteBuf buffer) {
			buffer.writeInt(dimensionId);
			buffer.writeLong(packedCrankPosition);
			ByteBufUtils.writeUTF8String(buffer, soundEventId);
			buffer.writeDouble(bpm);
			buffer.writeLong(playheadTicks);
			buffer.writeLong(serverWorldTick);
			buffer.writeFloat(fadeGain);
			buffer.writeBoolean(turning);
			buffer.writeLong(selectionRevision);
		}
	}

	/**
	 * Forwards the snapshot to the proxy as soon as it arrives, without scheduling it elsewhere;
	 * the server proxy ignores it. Returning null sends no reply.
	 */
	public static final class PlaybackSnapshotHandler implements IMessageHandler<PlaybackSnapshot, IMessage> {
		@Override
		public IMessage onMessage(final PlaybackSnapshot message, MessageContext context) {
			SpinMeRound.proxy.receivePlaybackUpdate(message);
			return null;
		}
	}

	public static final class PlaybackNotification implements IMessage {
		private String text = "";

		public PlaybackNotification() {}

		public PlaybackNotification(String text) {
			this.text = text;
		}

		@Override
		public void fromBytes(ByteBuf buffer) {
			text = ByteBufUtils.readUTF8String(buffer);
		}

		@Override
		public void toBytes(ByteBuf buffer) {
			ByteBufUtils.writeUTF8String(buffer, text);
		}
	}

	public static final class PlaybackNotificationHandler implements IMessageHandler<PlaybackNotification, IMessage> {
		@Override
		public IMessage onMessage(final PlaybackNotification message, MessageContext context) {
			SpinMeRound.proxy.receiveNotification(message.text);
			return null;
		}
	}

	/**
	 * Client-to-server request naming a crank by dimension and packed position; the server answers
	 * with a PlaybackSnapshot only after the checks in its handler.
	 */
	public static final class PlaybackStateRequest implements IMessage {
		private int dimensionId;
		private long packedCrankPosition;

		public PlaybackStateRequest() {}

		public PlaybackStateRequest(int dimensionId, BlockPos crankPosition) {
			this.dimensionId = dimensionId;
			this.packedCrankPosition = crankPosition.func_177986_g();
		}

		@Override
		public void fromBytes(ByteBuf buffer) {
			dimensionId = buffer.readInt();
			packedCrankPosition = buffer.readLong();
		}

		@Override
		public void toBytes(ByteBuf buffer) {
			buffer.writeInt(dimensionId);
			buffer.writeLong(packedCrankPosition);
		}
	}

	public static final class PlaybackStateRequestHandler implements IMessageHandler<PlaybackStateRequest, IMessage> {
		@Override
		public IMessage onMessage(final PlaybackStateRequest message, MessageContext context) {
			final EntityPlayerMP player = context.getServerHandler().field_147369_b;
			// Validation and the reply are wrapped in a lambda handed to the player's world rather
			// than run inline in the network handler.
			player.func_71121_q().func_152344_a(() -> {
				BlockPos crankPosition = BlockPos.func_177969_a(message.packedCrankPosition);
				// Ignored unless the player is in the named dimension, within 128 blocks by
				// squared distance (100 blocks away gives 10000, which passes; 130 gives 16900,
				// which fails), and the final world check on that position passes.
				if (player.field_71093_bK == message.dimensionId
						&& player.func_174818_b(crankPosition) <= SYNC_RADIUS_BLOCKS * SYNC_RADIUS_BLOCKS
						&& player.field_70170_p.func_175667_e(crankPosition)) {
					ServerPlayback.INSTANCE.sendPlaybackSnapshot(player, crankPosition);
				}
			});
			return null;
		}
	}
}

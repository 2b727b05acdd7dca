/*
 * Sets up one channel that sends playback Snapshot messages from the server to the client. The
 * init method registers Snapshot under index 0. Each decoded snapshot is handed to the replaceable
 * receiver on the main thread. Client and server each accept only protocol version "1".
 */
package com.zalrira.spinmeround.network;

import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public final class PlaybackNetwork {
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            ResourceLocation.fromNamespaceAndPath("spinmeround", "playback"),
            () -> "1",
            version -> "1".equals(version),
            version -> "1".equals(version));

    /**
     * Starts as a no-op, so snapshots that arrive before a client assigns its own consumer are
     * dropped.
     */
    public static Consumer<Snapshot> receiver = snapshot -> {};

    public static void init() {
        CHANNEL.registerMessage(
                0,
                Snapshot.class,
                Snapshot::encode,
                Snapshot::decode,
                (snapshot, supplier) -> {
                    NetworkEvent.Context context = supplier.get();
                    // The queued task reads receiver only when it runs, so a reassignment takes
                    // effect for later packets. Queuing also moves the call off the network
                    // thread.
                    context.enqueueWork(() -> receiver.accept(snapshot));
                    // The packet is marked handled right away, even though the queued work runs
                    // later.
                    context.setPacketHandled(true);
                },
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    public record Snapshot(ResourceLocation dimension, BlockPos pos, String sound, double bpm,
            long ticks, long worldTick, float gain, long revision,
            boolean loop, int volume) {
        /**
         * The write order must match the read order in decode exactly. The sound string is limited
         * to 256 on both sides.
         */
        public void encode(FriendlyByteBuf buffer) {
            buffer.m_130085_(dimension);
            buffer.m_130064_(pos);
            buffer.m_130072_(sound, 256);
            buffer.writeDouble(bpm);
            buffer.m_130103_(ticks);
            buffer.writeLong(worldTick);
            buffer.writeFloat(gain);
            buffer.writeLong(revision);
            buffer.writeBoolean(loop);
            buffer.m_130130_(volume);
        }

        /**
         * Reads fields in the same order that encode writes them. Adding a field means changing
         * both methods and the version string "1".
         */
        public static Snapshot decode(FriendlyByteBuf buffer) {
            return new Snapshot(
                    buffer.m_130281_(), buffer.m_130135_(), buffer.m_130136_(256),
                    buffer.readDouble(), buffer.m_130258_(), buffer.readLong(), buffer.readFloat(),
                    buffer.readLong(), buffer.readBoolean(), buffer.m_130242_());
        }
    }

    private PlaybackNetwork() {}
}

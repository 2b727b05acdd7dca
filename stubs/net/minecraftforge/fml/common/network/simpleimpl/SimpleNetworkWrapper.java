// Stand-in for Forge's SimpleNetworkWrapper over one in-process connection between the server and
// the one local client: each message is written with its discriminator into a ByteBuf, read back
// into a new instance, and handed to the handler registered for the receiving side.
package net.minecraftforge.fml.common.network.simpleimpl;

import java.util.HashMap;
import java.util.Map;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.network.NetHandlerPlayServer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.WorldServer;
import net.minecraftforge.fml.common.network.NetworkRegistry;
import net.minecraftforge.fml.relauncher.Side;

public class SimpleNetworkWrapper {
    /** Sees each message as it is received, like a packet log; null for none. */
    public static java.util.function.Consumer<IMessage> trace;
    private final String channelName;
    private final Map<Class<?>, Integer> discriminators = new HashMap<>();
    private final Map<Integer, Registration> registrations = new HashMap<>();

    public SimpleNetworkWrapper(String channelName) {
        this.channelName = channelName;
    }

    public <REQ extends IMessage, REPLY extends IMessage> void registerMessage(
            Class<? extends IMessageHandler<? super REQ, ? extends REPLY>> messageHandler,
            Class<REQ> requestMessageType, int discriminator, Side side) {
        try {
            IMessageHandler<?, ?> handler = messageHandler.getDeclaredConstructor().newInstance();
            discriminators.put(requestMessageType, discriminator);
            registrations.put(discriminator, new Registration(requestMessageType, handler, side));
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Cannot create handler " + messageHandler.getName(), exception);
        }
    }

    /** Server to one player's client; only the local client's player is connected here. */
    public void sendTo(IMessage message, EntityPlayerMP player) {
        // Unlike Forge, which sends to any connected player, this stub delivers only when the name
        // matches the local client player, and it runs the client handler at once on the calling
        // thread.
        EntityPlayer local = Minecraft.func_71410_x().field_71439_g;
        if (local != null && local.func_70005_c_().equals(player.func_70005_c_())) {
            deliver(message, Side.CLIENT, null);
        }
    }

    public void sendToAllAround(IMessage message, NetworkRegistry.TargetPoint point) {
        for (WorldServer world : MinecraftServer.INSTANCE.field_71305_c) {
            for (EntityPlayer player : world.field_73010_i) {
                if (player.field_71093_bK == point.dimension && player instanceof EntityPlayerMP
                        && player.func_70092_e(point.x, point.y, point.z) < point.range * point.range) {
                    sendTo(message, (EntityPlayerMP) player);
                }
            }
        }
    }

    /** From the local client to the server, as the server player of the same name. */
    public void sendToServer(IMessage message) {
        // Forge sends the packet and handles it later on a network thread, but here the server
        // handler runs at once on the caller's thread, and nothing is sent if no server player has
        // this name.
        String name = Minecraft.func_71410_x().field_71439_g.func_70005_c_();
        for (WorldServer world : MinecraftServer.INSTANCE.field_71305_c) {
            for (EntityPlayer player : world.field_73010_i) {
                if (player instanceof EntityPlayerMP && player.func_70005_c_().equals(name)) {
                    deliver(message, Side.SERVER, ((EntityPlayerMP) player).field_71135_a);
                    return;
                }
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void deliver(IMessage message, Side side, NetHandlerPlayServer serverHandler) {
        Integer discriminator = discriminators.get(message.getClass());
        if (discriminator == null) {
            throw new IllegalArgumentException("Unregistered message on " + channelName + ": " + message.getClass().getName());
        }
        ByteBuf buffer = Unpooled.buffer();
        buffer.writeByte(discriminator);
        message.toBytes(buffer);

        Registration registration = registrations.get((int) buffer.readUnsignedByte());
        if (registration.side != side) {
            return;
        }
        try {
            IMessage received = registration.type.getDeclaredConstructor().newInstance();
            received.fromBytes(buffer);
            if (trace != null) trace.accept(received);
            IMessage reply = ((IMessageHandler) registration.handler).onMessage(received, new MessageContext(side, serverHandler));
            if (reply != null && side == Side.SERVER) {
                sendTo(reply, serverHandler.field_147369_b);
            } else if (reply != null) {
                sendToServer(reply);
            }
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Cannot read message " + registration.type.getName(), exception);
        } finally {
            buffer.release();
        }
    }

    private static final class Registration {
        private final Class<? extends IMessage> type;
        private final IMessageHandler<?, ?> handler;
        private final Side side;

        private Registration(Class<? extends IMessage> type, IMessageHandler<?, ?> handler, Side side) {
            this.type = type;
            this.handler = handler;
            this.side = side;
        }
    }
}

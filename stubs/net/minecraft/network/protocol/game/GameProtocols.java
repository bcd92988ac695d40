// Stand-in for Minecraft's game protocol: each client-bound packet the stand-ins carry, written as
// its index in this table, then its codec's bytes.
package net.minecraft.network.protocol.game;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;

public final class GameProtocols {
    /**
     * Only these six client-bound packets get ids here, unlike Minecraft's game protocol, which
     * registers many more packet types with their codecs.
     */
    private static final List<Class<?>> TYPES = List.of(ClientboundCustomPayloadPacket.class, ClientboundLevelChunkWithLightPacket.class,
            ClientboundBlockUpdatePacket.class, ClientboundBlockEntityDataPacket.class, ClientboundLevelEventPacket.class, ClientboundAddEntityPacket.class);
    private static final List<StreamCodec<? super RegistryFriendlyByteBuf, ?>> CODECS = List.of(ClientboundCustomPayloadPacket.STREAM_CODEC,
            ClientboundLevelChunkWithLightPacket.STREAM_CODEC, ClientboundBlockUpdatePacket.STREAM_CODEC, ClientboundBlockEntityDataPacket.STREAM_CODEC,
            ClientboundLevelEventPacket.STREAM_CODEC, ClientboundAddEntityPacket.STREAM_CODEC);

    @SuppressWarnings("unchecked")
    public static void encode(RegistryFriendlyByteBuf buf, Packet<?> packet) {
        int id = TYPES.indexOf(packet.getClass());
        buf.writeVarInt(id);
        ((StreamCodec<RegistryFriendlyByteBuf, Packet<?>>) CODECS.get(id)).encode(buf, packet);
    }

    public static Packet<?> decode(RegistryFriendlyByteBuf buf) {
        return (Packet<?>) CODECS.get(buf.readVarInt()).decode(buf);
    }
}

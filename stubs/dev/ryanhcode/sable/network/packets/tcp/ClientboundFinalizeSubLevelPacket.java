// Stand-in for Sable's finalize packet: the sub-level at the packed plot coordinate is complete.
package dev.ryanhcode.sable.network.packets.tcp;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ClientboundFinalizeSubLevelPacket(long plotCoordinate) implements CustomPacketPayload {
    public static final Type<ClientboundFinalizeSubLevelPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("sable", "finalize_sub_level"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ClientboundFinalizeSubLevelPacket> CODEC = StreamCodec.of(
            (buf, p) -> buf.writeLong(p.plotCoordinate), buf -> new ClientboundFinalizeSubLevelPacket(buf.readLong()));

    @Override
    public Type<ClientboundFinalizeSubLevelPacket> type() {
        return TYPE;
    }
}

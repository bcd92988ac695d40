// Stand-in for Sable's snapshot info packet: the snapshot interval, the tick and whether time is stopped.
package dev.ryanhcode.sable.network.packets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ClientboundSableSnapshotInfoDualPacket(int interval, int tick, boolean stopped) implements CustomPacketPayload {
    public static final Type<ClientboundSableSnapshotInfoDualPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("sable", "snapshot_info"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ClientboundSableSnapshotInfoDualPacket> CODEC = StreamCodec.of(
            (buf, p) -> buf.writeVarInt(p.interval).writeVarInt(p.tick).writeBoolean(p.stopped),
            buf -> new ClientboundSableSnapshotInfoDualPacket(buf.readVarInt(), buf.readVarInt(), buf.readBoolean()));

    @Override
    public Type<ClientboundSableSnapshotInfoDualPacket> type() {
        return TYPE;
    }
}

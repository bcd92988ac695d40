// Stand-in for Sable's pose snapshot packet: at a tick, each sub-level's pose and velocities.
package dev.ryanhcode.sable.network.packets;

import dev.ryanhcode.sable.companion.math.Pose3d;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

import org.joml.Vector3f;

public record ClientboundSableSnapshotDualPacket(int tick, List<Entry> entries) implements CustomPacketPayload {
    public static final Type<ClientboundSableSnapshotDualPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("sable", "snapshot"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ClientboundSableSnapshotDualPacket> CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeVarInt(p.tick).writeVarInt(p.entries.size());
                for (Entry e : p.entries) {
                    buf.writeLong(e.plotCoordinate);
                    Pose3d.STREAM_CODEC.encode(buf, e.pose);
                    writeVector(buf, e.velocity);
                    writeVector(buf, e.angularVelocity);
                }
            },
            buf -> {
                int tick = buf.readVarInt();
                List<Entry> entries = new ArrayList<>();
                for (int i = buf.readVarInt(); i > 0; i--) {
                    entries.add(new Entry(buf.readLong(), Pose3d.STREAM_CODEC.decode(buf), readVector(buf), readVector(buf)));
                }
                return new ClientboundSableSnapshotDualPacket(tick, entries);
            });

    private static void writeVector(FriendlyByteBuf buf, Vector3f v) {
        buf.writeFloat(v.x).writeFloat(v.y).writeFloat(v.z);
    }

    private static Vector3f readVector(FriendlyByteBuf buf) {
        return new Vector3f(buf.readFloat(), buf.readFloat(), buf.readFloat());
    }

    @Override
    public Type<ClientboundSableSnapshotDualPacket> type() {
        return TYPE;
    }

    public record Entry(long plotCoordinate, Pose3d pose, Vector3f velocity, Vector3f angularVelocity) {
    }
}

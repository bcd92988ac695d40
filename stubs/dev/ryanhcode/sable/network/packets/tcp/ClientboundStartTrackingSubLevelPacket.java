// Stand-in for Sable's start-tracking packet. On the client it restores the sub-level, with its
// poses, bounds and name, in the plot at the container origin plus the packed coordinate.
package dev.ryanhcode.sable.network.packets.tcp;

import dev.ryanhcode.sable.api.sublevel.ClientSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.plot.ClientLevelPlot;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;

public record ClientboundStartTrackingSubLevelPacket(long plotCoordinate, UUID uniqueId, Pose3d lastPose, Pose3d pose,
                                                     BoundingBox3i bounds, String name, int tick) implements CustomPacketPayload {
    public static final Type<ClientboundStartTrackingSubLevelPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("sable", "start_tracking_sub_level"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ClientboundStartTrackingSubLevelPacket> CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeLong(p.plotCoordinate);
                buf.writeUUID(p.uniqueId);
                Pose3d.STREAM_CODEC.encode(buf, p.lastPose);
                Pose3d.STREAM_CODEC.encode(buf, p.pose);
                BoundingBox3i.STREAM_CODEC.encode(buf, p.bounds);
                buf.writeUtf(p.name).writeVarInt(p.tick);
            },
            buf -> new ClientboundStartTrackingSubLevelPacket(buf.readLong(), buf.readUUID(), Pose3d.STREAM_CODEC.decode(buf),
                    Pose3d.STREAM_CODEC.decode(buf), BoundingBox3i.STREAM_CODEC.decode(buf), buf.readUtf(), buf.readVarInt()));

    public void handle() {
        ClientLevel level = Minecraft.getInstance().level;
        ClientSubLevelContainer container = SubLevelContainer.getContainer(level);
        ChunkPos packed = new ChunkPos(plotCoordinate);
        ChunkPos plotPos = new ChunkPos(container.getOrigin().x + packed.x, container.getOrigin().y + packed.z);
        container.addSubLevel(new ClientSubLevel(level, new ClientLevelPlot(level, plotPos, bounds), uniqueId, name, lastPose, pose));
    }

    @Override
    public Type<ClientboundStartTrackingSubLevelPacket> type() {
        return TYPE;
    }
}

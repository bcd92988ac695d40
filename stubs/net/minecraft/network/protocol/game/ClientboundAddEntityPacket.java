// Stand-in for Minecraft's ClientboundAddEntityPacket: spawns an entity of a kind at a position.
// The stand-in entities do not move, so motion is not kept.
package net.minecraft.network.protocol.game;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

public class ClientboundAddEntityPacket implements Packet<ClientGamePacketListener> {
    public static final StreamCodec<FriendlyByteBuf, ClientboundAddEntityPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> {
                buf.writeVarInt(packet.id).writeUUID(packet.uuid);
                buf.writeDouble(packet.x).writeDouble(packet.y).writeDouble(packet.z);
                // Rotations go out as full floats, where Minecraft packs each into one byte.
                buf.writeFloat(packet.xRot).writeFloat(packet.yRot);
                // Sends the kind as its id text, not as Minecraft's numeric registry id.
                buf.writeUtf(packet.type.getId()).writeVarInt(packet.data);
            },
            buf -> new ClientboundAddEntityPacket(buf.readVarInt(), buf.readUUID(), buf.readDouble(), buf.readDouble(), buf.readDouble(),
                    buf.readFloat(), buf.readFloat(), EntityType.byId(buf.readUtf()), buf.readVarInt(), Vec3.ZERO, 0));
    private final int id;
    private final UUID uuid;
    private final double x, y, z;
    private final float xRot, yRot;
    private final EntityType<?> type;
    private final int data;

    /**
     * The motion and head rotation arguments are ignored; Minecraft's packet keeps both and sends
     * them.
     */
    public ClientboundAddEntityPacket(int id, UUID uuid, double x, double y, double z, float xRot, float yRot,
                                      EntityType<?> type, int data, Vec3 deltaMovement, double yHeadRot) {
        this.id = id;
        this.uuid = uuid;
        this.x = x;
        this.y = y;
        this.z = z;
        this.xRot = xRot;
        this.yRot = yRot;
        this.type = type;
        this.data = data;
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getXRot() {
        return xRot;
    }

    public float getYRot() {
        return yRot;
    }

    public EntityType<?> getType() {
        return type;
    }
}

// Stand-in for Minecraft's ClientboundLevelEventPacket: a numbered level event at a position.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.Packet;

public class ClientboundLevelEventPacket implements Packet<ClientGamePacketListener> {
    public static final StreamCodec<FriendlyByteBuf, ClientboundLevelEventPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> {
                buf.writeInt(packet.type);
                buf.writeBlockPos(packet.pos).writeInt(packet.data);
            },
            buf -> new ClientboundLevelEventPacket(buf.readInt(), buf.readBlockPos(), buf.readInt()));
    private final int type;
    private final BlockPos pos;
    private final int data;

    /**
     * There is no global flag, which Minecraft's packet also sends.
     */
    public ClientboundLevelEventPacket(int type, BlockPos pos, int data) {
        this.type = type;
        this.pos = pos;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public BlockPos getPos() {
        return pos;
    }

    public int getData() {
        return data;
    }
}

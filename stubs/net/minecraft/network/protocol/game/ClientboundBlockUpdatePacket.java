// Stand-in for Minecraft's ClientboundBlockUpdatePacket: one block set to a state.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.state.BlockState;

public class ClientboundBlockUpdatePacket implements Packet<ClientGamePacketListener> {
    /**
     * Sends the state by name, where Minecraft sends its numeric block-state id.
     */
    public static final StreamCodec<FriendlyByteBuf, ClientboundBlockUpdatePacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> buf.writeBlockPos(packet.pos).writeUtf(packet.state.getName()),
            buf -> new ClientboundBlockUpdatePacket(buf.readBlockPos(), BlockState.byName(buf.readUtf())));
    private final BlockPos pos;
    private final BlockState state;

    public ClientboundBlockUpdatePacket(BlockPos pos, BlockState state) {
        this.pos = pos;
        this.state = state;
    }

    public BlockPos getPos() {
        return pos;
    }

    public BlockState getBlockState() {
        return state;
    }
}

// Stand-in for Minecraft's ClientboundLevelChunkWithLightPacket: a chunk's position and blocks (no light).
package net.minecraft.network.protocol.game;

import java.util.BitSet;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.lighting.LevelLightEngine;

public class ClientboundLevelChunkWithLightPacket implements Packet<ClientGamePacketListener> {
    public static final StreamCodec<FriendlyByteBuf, ClientboundLevelChunkWithLightPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> {
                buf.writeInt(packet.x);
                buf.writeInt(packet.z);
                buf.writeVarInt(packet.blocks.size());
                // Each block goes out with its position and state name, not as Minecraft's packed
                // section palettes.
                packet.blocks.forEach((pos, state) -> buf.writeBlockPos(pos).writeUtf(state.getName()));
            },
            buf -> {
                LevelChunk chunk = new LevelChunk(new ChunkPos(buf.readInt(), buf.readInt()));
                for (int i = buf.readVarInt(); i > 0; i--) {
                    chunk.blocks.put(buf.readBlockPos(), BlockState.byName(buf.readUtf()));
                }
                return new ClientboundLevelChunkWithLightPacket(chunk, null, null, null);
            });
    private final int x, z;
    private final Map<BlockPos, BlockState> blocks;

    /**
     * The light engine and both light masks are ignored, so no light reaches the client, unlike
     * Minecraft's packet.
     */
    public ClientboundLevelChunkWithLightPacket(LevelChunk chunk, LevelLightEngine lightEngine, BitSet skyLight, BitSet blockLight) {
        this.x = chunk.getPos().x;
        this.z = chunk.getPos().z;
        this.blocks = new LinkedHashMap<>(chunk.blocks);
    }

    public int getX() {
        return x;
    }

    public int getZ() {
        return z;
    }

    /** The chunk as the client builds it from this packet. */
    public LevelChunk toChunk() {
        LevelChunk chunk = new LevelChunk(new ChunkPos(x, z));
        chunk.blocks.putAll(blocks);
        return chunk;
    }
}

// Stand-in for Minecraft's LevelChunk: the blocks of one 16 x 16 column.
package net.minecraft.world.level.chunk;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk {
    /**
     * Minecraft's LevelChunk keeps blocks in sections, not one public insertion-ordered map.
     */
    public final Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
    private final ChunkPos pos;

    public LevelChunk(ChunkPos pos) {
        this.pos = pos;
    }

    public ChunkPos getPos() {
        return pos;
    }
}

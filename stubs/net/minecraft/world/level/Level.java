// Stand-in for Minecraft's Level: its chunks of blocks, block entity data and entities, in memory.
package net.minecraft.world.level;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.entity.LevelEntityGetter;

public class Level {
    public final Map<BlockPos, CompoundTag> blockEntityData = new LinkedHashMap<>();
    protected final LevelEntityGetter entities = new LevelEntityGetter();
    private final Map<Long, LevelChunk> chunks = new LinkedHashMap<>();
    private final boolean clientSide;

    protected Level(boolean clientSide) {
        this.clientSide = clientSide;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    /**
     * Always the empty registry access, unlike Minecraft, whose levels return the game's
     * registries.
     */
    public RegistryAccess registryAccess() {
        return RegistryAccess.EMPTY;
    }

    public Entity getEntity(int id) {
        return entities.get(id);
    }

    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    public LevelChunk getChunkNow(int x, int z) {
        return chunks.get(ChunkPos.asLong(x, z));
    }

    public Collection<LevelChunk> getChunks() {
        return chunks.values();
    }

    /** Puts the chunk in place of the one at its position. */
    public void setChunk(LevelChunk chunk) {
        chunks.put(ChunkPos.asLong(chunk.getPos().x, chunk.getPos().z), chunk);
    }

    public BlockState getBlockState(BlockPos pos) {
        LevelChunk chunk = getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
        return chunk == null ? BlockState.AIR : chunk.blocks.getOrDefault(pos, BlockState.AIR);
    }

    /**
     * Has no build-height check or update flags, unlike Minecraft's setBlock, which returns false
     * outside the build height.
     */
    public void setBlock(BlockPos pos, BlockState state) {
        LevelChunk chunk = getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
        if (chunk == null) {
            setChunk(chunk = new LevelChunk(new ChunkPos(pos.getX() >> 4, pos.getZ() >> 4)));
        }
        if (state.isAir()) {
            chunk.blocks.remove(pos);
        } else {
            chunk.blocks.put(pos, state);
        }
    }
}

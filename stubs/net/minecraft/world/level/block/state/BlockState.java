// Stand-in for Minecraft's BlockState: a named block with its shape, known by name on the wire.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private static final Map<String, BlockState> BY_NAME = new HashMap<>();
    public static final BlockState AIR = new BlockState("air", new VoxelShape(), false);
    private final String name;
    private final VoxelShape shape;
    private final boolean terrainParticles;

    public BlockState(String name, VoxelShape shape, boolean terrainParticles) {
        this.name = name;
        this.shape = shape;
        this.terrainParticles = terrainParticles;
        BY_NAME.put(name, this);
    }

    public static BlockState byName(String name) {
        return BY_NAME.get(name);
    }

    public String getName() {
        return name;
    }

    public boolean isAir() {
        return this == AIR;
    }

    public boolean shouldSpawnTerrainParticles() {
        return terrainParticles;
    }

    /**
     * Level and pos are ignored in this stub; in Minecraft a block's shape can depend on its
     * position, as with offset plants.
     */
    public VoxelShape getShape(Level level, BlockPos pos) {
        return shape;
    }

    @Override
    public String toString() {
        return name;
    }
}

// Stand-in for Sable's client plot: a SIDE x SIDE square of the level's chunks from plotPos.
package dev.ryanhcode.sable.sublevel.plot;

import dev.ryanhcode.sable.companion.math.BoundingBox3i;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.lighting.LevelLightEngine;

public class ClientLevelPlot {
    public static final int SIDE = 2;
    public final ChunkPos plotPos;
    private final ClientLevel level;
    private final BoundingBox3i boundingBox;
    private final LevelLightEngine lightEngine = new LevelLightEngine();

    public ClientLevelPlot(ClientLevel level, ChunkPos plotPos, BoundingBox3i boundingBox) {
        this.level = level;
        this.plotPos = plotPos;
        this.boundingBox = boundingBox;
    }

    public boolean contains(int chunkX, int chunkZ) {
        return chunkX >= plotPos.x && chunkX < plotPos.x + SIDE && chunkZ >= plotPos.z && chunkZ < plotPos.z + SIDE;
    }

    /** A holder for each chunk of the plot; one whose chunk the level has not loaded holds null. */
    public List<PlotChunkHolder> getLoadedChunks() {
        List<PlotChunkHolder> holders = new ArrayList<>();
        for (int dx = 0; dx < SIDE; dx++) {
            for (int dz = 0; dz < SIDE; dz++) {
                holders.add(new PlotChunkHolder(level.getChunkNow(plotPos.x + dx, plotPos.z + dz)));
            }
        }
        return holders;
    }

    public BoundingBox3i getBoundingBox() {
        return boundingBox;
    }

    public LevelLightEngine getLightEngine() {
        return lightEngine;
    }
}

// Stand-in for Sable's SubLevelContainer: a level's plot area, a square of chunks from its origin.
package dev.ryanhcode.sable.api.sublevel;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.level.Level;

import org.joml.Vector2i;

public abstract class SubLevelContainer {
    private static final Map<Level, SubLevelContainer> CONTAINERS = new WeakHashMap<>();
    private final Vector2i origin;
    private final int size;

    protected SubLevelContainer(Level level, Vector2i origin, int size) {
        this.origin = origin;
        this.size = size;
        CONTAINERS.put(level, this);
    }

    @SuppressWarnings("unchecked")
    public static <T extends SubLevelContainer> T getContainer(Level level) {
        return level == null ? null : (T) CONTAINERS.get(level);
    }

    public Vector2i getOrigin() {
        return origin;
    }

    public boolean inBounds(int chunkX, int chunkZ) {
        return chunkX >= origin.x && chunkX < origin.x + size && chunkZ >= origin.y && chunkZ < origin.y + size;
    }
}

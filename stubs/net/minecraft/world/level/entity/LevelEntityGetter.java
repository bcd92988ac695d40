// Stand-in for Minecraft's LevelEntityGetter: a level's entities by id, in the order they were added.
package net.minecraft.world.level.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;

public class LevelEntityGetter {
    private final Map<Integer, Entity> byId = new LinkedHashMap<>();

    public Entity get(int id) {
        return byId.get(id);
    }

    public Iterable<Entity> getAll() {
        return byId.values();
    }

    public void add(Entity entity) {
        byId.put(entity.getId(), entity);
    }
}

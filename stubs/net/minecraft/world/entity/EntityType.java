// Stand-in for Minecraft's EntityType: makes entities of one kind, known by id on the wire.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    private static final Map<String, EntityType<?>> BY_ID = new HashMap<>();
    private final String id;
    private final BiFunction<EntityType<T>, Level, T> factory;

    public EntityType(String id, BiFunction<EntityType<T>, Level, T> factory) {
        this.id = id;
        this.factory = factory;
        BY_ID.put(id, this);
    }

    /**
     * An unknown id gives null, where Minecraft's EntityType.byString gives an empty Optional.
     */
    public static EntityType<?> byId(String id) {
        return BY_ID.get(id);
    }

    public String getId() {
        return id;
    }

    public T create(Level level) {
        return factory.apply(this, level);
    }
}

// Stand-in for Minecraft's ClientLevel: a client-side Level that keeps the level events it played.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.LevelEntityGetter;

public class ClientLevel extends Level {
    public final List<String> playedLevelEvents = new ArrayList<>();

    public ClientLevel() {
        super(true);
    }

    protected LevelEntityGetter getEntities() {
        return entities;
    }

    public Iterable<Entity> entitiesForRendering() {
        return entities.getAll();
    }

    /**
     * Records the event as text instead of playing its sound or particles, as Minecraft's
     * ClientLevel does.
     */
    public void levelEvent(Entity player, int type, BlockPos pos, int data) {
        playedLevelEvents.add(type + "@" + pos + ":" + data);
    }
}

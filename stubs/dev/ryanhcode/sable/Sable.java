// Stand-in for Sable's entry class: HELPER finds the sub-level whose plot holds a position.
package dev.ryanhcode.sable;

import dev.ryanhcode.sable.api.sublevel.ClientSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Position;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public final class Sable {
    public static final Helper HELPER = new Helper();

    public static final class Helper {
        public SubLevel getContaining(Level level, Position pos) {
            if (SubLevelContainer.getContainer(level) instanceof ClientSubLevelContainer container) {
                for (ClientSubLevel subLevel : container.getAllSubLevels()) {
                    if (!subLevel.isRemoved() && subLevel.getPlot().contains((int) Math.floor(pos.x()) >> 4, (int) Math.floor(pos.z()) >> 4)) {
                        return subLevel;
                    }
                }
            }
            return null;
        }

        public ClientSubLevel getContainingClient(Position pos) {
            return (ClientSubLevel) getContaining(Minecraft.getInstance().level, pos);
        }

        public SubLevel getTrackingSubLevel(Entity entity) {
            return getContaining(entity.level(), entity.position());
        }
    }
}

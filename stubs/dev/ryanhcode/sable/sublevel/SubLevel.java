// Stand-in for Sable's SubLevel: a named moving piece of world with its poses.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.Pose3d;

import java.util.UUID;

public abstract class SubLevel {
    private final UUID uniqueId;
    private final String name;
    private final Pose3d lastPose, logicalPose;
    private boolean removed;

    protected SubLevel(UUID uniqueId, String name, Pose3d lastPose, Pose3d logicalPose) {
        this.uniqueId = uniqueId;
        this.name = name;
        this.lastPose = lastPose;
        this.logicalPose = logicalPose;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public String getName() {
        return name;
    }

    public Pose3d lastPose() {
        return lastPose;
    }

    public Pose3d logicalPose() {
        return logicalPose;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void markRemoved() {
        removed = true;
    }
}

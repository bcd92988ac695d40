// Stand-in for Sable's ClientSubLevel: a sub-level of the client, whose plot lies in the client level.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.plot.ClientLevelPlot;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;

public class ClientSubLevel extends SubLevel {
    private final ClientLevel level;
    private final ClientLevelPlot plot;

    public ClientSubLevel(ClientLevel level, ClientLevelPlot plot, UUID uniqueId, String name, Pose3d lastPose, Pose3d logicalPose) {
        super(uniqueId, name, lastPose, logicalPose);
        this.level = level;
        this.plot = plot;
    }

    public ClientLevel getLevel() {
        return level;
    }

    public ClientLevelPlot getPlot() {
        return plot;
    }
}

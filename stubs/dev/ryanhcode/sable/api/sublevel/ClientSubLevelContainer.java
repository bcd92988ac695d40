// Stand-in for Sable's client container: the client level's sub-levels and interpolation state.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.network.client.ClientSableInterpolationState;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;

import org.joml.Vector2i;

public class ClientSubLevelContainer extends SubLevelContainer {
    private final List<ClientSubLevel> subLevels = new ArrayList<>();
    private final ClientSableInterpolationState interpolation = new ClientSableInterpolationState();

    public ClientSubLevelContainer(ClientLevel level, Vector2i origin, int size) {
        super(level, origin, size);
    }

    public List<ClientSubLevel> getAllSubLevels() {
        return subLevels;
    }

    public void addSubLevel(ClientSubLevel subLevel) {
        subLevels.add(subLevel);
    }

    public void removeSubLevel(ClientSubLevel subLevel, SubLevelRemovalReason reason) {
        subLevel.markRemoved();
        subLevels.remove(subLevel);
    }

    public ClientSableInterpolationState getInterpolation() {
        return interpolation;
    }
}

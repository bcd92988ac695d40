/*
 * Mixin accessor that gives write access to five fields of Sable's client interpolation state. A
 * caller casts a ClientSableInterpolationState to this interface and calls the setters, which
 * write the named fields directly and bypass any logic in the target class.
 */
package net.cysalin.aeronauticsflashback.mixin;

import dev.ryanhcode.sable.network.client.ClientSableInterpolationState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Setters for internal ClientSableInterpolationState fields.
 */
@Mixin(value = ClientSableInterpolationState.class, remap = false)
public interface ClientAeronauticsInterpolationStateAccessor {
    @Accessor("mostRecentTick")
    void setMostRecentTick(double tick);

    @Accessor("receivedFirstUpdate")
    void setReceivedFirstUpdate(boolean received);

    @Accessor("interpolationTick")
    void setInterpolationTick(double tick);

    @Accessor("estimatedServerTickSpeed")
    void setEstimatedServerTickSpeed(double speed);

    @Accessor("stopped")
    void setStopped(boolean stopped);
}

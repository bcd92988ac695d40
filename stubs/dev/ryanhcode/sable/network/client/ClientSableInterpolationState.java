// Stand-in for Sable's client interpolation state: the fields the mod resets, private ones included.
package dev.ryanhcode.sable.network.client;

public class ClientSableInterpolationState {
    public double mostRecentInterpolationTick;
    public double lastInterpolationTick;
    private double mostRecentTick;
    private boolean receivedFirstUpdate;
    private double interpolationTick;
    private double estimatedServerTickSpeed;
    private boolean stopped;

    public boolean isStopped() {
        return stopped;
    }
}

// Stand-in for Sable's SubLevelRemovalReason.
package dev.ryanhcode.sable.sublevel.storage;

public enum SubLevelRemovalReason {
    REMOVED
}

// Stand-in for Minecraft's RegistryAccess: the stand-ins keep no registries in it.
package net.minecraft.core;

public interface RegistryAccess {
    RegistryAccess EMPTY = new RegistryAccess() {
    };
}

// Stand-in for Minecraft's LevelLightEngine: the stand-in world keeps no light.
package net.minecraft.world.level.lighting;

public class LevelLightEngine {
}

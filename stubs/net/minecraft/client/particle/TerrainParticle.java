// Stand-in for Minecraft's TerrainParticle: a block-break particle of one block state.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class TerrainParticle extends Particle {
    public final BlockState state;
    public final BlockPos pos;

    /**
     * Only stores its arguments; Minecraft's constructor also picks the block's sprite and tint.
     */
    public TerrainParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, BlockState state, BlockPos pos) {
        super(level, x, y, z, xd, yd, zd);
        this.state = state;
        this.pos = pos;
    }
}

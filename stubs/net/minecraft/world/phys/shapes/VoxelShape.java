// Stand-in for Minecraft's VoxelShape: the boxes a block is made of, in block units.
package net.minecraft.world.phys.shapes;

import java.util.List;

public class VoxelShape {
    public static final VoxelShape BLOCK = new VoxelShape(new double[]{0, 0, 0, 1, 1, 1});
    private final List<double[]> boxes;

    public VoxelShape(double[]... boxes) {
        this.boxes = List.of(boxes);
    }

    public void forAllBoxes(BoxConsumer action) {
        for (double[] b : boxes) {
            action.consume(b[0], b[1], b[2], b[3], b[4], b[5]);
        }
    }

    public interface BoxConsumer {
        void consume(double minX, double minY, double minZ, double maxX, double maxY, double maxZ);
    }
}

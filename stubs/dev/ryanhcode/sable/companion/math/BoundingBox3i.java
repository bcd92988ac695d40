// Stand-in for Sable's BoundingBox3i: an integer box, inclusive.
package dev.ryanhcode.sable.companion.math;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public class BoundingBox3i {
    public static final StreamCodec<FriendlyByteBuf, BoundingBox3i> STREAM_CODEC = StreamCodec.of(
            (buf, box) -> buf.writeInt(box.minX).writeInt(box.minY).writeInt(box.minZ).writeInt(box.maxX).writeInt(box.maxY).writeInt(box.maxZ),
            buf -> new BoundingBox3i(buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt()));
    public final int minX, minY, minZ, maxX, maxY, maxZ;

    public BoundingBox3i(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = maxZ;
    }

    public BoundingBox3i(BoundingBox3i other) {
        this(other.minX, other.minY, other.minZ, other.maxX, other.maxY, other.maxZ);
    }

    @Override
    public String toString() {
        return "[" + minX + " " + minY + " " + minZ + " .. " + maxX + " " + maxY + " " + maxZ + "]";
    }
}

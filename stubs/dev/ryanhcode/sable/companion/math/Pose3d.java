// Stand-in for Sable's Pose3d: a position and an orientation.
package dev.ryanhcode.sable.companion.math;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;
import org.joml.Vector3d;

public class Pose3d {
    public static final StreamCodec<FriendlyByteBuf, Pose3d> STREAM_CODEC = StreamCodec.of(
            (buf, pose) -> buf.writeDouble(pose.position.x).writeDouble(pose.position.y).writeDouble(pose.position.z)
                    .writeDouble(pose.orientation.x).writeDouble(pose.orientation.y).writeDouble(pose.orientation.z).writeDouble(pose.orientation.w),
            buf -> new Pose3d(new Vector3d(buf.readDouble(), buf.readDouble(), buf.readDouble()),
                    new Quaterniond(buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble())));
    public final Vector3d position;
    public final Quaterniond orientation;

    public Pose3d(Vector3d position, Quaterniond orientation) {
        this.position = position;
        this.orientation = orientation;
    }

    public Pose3d(Pose3d other) {
        this(new Vector3d(other.position), new Quaterniond(other.orientation));
    }

    /** Rotates the point by the orientation, then moves it by the position. */
    public Vec3 transformPosition(Vec3 point) {
        Vector3d v = orientation.transform(new Vector3d(point.x, point.y, point.z)).add(position);
        return new Vec3(v.x, v.y, v.z);
    }
}

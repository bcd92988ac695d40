/*
 * Turns the client's current sub-level state into a sequence of packets passed to a consumer, and
 * answers whether a chunk or block lies in the sub-level plot area. writeSableSnapshot first emits
 * a reset payload, then for each live sub-level emits start-tracking, one chunk payload per loaded
 * plot chunk, one entity payload per contraption or complex-spawn entity, and a finalize packet,
 * in that order. It ends with a snapshot-info packet and, when interpolation is running, one pose
 * snapshot covering all sub-levels, all tagged with a single game tick taken from the
 * interpolation state. Plot coordinates are written relative to the container origin.
 */
package net.cysalin.aeronauticsflashback.client;

import com.simibubi.create.content.contraptions.AbstractContraptionEntity;

import dev.ryanhcode.sable.api.sublevel.ClientSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.network.client.ClientSableInterpolationState;
import dev.ryanhcode.sable.network.packets.ClientboundSableSnapshotDualPacket;
import dev.ryanhcode.sable.network.packets.ClientboundSableSnapshotInfoDualPacket;
import dev.ryanhcode.sable.network.packets.tcp.ClientboundFinalizeSubLevelPacket;
import dev.ryanhcode.sable.network.packets.tcp.ClientboundStartTrackingSubLevelPacket;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.plot.ClientLevelPlot;
import dev.ryanhcode.sable.sublevel.plot.PlotChunkHolder;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.neoforge.entity.IEntityWithComplexSpawn;
import net.neoforged.neoforge.network.payload.AdvancedAddEntityPayload;
import net.cysalin.aeronauticsflashback.AeronauticsFlashbackCompat;
import net.cysalin.aeronauticsflashback.network.AeronauticsPlotChunkPayload;
import net.cysalin.aeronauticsflashback.network.AeronauticsPlotEntityPayload;
import net.cysalin.aeronauticsflashback.network.AeronauticsSubLevelResetPayload;

import org.joml.Vector3f;

/**
 * Records the sub-level state: tracking, chunk contents, and the contraption and complex-spawn entities
 * on all sub-level plots.
 */
public final class AeronauticsSnapshotWriter {

    private AeronauticsSnapshotWriter() {
    }

    /**
     * Returns true when the chunk lies within the sub-level plot area.
     */
    public static boolean isPlotChunk(final int chunkX, final int chunkZ) {
        // With no client level loaded there is no container, so nothing counts as plot.
        final Level level = Minecraft.getInstance().level;
        if (level == null) {
            return false;
        }
        final SubLevelContainer container = SubLevelContainer.getContainer(level);
        return container != null && container.inBounds(chunkX, chunkZ);
    }

    /**
     * Returns true when the block position is inside a sub-level plot chunk.
     */
    public static boolean isPlotPos(final BlockPos pos) {
        // Shifting by 4 divides by 16 rounding toward negative infinity, so x = 17 gives chunk 1
        // and x = -1 gives chunk -1.
        return isPlotChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    /**
     * Records the sub-level state as packets into the supplied consumer.
     */
    public static void writeSableSnapshot(final Consumer<Packet<? super ClientGamePacketListener>> consumer) {
        final ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            return;
        }
        final ClientSubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container == null) {
            AeronauticsFlashbackCompat.LOGGER.warn("Cannot write Sable snapshot: no ClientSubLevelContainer for level={}", level);
            return;
        }

        // The reset is sent before the empty check, so replaying this snapshot clears sub-levels
        // from earlier playback even when none exist now.
        consumer.accept(new ClientboundCustomPayloadPacket(AeronauticsSubLevelResetPayload.INSTANCE));

        final List<ClientSubLevel> subLevels = container.getAllSubLevels();
        if (subLevels.isEmpty()) {
            return;
        }

        final ClientSableInterpolationState interpolation = container.getInterpolation();

        // The tick is the floor of the most recent interpolation tick, never below 2: 153.9 gives
        // 153, while 0.0 or 1.7 give 2.
        final int gameTick = Math.max(2, (int) Math.floor(interpolation.mostRecentInterpolationTick));
        final boolean stopped = interpolation.isStopped();

        final org.joml.Vector2i origin = container.getOrigin();

        final List<ClientboundSableSnapshotDualPacket.Entry> entries = new ArrayList<>();

        for (final ClientSubLevel subLevel : subLevels) {
            if (subLevel.isRemoved()) {
                continue;
            }
            final ClientLevelPlot plot = subLevel.getPlot();
            // Plot positions are stored relative to the container origin, whose y component holds
            // the z coordinate, and packed with ChunkPos.asLong; plot (130, 70) with origin (128,
            // 64) is written as chunk (2, 6).
            final long plotCoordinate = ChunkPos.asLong(plot.plotPos.x - origin.x, plot.plotPos.z - origin.y);

            final Pose3d lastPose = new Pose3d(subLevel.lastPose());
            final Pose3d pose = new Pose3d(subLevel.logicalPose());

            // 1. Start tracking
            consumer.accept(new ClientboundCustomPayloadPacket(
                    new ClientboundStartTrackingSubLevelPacket(
                            plotCoordinate,
                            subLevel.getUniqueId(),
                            lastPose,
                            pose,
                            new BoundingBox3i(plot.getBoundingBox()),
                            subLevel.getName(),
                            gameTick)));

            // 2. Loaded chunks of the plot
            for (final PlotChunkHolder holder : plot.getLoadedChunks()) {
                final LevelChunk chunk = holder.getChunk();
                if (chunk == null) {
                    continue;
                }
                // Chunks the holder does not currently have are skipped; each sent chunk carries
                // the plot's own light engine and null light-section filters.
                consumer.accept(new ClientboundCustomPayloadPacket(
                        new AeronauticsPlotChunkPayload(new ClientboundLevelChunkWithLightPacket(
                                chunk, plot.getLightEngine(), null, null))));
            }

            // 3. Contraption and complex-spawn entities of the plot
            final ClientLevel subLevelLevel = subLevel.getLevel();
            if (subLevelLevel != null) {
                final Pose3d logicalPose = subLevel.logicalPose();
                try {
                    // The sub-level's entity getter is reached by reflection on ClientLevel's
                    // declared getEntities, then getAll on whatever object it returns; this lookup
                    // is repeated for each sub-level.
                    final Method getEntities = ClientLevel.class.getDeclaredMethod("getEntities");
                    getEntities.setAccessible(true);
                    final Object getter = getEntities.invoke(subLevelLevel);
                    final Method getAll = getter.getClass().getMethod("getAll");
                    final Iterable<Entity> all = (Iterable<Entity>) getAll.invoke(getter);
                    for (final Entity entity : all) {
                        // Only Create contraption entities and entities needing extra spawn data
                        // are recorded; other entities in the sub-level are not written.
                        if (entity instanceof AbstractContraptionEntity || entity instanceof IEntityWithComplexSpawn) {
                            final net.minecraft.world.phys.Vec3 rawPos = entity.position();
                            // A position that Sable already places inside a sub-level is kept;
                            // otherwise it is passed through the logical pose's transformPosition
                            // before being written.
                            final boolean alreadyPlot =
                                    dev.ryanhcode.sable.Sable.HELPER.getContaining(level, rawPos) != null;
                            final net.minecraft.world.phys.Vec3 plotPos = alreadyPlot
                                    ? rawPos
                                    : logicalPose.transformPosition(rawPos);
                            // The data field is 0, and velocity, rotations and head rotation are
                            // taken from the live entity.
                            final ClientboundAddEntityPacket addPacket =
                                    new ClientboundAddEntityPacket(
                                            entity.getId(),
                                            entity.getUUID(),
                                            plotPos.x,
                                            plotPos.y,
                                            plotPos.z,
                                            entity.getXRot(),
                                            entity.getYRot(),
                                            entity.getType(),
                                            0,
                                            entity.getDeltaMovement(),
                                            entity.getYHeadRot());
                            // The extra spawn data is captured from the entity and travels
                            // alongside the add packet, for handlePlotEntity to apply after adding
                            // the entity.
                            final AdvancedAddEntityPayload structure = new AdvancedAddEntityPayload(entity);
                            consumer.accept(new ClientboundCustomPayloadPacket(
                                    new AeronauticsPlotEntityPayload(addPacket, structure)));
                        }
                    }
                } catch (final Throwable t) {
                    // Only the message is logged; the finalize packet and pose entry for this
                    // sub-level are still emitted.
                    AeronauticsFlashbackCompat.LOGGER.warn(
                            "Failed to record contraptions in sub-level {}: {}",
                            subLevel.getUniqueId(), t.getMessage());
                }
            }

            // 4. Finalize
            consumer.accept(new ClientboundCustomPayloadPacket(
                    new ClientboundFinalizeSubLevelPacket(plotCoordinate)));

            // Entries are only collected here and sent together after the loop.
            entries.add(new ClientboundSableSnapshotDualPacket.Entry(
                    plotCoordinate,
                    new Pose3d(subLevel.logicalPose()),
                    new Vector3f(),
                    new Vector3f()));
        }

        // Sent even when interpolation is stopped, carrying the same game tick as every
        // start-tracking packet.
        consumer.accept(new ClientboundCustomPayloadPacket(
                new ClientboundSableSnapshotInfoDualPacket(50, gameTick, stopped)));

        // Poses are only sent while interpolation runs; entries is empty when every sub-level was
        // marked removed, and then no snapshot packet is written.
        if (!stopped && !entries.isEmpty()) {
            consumer.accept(new ClientboundCustomPayloadPacket(
                    new ClientboundSableSnapshotDualPacket(gameTick, entries)));
        }
    }
}

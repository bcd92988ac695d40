/*
 * Applies the custom payloads played back from a replay by feeding their wrapped vanilla packets
 * to the client's packet listener or, for sub-level effects, to the client level of the sub-level
 * containing the position. The chunk, block-entity and entity handlers give up when there is no
 * connection and log failures instead of throwing. Block removals and level events go through
 * emitOnSubLevel, which finds the sub-level through Sable's helper by reflection and does nothing
 * if it cannot. handleSubLevelReset removes every sub-level and rewinds the interpolation state,
 * so the snapshot packets sent after a reset start from an empty container.
 */
package net.cysalin.aeronauticsflashback.client;

import dev.ryanhcode.sable.Sable;

import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundLevelEventPacket;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.cysalin.aeronauticsflashback.AeronauticsFlashbackCompat;
import net.cysalin.aeronauticsflashback.network.AeronauticsBlockEntityDataPayload;
import net.cysalin.aeronauticsflashback.network.AeronauticsBlockUpdatePayload;
import net.cysalin.aeronauticsflashback.network.AeronauticsLevelEventPayload;
import net.cysalin.aeronauticsflashback.network.AeronauticsPlotChunkPayload;
import net.cysalin.aeronauticsflashback.network.AeronauticsPlotEntityPayload;

/**
 * Client-side handlers for the plot payloads played back from a replay.
 */
public final class AeronauticsFlashbackClient {

    private AeronauticsFlashbackClient() {
    }

    /**
     * @see AeronauticsPlotChunkPayload
     */
    public static void handlePlotChunk(final AeronauticsPlotChunkPayload payload) {
        // Without a connection there is no listener to hand the packet to, so the payload is
        // dropped.
        final ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (connection == null) {
            return;
        }
        try {
            connection.handleLevelChunkWithLight(payload.packet());
        } catch (final Exception e) {
            AeronauticsFlashbackCompat.LOGGER.error("[AeronauticsFlashback] Failed to apply plot chunk from replay", e);
        }
    }

    /**
     * @see AeronauticsBlockUpdatePayload
     */
    public static void handleBlockUpdate(final AeronauticsBlockUpdatePayload payload) {
        final ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (connection == null) {
            return;
        }

        final ClientboundBlockUpdatePacket packet = payload.packet();
        final BlockPos pos = packet.getPos();
        final BlockState newState = packet.getBlockState();

        final net.minecraft.client.multiplayer.ClientLevel mainLevel = Minecraft.getInstance().level;
        // Particles are spawned before the update is applied so the old state can still be read
        // from the sub-level; only updates that turn a block into air take this path.
        if (mainLevel != null && newState.isAir()) {
            emitOnSubLevel(pos, subLevelClient -> {
                final BlockState oldState = subLevelClient.getBlockState(pos);
                // Blocks that already read as air, or that opt out of terrain particles, produce
                // none.
                if (!oldState.isAir() && oldState.shouldSpawnTerrainParticles()) {
                    spawnBlockBreakParticles(subLevelClient, pos, oldState);
                }
            });
        }

        try {
            // The vanilla listener places the block; a failure is logged and the payload is
            // otherwise ignored.
            connection.handleBlockUpdate(packet);
        } catch (final Exception e) {
            AeronauticsFlashbackCompat.LOGGER.error("[AeronauticsFlashback] Failed to apply plot block update from replay", e);
        }
    }

    /**
     * @see AeronauticsLevelEventPayload
     */
    public static void handleLevelEvent(final AeronauticsLevelEventPayload payload) {
        final ClientboundLevelEventPacket packet = payload.packet();
        final BlockPos pos = packet.getPos();
        // The event is replayed on the sub-level's client level with no source player; when no
        // sub-level contains pos nothing happens.
        emitOnSubLevel(pos, subLevelClient ->
                subLevelClient.levelEvent(null, packet.getType(), pos, packet.getData()));
    }

    private static void spawnBlockBreakParticles(
            final net.minecraft.client.multiplayer.ClientLevel level,
            final BlockPos pos,
            final BlockState state
    ) {
        // Particles are laid out on a grid inside each box of the block's shape, about 0.25 blocks
        // apart with at least two per axis, and each one moves away from the box centre.
        final net.minecraft.world.phys.shapes.VoxelShape shape = state.getShape(level, pos);
        shape.forAllBoxes((minX, minY, minZ, maxX, maxY, maxZ) -> {
            final double dx = maxX - minX;
            final double dy = maxY - minY;
            final double dz = maxZ - minZ;
            final double spacing = 0.25;
            // For a full cube dx is 1, so ceil(1 / 0.25) gives 4 per axis and 64 particles; a box
            // 0.5 high gives 2 in y, and one 0.0625 thick gives ceil(0.25) = 1, raised to 2.
            final int countX = Math.max(2, Mth.ceil(dx / spacing));
            final int countY = Math.max(2, Mth.ceil(dy / spacing));
            final int countZ = Math.max(2, Mth.ceil(dz / spacing));
            for (int ix = 0; ix < countX; ix++) {
                for (int iy = 0; iy < countY; iy++) {
                    for (int iz = 0; iz < countZ; iz++) {
                        // Fractions sit at cell centres: with 4 cells they are 0.125, 0.375, 0.625
                        // and 0.875, giving velocities from -0.375 to 0.375 once 0.5 is
                        // subtracted.
                        final double fx = (ix + 0.5) / countX;
                        final double fy = (iy + 0.5) / countY;
                        final double fz = (iz + 0.5) / countZ;
                        final double px = pos.getX() + minX + fx * dx;
                        final double py = pos.getY() + minY + fy * dy;
                        final double pz = pos.getZ() + minZ + fz * dz;
                        final net.minecraft.client.particle.Particle particle = new net.minecraft.client.particle.TerrainParticle(
                                level, px, py, pz, fx - 0.5, fy - 0.5, fz - 0.5, state, pos);
                        Minecraft.getInstance().particleEngine.add(particle);
                    }
                }
            }
        });
    }

    /**
     * Resolves the sub-level client level at the given world position and invokes the action.
     */
    private static void emitOnSubLevel(
            final BlockPos pos,
            final java.util.function.Consumer<net.minecraft.client.multiplayer.ClientLevel> action
    ) {
        // Anything thrown during the lookup or by the action itself is swallowed, so the effect is
        // skipped rather than disrupting playback.
        try {
            // Sable's HELPER and its getContainingClient method are found by reflection, and the
            // block's centre (each coordinate plus 0.5) is the query point.
            final Object helper = Sable.class.getField("HELPER").get(null);
            final Method getContainingClient = helper.getClass().getMethod(
                    "getContainingClient", net.minecraft.core.Position.class);
            final Object subLevel = getContainingClient.invoke(helper,
                    net.minecraft.world.phys.Vec3.atCenterOf(pos));
            if (subLevel == null) {
                return;
            }
            // getLevel is looked up on the runtime class of the returned sub-level, so any object
            // exposing a public no-argument getLevel works here.
            final Method getLevel = subLevel.getClass().getMethod("getLevel");
            final net.minecraft.client.multiplayer.ClientLevel subLevelClient = (net.minecraft.client.multiplayer.ClientLevel)
                    getLevel.invoke(subLevel);
            if (subLevelClient == null) {
                return;
            }
            action.accept(subLevelClient);
        } catch (final Throwable ignored) {
        }
    }

    /**
     * @see AeronauticsBlockEntityDataPayload
     */
    public static void handleBlockEntityData(final AeronauticsBlockEntityDataPayload payload) {
        final ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (connection == null) {
            return;
        }
        try {
            connection.handleBlockEntityData(payload.packet());
        } catch (final Exception e) {
            AeronauticsFlashbackCompat.LOGGER.error("[AeronauticsFlashback] Failed to apply plot block entity data from replay", e);
        }
    }

    /**
     * @see AeronauticsPlotEntityPayload
     */
    public static void handlePlotEntity(final AeronauticsPlotEntityPayload payload) {
        final ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (connection == null) {
            return;
        }
        try {
            // The entity is added first, then the recorded structure payload is handed to
            // SubLevelContraptionFixer; if the add throws, the fixer is not called.
            connection.handleAddEntity(payload.addEntityPacket());

            net.cysalin.aeronauticsflashback.compat.SubLevelContraptionFixer.applyToRawPayload(
                    payload.structurePayload());
        } catch (final Exception e) {
            AeronauticsFlashbackCompat.LOGGER.error("[AeronauticsFlashback] Failed to apply plot entity from replay", e);
        }
    }

    /**
     * Removes all existing sub-levels and resets the interpolation state.
     */
    public static void handleSubLevelReset() {
        final net.minecraft.client.multiplayer.ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            return;
        }

        final dev.ryanhcode.sable.api.sublevel.ClientSubLevelContainer container =
                dev.ryanhcode.sable.api.sublevel.SubLevelContainer.getContainer(level);
        if (container == null) {
            return;
        }

        // The list is copied so that removals inside the loop do not alter the collection being
        // walked.
        final java.util.List<dev.ryanhcode.sable.sublevel.ClientSubLevel> toRemove = new java.util.ArrayList<>(container.getAllSubLevels());

        for (final dev.ryanhcode.sable.sublevel.ClientSubLevel subLevel : toRemove) {
            try {
                container.removeSubLevel(subLevel,
                        dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason.REMOVED);
            } catch (final Exception e) {
                // A failure on one sub-level is logged and the loop continues with the rest.
                AeronauticsFlashbackCompat.LOGGER.error("[AeronauticsFlashback] Failed to remove stale sub-level {}", subLevel.getUniqueId(), e);
            }
        }

        final dev.ryanhcode.sable.network.client.ClientSableInterpolationState state = container.getInterpolation();
        final net.cysalin.aeronauticsflashback.mixin.ClientAeronauticsInterpolationStateAccessor accessor =
                (net.cysalin.aeronauticsflashback.mixin.ClientAeronauticsInterpolationStateAccessor) state;
        // Interpolation is put back into a stopped state that has received no update, through the
        // mixin accessor for its non-public fields.
        accessor.setMostRecentTick(-1.0);
        accessor.setReceivedFirstUpdate(false);
        accessor.setInterpolationTick(0.0);
        accessor.setEstimatedServerTickSpeed(0.0);
        accessor.setStopped(true);

        // These two fields are public and set directly; AeronauticsSnapshotWriter reads
        // mostRecentInterpolationTick to pick its game tick, so right after a reset it would get
        // the floor value 2.
        state.mostRecentInterpolationTick = 0.0;
        state.lastInterpolationTick = 0.0;
    }
}

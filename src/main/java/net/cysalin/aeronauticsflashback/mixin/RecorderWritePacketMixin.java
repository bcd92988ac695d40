/*
 * Rewrites packets while Flashback's Recorder writes them. Chunk, block update, block entity data,
 * level event and add-entity packets that AeronauticsSnapshotWriter reports as inside a plot are
 * replaced by a custom-payload packet wrapping the original in this mod's payload type. The checks
 * run in a fixed order, the first match wins, and every other packet passes through unchanged.
 * Add-entity packets also carry a NeoForge advanced spawn payload built from the live server
 * entity, when one is found.
 */
package net.cysalin.aeronauticsflashback.mixin;

import com.moulberry.flashback.record.Recorder;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.network.protocol.game.ClientboundLevelEventPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.payload.AdvancedAddEntityPayload;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import net.cysalin.aeronauticsflashback.client.AeronauticsSnapshotWriter;
import net.cysalin.aeronauticsflashback.network.AeronauticsBlockEntityDataPayload;
import net.cysalin.aeronauticsflashback.network.AeronauticsBlockUpdatePayload;
import net.cysalin.aeronauticsflashback.network.AeronauticsLevelEventPayload;
import net.cysalin.aeronauticsflashback.network.AeronauticsPlotChunkPayload;
import net.cysalin.aeronauticsflashback.network.AeronauticsPlotEntityPayload;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(value = Recorder.class, remap = false)
public class RecorderWritePacketMixin {
    /**
     * With argsOnly at HEAD, this replaces the packet argument, so the rest of writePacketAsync
     * writes whatever this method returns.
     */
    @ModifyVariable(
            method = "writePacketAsync",
            at = @At("HEAD"),
            argsOnly = true
    )
    private Packet<?> aeronauticsflashback$wrapPlotPacket(Packet<?> packet) {
        // Chunks are tested by chunk coordinates; the other packet types by block position.
        if (packet instanceof ClientboundLevelChunkWithLightPacket chunkPacket
                && AeronauticsSnapshotWriter.isPlotChunk(chunkPacket.getX(), chunkPacket.getZ())) {
            return new ClientboundCustomPayloadPacket(new AeronauticsPlotChunkPayload(chunkPacket));
        }

        if (packet instanceof ClientboundBlockUpdatePacket blockPacket
                && AeronauticsSnapshotWriter.isPlotPos(blockPacket.getPos())) {
            return new ClientboundCustomPayloadPacket(new AeronauticsBlockUpdatePayload(blockPacket));
        }

        if (packet instanceof ClientboundBlockEntityDataPacket bePacket
                && AeronauticsSnapshotWriter.isPlotPos(bePacket.getPos())) {
            return new ClientboundCustomPayloadPacket(new AeronauticsBlockEntityDataPayload(bePacket));
        }

        if (packet instanceof ClientboundLevelEventPacket levelEventPacket
                && AeronauticsSnapshotWriter.isPlotPos(levelEventPacket.getPos())) {
            return new ClientboundCustomPayloadPacket(new AeronauticsLevelEventPayload(levelEventPacket));
        }

        // Rounding down finds the block that holds the position. For example, x = -0.5 becomes -1,
        // so negative fractional positions map to their own block.
        if (packet instanceof ClientboundAddEntityPacket addPacket
                && AeronauticsSnapshotWriter.isPlotPos(new BlockPos(
                (int) Math.floor(addPacket.getX()),
                (int) Math.floor(addPacket.getY()),
                (int) Math.floor(addPacket.getZ())))) {
            return wrapPlotEntity(addPacket);
        }

        return packet;
    }

    // Wraps the add-entity packet together with the entity's full spawn payload, if the entity is found on the server.
    private static Packet<?> wrapPlotEntity(ClientboundAddEntityPacket addPacket) {
        // With no server running, the packet is kept unwrapped.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            int id = addPacket.getId();
            // Every level is searched and the first one holding the id supplies the entity; if
            // none holds it, the plain add-entity packet is recorded.
            for (ServerLevel level : server.getAllLevels()) {
                Entity entity = level.getEntity(id);
                if (entity != null) {
                    // Built from the server entity, so the recording carries its spawn payload
                    // next to the add-entity packet.
                    AdvancedAddEntityPayload structure = new AdvancedAddEntityPayload(entity);
                    return new ClientboundCustomPayloadPacket(
                            new AeronauticsPlotEntityPayload(addPacket, structure)
                    );
                }
            }
        }
        return addPacket;
    }
}

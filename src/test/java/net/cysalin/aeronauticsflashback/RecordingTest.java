/*
 * Tests what the recorder writes. Packets at positions in the airship's plot area must come out as
 * the mod's payloads in their original order, while packets elsewhere stay as they are. An
 * add-entity packet for a plot entity becomes a plot_entity payload only when the current server
 * holds that entity. The snapshot taken when recording starts must list the sub-level's tracking
 * start, plot chunk, plot entities and interpolation info, and must skip what is stopped or
 * removed. Sable's UDP link to a player must be dropped while recording. Each test decodes the
 * recorded bytes with Example.decode and compares the Example.describe strings.
 */
package net.cysalin.aeronauticsflashback;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.moulberry.flashback.Flashback;
import com.moulberry.flashback.record.Recorder;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;

import dev.ryanhcode.sable.network.packets.ClientboundSableSnapshotDualPacket;
import dev.ryanhcode.sable.network.packets.ClientboundSableSnapshotInfoDualPacket;
import dev.ryanhcode.sable.network.packets.tcp.ClientboundStartTrackingSubLevelPacket;
import dev.ryanhcode.sable.network.udp.SableUDPServer;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;

import java.util.List;

import net.cysalin.aeronauticsflashback.client.AeronauticsSnapshotWriter;
import net.cysalin.aeronauticsflashback.mixin.ClientAeronauticsInterpolationStateAccessor;
import net.cysalin.aeronauticsflashback.network.AeronauticsBlockUpdatePayload;
import net.cysalin.aeronauticsflashback.network.AeronauticsPlotEntityPayload;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.network.protocol.game.ClientboundLevelEventPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.neoforge.network.payload.AdvancedAddEntityPayload;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(InHost.class)
class RecordingTest {
    /**
     * Prefix of Example.describe's output for this mod's payloads.
     */
    private static final String MOD = "payload aeronautics_flashback:";

    @Test
    void packetsInThePlotAreaAreRecordedAsTheModsPayloads() {
        ClientLevel level = Example.client();
        Example.airship(level);
        Recorder recorder = new Recorder();
        // Every packet type is sent once at DECK, inside the plot, and once at (0, 64, 0), outside
        // it; the expected list shows the three wrapped payloads first and the three plain packets
        // after, in order.
        for (BlockPos pos : List.of(Example.DECK, new BlockPos(0, 64, 0))) {
            recorder.writePacketAsync(new ClientboundBlockUpdatePacket(pos, Example.PLANKS));
            recorder.writePacketAsync(new ClientboundBlockEntityDataPacket(pos, new CompoundTag()));
            recorder.writePacketAsync(new ClientboundLevelEventPacket(2001, pos, 1));
        }
        // Chunk (130, -5) holds the airship's plot; chunk (0, 0) does not and must stay a plain
        // chunk packet.
        recorder.writePacketAsync(new ClientboundLevelChunkWithLightPacket(level.getChunkNow(130, -5), null, null, null));
        recorder.writePacketAsync(new ClientboundLevelChunkWithLightPacket(new LevelChunk(new ChunkPos(0, 0)), null, null, null));
        List<Packet<?>> packets = Example.decode(recorder.recording);
        assertEquals(List.of(MOD + "plot_block_update", MOD + "plot_block_entity_data", MOD + "plot_level_event",
                "ClientboundBlockUpdatePacket", "ClientboundBlockEntityDataPacket", "ClientboundLevelEventPacket",
                MOD + "plot_chunk", "ClientboundLevelChunkWithLightPacket"), packets.stream().map(Example::describe).toList());
        // The wrapped block update keeps its original position.
        assertEquals(Example.DECK, ((AeronauticsBlockUpdatePayload) ((ClientboundCustomPayloadPacket) packets.get(0)).payload()).packet().getPos());
    }

    @Test
    void thePlotAreaIsFoundFromTheClientLevelsContainer() {
        Example.client();
        // Block (2048, 0, -128) is the plot area's first corner, from chunk (128, -8); one block
        // less on x or on z falls outside.
        assertTrue(AeronauticsSnapshotWriter.isPlotPos(new BlockPos(128 * 16, 0, -8 * 16)));
        assertFalse(AeronauticsSnapshotWriter.isPlotPos(new BlockPos(128 * 16 - 1, 0, -8 * 16)));
        assertFalse(AeronauticsSnapshotWriter.isPlotPos(new BlockPos(128 * 16, 0, -8 * 16 - 1)));
        // A level without a container, and then no level at all, must both give false without
        // failing.
        Minecraft.getInstance().setLevel(new ClientLevel());
        assertFalse(AeronauticsSnapshotWriter.isPlotChunk(130, -5));
        Minecraft.getInstance().setLevel(null);
        assertFalse(AeronauticsSnapshotWriter.isPlotChunk(130, -5));
    }

    @Test
    void anAddedPlotEntityCarriesItsServerSpawnDataWhenTheServerHasIt() {
        // The airship makes ABOVE_DECK a plot position for the client level the recorder checks.
        Example.airship(Example.client());
        ServerLevel serverLevel = new ServerLevel();
        AbstractContraptionEntity entity = Example.contraption(serverLevel, Example.ABOVE_DECK);
        Recorder recorder = new Recorder();
        // With no current server yet, this packet must stay a plain add-entity packet.
        recorder.writePacketAsync(Example.addEntity(entity));
        // The entity sits in the server's second level, so it can only be found if every level is
        // searched.
        ServerLifecycleHooks.currentServer = new MinecraftServer(new ServerLevel(), serverLevel);
        recorder.writePacketAsync(Example.addEntity(entity));
        // This entity's level does not belong to the server, so its packet must stay plain.
        recorder.writePacketAsync(Example.addEntity(Example.contraption(new ServerLevel(), Example.ABOVE_DECK)));
        List<Packet<?>> packets = Example.decode(recorder.recording);
        assertEquals(List.of("ClientboundAddEntityPacket", MOD + "plot_entity", "ClientboundAddEntityPacket"),
                packets.stream().map(Example::describe).toList());
        AeronauticsPlotEntityPayload payload = (AeronauticsPlotEntityPayload) ((ClientboundCustomPayloadPacket) packets.get(1)).payload();
        assertEquals(entity.getId(), payload.addEntityPacket().getId());
        assertEquals(entity.getId(), payload.structurePayload().entityId());
        // The spawn data must match the server entity's own encoded payload byte for byte.
        assertArrayEquals(new AdvancedAddEntityPayload(entity).customPayload(), payload.structurePayload().customPayload());
    }

    @Test
    void theSnapshotFollowsFlashbacksOwnPackets() {
        ClientLevel level = Example.client();
        ClientSubLevel airship = Example.airship(level);
        // Rotations are set so the test can check that they are copied into the recorded
        // add-entity packets.
        Example.contraption(level, Example.ABOVE_DECK).setYRot(90);
        Example.balloon(level, "red").setXRot(30);
        // The expected list holds only two plot_entity payloads, so this plain entity must not
        // produce one.
        level.addEntity(new EntityType<>("example:plain", (type, l) -> new Entity(type, l) {
        }).create(level));
        Flashback.startRecording();
        List<Packet<?>> packets = Example.decode(Flashback.finishRecording());
        assertEquals(List.of("ClientboundLevelChunkWithLightPacket", MOD + "reset_sub_levels", "payload sable:start_tracking_sub_level",
                MOD + "plot_chunk", MOD + "plot_entity", MOD + "plot_entity", "payload sable:finalize_sub_level", "payload sable:snapshot_info",
                "payload sable:snapshot"), packets.stream().map(Example::describe).toList());
        ClientboundStartTrackingSubLevelPacket start = (ClientboundStartTrackingSubLevelPacket) ((ClientboundCustomPayloadPacket) packets.get(2)).payload();
        // The plot coordinate is relative to the container origin: chunk (130, -5) minus (128, -8)
        // gives (2, 3).
        assertEquals(ChunkPos.asLong(2, 3), start.plotCoordinate());
        assertEquals(airship.getUniqueId(), start.uniqueId());
        assertEquals("airship", start.name());
        // The latest interpolation tick of 153.9 is recorded as 153.
        assertEquals(153, start.tick());
        ClientboundAddEntityPacket contraption = ((AeronauticsPlotEntityPayload) ((ClientboundCustomPayloadPacket) packets.get(4)).payload()).addEntityPacket();
        ClientboundAddEntityPacket balloon = ((AeronauticsPlotEntityPayload) ((ClientboundCustomPayloadPacket) packets.get(5)).payload()).addEntityPacket();
        // Order is contraption X and Y, then balloon X and Y: the contraption's Y of 90 and the
        // balloon's X of 30 must be kept.
        assertEquals(List.of(0f, 90f, 30f, 0f), List.of(contraption.getXRot(), contraption.getYRot(), balloon.getXRot(), balloon.getYRot()));
        // The false matches the running interpolation that Example.airship sets up.
        assertEquals(new ClientboundSableSnapshotInfoDualPacket(50, 153, false), ((ClientboundCustomPayloadPacket) packets.get(7)).payload());
        ClientboundSableSnapshotDualPacket poses = (ClientboundSableSnapshotDualPacket) ((ClientboundCustomPayloadPacket) packets.get(8)).payload();
        // Only one pose entry is written, and it belongs to the tracked airship's plot.
        assertEquals(1, poses.entries().size());
        assertEquals(start.plotCoordinate(), poses.entries().get(0).plotCoordinate());
    }

    @Test
    void theSnapshotSkipsWhatIsNotThere() {
        ClientLevel level = Example.client();
        // Without a sub-level, the snapshot holds only the reset payload.
        assertEquals(List.of(MOD + "reset_sub_levels"), snapshot());
        ClientSubLevel airship = Example.airship(level);
        ((ClientAeronauticsInterpolationStateAccessor) Example.container(level).getInterpolation()).setStopped(true);
        Example.container(level).getInterpolation().mostRecentInterpolationTick = 1.7;
        // An anonymous Recorder calls writeSnapshot from its initializer, and the check reads the
        // last packet it wrote.
        List<Packet<?>> packets = Example.decode(new Recorder() {{ writeSnapshot(); }}.recording);
        assertEquals(new ClientboundSableSnapshotInfoDualPacket(50, 2, true), ((ClientboundCustomPayloadPacket) packets.get(packets.size() - 1)).payload());
        ((ClientAeronauticsInterpolationStateAccessor) Example.container(level).getInterpolation()).setStopped(false);
        // Once the airship is removed, its tracking start, plot chunk and pose snapshot are
        // skipped; the chunk packet and the snapshot info stay.
        airship.markRemoved();
        assertEquals(List.of("ClientboundLevelChunkWithLightPacket", MOD + "reset_sub_levels", "payload sable:snapshot_info"), snapshot());
    }

    /**
     * Records a snapshot on a fresh recorder and returns its packets as describe strings.
     */
    private static List<String> snapshot() {
        Recorder recorder = new Recorder();
        recorder.writeSnapshot();
        return Example.decode(recorder.recording).stream().map(Example::describe).toList();
    }

    @Test
    void sableDoesNotUseUdpWhileRecording() {
        Example.client();
        SableUDPServer udp = new SableUDPServer();
        ServerPlayer player = new ServerPlayer(packet -> {
        });
        // Only the connected player counts as connected; another player does not.
        udp.connect(player);
        assertTrue(udp.isConnectedTo(player));
        assertFalse(udp.isConnectedTo(new ServerPlayer(packet -> {
        })));
        // The connection must be off while recording and back on once recording is finished.
        Flashback.startRecording();
        assertFalse(udp.isConnectedTo(player));
        Flashback.finishRecording();
        assertTrue(udp.isConnectedTo(player));
    }
}

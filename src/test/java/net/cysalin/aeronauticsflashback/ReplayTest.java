/*
 * Tests the client side of a replay. A recording made from a client with an airship is played into
 * a fresh client, which must get back the sub-level, its blocks, block entity data, level events,
 * break particles and a plot entity's spawn data. Break particles and level events must appear
 * only for positions in a sub-level. Payloads under the old ids must decode the same, and a plot
 * entity payload that fails must not stop the next one. The reset payload must remove sub-levels
 * and put the interpolation state back to its starting values. Payloads are delivered through
 * Example.handle or the client connection, as they would arrive.
 */
package net.cysalin.aeronauticsflashback;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.moulberry.flashback.Flashback;

import dev.ryanhcode.sable.api.sublevel.ClientSubLevelContainer;
import dev.ryanhcode.sable.network.client.ClientSableInterpolationState;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.cysalin.aeronauticsflashback.mixin.ClientAeronauticsInterpolationStateAccessor;
import net.cysalin.aeronauticsflashback.network.AeronauticsBlockUpdatePayload;
import net.cysalin.aeronauticsflashback.network.AeronauticsLevelEventPayload;
import net.cysalin.aeronauticsflashback.network.AeronauticsPlotChunkPayload;
import net.cysalin.aeronauticsflashback.network.AeronauticsPlotEntityPayload;
import net.cysalin.aeronauticsflashback.network.AeronauticsSubLevelResetPayload;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.TerrainParticle;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.network.protocol.game.ClientboundLevelEventPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.network.payload.AdvancedAddEntityPayload;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(InHost.class)
class ReplayTest {
    /**
     * The second plank that Example.airship places, one block east of DECK.
     */
    private static final BlockPos NEXT = new BlockPos(Example.DECK.getX() + 1, 64, Example.DECK.getZ());

    @Test
    void aReplayAppliesThePlotPayloadsOnTheClient() {
        ClientLevel recorded = Example.client();
        Example.airship(recorded);
        Example.balloon(recorded, "red");
        Flashback.startRecording();
        CompoundTag data = new CompoundTag();
        data.putString("Sail", "white");
        // Three packets inside the plot: DECK becomes air, NEXT gets block entity data, and a
        // level event 2001 with data 7 plays at NEXT.
        Flashback.RECORDER.writePacketAsync(new ClientboundBlockUpdatePacket(Example.DECK, BlockState.AIR));
        Flashback.RECORDER.writePacketAsync(new ClientboundBlockEntityDataPacket(NEXT, data));
        Flashback.RECORDER.writePacketAsync(new ClientboundLevelEventPacket(2001, NEXT, 7));
        ClientLevel level = Example.replay(Flashback.finishRecording());
        ClientSubLevel airship = Example.container(level).getAllSubLevels().get(0);
        // The sub-level comes back with its name and its plot at chunk (130, -5).
        assertEquals("airship [130, -5]", airship.getName() + " " + airship.getPlot().plotPos);
        assertTrue(level.getBlockState(Example.DECK).isAir());
        // NEXT was not changed in the recording, so it must still hold the planks from the
        // recorded plot chunk.
        assertEquals(Example.PLANKS, level.getBlockState(NEXT));
        assertEquals("white", level.blockEntityData.get(NEXT).getString("Sail"));
        assertEquals(List.of("2001@" + NEXT + ":7"), level.playedLevelEvents);
        // Breaking the full planks block at DECK must give 64 terrain particles, 4 * 4 * 4.
        assertEquals(64, Minecraft.getInstance().particleEngine.particles.stream()
                .filter(p -> p instanceof TerrainParticle t && t.pos.equals(Example.DECK) && t.state == Example.PLANKS).count());
        // The balloon's colour only reaches the replay client through the recorded spawn data.
        Example.Balloon balloon = (Example.Balloon) level.entitiesForRendering().iterator().next();
        assertEquals("red", balloon.colour);
    }

    @Test
    void breakParticlesAndLevelEventsFollowTheSubLevel() {
        ClientLevel level = Example.client();
        Example.airship(level);
        BlockPos outside = new BlockPos(0, 64, 0);
        // A half-height slab at DECK and a barrier at NEXT, whose flag is false, test how the
        // shape and the flag affect break particles.
        level.setBlock(Example.DECK, new BlockState("slab", new VoxelShape(new double[]{0, 0, 0, 1, 0.5, 1}), true));
        level.setBlock(NEXT, new BlockState("barrier", VoxelShape.BLOCK, false));
        level.setBlock(outside, Example.PLANKS);
        for (BlockPos pos : List.of(Example.DECK, NEXT, outside)) {
            // Each position gets a break to air and then a level event of type 1 with data 0; the
            // block must be air in every case.
            Example.handle(new AeronauticsBlockUpdatePayload(new ClientboundBlockUpdatePacket(pos, BlockState.AIR)));
            Example.handle(new AeronauticsLevelEventPayload(new ClientboundLevelEventPacket(1, pos, 0)));
            assertTrue(level.getBlockState(pos).isAir());
        }
        // 4 * 2 * 4 = 32 is the slab's count alone, so neither the barrier nor the block outside
        // the sub-level adds particles.
        assertEquals(4 * 2 * 4, Minecraft.getInstance().particleEngine.particles.size());
        // Level events play only at the two plot positions, not at the position outside.
        assertEquals(List.of("1@" + Example.DECK + ":0", "1@" + NEXT + ":0"), level.playedLevelEvents);
    }

    @Test
    void oldIdsReplayTheSameAndAFailedPayloadLeavesTheNext() {
        // An empty recording still opens a replay, so the payloads below are handled as replay
        // payloads.
        ClientLevel level = Example.replay(List.of());
        LevelChunk chunk = new LevelChunk(new ChunkPos(0, 0));
        chunk.blocks.put(new BlockPos(1, 2, 3), Example.PLANKS);
        RegistryFriendlyByteBuf buf = RegistryFriendlyByteBuf.empty();
        // Two payloads under their old ids are written into one buffer, each as id then payload,
        // and decoded one after the other below.
        buf.writeResourceLocation(AeronauticsPlotChunkPayload.OLD_TYPE.id());
        AeronauticsPlotChunkPayload.CODEC.encode(buf, new AeronauticsPlotChunkPayload(new ClientboundLevelChunkWithLightPacket(chunk, null, null, null)));
        buf.writeResourceLocation(AeronauticsBlockUpdatePayload.OLD_TYPE.id());
        AeronauticsBlockUpdatePayload.CODEC.encode(buf, new AeronauticsBlockUpdatePayload(new ClientboundBlockUpdatePacket(new BlockPos(1, 3, 3), Example.PLANKS)));
        for (int i = 0; i < 2; i++) {
            Minecraft.getInstance().getConnection().handle(ClientboundCustomPayloadPacket.STREAM_CODEC.decode(buf));
        }
        // Both blocks must land in chunk (0, 0): the chunk from the first payload plus the block
        // update from the second.
        assertEquals(Map.of(new BlockPos(1, 2, 3), Example.PLANKS, new BlockPos(1, 3, 3), Example.PLANKS), level.getChunkNow(0, 0).blocks);

        Example.Balloon balloon = Example.balloon(new ServerLevel(), "blue");
        // The entity type is null here, so this payload is expected to fail, and the next one must
        // still apply.
        Example.handle(new AeronauticsPlotEntityPayload(new ClientboundAddEntityPacket(balloon.getId(), UUID.randomUUID(), 0, 0, 0, 0, 0,
                null, 0, Vec3.ZERO, 0), new AdvancedAddEntityPayload(balloon)));
        Example.handle(new AeronauticsPlotEntityPayload(Example.addEntity(balloon), new AdvancedAddEntityPayload(balloon)));
        // The blue colour shows that the spawn data of the second payload was read.
        assertEquals("blue", ((Example.Balloon) level.getEntity(balloon.getId())).colour);
        // After leaving the replay, the same kind of payload must add the entity without reading
        // its spawn data, so the colour keeps its default "".
        Flashback.exitReplay();
        Example.Balloon outsideReplay = Example.balloon(new ServerLevel(), "green");
        Example.handle(new AeronauticsPlotEntityPayload(Example.addEntity(outsideReplay), new AdvancedAddEntityPayload(outsideReplay)));
        assertEquals("", ((Example.Balloon) level.getEntity(outsideReplay.getId())).colour);
    }

    @Test
    void aReplayJumpRemovesEverySubLevelAndStopsTheInterpolation() throws Exception {
        ClientLevel level = Example.client();
        ClientSubLevelContainer container = Example.container(level);
        ClientSubLevel airship = Example.airship(level);
        // A sub-level whose markRemoved throws checks that the reset carries on past a failing
        // removal and keeps that sub-level.
        ClientSubLevel stuck = new ClientSubLevel(level, airship.getPlot(), UUID.randomUUID(), "stuck", airship.lastPose(), airship.logicalPose()) {
            @Override
            public void markRemoved() {
                throw new IllegalStateException("still in use");
            }
        };
        container.addSubLevel(stuck);
        // A second airship, so more than one sub-level has to be removed.
        Example.airship(level);
        ClientSableInterpolationState state = container.getInterpolation();
        ClientAeronauticsInterpolationStateAccessor accessor = (ClientAeronauticsInterpolationStateAccessor) state;
        // Every interpolation value is set away from its start so the reset has to change each
        // one.
        accessor.setMostRecentTick(40);
        accessor.setReceivedFirstUpdate(true);
        accessor.setInterpolationTick(39);
        accessor.setEstimatedServerTickSpeed(1);
        state.lastInterpolationTick = 39;
        Example.handle(AeronauticsSubLevelResetPayload.INSTANCE);
        // Only the sub-level that refused removal is left.
        assertEquals(List.of(stuck), container.getAllSubLevels());
        // Expected value of each interpolation field after the reset, read by name through
        // reflection because the fields are private.
        Map<String, Object> expected = Map.of("mostRecentTick", -1.0, "receivedFirstUpdate", false, "interpolationTick", 0.0,
                "estimatedServerTickSpeed", 0.0, "stopped", true, "mostRecentInterpolationTick", 0.0, "lastInterpolationTick", 0.0);
        for (Map.Entry<String, Object> field : expected.entrySet()) {
            Field f = ClientSableInterpolationState.class.getDeclaredField(field.getKey());
            f.setAccessible(true);
            assertEquals(field.getValue(), f.get(state), field.getKey());
        }
    }
}

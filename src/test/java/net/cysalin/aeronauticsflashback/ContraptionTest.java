/*
 * Tests how client contraptions are rebuilt during a replay and how their spawn data is kept and
 * read again. Each test runs through InHost, builds a client level with Example, and drives client
 * ticks by posting ClientTickEvent.Post on the NeoForge bus. Spawn data comes from encoding an
 * AdvancedAddEntityPayload of an entity, either as a plain buffer (spawnData) or as raw payload
 * bytes led by a resource location (raw). copy makes a client entity with the server entity's id
 * so that data aimed at that id reaches it, and assertRebuilt checks both the structure and a
 * version of 1.
 */
package net.cysalin.aeronauticsflashback;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.moulberry.flashback.Flashback;
import com.moulberry.flashback.packet.FlashbackRawCustomPayload;
import com.moulberry.flashback.record.Recorder;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.contraptions.render.ClientContraption;

import io.netty.buffer.Unpooled;

import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.payload.AdvancedAddEntityPayload;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(InHost.class)
class ContraptionTest {
    @Test
    void eachNewContraptionIsRebuiltOnceOnAReplayTick() {
        ClientLevel level = Example.client();
        Example.airship(level);
        AbstractContraptionEntity entity = Example.contraption(level, Example.ABOVE_DECK);
        ClientContraption first = (ClientContraption) entity.getContraption();
        // Outside a replay a tick must leave the structure version at 0.
        tick();
        assertEquals(0, first.structureVersion);
        Flashback.openReplay(List.of(), null);
        // Two ticks inside the replay still give version 1, so the rebuild happens once per
        // contraption, not once per tick.
        tick();
        tick();
        assertEquals(1, first.structureVersion);
        // Reading spawn data again replaces the entity's contraption with a new ClientContraption;
        // on the next tick only the new one is rebuilt, and the first stays at 1.
        entity.readSpawnData(spawnData(entity));
        ClientContraption second = (ClientContraption) entity.getContraption();
        tick();
        assertEquals(List.of(1, 1), List.of(first.structureVersion, second.structureVersion));
        // Leaving and opening a replay again counts as a new replay, so the same contraption is
        // rebuilt a second time, from 1 to 2.
        Flashback.exitReplay();
        tick();
        Flashback.openReplay(List.of(), null);
        tick();
        assertEquals(2, second.structureVersion);
    }

    /**
     * One client tick, posted directly on the bus.
     */
    private static void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    @Test
    void spawnDataReadOnTheClientIsReadAgainWhenTheContraptionIsLost() {
        // The server entity only supplies spawn data and an id; the client copy starts without a
        // contraption.
        AbstractContraptionEntity server = Example.contraption(new ServerLevel(), Example.ABOVE_DECK);
        AbstractContraptionEntity entity = copy(Example.client(), server);
        entity.readSpawnData(spawnData(server));
        // Reading saved data with an empty tag leaves the client without a contraption; the test
        // expects the spawn data read earlier to be read again and the structure rebuilt.
        entity.readAdditional(new CompoundTag(), false);
        assertRebuilt(entity);
    }

    @Test
    void spawnDataThatTheReplayServerSendsIsKeptForLater() {
        ClientLevel level = Example.client();
        AbstractContraptionEntity sent = Example.contraption(new ServerLevel(), Example.ABOVE_DECK);
        AbstractContraptionEntity sentRaw = Example.contraption(new ServerLevel(), Example.ABOVE_DECK);
        Recorder recorder = new Recorder();
        // One spawn payload goes through the recorder as a normal AdvancedAddEntityPayload, the
        // other as raw bytes under the neoforge namespace, to cover both forms.
        recorder.writePacketAsync(new ClientboundCustomPayloadPacket(new AdvancedAddEntityPayload(sent)));
        recorder.writePacketAsync(new ClientboundCustomPayloadPacket(new FlashbackRawCustomPayload(raw("neoforge", sentRaw), true)));
        // The replay player drops every packet it is sent, so the client entities below can only
        // get their contraptions from spawn data kept when the replay opened.
        Flashback.openReplay(recorder.recording, new ServerPlayer(packet -> {
        }));
        for (AbstractContraptionEntity server : List.of(sent, sentRaw)) {
            AbstractContraptionEntity entity = copy(level, server);
            entity.readAdditional(new CompoundTag(), false);
            assertRebuilt(entity);
        }
    }

    @Test
    void aRawPayloadBuiltInReplayAppliesItsSpawnData() {
        AbstractContraptionEntity server = Example.contraption(new ServerLevel(), Example.ABOVE_DECK);
        AbstractContraptionEntity entity = copy(Example.client(), server);
        // Built before any replay is open, this payload must have no lasting effect.
        new FlashbackRawCustomPayload(raw("neoforge", server), false);
        Flashback.openReplay(List.of(), null);
        // Inside the replay, a wrong namespace and a single byte that cannot hold an id must both
        // be ignored without throwing, which the null contraption below confirms.
        new FlashbackRawCustomPayload(raw("other", server), false);
        new FlashbackRawCustomPayload(new byte[]{1}, false);
        assertNull(entity.getContraption());
        new FlashbackRawCustomPayload(raw("neoforge", server), false);
        assertRebuilt(entity);
    }

    /**
     * Gives the client entity the server entity's id so a payload naming that id finds it in the
     * level.
     */
    private static AbstractContraptionEntity copy(ClientLevel level, AbstractContraptionEntity server) {
        AbstractContraptionEntity entity = Example.CONTRAPTION.create(level);
        entity.setId(server.getId());
        level.addEntity(entity);
        return entity;
    }

    private static RegistryFriendlyByteBuf spawnData(AbstractContraptionEntity entity) {
        // Wraps just the encoded spawn bytes of the payload, the form readSpawnData reads.
        return new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(new AdvancedAddEntityPayload(entity).customPayload()), RegistryAccess.EMPTY);
    }

    /**
     * Writes the payload id under the given namespace, then the payload, and copies the readable
     * bytes into an array of exactly that length.
     */
    private static byte[] raw(String namespace, AbstractContraptionEntity server) {
        RegistryFriendlyByteBuf buf = RegistryFriendlyByteBuf.empty();
        buf.writeResourceLocation(ResourceLocation.fromNamespaceAndPath(namespace, "advanced_add_entity"));
        AdvancedAddEntityPayload.STREAM_CODEC.encode(buf, new AdvancedAddEntityPayload(server));
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);
        return bytes;
    }

    private static void assertRebuilt(AbstractContraptionEntity entity) {
        ClientContraption contraption = (ClientContraption) entity.getContraption();
        // Structure and version are joined into one string so a failure shows both.
        assertEquals("bearing with sail, version 1", contraption.structure + ", version " + contraption.structureVersion);
    }
}

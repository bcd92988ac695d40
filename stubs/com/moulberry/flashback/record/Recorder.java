// Stand-in for Flashback's recorder: writes each packet, as its bytes, into a recording in memory.
package com.moulberry.flashback.record;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.network.protocol.game.GameProtocols;
import net.minecraft.world.level.chunk.LevelChunk;

public class Recorder {
    public final List<byte[]> recording = new ArrayList<>();

    public void writePacketAsync(Packet<?> packet) {
        write(packet);
    }

    public void writeSnapshot() {
        writeCustomSnapshot(this::write);
    }

    /** Flashback's own snapshot: the client level's chunks. */
    private void writeCustomSnapshot(Consumer<Packet<? super ClientGamePacketListener>> consumer) {
        // Only chunks go into this snapshot; Flashback's real snapshot also records other client
        // state, such as entities present when recording starts.
        for (LevelChunk chunk : Minecraft.getInstance().level.getChunks()) {
            consumer.accept(new ClientboundLevelChunkWithLightPacket(chunk, null, null, null));
        }
    }

    private void write(Packet<?> packet) {
        RegistryFriendlyByteBuf buf = RegistryFriendlyByteBuf.empty();
        GameProtocols.encode(buf, packet);
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);
        recording.add(bytes);
    }
}

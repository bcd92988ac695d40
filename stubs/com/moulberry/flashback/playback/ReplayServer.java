// Stand-in for Flashback's replay server: reads each recorded packet back from its bytes and sends
// it to the viewer, custom payloads through Fabric's ServerPlayNetworking. handleGamePacket keeps,
// at that call, the custom payload packet in local slot 5 and the viewer in slot 11.
package com.moulberry.flashback.playback;

import io.netty.buffer.Unpooled;

import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.network.protocol.game.GameProtocols;

public class ReplayServer {
    public long bytesSent;
    public int payloadsSent;
    private final ServerPlayer viewer;

    public ReplayServer(ServerPlayer viewer) {
        this.viewer = viewer;
    }

    public void play(List<byte[]> recording) {
        for (byte[] bytes : recording) {
            handleGamePacket(new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(bytes), RegistryAccess.EMPTY));
        }
    }

    public void handleGamePacket(RegistryFriendlyByteBuf buf) {
        int start = buf.readerIndex();
        Packet<?> packet = GameProtocols.decode(buf);
        int size = buf.readerIndex() - start;
        if (packet instanceof ClientboundCustomPayloadPacket) {
            ClientboundCustomPayloadPacket customPacket = (ClientboundCustomPayloadPacket) packet;
            CustomPacketPayload payload = customPacket.payload();
            ResourceLocation id = payload.type().id();
            long total = bytesSent += size;
            int sent = ++payloadsSent;
            ServerPlayer viewer = this.viewer;
            ServerPlayNetworking.send(viewer, payload);
        } else {
            viewer.connection.accept(packet);
        }
    }
}

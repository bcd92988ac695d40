// Stand-in for Fabric's ServerPlayNetworking, as Flashback's replay server calls it: sends a payload
// to a player's client.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        player.connection.accept(new ClientboundCustomPayloadPacket(payload));
    }
}

// Stand-in for Minecraft's ClientboundCustomPayloadPacket: the payload's id, then the bytes of the
// codec registered for that id.
package net.minecraft.network.protocol.common;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public record ClientboundCustomPayloadPacket(CustomPacketPayload payload) implements Packet<ClientGamePacketListener> {
    @SuppressWarnings("unchecked")
    public static final StreamCodec<RegistryFriendlyByteBuf, ClientboundCustomPayloadPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> {
                // No size limit is checked on the payload, unlike Minecraft, which rejects
                // payloads over its maximum size.
                buf.writeResourceLocation(packet.payload().type().id());
                ((StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) PayloadRegistrar.get(packet.payload().type().id()).codec())
                        .encode(buf, packet.payload());
            },
            buf -> new ClientboundCustomPayloadPacket((CustomPacketPayload) PayloadRegistrar.get(buf.readResourceLocation()).codec().decode(buf)));
}

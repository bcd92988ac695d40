// Stand-in for Flashback's raw custom payload: a recorded custom payload kept as its bytes (its
// id, then its codec's bytes).
package com.moulberry.flashback.packet;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record FlashbackRawCustomPayload(byte[] packetBytes, boolean saveToDisk) implements CustomPacketPayload {
    public static final Type<FlashbackRawCustomPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("flashback", "raw_custom_payload"));
    public static final StreamCodec<RegistryFriendlyByteBuf, FlashbackRawCustomPayload> CODEC = StreamCodec.of(
            (buf, p) -> buf.writeByteArray(p.packetBytes).writeBoolean(p.saveToDisk),
            buf -> new FlashbackRawCustomPayload(buf.readByteArray(), buf.readBoolean()));

    @Override
    public Type<FlashbackRawCustomPayload> type() {
        return TYPE;
    }
}

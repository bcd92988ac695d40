/*
 * Carries a vanilla block-entity data packet inside a custom payload. Encoding and decoding go
 * straight through the vanilla packet's own stream codec, so the bytes on the wire are just that
 * packet's body.
 */
package net.cysalin.aeronauticsflashback.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.cysalin.aeronauticsflashback.AeronauticsFlashbackCompat;

public record AeronauticsBlockEntityDataPayload(ClientboundBlockEntityDataPacket packet) implements CustomPacketPayload {

    public static final Type<AeronauticsBlockEntityDataPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath(AeronauticsFlashbackCompat.MODID, "plot_block_entity_data")
    );

    /**
     * Same path under the sableflashback namespace; it shares CODEC, so a payload sent under
     * either id decodes identically.
     */
    public static final Type<AeronauticsBlockEntityDataPayload> OLD_TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("sableflashback", "plot_block_entity_data")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, AeronauticsBlockEntityDataPayload> CODEC = StreamCodec.of(
            (buf, payload) -> ClientboundBlockEntityDataPacket.STREAM_CODEC.encode(buf, payload.packet()),
            buf -> new AeronauticsBlockEntityDataPayload(
                    ClientboundBlockEntityDataPacket.STREAM_CODEC.decode(buf)
            )
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        // Always TYPE, even when the payload was decoded from a message sent under OLD_TYPE.
        return TYPE;
    }
}

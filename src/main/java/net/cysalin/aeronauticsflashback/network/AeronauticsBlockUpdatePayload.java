/*
 * Carries a vanilla block update packet inside a custom payload. The codec hands both directions
 * to the vanilla packet's stream codec and adds no bytes of its own, so decoding yields an
 * equivalent vanilla packet.
 */
package net.cysalin.aeronauticsflashback.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.resources.ResourceLocation;
import net.cysalin.aeronauticsflashback.AeronauticsFlashbackCompat;

public record AeronauticsBlockUpdatePayload(ClientboundBlockUpdatePacket packet) implements CustomPacketPayload {

    public static final Type<AeronauticsBlockUpdatePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath(AeronauticsFlashbackCompat.MODID, "plot_block_update")
    );

    /**
     * Same path under the sableflashback namespace; registration binds it to the same CODEC and
     * handler as TYPE.
     */
    public static final Type<AeronauticsBlockUpdatePayload> OLD_TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("sableflashback", "plot_block_update")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, AeronauticsBlockUpdatePayload> CODEC = StreamCodec.of(
            (buf, payload) -> ClientboundBlockUpdatePacket.STREAM_CODEC.encode(buf, payload.packet()),
            buf -> new AeronauticsBlockUpdatePayload(
                    ClientboundBlockUpdatePacket.STREAM_CODEC.decode(buf)
            )
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        // Returns TYPE whichever of the two ids the payload arrived under.
        return TYPE;
    }
}

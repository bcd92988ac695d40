/*
 * Carries a vanilla chunk-with-light packet inside a custom payload; the codec hands both
 * directions to that packet's stream codec, so a decoded payload holds the full chunk and light
 * data just as the vanilla packet would.
 */
package net.cysalin.aeronauticsflashback.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.resources.ResourceLocation;
import net.cysalin.aeronauticsflashback.AeronauticsFlashbackCompat;

public record AeronauticsPlotChunkPayload(ClientboundLevelChunkWithLightPacket packet) implements CustomPacketPayload {

    public static final Type<AeronauticsPlotChunkPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath(AeronauticsFlashbackCompat.MODID, "plot_chunk")
    );

    /**
     * Same path under the sableflashback namespace; registration pairs it with the same CODEC and
     * handler as TYPE.
     */
    public static final Type<AeronauticsPlotChunkPayload> OLD_TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("sableflashback", "plot_chunk")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, AeronauticsPlotChunkPayload> CODEC = StreamCodec.of(
            (buf, payload) -> ClientboundLevelChunkWithLightPacket.STREAM_CODEC.encode(buf, payload.packet()),
            buf -> new AeronauticsPlotChunkPayload(
                    ClientboundLevelChunkWithLightPacket.STREAM_CODEC.decode(buf)
            )
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        // Returns TYPE for every instance, whichever id delivered it.
        return TYPE;
    }
}

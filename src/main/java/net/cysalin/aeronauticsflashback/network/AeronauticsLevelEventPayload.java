/*
 * Carries a vanilla level event packet inside a custom payload, encoding and decoding it with the
 * vanilla packet's stream codec alone, so the payload body matches that packet byte for byte.
 */
package net.cysalin.aeronauticsflashback.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundLevelEventPacket;
import net.minecraft.resources.ResourceLocation;
import net.cysalin.aeronauticsflashback.AeronauticsFlashbackCompat;

public record AeronauticsLevelEventPayload(ClientboundLevelEventPacket packet) implements CustomPacketPayload {

    public static final Type<AeronauticsLevelEventPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath(AeronauticsFlashbackCompat.MODID, "plot_level_event")
    );

    /**
     * Same path under the sableflashback namespace, bound to the same CODEC and handler as TYPE at
     * registration.
     */
    public static final Type<AeronauticsLevelEventPayload> OLD_TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("sableflashback", "plot_level_event")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, AeronauticsLevelEventPayload> CODEC = StreamCodec.of(
            (buf, payload) -> ClientboundLevelEventPacket.STREAM_CODEC.encode(buf, payload.packet()),
            buf -> new AeronauticsLevelEventPayload(
                    ClientboundLevelEventPacket.STREAM_CODEC.decode(buf)
            )
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        // Always TYPE, so the id a payload reports may differ from the one it was received under.
        return TYPE;
    }
}

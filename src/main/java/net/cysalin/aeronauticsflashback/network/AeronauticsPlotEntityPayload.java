/*
 * Bundles a vanilla add-entity packet with a NeoForge advanced add-entity payload into one custom
 * payload, so an entity and its extra spawn data arrive together. The codec writes the two parts
 * back to back with their own stream codecs and reads them in the same order.
 */
package net.cysalin.aeronauticsflashback.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.payload.AdvancedAddEntityPayload;
import net.cysalin.aeronauticsflashback.AeronauticsFlashbackCompat;

public record AeronauticsPlotEntityPayload(
        ClientboundAddEntityPacket addEntityPacket,
        AdvancedAddEntityPayload structurePayload
) implements CustomPacketPayload {

    public static final Type<AeronauticsPlotEntityPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath(AeronauticsFlashbackCompat.MODID, "plot_entity")
    );

    /**
     * Same path under the sableflashback namespace; shares CODEC and handler with TYPE.
     */
    public static final Type<AeronauticsPlotEntityPayload> OLD_TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("sableflashback", "plot_entity")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, AeronauticsPlotEntityPayload> CODEC = StreamCodec.of(
            (buf, payload) -> {
                ClientboundAddEntityPacket.STREAM_CODEC.encode(buf, payload.addEntityPacket());
                // Must stay second: the decoder below reads the add-entity packet first, so
                // swapping either side misaligns the buffer.
                AdvancedAddEntityPayload.STREAM_CODEC.encode(buf, payload.structurePayload());
            },
            buf -> new AeronauticsPlotEntityPayload(
                    ClientboundAddEntityPacket.STREAM_CODEC.decode(buf),
                    AdvancedAddEntityPayload.STREAM_CODEC.decode(buf)
            )
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

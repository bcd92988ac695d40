/*
 * Signals a reset with a payload that carries no data; only its id matters, and decoding always
 * yields the shared INSTANCE.
 */
package net.cysalin.aeronauticsflashback.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.cysalin.aeronauticsflashback.AeronauticsFlashbackCompat;

public record AeronauticsSubLevelResetPayload() implements CustomPacketPayload {

    public static final AeronauticsSubLevelResetPayload INSTANCE = new AeronauticsSubLevelResetPayload();

    public static final Type<AeronauticsSubLevelResetPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath(AeronauticsFlashbackCompat.MODID, "reset_sub_levels"));

    public static final Type<AeronauticsSubLevelResetPayload> OLD_TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("sableflashback", "reset_sub_levels")
    );

    /**
     * unit writes no bytes and decodes to INSTANCE; on encode it checks that the value equals
     * INSTANCE, which holds for any instance because a record with no components equals every
     * other.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AeronauticsSubLevelResetPayload> CODEC =
            StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

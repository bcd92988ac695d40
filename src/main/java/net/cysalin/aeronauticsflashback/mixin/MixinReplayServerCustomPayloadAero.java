/*
 * Pseudo mixin on Flashback's replay server. Just before handleGamePacket sends a custom payload
 * to a viewer through Fabric's ServerPlayNetworking.send, it inspects the packet and stores
 * NeoForge advanced-add-entity spawn data in SubLevelContraptionFixer. The data comes either
 * directly from the payload or by decoding the bytes of Flashback's raw custom payload. It only
 * captures data; applyToEntity applies it later on the client entity.
 */
package net.cysalin.aeronauticsflashback.mixin;

import com.llamalad7.mixinextras.sugar.Local;

import java.lang.reflect.Field;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.payload.AdvancedAddEntityPayload;
import net.cysalin.aeronauticsflashback.compat.SubLevelContraptionFixer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "com.moulberry.flashback.playback.ReplayServer", remap = false)
public abstract class MixinReplayServerCustomPayloadAero {
    private static final int CUSTOM_PACKET_SLOT = 5;
    private static final int VIEWER_SLOT = 11;
    private static final ResourceLocation RAW_CUSTOM_PAYLOAD = ResourceLocation.fromNamespaceAndPath("flashback", "raw_custom_payload");
    private static final ResourceLocation ADVANCED_ADD_ENTITY = ResourceLocation.fromNamespaceAndPath("neoforge", "advanced_add_entity");

    /**
     * require = 0 lets the game load without this injection if the send call is not found; a null
     * viewer or packet skips capture.
     */
    @Inject(method = "handleGamePacket", at = @At(value = "INVOKE", target = "Lnet/fabricmc/fabric/api/networking/v1/ServerPlayNetworking;send(Lnet/minecraft/server/level/ServerPlayer;Lnet/minecraft/network/protocol/common/custom/CustomPacketPayload;)V", remap = false), require = 0)
    private void aeronauticsFlashback$captureSubLevelContraption(
            RegistryFriendlyByteBuf buf,
            CallbackInfo ci,
            @Local(index = VIEWER_SLOT) ServerPlayer viewer,
            @Local(index = CUSTOM_PACKET_SLOT) ClientboundCustomPayloadPacket original) {
        if (viewer == null || original == null) {
            return;
        }

        CustomPacketPayload payload = original.payload();
        if (payload == null) {
            return;
        }

        ResourceLocation id = payload.type().id();
        if (ADVANCED_ADD_ENTITY.equals(id)) {
            // The id check above makes this cast hold for the neoforge:advanced_add_entity type.
            SubLevelContraptionFixer.captureAdvancedAddEntity((AdvancedAddEntityPayload) payload);
            return;
        }

        if (RAW_CUSTOM_PAYLOAD.equals(id)) {
            try {
                // Reads the raw payload's private packetBytes reflectively; if the field is absent
                // or unreadable, the capture is silently skipped.
                Field f = payload.getClass().getDeclaredField("packetBytes");
                f.setAccessible(true);
                byte[] payloadBytes = (byte[]) f.get(payload);
                SubLevelContraptionFixer.captureFromRawBytes(payloadBytes);
            } catch (Throwable ignored) {
            }
        }
    }
}

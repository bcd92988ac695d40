/*
 * Pseudo mixin on Flashback's raw custom payload class. When any construction finishes, it hands
 * the packet bytes to SubLevelContraptionFixer.applyFromRawBytes, which applies NeoForge
 * advanced-add-entity frames during replay.
 */
package net.cysalin.aeronauticsflashback.mixin;

import net.cysalin.aeronauticsflashback.compat.SubLevelContraptionFixer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "com.moulberry.flashback.packet.FlashbackRawCustomPayload", remap = false)
public abstract class FlashbackRawCustomPayloadMixin {
    /**
     * With require = 0, the game still loads when this constructor signature is not found; the
     * catch keeps a parsing error from failing packet construction.
     */
    @Inject(method = "<init>", at = @At("RETURN"), remap = false, require = 0)
    private void aeronauticsFlashback$applySubLevelFromRawCustomPayload(byte[] packetBytes, boolean saveToDisk, CallbackInfo ci) {
        try {
            if (packetBytes == null || packetBytes.length == 0) {
                return;
            }
            SubLevelContraptionFixer.applyFromRawBytes(packetBytes);
        } catch (Throwable ignored) {
        }
    }
}

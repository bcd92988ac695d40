/*
 * Mixin on Sable's UDP server that cancels isConnectedTo with false at its head for every player
 * while Flashback reports a recording, so Sable treats no player as reachable over UDP. When not
 * recording, the original method runs unchanged.
 */
package net.cysalin.aeronauticsflashback.mixin;

import dev.ryanhcode.sable.network.udp.SableUDPServer;

import net.minecraft.server.level.ServerPlayer;
import net.cysalin.aeronauticsflashback.FlashbackCompat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Forces TCP instead of Sable UDP while recording.
 */
@Mixin(value = SableUDPServer.class, remap = false)
public class AeronauticsUDPSnapshotRecordingMixin {
    @Inject(method = "isConnectedTo", at = @At("HEAD"), cancellable = true)
    private void aeronauticsflashback$forceTcpWhileRecording(ServerPlayer player, CallbackInfoReturnable<Boolean> cir) {
        if (FlashbackCompat.isRecording()) {
            cir.setReturnValue(false);
        }
    }
}

/*
 * Appends Sable data to each custom snapshot that Flashback's Recorder writes. At the tail of
 * writeCustomSnapshot, the same packet consumer goes to
 * AeronauticsSnapshotWriter.writeSableSnapshot, so its packets follow everything the original
 * method emitted.
 */
package net.cysalin.aeronauticsflashback.mixin;

import com.moulberry.flashback.record.Recorder;

import java.util.function.Consumer;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.cysalin.aeronauticsflashback.client.AeronauticsSnapshotWriter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = Recorder.class, remap = false)
public class RecorderWriteSnapshotMixin {
    /**
     * TAIL injects before the final return, so this runs only when writeCustomSnapshot completes
     * normally.
     */
    @Inject(
            method = "writeCustomSnapshot",
            at = @At("TAIL")
    )
    private void aeronauticsflashback$writeSableSnapshot(Consumer<Packet<? super ClientGamePacketListener>> consumer, CallbackInfo ci) {
        AeronauticsSnapshotWriter.writeSableSnapshot(consumer);
    }
}

/*
 * Two client-side hooks on Create's contraption entity work in sequence. At the head of
 * readSpawnData, the unread spawn bytes are copied into SubLevelContraptionFixer's spawn map. When
 * readAdditional returns and getContraption() is still null, applyToEntity re-reads those bytes.
 * The isClientSide checks skip both hooks on the server.
 */
package net.cysalin.aeronauticsflashback.mixin;

import com.simibubi.create.content.contraptions.AbstractContraptionEntity;

import io.netty.buffer.ByteBuf;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.cysalin.aeronauticsflashback.compat.SubLevelContraptionFixer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Captures the spawn data of AbstractContraptionEntity on the client and
 * re-applies it after readAdditional when the contraption is still missing.
 */
@Pseudo
@Mixin(targets = "com.simibubi.create.content.contraptions.AbstractContraptionEntity", remap = false)
public abstract class MixinAbstractContraptionEntityAero {
    @Inject(method = "readSpawnData", at = @At("HEAD"), remap = false, require = 0)
    private void aeronauticsFlashback$captureSpawnData(RegistryFriendlyByteBuf buf, CallbackInfo ci) {
        Entity self = (Entity) (Object) this;
        if (self.level() == null || !self.level().isClientSide()) return;

        try {
            // duplicate() shares the bytes but keeps its own reader index, so this copy leaves buf
            // unread for the original readSpawnData; only bytes from the current reader index on
            // are copied.
            ByteBuf duplicate = buf.duplicate();
            byte[] data = new byte[duplicate.readableBytes()];
            duplicate.readBytes(data);
            SubLevelContraptionFixer.captureSpawnData(self.getId(), data);
        } catch (Throwable ignored) {
        }
    }

    @Inject(method = "readAdditional", at = @At("RETURN"), remap = false, require = 0)
    private void aeronauticsFlashback$applySubLevelContraption(CompoundTag tag, boolean spawnPacket, CallbackInfo ci) {
        Entity self = (Entity) (Object) this;
        if (self.level() == null || !self.level().isClientSide()) return;

        AbstractContraptionEntity ace = (AbstractContraptionEntity) (Object) this;
        // An existing contraption is left alone. applyToEntity calls readSpawnData, which passes
        // through the capture hook above again and stores the same bytes under the same id.
        if (ace.getContraption() != null) return;

        SubLevelContraptionFixer.applyToEntity(self);
    }
}

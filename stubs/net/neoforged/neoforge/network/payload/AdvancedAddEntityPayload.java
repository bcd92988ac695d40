// Stand-in for NeoForge's AdvancedAddEntityPayload: an entity's id and the extra spawn data it writes.
package net.neoforged.neoforge.network.payload;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.entity.IEntityWithComplexSpawn;

public record AdvancedAddEntityPayload(int entityId, byte[] customPayload) implements CustomPacketPayload {
    public static final Type<AdvancedAddEntityPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("neoforge", "advanced_add_entity"));
    public static final StreamCodec<FriendlyByteBuf, AdvancedAddEntityPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> buf.writeVarInt(payload.entityId).writeByteArray(payload.customPayload),
            buf -> new AdvancedAddEntityPayload(buf.readVarInt(), buf.readByteArray()));

    public AdvancedAddEntityPayload(Entity entity) {
        this(entity.getId(), spawnData(entity));
    }

    private static byte[] spawnData(Entity entity) {
        // This buffer has no registry access, unlike NeoForge, which builds it with the entity's
        // registry access.
        RegistryFriendlyByteBuf buf = RegistryFriendlyByteBuf.empty();
        if (entity instanceof IEntityWithComplexSpawn complexSpawn) {
            complexSpawn.writeSpawnData(buf);
        }
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);
        return bytes;
    }

    @Override
    public Type<AdvancedAddEntityPayload> type() {
        return TYPE;
    }
}

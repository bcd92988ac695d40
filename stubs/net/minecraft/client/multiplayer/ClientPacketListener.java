// Stand-in for Minecraft's client connection: applies each packet it is handed to its level, and
// hands each custom payload to the handler registered for its id.
package net.minecraft.client.multiplayer;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.network.protocol.game.ClientboundLevelEventPacket;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class ClientPacketListener implements ClientGamePacketListener {
    private final ClientLevel level;

    public ClientPacketListener(ClientLevel level) {
        this.level = level;
    }

    /**
     * Packet kinds not listed here are dropped without effect, whereas in Minecraft each packet
     * calls its own handler on the listener.
     */
    public void handle(Packet<?> packet) {
        if (packet instanceof ClientboundCustomPayloadPacket custom) {
            PayloadRegistrar.get(custom.payload().type().id()).handle(custom.payload(), this);
        } else if (packet instanceof ClientboundLevelChunkWithLightPacket chunk) {
            handleLevelChunkWithLight(chunk);
        } else if (packet instanceof ClientboundBlockUpdatePacket block) {
            handleBlockUpdate(block);
        } else if (packet instanceof ClientboundBlockEntityDataPacket blockEntity) {
            handleBlockEntityData(blockEntity);
        } else if (packet instanceof ClientboundLevelEventPacket event) {
            level.levelEvent(null, event.getType(), event.getPos(), event.getData());
        } else if (packet instanceof ClientboundAddEntityPacket add) {
            handleAddEntity(add);
        }
    }

    public void handleLevelChunkWithLight(ClientboundLevelChunkWithLightPacket packet) {
        // Replaces the whole chunk and drops light data, unlike Minecraft, which also applies the
        // packet's light.
        level.setChunk(packet.toChunk());
    }

    public void handleBlockUpdate(ClientboundBlockUpdatePacket packet) {
        level.setBlock(packet.getPos(), packet.getBlockState());
    }

    public void handleBlockEntityData(ClientboundBlockEntityDataPacket packet) {
        level.blockEntityData.put(packet.getPos(), packet.getTag());
    }

    public void handleAddEntity(ClientboundAddEntityPacket packet) {
        // Rotation from the packet is never applied here, whereas Minecraft's listener sets it
        // along with motion.
        Entity entity = packet.getType().create(level);
        entity.setId(packet.getId());
        entity.setUUID(packet.getUUID());
        entity.setPos(packet.getX(), packet.getY(), packet.getZ());
        level.addEntity(entity);
    }
}

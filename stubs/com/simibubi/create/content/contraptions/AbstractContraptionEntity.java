// Stand-in for Create's contraption entity: its spawn data is its saved data, and readAdditional
// builds the contraption from that data, or leaves none when the data lacks it.
package com.simibubi.create.content.contraptions;

import com.simibubi.create.content.contraptions.render.ClientContraption;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.entity.IEntityWithComplexSpawn;

public abstract class AbstractContraptionEntity extends Entity implements IEntityWithComplexSpawn {
    protected Contraption contraption;

    protected AbstractContraptionEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public Contraption getContraption() {
        return contraption;
    }

    @Override
    public void writeSpawnData(RegistryFriendlyByteBuf buf) {
        CompoundTag tag = new CompoundTag();
        if (contraption != null) {
            tag.putString("Contraption", contraption.structure);
        }
        buf.writeNbt(tag);
    }

    @Override
    public void readSpawnData(RegistryFriendlyByteBuf buf) {
        readAdditional(buf.readNbt(), true);
    }

    public void readAdditional(CompoundTag tag, boolean spawnPacket) {
        String structure = tag.getString("Contraption");
        contraption = !tag.contains("Contraption") ? null
                : level().isClientSide() ? new ClientContraption(structure) : new Contraption(structure);
    }
}

/*
 * Runs one session from start to end: main loads the mods, prints the handled payload
 * registrations of the two namespaces, builds a client airship carrying a contraption and a
 * balloon plus a server copy of the contraption, records five packets, prints the decoded
 * recording, then replays it and prints sub-levels, blocks, particles, level events and entities
 * over three ticks. The static builders share global state with the tests. client() clears the
 * recorder, any open replay and the current server before making a level, so it has to be called
 * before the other builders, which then add to whatever level they are given. DECK and ABOVE_DECK
 * fix the positions that the tests treat as inside the airship's plot.
 */
package net.cysalin.aeronauticsflashback;

import com.moulberry.flashback.Flashback;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.contraptions.render.ClientContraption;

import dev.ryanhcode.sable.api.sublevel.ClientSubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.plot.ClientLevelPlot;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.cysalin.aeronauticsflashback.mixin.ClientAeronauticsInterpolationStateAccessor;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundLevelEventPacket;
import net.minecraft.network.protocol.game.GameProtocols;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.entity.IEntityWithComplexSpawn;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.joml.Quaterniond;
import org.joml.Vector2i;
import org.joml.Vector3d;

/**
 * A user's session, run inside the host stand-in: load the mod, record a client world with one
 * airship sub-level that carries a contraption, then replay the recording into a fresh client.
 * Its builders also set up the tests' world.
 */
public final class Example {
    /**
     * Full-block planks state used for block updates both inside and outside the plot.
     */
    static final BlockState PLANKS = new BlockState("planks", VoxelShape.BLOCK, true);
    /**
     * Creates an empty anonymous subclass of AbstractContraptionEntity for every contraption in
     * the tests.
     */
    static final EntityType<AbstractContraptionEntity> CONTRAPTION = new EntityType<>("create:contraption", (type, level) -> new AbstractContraptionEntity(type, level) {
    });
    /** The first block of the airship's plot: chunk (130, -5), with the container origin at (128, -8). */
    static final BlockPos DECK = new BlockPos(130 * 16 + 1, 64, -5 * 16 + 1);
    /**
     * One block above DECK, at y 65, still inside the plot's chunk.
     */
    static final BlockPos ABOVE_DECK = new BlockPos(DECK.getX(), 65, DECK.getZ());
    /**
     * Entity type for the Balloon below, built through its constructor.
     */
    static final EntityType<Balloon> BALLOON = new EntityType<>("example:balloon", Balloon::new);

    public static void main(String[] args) throws Exception {
        ModLoader.loadMods();
        // Only registrations with a handler in this mod's namespace or sableflashback are printed.
        PayloadRegistrar.REGISTERED.forEach((id, registration) -> {
            if (registration.handler() != null && (id.getNamespace().equals(AeronauticsFlashbackCompat.MODID) || id.getNamespace().equals("sableflashback"))) {
                System.out.println("registered " + id + " version " + registration.version() + (registration.optional() ? " optional" : ""));
            }
        });

        // The airship's level is the new client level, so the contraption and balloon go into that
        // client world.
        ClientSubLevel airship = airship(client());
        AbstractContraptionEntity contraption = contraption(airship.getLevel(), ABOVE_DECK);
        balloon(airship.getLevel(), "red");
        ServerLevel serverLevel = new ServerLevel();
        // Server copy two blocks higher, at y 66, so the recorder can look up its server spawn
        // data once it is set as the current server.
        Entity serverCopy = contraption(serverLevel, new BlockPos(DECK.getX(), 66, DECK.getZ()));
        // The server has to be set before recording starts so the add-entity packet below can find
        // the server entity.
        ServerLifecycleHooks.currentServer = new MinecraftServer(serverLevel);
        Flashback.startRecording();
        // One block update inside the plot at DECK.x + 2 and one at (0, 64, 0) outside it,
        // followed by a level event at DECK, the add-entity packet, and air at DECK.
        Flashback.RECORDER.writePacketAsync(new ClientboundBlockUpdatePacket(new BlockPos(DECK.getX() + 2, 64, DECK.getZ()), PLANKS));
        Flashback.RECORDER.writePacketAsync(new ClientboundBlockUpdatePacket(new BlockPos(0, 64, 0), PLANKS));
        Flashback.RECORDER.writePacketAsync(new ClientboundLevelEventPacket(2001, DECK, 7));
        Flashback.RECORDER.writePacketAsync(addEntity(serverCopy));
        Flashback.RECORDER.writePacketAsync(new ClientboundBlockUpdatePacket(DECK, BlockState.AIR));
        List<byte[]> recording = Flashback.finishRecording();
        // The server is cleared again so the replay below runs without one.
        ServerLifecycleHooks.currentServer = null;
        System.out.println("recording of " + contraption.getContraption().structure + ":");
        decode(recording).forEach(packet -> System.out.println("  " + describe(packet)));

        // The replay uses a fresh client level, so everything printed after this comes only from
        // the recording.
        ClientLevel replay = replay(recording);
        System.out.println("replay client:");
        for (ClientSubLevel subLevel : container(replay).getAllSubLevels()) {
            System.out.println("  sub-level " + subLevel.getName() + " at plot " + subLevel.getPlot().plotPos + ", bounds " + subLevel.getPlot().getBoundingBox());
        }
        replay.getChunks().forEach(chunk -> chunk.blocks.forEach((pos, state) -> System.out.println("  block " + state + " at " + pos)));
        System.out.println("  particles spawned: " + Minecraft.getInstance().particleEngine.particles.size());
        replay.playedLevelEvents.forEach(event -> System.out.println("  level event played " + event));
        // Three ticks let replay work that runs on the tick happen, such as the contraption
        // rebuild, and show its effect step by step.
        for (int tick = 1; tick <= 3; tick++) {
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
            for (Entity entity : replay.entitiesForRendering()) {
                System.out.println("  tick " + tick + ": entity " + entity.getId() + " " + entity.getType().getId() + " at " + entity.position()
                        + (entity instanceof Balloon balloon ? ", balloon " + balloon.colour : "")
                        + (entity instanceof AbstractContraptionEntity c && c.getContraption() instanceof ClientContraption client
                        ? ", contraption " + client.structure + " structure version " + client.structureVersion : ""));
            }
        }
        // Closes the replay so its global state does not outlast the run.
        Flashback.exitReplay();
    }

    /** A fresh client level with a plot area of 64 x 64 chunks from chunk (128, -8), joined by the client. */
    static ClientLevel client() {
        // Recorder, replay and current server are global, so every builder call starts from a
        // clean state here.
        Flashback.RECORDER = null;
        Flashback.exitReplay();
        ServerLifecycleHooks.currentServer = null;
        ClientLevel level = new ClientLevel();
        // The container is not kept; container(level) finds it later through
        // ClientSubLevelContainer.getContainer. Its plot area spans chunks 128 to 191 on x and -8
        // to 55 on z, so block x begins at 128 * 16 = 2048.
        new ClientSubLevelContainer(level, new Vector2i(128, -8), 64);
        // Made the current level so code that reads Minecraft's level sees this one.
        Minecraft.getInstance().setLevel(level);
        return level;
    }

    /** A fresh client that plays the recording through the stand-in replay server. */
    static ClientLevel replay(List<byte[]> recording) {
        ClientLevel level = client();
        // The replay player hands each packet to the client connection's handle, so replayed
        // packets reach this level.
        Flashback.openReplay(recording, new ServerPlayer(Minecraft.getInstance().getConnection()::handle));
        return level;
    }

    static void handle(CustomPacketPayload payload) {
        // Delivers a payload as if the connection had received it inside a custom payload packet.
        Minecraft.getInstance().getConnection().handle(new ClientboundCustomPayloadPacket(payload));
    }

    static ClientSubLevelContainer container(ClientLevel level) {
        return ClientSubLevelContainer.getContainer(level);
    }

    /** An airship sub-level, moving, whose plot holds two planks at DECK. */
    static ClientSubLevel airship(ClientLevel level) {
        // Pose at (10, 80, -3) turned 0.5 radians around Y, used as both the last and the logical
        // pose.
        Pose3d pose = new Pose3d(new Vector3d(10, 80, -3), new Quaterniond().rotateY(0.5));
        // Plot at chunk (130, -5), which is (2, 3) from the container origin (128, -8), with
        // bounds from (0, 0, 0) to (2, 1, 1).
        ClientSubLevel airship = new ClientSubLevel(level, new ClientLevelPlot(level, new ChunkPos(130, -5),
                new BoundingBox3i(0, 0, 0, 2, 1, 1)), UUID.randomUUID(), "airship", pose, pose);
        container(level).addSubLevel(airship);
        ((ClientAeronauticsInterpolationStateAccessor) container(level).getInterpolation()).setStopped(false);
        // Interpolation is left running with a latest tick of 153.9; RecordingTest expects 153 in
        // the recorded sub-level start.
        container(level).getInterpolation().mostRecentInterpolationTick = 153.9;
        // Two planks, at DECK and one block east of it.
        level.setBlock(DECK, PLANKS);
        level.setBlock(new BlockPos(DECK.getX() + 1, 64, DECK.getZ()), PLANKS);
        return airship;
    }

    /** A contraption entity at the position, built from saved data. */
    static AbstractContraptionEntity contraption(Level level, BlockPos pos) {
        AbstractContraptionEntity entity = CONTRAPTION.create(level);
        // The position comes from the block's corner coordinates with no centring.
        entity.setPos(pos.getX(), pos.getY(), pos.getZ());
        CompoundTag tag = new CompoundTag();
        tag.putString("Contraption", "bearing with sail");
        // The saved "Contraption" string is what becomes the client contraption's structure,
        // "bearing with sail".
        entity.readAdditional(tag, false);
        level.addEntity(entity);
        return entity;
    }

    static Balloon balloon(Level level, String colour) {
        Balloon balloon = BALLOON.create(level);
        // One block east of DECK at y 65, inside the airship's plot.
        balloon.setPos(DECK.getX() + 1, 65, DECK.getZ());
        balloon.colour = colour;
        level.addEntity(balloon);
        return balloon;
    }

    static ClientboundAddEntityPacket addEntity(Entity entity) {
        Vec3 pos = entity.position();
        // Carries the entity's id, UUID, position and type, with zero rotation, data and velocity.
        return new ClientboundAddEntityPacket(entity.getId(), entity.getUUID(), pos.x, pos.y, pos.z, 0, 0, entity.getType(), 0, Vec3.ZERO, 0);
    }

    static List<Packet<?>> decode(List<byte[]> recording) {
        List<Packet<?>> packets = new ArrayList<>();
        for (byte[] bytes : recording) {
            // Each recorded byte array holds one packet and is decoded with empty registry access.
            packets.add(GameProtocols.decode(new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(bytes), RegistryAccess.EMPTY)));
        }
        return packets;
    }

    static String describe(Packet<?> packet) {
        // Custom payloads are named by payload id, other packets by simple class name; the tests
        // compare lists of these strings.
        return packet instanceof ClientboundCustomPayloadPacket custom ? "payload " + custom.payload().type().id() : packet.getClass().getSimpleName();
    }

    /** An entity of another mod that sends its colour with its spawn. */
    static final class Balloon extends Entity implements IEntityWithComplexSpawn {
        /**
         * Starts empty, so a colour of "" shows that no spawn data was read.
         */
        String colour = "";

        Balloon(EntityType<Balloon> type, Level level) {
            super(type, level);
        }

        @Override
        public void writeSpawnData(RegistryFriendlyByteBuf buf) {
            // Writes only the colour, as one UTF string, which readSpawnData reads back in the
            // same order.
            buf.writeUtf(colour);
        }

        @Override
        public void readSpawnData(RegistryFriendlyByteBuf buf) {
            // Reads back the single string that writeSpawnData wrote.
            colour = buf.readUtf();
        }
    }
}

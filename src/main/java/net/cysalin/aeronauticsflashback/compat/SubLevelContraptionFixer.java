/*
 * Captures NeoForge advanced-add-entity spawn bytes and replays them into client entities through
 * readSpawnData, then nudges a Create contraption so its visual is rebuilt. The capture methods
 * (captureFromRawBytes, captureAdvancedAddEntity, captureSpawnData) fill the two static maps, and
 * applyToEntity later reads them by entity id. Separately, applyFromRawBytes decodes a frame and
 * applies it at once through applyToRawPayload and applyComplexSpawnPayload, but only while a
 * replay is playing. Errors are swallowed throughout and reported as false or as a silent no-op.
 */
package net.cysalin.aeronauticsflashback.compat;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;

import io.netty.buffer.Unpooled;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.entity.IEntityWithComplexSpawn;
import net.neoforged.neoforge.network.payload.AdvancedAddEntityPayload;
import net.cysalin.aeronauticsflashback.FlashbackCompat;

/**
 * Static helpers that re-apply captured complex spawn data to client entities. Data is keyed by
 * entity id in two maps; spawnDataMap is consulted before capturedPayloadMap.
 */
public final class SubLevelContraptionFixer {
    /**
     * No instances; all state lives in the static maps.
     */
    private SubLevelContraptionFixer() {
    }

    /**
     * Resolves the id only through Level.getEntity, so it returns null when this level holds no
     * entity with that id.
     */
    public static Entity findEntityIncludingSubLevels(Level level, int id) {
        return level.getEntity(id);
    }

    /**
     * Returns false for entities without complex spawn support or when decoding throws; on
     * success, readSpawnData has consumed the payload and the contraption visual is refreshed.
     */
    public static boolean applyComplexSpawnPayload(Entity e, AdvancedAddEntityPayload payload) {
        if (!(e instanceof IEntityWithComplexSpawn complexSpawn)) {
            return false;
        }

        try {
            // The buffer carries the entity level's registry access, which registry-aware codecs
            // inside readSpawnData need.
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(
                    Unpooled.wrappedBuffer(payload.customPayload()),
                    e.level().registryAccess());
            complexSpawn.readSpawnData(buf);
            refreshContraptionVisual(e);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Does nothing outside replay, without a loaded client level, or when the entity id is not
     * present yet; in that last case the payload is dropped, not kept for later.
     */
    public static void applyToRawPayload(AdvancedAddEntityPayload payload) {
        if (!FlashbackCompat.isInReplay()) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.level == null) {
            return;
        }

        int id = payload.entityId();
        Entity e = findEntityIncludingSubLevels(mc.level, id);
        if (e == null) {
            return;
        }
        applyComplexSpawnPayload(e, payload);
    }

    // Bumps the client contraption's structure version so its visual gets rebuilt.
    private static void refreshContraptionVisual(Entity e) {
        try {
            // Create is looked up by name, so if the class is absent forName throws and the catch
            // turns this into a no-op.
            Class<?> ace = Class.forName("com.simibubi.create.content.contraptions.AbstractContraptionEntity");
            if (ace == null || !ace.isInstance(e)) {
                return;
            }
            Field contraptionField = ace.getDeclaredField("contraption");
            contraptionField.setAccessible(true);
            Object contraption = contraptionField.get(e);
            if (contraption == null) {
                return;
            }
            Method getClient = contraption.getClass().getMethod("getClient");
            Object clientContraption = getClient.invoke(contraption);
            if (clientContraption == null) {
                return;
            }
            // getField finds only public fields; a missing or non-int field throws and is ignored.
            // Example: a version of 3 is stored back as 4.
            Field structureVersion = clientContraption.getClass().getField("structureVersion");
            structureVersion.set(clientContraption, structureVersion.getInt(clientContraption) + 1);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Expects a resource-location channel id followed by the payload's stream codec. Returns true
     * once a neoforge:advanced_add_entity frame decodes, even if applyToRawPayload then ignores
     * it.
     */
    public static boolean applyFromRawBytes(byte[] raw) {
        if (raw == null || raw.length < 2) {
            return false;
        }

        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.wrappedBuffer(raw));
        try {
            ResourceLocation channel = buf.readResourceLocation();
            if (!"neoforge".equals(channel.getNamespace()) || !"advanced_add_entity".equals(channel.getPath())) {
                return false;
            }

            AdvancedAddEntityPayload payload = AdvancedAddEntityPayload.STREAM_CODEC.decode(buf);
            applyToRawPayload(payload);
            return true;
        } catch (Throwable ignored) {
            return false;
        } finally {
            // Runs on every path, including the early return for other channels.
            buf.release();
        }
    }

    /**
     * Same parsing as applyFromRawBytes, but only stores the custom payload bytes for a later
     * applyToEntity; undecodable frames are dropped.
     */
    public static void captureFromRawBytes(byte[] raw) {
        if (raw == null || raw.length < 2) {
            return;
        }

        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.wrappedBuffer(raw));
        try {
            ResourceLocation channel = buf.readResourceLocation();
            if (!"neoforge".equals(channel.getNamespace()) || !"advanced_add_entity".equals(channel.getPath())) {
                return;
            }

            AdvancedAddEntityPayload payload = AdvancedAddEntityPayload.STREAM_CODEC.decode(buf);
            capturedPayloadMap.put(payload.entityId(), payload.customPayload());
        } catch (Throwable ignored) {
        } finally {
            buf.release();
        }
    }

    /**
     * Entity id to custom payload bytes; a later capture for the same id replaces the earlier one.
     */
    private static final Map<Integer, byte[]> capturedPayloadMap = new ConcurrentHashMap<>();

    public static void captureAdvancedAddEntity(AdvancedAddEntityPayload payload) {
        if (payload == null) return;
        capturedPayloadMap.put(payload.entityId(), payload.customPayload());
    }

    /**
     * Client levels only. Uses the spawnDataMap entry, falling back to capturedPayloadMap when
     * that entry is missing or empty; for example, id 42 with no spawn data but a captured payload
     * reads the captured bytes. Entries stay in the maps, so repeated calls re-read the same
     * bytes.
     */
    public static boolean applyToEntity(Entity entity) {
        if (entity == null) return false;
        if (entity.level() == null || !entity.level().isClientSide()) return false;

        // Try captured spawn data first, then captured payload map
        byte[] bytes = spawnDataMap.get(entity.getId());
        if (bytes == null || bytes.length == 0) {
            bytes = capturedPayloadMap.get(entity.getId());
        }
        if (bytes == null || bytes.length == 0) return false;

        if (entity instanceof IEntityWithComplexSpawn complexSpawn) {
            try {
                RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(bytes), entity.level().registryAccess());
                complexSpawn.readSpawnData(buf);
                refreshContraptionVisual(entity);
                return true;
            } catch (Throwable ignored) {
                return false;
            }
        }

        return false;
    }

    /**
     * Filled from the readSpawnData hook, and read before capturedPayloadMap.
     */
    private static final Map<Integer, byte[]> spawnDataMap = new ConcurrentHashMap<>();

    /**
     * Null or empty data never enters the map, matching applyToEntity's treatment of empty bytes
     * as absent.
     */
    public static void captureSpawnData(int id, byte[] data) {
        if (data == null || data.length == 0) return;
        spawnDataMap.put(id, data);
    }

    /**
     * Any exception from the Sable lookup counts as not tracked by a sub-level.
     */
    public static boolean isSubLevelEntity(Entity entity) {
        try {
            SubLevel s = Sable.HELPER.getTrackingSubLevel(entity);
            return s != null;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Checks only the level's type: true for every ClientLevel instance.
     */
    @Deprecated
    public static boolean isSubLevel(Level level) {
        return level instanceof ClientLevel;
    }
}

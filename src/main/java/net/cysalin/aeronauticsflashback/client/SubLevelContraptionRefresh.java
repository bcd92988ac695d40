/*
 * Create's classes are resolved once by reflection on the first replay tick. State between ticks
 * lives in an identity map from entity to the last contraption object seen, trimmed each tick to
 * the entities found and emptied outside replay, and two counters feed a debug log every 100
 * replay ticks.
 */
package net.cysalin.aeronauticsflashback.client;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.cysalin.aeronauticsflashback.AeronauticsFlashbackCompat;
import net.cysalin.aeronauticsflashback.FlashbackCompat;

/**
 * Keeps Create contraptions rendering in replay.
 * <p>
 * Each client tick during replay, every Create contraption entity in the main
 * level and in the sub-levels is checked; when its contraption instance has
 * changed, {@code ClientContraption.structureVersion} is bumped so that the
 * contraption's visual gets rebuilt.
 * <p>
 * Reflection-only: silently does nothing when Create or
 * {@code ClientContraption} is not present.
 */
@EventBusSubscriber(modid = AeronauticsFlashbackCompat.MODID, value = Dist.CLIENT)
public final class SubLevelContraptionRefresh {

    private SubLevelContraptionRefresh() {
    }

    /**
     * Set once ensureResolved has run, whether or not Create was found, so a failed lookup is not
     * retried.
     */
    private static boolean resolved = false;
    private static Class<?> abstractContraptionEntityClass = null;
    private static Method getContraptionMethod = null;

    /**
     * Keys and the stored contraptions are compared by identity; an entry lives only while its
     * entity keeps being seen during replay.
     */
    private static final java.util.Map<Entity, Object> lastContraption = new java.util.IdentityHashMap<>();

    private static int tickCounter = 0;
    private static int refreshedSinceLog = 0;

    private static void ensureResolved() {
        if (resolved) {
            return;
        }
        resolved = true;
        try {
            abstractContraptionEntityClass = Class.forName(
                    "com.simibubi.create.content.contraptions.AbstractContraptionEntity");
            getContraptionMethod = abstractContraptionEntityClass.getMethod("getContraption");
        } catch (final Throwable t) {
            abstractContraptionEntityClass = null;
            getContraptionMethod = null;
        }
    }

    private static boolean isCreateContraptionEntity(final Entity entity) {
        return abstractContraptionEntityClass != null && abstractContraptionEntityClass.isInstance(entity);
    }

    private static Object getContraption(final Entity entity) {
        if (getContraptionMethod == null) {
            return null;
        }
        try {
            return getContraptionMethod.invoke(entity);
        } catch (final Throwable ignored) {
            return null;
        }
    }

    @SubscribeEvent
    public static void onClientTick(final ClientTickEvent.Post event) {
        if (!FlashbackCompat.isInReplay()) {
            // Leaving replay drops every entry so no entity is held after playback, and the first
            // replay tick afterwards refreshes every contraption again.
            if (!lastContraption.isEmpty()) {
                lastContraption.clear();
            }
            return;
        }

        final ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            return;
        }
        ensureResolved();
        // Without Create the handler returns here on every replay tick.
        if (abstractContraptionEntityClass == null) {
            return;
        }

        final java.util.Set<Entity> seen = new java.util.HashSet<>();
        int count = 0;

        // Main-level entities are walked first; each is recorded in seen so the later cleanup
        // keeps it.
        for (final Entity entity : level.entitiesForRendering()) {
            if (!isCreateContraptionEntity(entity)) {
                continue;
            }
            seen.add(entity);
            ++count;
            refreshIfChanged(entity);
        }

        final dev.ryanhcode.sable.api.sublevel.SubLevelContainer container =
                dev.ryanhcode.sable.api.sublevel.SubLevelContainer.getContainer(level);
        if (container instanceof dev.ryanhcode.sable.api.sublevel.ClientSubLevelContainer cc) {
            for (final dev.ryanhcode.sable.sublevel.ClientSubLevel subLevel : cc.getAllSubLevels()) {
                if (subLevel.isRemoved()) {
                    continue;
                }
                final ClientLevel subLevelLevel = subLevel.getLevel();
                if (subLevelLevel == null) {
                    continue;
                }
                for (final Entity entity : subLevelLevel.entitiesForRendering()) {
                    if (!isCreateContraptionEntity(entity)) {
                        continue;
                    }
                    // An entity listed by both the main level and a sub-level is counted once; its
                    // second refreshIfChanged finds the same contraption and does nothing.
                    if (seen.add(entity)) {
                        ++count;
                    }
                    refreshIfChanged(entity);
                }
            }
        }

        // Cleanup: forget entities not seen this tick
        if (!lastContraption.isEmpty()) {
            // Stale keys are gathered first and removed afterwards, since removing from the map
            // while iterating its key set would throw ConcurrentModificationException.
            final java.util.Set<Entity> toRemove = new java.util.HashSet<>();
            for (final Entity e : lastContraption.keySet()) {
                if (!seen.contains(e)) {
                    toRemove.add(e);
                }
            }
            for (final Entity e : toRemove) {
                lastContraption.remove(e);
            }
        }

        // Counts replay ticks only; every 100th tick the rebuild counter restarts whether or not
        // DEBUG logging is on, so each log line covers the previous 100 ticks.
        if (++tickCounter % 100 == 0) {
            if (AeronauticsFlashbackCompat.DEBUG) {
                AeronauticsFlashbackCompat.LOGGER.info(
                    "[AeronauticsFlashback] contraption refresh: {} Create contraption "
                            + "entities tracked, {} structure rebuilds triggered in last interval",
                    count, refreshedSinceLog);
            }
            refreshedSinceLog = 0;
        }
    }

    private static void refreshIfChanged(final Entity entity) {
        final Object contraption = getContraption(entity);
        // An entity with no contraption, or whose getContraption call failed, loses its entry, so
        // a contraption appearing later triggers a refresh.
        if (contraption == null) {
            lastContraption.remove(entity);
            return;
        }
        final Object last = lastContraption.get(entity);
        // A first sighting (no entry, so last is null) or a replaced contraption object triggers
        // one rebuild, then the new object is remembered.
        if (contraption != last) {
            refreshContraptionVisual(contraption);
            lastContraption.put(entity, contraption);
            ++refreshedSinceLog;
        }
    }

    private static void refreshContraptionVisual(final Object contraption) {
        try {
            // ClientContraption is looked up on each call; contraptions of another class are left
            // alone, and any reflective failure is swallowed.
            final Class<?> cc = Class.forName(
                    "com.simibubi.create.content.contraptions.render.ClientContraption");
            if (!cc.isInstance(contraption)) {
                return;
            }
            final Field f = cc.getDeclaredField("structureVersion");
            f.setAccessible(true);
            final int v = f.getInt(contraption);
            // Raising the private structureVersion by one, for example from 3 to 4, is the only
            // change made to the contraption.
            f.setInt(contraption, v + 1);
        } catch (final Throwable ignored) {
        }
    }
}

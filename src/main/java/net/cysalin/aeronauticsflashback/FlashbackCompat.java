/*
 * Looks up Flashback's main class by reflection on first use, so the mod runs whether or not
 * Flashback is installed, and reports whether a recording or a replay is in progress. Both queries
 * share the one-time lookup and answer false whenever the class, the member or the reflective call
 * is unavailable.
 */
package net.cysalin.aeronauticsflashback;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Soft-dependent bridge to Flashback's runtime flags.
 */
public final class FlashbackCompat {

    private FlashbackCompat() {
    }

    private static boolean resolved = false;
    private static Method isInReplayMethod = null;
    private static Field recorderField = null;

    private static void resolve() {
        if (resolved) return;
        // Set before the lookup, so a failed lookup is never retried and the missing member stays
        // null for the rest of the session.
        resolved = true;
        try {
            Class<?> flashback = Class.forName("com.moulberry.flashback.Flashback");
            try {
                isInReplayMethod = flashback.getMethod("isInReplay");
                isInReplayMethod.setAccessible(true);
            } catch (Throwable ignored) {
            }
            try {
                recorderField = flashback.getField("RECORDER");
                recorderField.setAccessible(true);
            } catch (Throwable ignored) {
            }
        } catch (Throwable ignored) {
        }
    }

    public static boolean isRecording() {
        resolve();
        if (recorderField != null) {
            try {
                // Recording counts as active exactly when the static RECORDER field holds a
                // non-null value.
                return recorderField.get(null) != null;
            } catch (Throwable ignored) {
                return false;
            }
        }
        return false;
    }

    public static boolean isInReplay() {
        resolve();
        if (isInReplayMethod != null) {
            try {
                return (boolean) isInReplayMethod.invoke(null);
            } catch (Throwable ignored) {
                return false;
            }
        }
        return false;
    }
}

/*
 * Mod entry point: on construction it hooks payload registration onto the mod event bus and logs
 * that the bridge is active, and it holds the mod id, logger and debug flag shared by the other
 * classes.
 */
package net.cysalin.aeronauticsflashback;

import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.cysalin.aeronauticsflashback.network.AeronauticsFlashbackPayloads;

import org.slf4j.Logger;

/**
 * Compatibility bridge between Sable and Flashback.
 */
@Mod(AeronauticsFlashbackCompat.MODID)
public class AeronauticsFlashbackCompat {
    public static final String MODID = "aeronautics_flashback";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Read once at class load from a JVM system property, so it is true only when the game is
     * started with -Daeronautics_flashback.debug=true.
     */
    public static final boolean DEBUG = Boolean.getBoolean("aeronautics_flashback.debug");

    public static final Object NOT_A_CONTRAPTION = new Object();

    public AeronauticsFlashbackCompat(IEventBus modEventBus, ModContainer modContainer) {
        modEventBus.addListener(AeronauticsFlashbackPayloads::register);

        LOGGER.info("[AeronauticsFlashback] Initialized — Sable <-> Flashback bridge is active.");
    }
}

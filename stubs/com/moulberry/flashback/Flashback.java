// Stand-in for Flashback's entry class: the running recorder, and whether a replay is playing.
package com.moulberry.flashback;

import com.moulberry.flashback.playback.ReplayServer;
import com.moulberry.flashback.record.Recorder;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;

public class Flashback {
    public static Recorder RECORDER;
    private static ReplayServer replayServer;

    public static boolean isInReplay() {
        return replayServer != null;
    }

    /** Starts recording with a snapshot of the client world. */
    public static Recorder startRecording() {
        RECORDER = new Recorder();
        RECORDER.writeSnapshot();
        return RECORDER;
    }

    public static List<byte[]> finishRecording() {
        List<byte[]> recording = RECORDER.recording;
        RECORDER = null;
        return recording;
    }

    /** Opens a replay of the recording for the viewer; it plays until exitReplay. */
    public static ReplayServer openReplay(List<byte[]> recording, ServerPlayer viewer) {
        replayServer = new ReplayServer(viewer);
        replayServer.play(recording);
        return replayServer;
    }

    public static void exitReplay() {
        replayServer = null;
    }
}

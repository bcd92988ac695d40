/*
 * Registers every custom payload in this package as a server-to-client play message on one
 * registrar. Each payload is bound twice, once under its TYPE and once under its OLD_TYPE, with
 * the same codec and the same handler, so messages under either namespace reach identical client
 * logic. Handlers ignore the context and pass only the payload to static methods on the client
 * class; the reset handler passes nothing at all.
 */
package net.cysalin.aeronauticsflashback.network;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.cysalin.aeronauticsflashback.client.AeronauticsFlashbackClient;

public final class AeronauticsFlashbackPayloads {

    private AeronauticsFlashbackPayloads() {
    }

    public static void register(final RegisterPayloadHandlersEvent event) {
        // Protocol version "1" is compared between both ends; optional() lets a connection go
        // ahead when the other side lacks these payloads instead of refusing it.
        final PayloadRegistrar registrar = event.registrar("1").optional();

        // The reset payload carries no data, so its handlers discard it and only trigger the
        // client-side reset.
        registrar.playToClient(
                AeronauticsSubLevelResetPayload.TYPE,
                AeronauticsSubLevelResetPayload.CODEC,
                (payload, context) -> AeronauticsFlashbackClient.handleSubLevelReset()
        );

        // Each OLD_TYPE registration repeats the matching TYPE registration exactly; changing a
        // codec or handler means editing both entries of the pair.
        registrar.playToClient(
                AeronauticsSubLevelResetPayload.OLD_TYPE,
                AeronauticsSubLevelResetPayload.CODEC,
                (payload, context) -> AeronauticsFlashbackClient.handleSubLevelReset()
        );

        registrar.playToClient(
                AeronauticsPlotChunkPayload.TYPE,
                AeronauticsPlotChunkPayload.CODEC,
                (payload, context) -> AeronauticsFlashbackClient.handlePlotChunk(payload)
        );

        registrar.playToClient(
                AeronauticsPlotChunkPayload.OLD_TYPE,
                AeronauticsPlotChunkPayload.CODEC,
                (payload, context) -> AeronauticsFlashbackClient.handlePlotChunk(payload)
        );

        registrar.playToClient(
                AeronauticsPlotEntityPayload.TYPE,
                AeronauticsPlotEntityPayload.CODEC,
                (payload, context) -> AeronauticsFlashbackClient.handlePlotEntity(payload)
        );

        registrar.playToClient(
                AeronauticsPlotEntityPayload.OLD_TYPE,
                AeronauticsPlotEntityPayload.CODEC,
                (payload, context) -> AeronauticsFlashbackClient.handlePlotEntity(payload)
        );

        registrar.playToClient(
                AeronauticsBlockUpdatePayload.TYPE,
                AeronauticsBlockUpdatePayload.CODEC,
                (payload, context) -> AeronauticsFlashbackClient.handleBlockUpdate(payload)
        );

        registrar.playToClient(
                AeronauticsBlockUpdatePayload.OLD_TYPE,
                AeronauticsBlockUpdatePayload.CODEC,
                (payload, context) -> AeronauticsFlashbackClient.handleBlockUpdate(payload)
        );

        registrar.playToClient(
                AeronauticsBlockEntityDataPayload.TYPE,
                AeronauticsBlockEntityDataPayload.CODEC,
                (payload, context) -> AeronauticsFlashbackClient.handleBlockEntityData(payload)
        );

        registrar.playToClient(
                AeronauticsBlockEntityDataPayload.OLD_TYPE,
                AeronauticsBlockEntityDataPayload.CODEC,
                (payload, context) -> AeronauticsFlashbackClient.handleBlockEntityData(payload)
        );

        registrar.playToClient(
                AeronauticsLevelEventPayload.TYPE,
                AeronauticsLevelEventPayload.CODEC,
                (payload, context) -> AeronauticsFlashbackClient.handleLevelEvent(payload)
        );

        // The order of these calls carries no meaning; each id is dispatched to its own codec and
        // handler independently.
        registrar.playToClient(
                AeronauticsLevelEventPayload.OLD_TYPE,
                AeronauticsLevelEventPayload.CODEC,
                (payload, context) -> AeronauticsFlashbackClient.handleLevelEvent(payload)
        );
    }
}

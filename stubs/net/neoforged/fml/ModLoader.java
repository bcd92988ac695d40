// Stand-in for FML's mod loading, run inside the host: finds the classes beside neoforge.mods.toml
// that carry @Mod or @EventBusSubscriber, constructs each @Mod class with the mod bus and its
// container, puts the client subscribers on the game bus, registers the payloads that NeoForge,
// Flashback and Sable register in the game, then posts RegisterPayloadHandlersEvent on the mod bus.
package net.neoforged.fml;

import com.moulberry.flashback.packet.FlashbackRawCustomPayload;

import dev.ryanhcode.sable.network.packets.ClientboundSableSnapshotDualPacket;
import dev.ryanhcode.sable.network.packets.ClientboundSableSnapshotInfoDualPacket;
import dev.ryanhcode.sable.network.packets.tcp.ClientboundFinalizeSubLevelPacket;
import dev.ryanhcode.sable.network.packets.tcp.ClientboundStartTrackingSubLevelPacket;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.payload.AdvancedAddEntityPayload;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;

public final class ModLoader {
    private static boolean loaded;

    public static synchronized void loadMods() throws Exception {
        if (loaded) {
            return;
        }
        loaded = true;
        IEventBus modBus = BusBuilder.builder().build();
        ClassLoader classLoader = ModLoader.class.getClassLoader();
        Path root = Path.of(classLoader.getResource("META-INF/neoforge.mods.toml").toURI()).getParent().getParent();
        List<Path> classes;
        try (Stream<Path> files = Files.walk(root)) {
            classes = files.filter(f -> f.toString().endsWith(".class")).toList();
        }
        for (Path file : classes) {
            ClassNode node = new ClassNode();
            new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE);
            if (node.visibleAnnotations == null) {
                continue;
            }
            Class<?> type = Class.forName(node.name.replace('/', '.'), true, classLoader);
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null) {
                // Only a public constructor taking exactly the bus and the container is accepted
                // here, while NeoForge's mod container also accepts other parameter sets, such as
                // one with Dist.
                type.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, new ModContainer(mod.value()));
            }
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && Arrays.asList(subscriber.value()).contains(Dist.CLIENT)) {
                NeoForge.EVENT_BUS.register(type);
            }
        }
        // Most of these handlers have empty bodies, so those payloads are decoded and dropped; in
        // the game the same payloads spawn entities or update state on arrival.
        new PayloadRegistrar("1", false)
                .playToClient(AdvancedAddEntityPayload.TYPE, AdvancedAddEntityPayload.STREAM_CODEC, (payload, context) -> {
                })
                .playToClient(FlashbackRawCustomPayload.TYPE, FlashbackRawCustomPayload.CODEC, (payload, context) -> {
                })
                .playToClient(ClientboundStartTrackingSubLevelPacket.TYPE, ClientboundStartTrackingSubLevelPacket.CODEC,
                        (payload, context) -> payload.handle())
                .playToClient(ClientboundFinalizeSubLevelPacket.TYPE, ClientboundFinalizeSubLevelPacket.CODEC, (payload, context) -> {
                })
                .playToClient(ClientboundSableSnapshotInfoDualPacket.TYPE, ClientboundSableSnapshotInfoDualPacket.CODEC, (payload, context) -> {
                })
                .playToClient(ClientboundSableSnapshotDualPacket.TYPE, ClientboundSableSnapshotDualPacket.CODEC, (payload, context) -> {
                });
        modBus.post(new RegisterPayloadHandlersEvent());
    }
}

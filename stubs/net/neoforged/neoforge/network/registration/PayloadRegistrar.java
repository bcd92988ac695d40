// Stand-in for NeoForge's PayloadRegistrar and network registry: each payload id with its codec,
// handler, version and whether it is optional.
package net.neoforged.neoforge.network.registration;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public class PayloadRegistrar {
    public static final Map<ResourceLocation, Registration<?>> REGISTERED = new LinkedHashMap<>();
    private final String version;
    private final boolean optional;

    public PayloadRegistrar(String version, boolean optional) {
        this.version = version;
        this.optional = optional;
    }

    public static Registration<?> get(ResourceLocation id) {
        return REGISTERED.get(id);
    }

    public PayloadRegistrar optional() {
        return new PayloadRegistrar(version, true);
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, BiConsumer<T, Object> handler) {
        // A repeated id silently replaces the earlier registration in this stub, while NeoForge
        // rejects a duplicate payload id.
        REGISTERED.put(type.id(), new Registration<>(codec, handler, version, optional));
        return this;
    }

    public record Registration<T>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, BiConsumer<T, Object> handler,
                                  String version, boolean optional) {
        @SuppressWarnings("unchecked")
        public void handle(Object payload, Object context) {
            handler.accept((T) payload, context);
        }
    }
}

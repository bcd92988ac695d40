/*
 * Checks that loading the mods registers each of six payload paths under both the
 * aeronautics_flashback and the sableflashback namespace, each optional, at version "1" and with a
 * handler, and that the interpolation state carries the accessor interface.
 */
package net.cysalin.aeronauticsflashback;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ryanhcode.sable.network.client.ClientSableInterpolationState;

import java.util.List;

import net.cysalin.aeronauticsflashback.mixin.ClientAeronauticsInterpolationStateAccessor;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(InHost.class)
class LoadTest {
    @Test
    void loadingRegistersEachPayloadUnderBothIdsAndAppliesTheAccessor() {
        List<ResourceLocation> ids = PayloadRegistrar.REGISTERED.keySet().stream()
                .filter(id -> id.getNamespace().equals("aeronautics_flashback") || id.getNamespace().equals("sableflashback")).toList();
        // Six paths in two namespaces give 12, so no other ids of these namespaces may be
        // registered.
        assertEquals(12, ids.size());
        for (String path : List.of("reset_sub_levels", "plot_chunk", "plot_entity", "plot_block_update", "plot_block_entity_data", "plot_level_event")) {
            assertTrue(ids.contains(ResourceLocation.fromNamespaceAndPath("aeronautics_flashback", path)), path);
            assertTrue(ids.contains(ResourceLocation.fromNamespaceAndPath("sableflashback", path)), path);
        }
        // The old sableflashback ids must be registered the same way as the new ones.
        for (ResourceLocation id : ids) {
            PayloadRegistrar.Registration<?> registration = PayloadRegistrar.get(id);
            assertTrue(registration.optional(), id.toString());
            assertEquals("1", registration.version());
            assertNotNull(registration.handler());
        }
        // A new interpolation state implementing the accessor interface shows the accessor was
        // applied to that class.
        assertInstanceOf(ClientAeronauticsInterpolationStateAccessor.class, new ClientSableInterpolationState());
    }
}

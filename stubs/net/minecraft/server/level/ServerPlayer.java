// Stand-in for Minecraft's ServerPlayer: a player whose connection hands each packet to its client.
package net.minecraft.server.level;

import java.util.function.Consumer;

import net.minecraft.network.protocol.Packet;

public class ServerPlayer {
    public final Consumer<Packet<?>> connection;

    public ServerPlayer(Consumer<Packet<?>> connection) {
        this.connection = connection;
    }
}

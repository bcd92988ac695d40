// Stand-in for Minecraft's ClientGamePacketListener: the type that client-bound game packets name.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}

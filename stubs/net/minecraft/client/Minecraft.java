// Stand-in for Minecraft's client: the one instance, its level, its connection and its particle engine.
package net.minecraft.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.ParticleEngine;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public ClientLevel level;
    public final ParticleEngine particleEngine = new ParticleEngine();
    private ClientPacketListener connection;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    /** Joins the given level with a fresh connection and no particles; null leaves the world. */
    public void setLevel(ClientLevel level) {
        this.level = level;
        this.connection = level == null ? null : new ClientPacketListener(level);
        particleEngine.particles.clear();
    }
}

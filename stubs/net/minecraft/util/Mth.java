// Stand-in for Minecraft's Mth: the one helper the mod calls.
package net.minecraft.util;

public final class Mth {
    public static int ceil(double value) {
        int i = (int) value;
        return value > i ? i + 1 : i;
    }
}

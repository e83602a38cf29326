// Stand-in for Minecraft's MobEffect: the effects the code asks about, each with its periodic
// damage or healing.
package net.minecraft.world.effect;

public record MobEffect(String name, int interval, float healthChange) {
}

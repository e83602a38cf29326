// Stand-in for Minecraft's Camera: at the local player's eyes, looking straight ahead.
package net.minecraft.client;

import org.joml.Quaternionf;

import net.minecraft.world.phys.Vec3;

public class Camera {
    public Vec3 getPosition() {
        Minecraft mc = Minecraft.getInstance();
        return mc.player == null ? new Vec3(0, 0, 0) : new Vec3(mc.player.getX(), mc.player.getY() + 1.62, mc.player.getZ());
    }

    public Quaternionf rotation() { return new Quaternionf(); }
}

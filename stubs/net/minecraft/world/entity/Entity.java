// Stand-in for Minecraft's Entity: id, name, position, facing, team and freezing.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.Team;

public abstract class Entity {
    public double xo, yo, zo;
    protected final UUID uuid;
    protected Level level;
    private double x, y, z;
    private float yRot, xRot;
    private int ticksFrozen;
    private int inPowderSnowTicks;
    private boolean removed;

    protected Entity(UUID uuid, Level level) {
        this.uuid = uuid;
        this.level = level;
    }

    public UUID getUUID() { return uuid; }

    public abstract String getScoreboardName();

    /**
     * Every entity is named by its scoreboard name here, while Minecraft gives a custom name or
     * the entity type's name first and only players use their profile name.
     */
    public Component getName() { return Component.literal(getScoreboardName()); }

    public Team getTeam() { return level.getScoreboard().getPlayersTeam(getScoreboardName()); }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        this.xo = this.x = x;
        this.yo = this.y = y;
        this.zo = this.z = z;
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public int getTicksFrozen() { return ticksFrozen; }

    public int getTicksRequiredToFreeze() { return 140; }

    /** Stands the entity in powder snow for the given ticks. */
    public void freezeFor(int ticks) { inPowderSnowTicks = ticks; }

    public boolean isRemoved() { return removed; }

    /**
     * Takes no removal reason, unlike Minecraft's setRemoved.
     */
    public void setRemoved() { removed = true; }

    /** One game tick: frozen ticks grow by 1 in powder snow, up to the threshold, and thaw by 2 out of it. */
    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        if (inPowderSnowTicks > 0) {
            inPowderSnowTicks--;
            ticksFrozen = Math.min(getTicksRequiredToFreeze(), ticksFrozen + 1);
        } else {
            ticksFrozen = Math.max(0, ticksFrozen - 2);
        }
    }
}

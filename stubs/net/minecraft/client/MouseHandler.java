// Stand-in for Minecraft's MouseHandler: the cursor in window pixels.
package net.minecraft.client;

public class MouseHandler {
    private double x;
    private double y;

    public double xpos() { return x; }
    public double ypos() { return y; }

    public void setPosition(double x, double y) {
        this.x = x;
        this.y = y;
    }
}

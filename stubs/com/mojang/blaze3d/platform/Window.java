// Stand-in for Minecraft's game window: a fixed 854x480 frame at GUI scale 2.
package com.mojang.blaze3d.platform;

public class Window {
    private final int screenWidth = 854;
    private final int screenHeight = 480;
    private final int guiScale = 2;

    public int getScreenWidth() { return screenWidth; }
    public int getScreenHeight() { return screenHeight; }
    public double getGuiScale() { return guiScale; }
    public int getGuiScaledWidth() { return screenWidth / guiScale; }
    public int getGuiScaledHeight() { return screenHeight / guiScale; }
}

// Stand-in for Minecraft's ChatFormatting: the chat colours the code names.
package net.minecraft;

public enum ChatFormatting {
    GREEN(0x55FF55),
    RED(0xFF5555);

    private final int color;

    ChatFormatting(int color) { this.color = color; }

    public int color() { return color; }
}

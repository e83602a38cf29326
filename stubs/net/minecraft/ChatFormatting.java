// Stand-in for Minecraft's ChatFormatting: the chat colours the code names.
package net.minecraft;

public enum ChatFormatting {
    GREEN,
    RED
}

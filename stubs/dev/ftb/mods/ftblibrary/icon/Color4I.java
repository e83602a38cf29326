// Stand-in for FTB Library's Color4I: a team colour.
package dev.ftb.mods.ftblibrary.icon;

public record Color4I(int argb) {
}

// Stand-in for Minecraft's chat Style: colour, underline and click action.
package net.minecraft.network.chat;

public record Style(Integer color, Boolean underlined, ClickEvent clickEvent) {
    public static final Style EMPTY = new Style(null, null, null);

    public Style withColor(int rgb) { return new Style(rgb, underlined, clickEvent); }
    public Style withUnderlined(Boolean value) { return new Style(color, value, clickEvent); }
    public Style withClickEvent(ClickEvent event) { return new Style(color, underlined, event); }
}

// Stand-in for Minecraft's ClickEvent: what clicking a chat line does.
package net.minecraft.network.chat;

public record ClickEvent(ClickEvent.Action action, String value) {
    public enum Action { RUN_COMMAND }
}

/*
 * Turns the fallen state and tick count into the HUD icon, color and a countdown label.
 */
package talvevio.partyhud.compat.reviveme.client;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public final class PartyHudReviveMePresentation {
    public static final ResourceLocation REVIVE_ICON =
            ResourceLocation.fromNamespaceAndPath("partyhud", "textures/gui/revive_icon.png");

    public static final int TEXT_COLOR = 0xFFE8501D;

    public static final int ICON_RENDER_SIZE = 8;

    private PartyHudReviveMePresentation() {}

    public static boolean shouldRender(UUID playerId) {
        return PartyHudReviveMeClientData.isFallen(playerId);
    }

    public static String formatSeconds(UUID playerId) {
        int ticks = PartyHudReviveMeClientData.getTicksLeft(playerId);
        // Truncates at 20 ticks per second and switches to m:ss from one minute up: 1250 ticks
        // gives 62 seconds and "1:02", while 1190 gives "59". No "s" suffix is added, and an
        // unknown player shows "0".
        int seconds = Math.max(0, ticks / 20);

        if (seconds >= 60) {
            int minutes = seconds / 60;
            int remainingSeconds = seconds % 60;
            return String.format("%d:%02d", minutes, remainingSeconds);
        }

        return String.valueOf(seconds);
    }
}

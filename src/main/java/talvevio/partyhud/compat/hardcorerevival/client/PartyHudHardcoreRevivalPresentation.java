/*
 * Turns the knocked-out countdown from the client data into what the HUD draws: a visibility test,
 * a seconds label and fixed icon constants.
 */
package talvevio.partyhud.compat.hardcorerevival.client;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public final class PartyHudHardcoreRevivalPresentation {
    public static final ResourceLocation REVIVE_ICON =
            ResourceLocation.fromNamespaceAndPath("partyhud", "textures/gui/revive_icon.png");

    public static final int ICON_TEXTURE_SIZE = 32;
    public static final float ICON_SCALE = 0.5F;
    /**
     * 32 * 0.5 rounds to 16, the size the icon is drawn at.
     */
    public static final int ICON_RENDER_SIZE = Math.round(ICON_TEXTURE_SIZE * ICON_SCALE);

    public static final int TEXT_COLOR = 0xFFFF5555;

    private PartyHudHardcoreRevivalPresentation() {
    }

    public static boolean shouldRender(UUID playerId) {
        return PartyHudHardcoreRevivalClientData.isKnockedOut(playerId);
    }

    public static String formatSeconds(UUID playerId) {
        int ticksLeft = PartyHudHardcoreRevivalClientData.getTicksLeft(playerId);

        if (ticksLeft <= 0) {
            return "";
        }

        // Rounds up at 20 ticks per second: 20 ticks gives "1s" and 21 gives "2s", so any
        // remaining tick shows at least "1s".
        int secondsLeft = (int) Math.ceil(ticksLeft / 20.0);
        return secondsLeft + "s";
    }
}

/*
 * Supplies the hardcorerevival box for the status rail. When the presentation says the member
 * should show, it returns an entry under this provider's id with the revive icon, the formatted
 * seconds left, the text colour and the icon size. Otherwise it returns null.
 */
package talvevio.partyhud.compat.hardcorerevival.client;

import talvevio.partyhud.client.status.PartyHudExternalStatusEntry;
import talvevio.partyhud.client.status.PartyHudExternalStatusProvider;

import java.util.UUID;

/**
 * Shows a knocked-out member's revive timer, as synced from the server.
 */
public final class PartyHudHardcoreRevivalStatusProvider implements PartyHudExternalStatusProvider {
    public static final String ID = "hardcorerevival";

    @Override
    public String id() {
        return ID;
    }

    @Override
    public PartyHudExternalStatusEntry getStatus(UUID playerId) {
        // Null tells the rail to draw no box; this provider reads no state of its own.
        if (!PartyHudHardcoreRevivalPresentation.shouldRender(playerId)) {
            return null;
        }

        return new PartyHudExternalStatusEntry(
                ID,
                PartyHudHardcoreRevivalPresentation.REVIVE_ICON,
                PartyHudHardcoreRevivalPresentation.formatSeconds(playerId),
                PartyHudHardcoreRevivalPresentation.TEXT_COLOR,
                PartyHudHardcoreRevivalPresentation.ICON_RENDER_SIZE
        );
    }
}

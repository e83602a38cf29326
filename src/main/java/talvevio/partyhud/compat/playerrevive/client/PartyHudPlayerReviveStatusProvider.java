/*
 * Supplies the playerrevive box for the status rail. When the presentation says the member should
 * show, it returns an entry under this provider's id with the revive icon, the formatted seconds
 * left, the text colour and the icon size. Otherwise it returns null.
 */
package talvevio.partyhud.compat.playerrevive.client;

import talvevio.partyhud.client.status.PartyHudExternalStatusEntry;
import talvevio.partyhud.client.status.PartyHudExternalStatusProvider;

import java.util.UUID;

/**
 * Shows a bleeding member's timer, read from PlayerRevive on the client.
 */
public final class PartyHudPlayerReviveStatusProvider implements PartyHudExternalStatusProvider {
    public static final String ID = "playerrevive";

    @Override
    public String id() {
        return ID;
    }

    @Override
    public PartyHudExternalStatusEntry getStatus(UUID playerId) {
        // Null tells the rail to draw no box; the decision rests entirely on the presentation.
        if (!PartyHudPlayerRevivePresentation.shouldRender(playerId)) {
            return null;
        }

        return new PartyHudExternalStatusEntry(
                ID,
                PartyHudPlayerRevivePresentation.REVIVE_ICON,
                PartyHudPlayerRevivePresentation.formatSeconds(playerId),
                PartyHudPlayerRevivePresentation.TEXT_COLOR,
                PartyHudPlayerRevivePresentation.ICON_RENDER_SIZE
        );
    }
}

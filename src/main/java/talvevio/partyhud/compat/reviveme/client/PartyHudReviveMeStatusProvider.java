/*
 * Exposes the fallen state under the id "reviveme" as a generic external status entry, returning
 * null for players who are not fallen.
 */
package talvevio.partyhud.compat.reviveme.client;

import talvevio.partyhud.client.status.PartyHudExternalStatusEntry;
import talvevio.partyhud.client.status.PartyHudExternalStatusProvider;

import java.util.UUID;

public final class PartyHudReviveMeStatusProvider implements PartyHudExternalStatusProvider {
    public static final String ID = "reviveme";

    @Override
    public String id() {
        return ID;
    }

    @Override
    public PartyHudExternalStatusEntry getStatus(UUID playerId) {
        boolean shouldRender = PartyHudReviveMePresentation.shouldRender(playerId);
        PartyHudReviveMeClientData.isFallen(playerId);
        PartyHudReviveMeClientData.getTicksLeft(playerId);

        // Null means no entry for this player. The label is built only for fallen players, so a
        // fallen player without a timer gets "0".
        if (!shouldRender) {
            return null;
        }

        return new PartyHudExternalStatusEntry(
                ID,
                PartyHudReviveMePresentation.REVIVE_ICON,
                PartyHudReviveMePresentation.formatSeconds(playerId),
                PartyHudReviveMePresentation.TEXT_COLOR,
                PartyHudReviveMePresentation.ICON_RENDER_SIZE
        );
    }
}

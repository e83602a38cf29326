package talvevio.partyhud.client.status;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Collects a member's active statuses for the rail beside their HUD row.
 */
public final class PartyHudExternalStatusRail {

    private PartyHudExternalStatusRail() {}

    /**
     * Asks each provider in registration order and keeps the non-null answers.
     */
    public static List<PartyHudExternalStatusEntry> collect(UUID playerId) {
        List<PartyHudExternalStatusEntry> statuses = new ArrayList<>();
        for (PartyHudExternalStatusProvider provider : PartyHudExternalStatusRegistry.getProviders()) {
            PartyHudExternalStatusEntry entry = provider.getStatus(playerId);
            if (entry != null) statuses.add(entry);
        }
        return statuses;
    }
}

package talvevio.partyhud.client.status;

import java.util.UUID;

/**
 * A source of status boxes drawn beside a member's HUD row, such as a revive mod's downed state.
 */
public interface PartyHudExternalStatusProvider {

    /**
     * A stable id; registering another provider with the same id replaces this one.
     */
    String id();

    /**
     * The status to draw for this player, or null for none.
     */
    PartyHudExternalStatusEntry getStatus(UUID playerId);
}

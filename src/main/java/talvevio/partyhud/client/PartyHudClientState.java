package talvevio.partyhud.client;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;

/**
 * The local player's party as the last snapshot described it. Null when there is no party.
 */
public final class PartyHudClientState {

    public record PartyState(
            UUID partyId,
            String partyDisplayName,
            UUID leaderId,
            List<UUID> members,
            Map<UUID, String> names
    ) {
    }

    /**
     * Replaced whole on the client thread and read from render, tick and screen code.
     */
    private static volatile PartyState partyState;

    private PartyHudClientState() {}

    public static PartyState getPartyState() {
        return partyState;
    }

    /**
     * A snapshot without members means no party and clears the state.
     */
    public static void setPartyState(UUID partyId, String partyDisplayName, UUID leaderId, List<UUID> members, Map<UUID, String> names) {
        if (members.isEmpty()) {
            partyState = null;
            return;
        }
        partyState = new PartyState(partyId, partyDisplayName, leaderId, List.copyOf(members), Map.copyOf(names));
    }

    public static void setPartyState(UUID partyId, UUID leaderId, List<UUID> members, Map<UUID, String> names) {
        setPartyState(partyId, null, leaderId, members, names);
    }

    public static boolean isLocalLeader() {
        PartyState state = partyState;
        Minecraft mc = Minecraft.getInstance();
        return state != null && mc.player != null && mc.player.getUUID().equals(state.leaderId());
    }
}

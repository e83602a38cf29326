package talvevio.partyhud.client;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Party invites the local player has received, in arrival order, one per inviter.
 */
public final class PartyHudInviteClientState {

    public record InviteEntry(UUID inviterId, String inviterName) {
    }

    private static final Map<UUID, InviteEntry> INVITES = new LinkedHashMap<>();

    private PartyHudInviteClientState() {}

    /**
     * A repeated invite from the same inviter keeps its place and takes the new name.
     */
    public static void addInvite(UUID inviterId, String inviterName) {
        INVITES.put(inviterId, new InviteEntry(inviterId, inviterName));
    }

    public static List<InviteEntry> getInvites() {
        return List.copyOf(INVITES.values());
    }

    public static void removeInvite(UUID inviterId) {
        INVITES.remove(inviterId);
    }
}

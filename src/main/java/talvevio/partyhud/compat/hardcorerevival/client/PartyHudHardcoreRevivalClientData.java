/*
 * Holds a client-side countdown in ticks for each player; an entry exists only while its count is
 * positive, and being knocked out is derived from that count rather than stored separately.
 */
package talvevio.partyhud.compat.hardcorerevival.client;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class PartyHudHardcoreRevivalClientData {
    private static final Map<UUID, Integer> TICKS_LEFT = new ConcurrentHashMap<>();

    private PartyHudHardcoreRevivalClientData() {}

    public static void setTicksLeft(UUID playerId, int ticksLeft) {
        if (playerId == null) {
            return;
        }

        // Zero or negative removes the player, so the map only ever holds positive counts.
        if (ticksLeft > 0) {
            TICKS_LEFT.put(playerId, ticksLeft);
        } else {
            TICKS_LEFT.remove(playerId);
        }
    }

    public static int getTicksLeft(UUID playerId) {
        if (playerId == null) {
            return 0;
        }

        return Math.max(0, TICKS_LEFT.getOrDefault(playerId, 0));
    }

    public static boolean isKnockedOut(UUID playerId) {
        return getTicksLeft(playerId) > 0;
    }

    public static void clear(UUID playerId) {
        if (playerId != null) {
            TICKS_LEFT.remove(playerId);
        }
    }
}

/*
 * Tracks on the client which players are fallen and, separately, how many ticks each has left. A
 * player can be fallen with no timer, and tickDown counts timers down without ever clearing the
 * fallen flag.
 */
package talvevio.partyhud.compat.reviveme.client;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class PartyHudReviveMeClientData {
    private static final Map<UUID, Integer> TICKS_LEFT = new ConcurrentHashMap<>();
    private static final Set<UUID> FALLEN_PLAYERS = ConcurrentHashMap.newKeySet();

    private PartyHudReviveMeClientData() {}

    public static void setFallen(UUID playerId, boolean fallen, int ticksLeft) {
        if (playerId == null) {
            return;
        }

        if (fallen) {
            FALLEN_PLAYERS.add(playerId);

            // A fallen player with a non-positive count keeps the fallen flag but reads as 0
            // ticks.
            if (ticksLeft > 0) {
                TICKS_LEFT.put(playerId, ticksLeft);
            } else {
                TICKS_LEFT.remove(playerId);
            }
        } else {
            FALLEN_PLAYERS.remove(playerId);
            TICKS_LEFT.remove(playerId);
        }
    }

    public static int getTicksLeft(UUID playerId) {
        if (playerId == null) {
            return 0;
        }

        return Math.max(0, TICKS_LEFT.getOrDefault(playerId, 0));
    }

    public static boolean isFallen(UUID playerId) {
        if (playerId == null) {
            return false;
        }

        return FALLEN_PLAYERS.contains(playerId);
    }

    public static void clear(UUID playerId) {
        if (playerId == null) {
            return;
        }

        FALLEN_PLAYERS.remove(playerId);
        TICKS_LEFT.remove(playerId);
    }

    public static void clearAll() {
        FALLEN_PLAYERS.clear();
        TICKS_LEFT.clear();
    }

    public static void tickDown() {
        // Each call lowers every count by one, floored at zero, then drops entries at zero. A
        // count of 3 is gone after three calls, while the player stays in FALLEN_PLAYERS until
        // setFallen(false), clear or clearAll.
        TICKS_LEFT.replaceAll((uuid, ticks) -> Math.max(0, ticks - 1));
        TICKS_LEFT.entrySet().removeIf(entry -> entry.getValue() <= 0);
    }
}

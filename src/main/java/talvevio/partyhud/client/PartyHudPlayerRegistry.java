package talvevio.partyhud.client;

import talvevio.partyhud.network.PlayerEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Simple client-side registry of known UUID -> player name pairs.
 */
public final class PartyHudPlayerRegistry {

    /**
     * Last write wins. Names stay until clear() is called.
     */
    private static final Map<UUID, String> NAMES = new HashMap<>();
    private static final List<PlayerEntry> PLAYERS = new ArrayList<>();

    private PartyHudPlayerRegistry() {
    }

    // Generic registration helper; ignores null UUIDs and null/blank names
    public static void registerKnownName(UUID uuid, String name) {
        // Blank or null names are dropped, so they never overwrite a name already known.
        if (uuid == null || name == null || name.isBlank()) {
            return;
        }
        NAMES.put(uuid, name);
    }

    /**
     * Convenience wrapper; forwards to registerKnownName.
     */
    public static void registerDevName(UUID uuid, String name) {
        registerKnownName(uuid, name);
    }

    /**
     * Get the cached name for a UUID, if present.
     * Returns null if nothing is known yet.
     */
    public static String getName(UUID uuid) {
        if (uuid == null) return null;
        return NAMES.get(uuid);
    }

    /**
     * The player rows last sent by the server, in its order.
     */
    public static List<PlayerEntry> getPlayers() {
        return List.copyOf(PLAYERS);
    }

    public static void setPlayers(List<PlayerEntry> players) {
        PLAYERS.clear();
        PLAYERS.addAll(players);
    }

    /**
     * Wipe all known names.
     */
    public static void clear() {
        NAMES.clear();
    }
}

// Stand-in for Xaero's tracker system manager: the systems by id, and the players a player's
// minimap tracks, asked of every system.
package xaero.common.server.radar.tracker;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class SyncedPlayerTrackerSystemManager {
    private final Map<String, ISyncedPlayerTrackerSystem> systems = new LinkedHashMap<>();

    public void register(String id, ISyncedPlayerTrackerSystem system) {
        if (systems.putIfAbsent(id, system) != null) throw new IllegalArgumentException("Tracker system " + id + " already registered");
    }

    public List<ServerPlayer> getTrackedPlayers(MinecraftServer server, ServerPlayer tracker) {
        List<ServerPlayer> tracked = new ArrayList<>();
        for (ServerPlayer other : server.getPlayerList().getPlayers()) {
            if (other == tracker) continue;
            for (ISyncedPlayerTrackerSystem system : systems.values()) {
                if (system.getTrackingLevel(tracker, other) > 0) {
                    tracked.add(other);
                    break;
                }
            }
        }
        return tracked;
    }
}

// Stand-in for Xaero's per-server data.
package xaero.common.server;

import xaero.common.server.radar.tracker.SyncedPlayerTrackerSystemManager;

public class MinecraftServerData {
    private final SyncedPlayerTrackerSystemManager manager = new SyncedPlayerTrackerSystemManager();

    public SyncedPlayerTrackerSystemManager getSyncedPlayerTrackerSystemManager() { return manager; }
}

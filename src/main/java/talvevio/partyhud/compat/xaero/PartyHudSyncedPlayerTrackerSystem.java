package talvevio.partyhud.compat.xaero;

import talvevio.partyhud.server.PartyHudServerData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import xaero.common.server.radar.tracker.ISyncedPlayerTrackerSystem;

/**
 * Lets members of one partyhud party see each other on Xaero's minimap.
 */
public class PartyHudSyncedPlayerTrackerSystem implements ISyncedPlayerTrackerSystem {

    /**
     * 2 (teammate) when the tracked player is in the tracker's party, otherwise 0 (not tracked).
     */
    @Override
    public int getTrackingLevel(Player tracker, Player tracked) {
        if (!(tracker instanceof ServerPlayer trackerPlayer) || tracked == null || tracker == tracked) {
            return 0;
        }
        return PartyHudServerData.getPartyOf(trackerPlayer).contains(tracked.getUUID()) ? 2 : 0;
    }

    @Override
    public boolean isPartySystem() {
        return true;
    }
}

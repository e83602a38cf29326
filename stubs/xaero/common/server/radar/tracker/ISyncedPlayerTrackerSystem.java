// Stand-in for Xaero's synced player tracker system: 0 = not tracked, 1 = ally, 2 = teammate.
package xaero.common.server.radar.tracker;

import net.minecraft.world.entity.player.Player;

public interface ISyncedPlayerTrackerSystem {
    int getTrackingLevel(Player tracker, Player tracked);

    boolean isPartySystem();
}

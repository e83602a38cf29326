// Stand-in for PlayerRevive's server side: each player's bleeding state.
package team.creative.playerrevive.server;

import host.DownedStates;
import net.minecraft.world.entity.player.Player;
import team.creative.playerrevive.api.IBleeding;

public class PlayerReviveServer {
    public static final DownedStates STATES = new DownedStates();

    public static IBleeding getBleeding(Player player) {
        // Returns a fresh view over STATES on each call, not PlayerRevive's stored per-player
        // object.
        return new IBleeding() {
            @Override public boolean isBleeding() { return STATES.isDown(player.getUUID()); }
            @Override public int timeLeft() { return STATES.ticksLeft(player.getUUID()); }
        };
    }
}

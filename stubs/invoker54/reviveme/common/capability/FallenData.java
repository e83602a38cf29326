// Stand-in for ReviveMe's FallenData: whether a player has fallen and how long until they die.
package invoker54.reviveme.common.capability;

import java.util.UUID;

import host.DownedStates;
import net.minecraft.world.entity.player.Player;

public class FallenData {
    public static final DownedStates STATES = new DownedStates();
    private final UUID player;

    private FallenData(UUID player) {
        this.player = player;
    }

    public static FallenData get(Player player) { return new FallenData(player.getUUID()); }

    public boolean isFallen() { return STATES.isDown(player); }

    /** Seconds left; the flag asks for a percentage instead in the mod, and the stand-in ignores it. */
    public float getTimeLeft(boolean percentage) { return STATES.ticksLeft(player) / 20.0F; }
}

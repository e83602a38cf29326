// Part of the stand-in host: the downed state each revive mod stand-in keeps per player, counted
// down one tick at a time by the server.
package host;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class DownedStates {
    private final Map<UUID, Integer> ticksLeft = new HashMap<>();

    public void down(UUID player, int ticks) { ticksLeft.put(player, ticks); }

    public boolean isDown(UUID player) { return ticksLeft.getOrDefault(player, 0) > 0; }

    public int ticksLeft(UUID player) { return ticksLeft.getOrDefault(player, 0); }

    public void tick() { ticksLeft.replaceAll((id, t) -> Math.max(0, t - 1)); }
}

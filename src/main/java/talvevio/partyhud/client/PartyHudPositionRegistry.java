/*
 * Stores each player's last reported position, dimension and game time in one static map keyed by
 * UUID. `set` writes an entry, or removes it when given null. `get` returns an entry only while it
 * is at most 200 ticks old by the client level's clock, and deletes it once it is older. `getAll`
 * returns a copy of the map and `clear` empties it.
 */
package talvevio.partyhud.client;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

public class PartyHudPositionRegistry {
    
    public static class PosData {
        public final ResourceLocation dimension;
        public final double x, y, z;
        public final long gameTime;
        
        public PosData(ResourceLocation dim, double x, double y, double z, long gameTime) {
            this.dimension = dim;
            this.x = x;
            this.y = y;
            this.z = z;
            this.gameTime = gameTime;
        }
    }
    
    private static final Map<UUID, PosData> POSITIONS = new HashMap<>();
    
    public static void set(UUID player, PosData data) {
        if (data == null) {
            POSITIONS.remove(player);
        } else {
            POSITIONS.put(player, data);
        }
    }
    
    public static PosData get(UUID player) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return null;
        
        PosData data = POSITIONS.get(player);
        if (data == null) return null;
        
        // Stale after 10 seconds (200 ticks)
        long now = mc.level.getGameTime();
        // Strict greater-than: an entry stored at tick 1000 is still returned at 1200 and removed
        // at 1201. With no level loaded, `get` returns null before it looks at the map, so nothing
        // is dropped.
        if (now - data.gameTime > 200) {
            POSITIONS.remove(player); // Auto-remove stale
            return null;
        }
        
        return data;
    }
    
    public static void clear() {
        POSITIONS.clear();
    }
    
    public static Map<UUID, PosData> getAll() {
        return new HashMap<>(POSITIONS);
    }
}

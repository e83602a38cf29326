/*
 * Client-side cache of each party member's health snapshot, keyed by UUID in one static HashMap
 * that every caller shares. Entries are replaced whole through setData, which stamps lastUpdate on
 * store. updateAllTrails eases each entry's trailHp toward its hp, so the trail's speed depends on
 * how often it is called. retainOnly and clear prune the cache down to the current party.
 */
package talvevio.partyhud.client;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

public class PartyHudHealthRegistry {

    public static class PlayerHudData {
        public float hp;
        public float maxHp;
        public float absorption;
        public boolean poison;
        public boolean regen;
        public boolean wither;
        public boolean freezing;   // freezing / frozen status

        /**
         * Starts equal to hp in the constructor and then lags behind it, moved only by
         * updateTrail.
         */
        public float trailHp;      // animated trail
        public long lastUpdate;

        public PlayerHudData(float hp, float maxHp, float absorption,
                             boolean poison, boolean regen, boolean wither, boolean freezing) {
            this.hp = hp;
            this.maxHp = maxHp;
            this.absorption = absorption;
            this.poison = poison;
            this.regen = regen;
            this.wither = wither;
            this.freezing = freezing;
            this.trailHp = hp;
            this.lastUpdate = System.currentTimeMillis();
        }

        public void updateTrail(float targetHp) {
            float lerpSpeed = 0.08f;
            // Each call closes 8% of the remaining gap, so the trail approaches the target
            // geometrically. For example, a trail of 20 toward hp 10 becomes 19.2, then 18.464.
            trailHp += lerpSpeed * (targetHp - trailHp);
        }
    }

    private static final Map<UUID, PlayerHudData> DATA = new HashMap<>();

    public static void setData(UUID uuid, PlayerHudData data) {
        if (uuid == null) return;
        // A null snapshot removes the entry instead of storing null, so getData returns null alike
        // for unknown and removed players.
        if (data == null) {
            DATA.remove(uuid);   // allow clean removal if needed
            return;
        }
        // This overwrites the constructor's timestamp, so lastUpdate records when the entry was
        // stored rather than when it was built.
        data.lastUpdate = System.currentTimeMillis();
        DATA.put(uuid, data);
    }

    public static PlayerHudData getData(UUID uuid) {
        return DATA.get(uuid);
    }

    public static void updateAllTrails() {
        DATA.replaceAll((uuid, data) -> {
            // Entries with maxHp of 0 or less are left untouched. The same object is returned, so
            // the map is updated in place.
            if (data != null && data.maxHp > 0) {
                data.updateTrail(data.hp);
            }
            return data;
        });
    }

    public static void remove(UUID uuid) {
        if (uuid != null) {
            DATA.remove(uuid);
        }
    }

    public static void removeIf(Predicate<UUID> predicate) {
        DATA.keySet().removeIf(predicate);
    }

    // only keep data for the given UUIDs
    public static void retainOnly(Iterable<UUID> uuids) {
        // The map serves only as a lookup set, and null UUIDs are skipped. An empty iterable
        // therefore removes every entry.
        Map<UUID, Boolean> allowed = new HashMap<>();
        for (UUID u : uuids) {
            if (u != null) {
                allowed.put(u, Boolean.TRUE);
            }
        }
        DATA.keySet().removeIf(uuid -> !allowed.containsKey(uuid));
    }

    // full wipe of client HP cache
    public static void clear() {
        DATA.clear();
    }
}

/*
 * Persists one leader UUID per team name in the overworld's data storage, whatever level is passed
 * to get, so every dimension sees the same instance. save writes a "Leaders" list of team/leader
 * string pairs and load reads it back, skipping entries with an empty team or an unparsable
 * leader. setLeader and removeTeam ignore null or empty team names, and removeTeam marks the data
 * dirty only when a team was present.
 */
package talvevio.partyhud.server;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class PartyLeaderSavedData extends SavedData {
    private static final String NAME = "partyhud_party_leaders";
    /**
     * Team names are case-sensitive keys, with at most one leader per team.
     */
    private final Map<String, UUID> leaderByTeam = new HashMap<>();

    public static PartyLeaderSavedData get(ServerLevel level) {
        return level.getServer().overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(PartyLeaderSavedData::new, PartyLeaderSavedData::load),
                NAME
        );
    }

    public static PartyLeaderSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        PartyLeaderSavedData data = new PartyLeaderSavedData();
        ListTag list = tag.getList("Leaders", Tag.TAG_COMPOUND);

        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            String teamName = entry.getString("Team");
            try {
                UUID leaderId = UUID.fromString(entry.getString("Leader"));
                // A bad Leader string throws before this check, so that entry is skipped whatever
                // its team name.
                if (!teamName.isEmpty()) data.leaderByTeam.put(teamName, leaderId);
            } catch (IllegalArgumentException ignored) {}
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Map.Entry<String, UUID> entry : leaderByTeam.entrySet()) {
            CompoundTag e = new CompoundTag();
            e.putString("Team", entry.getKey());
            e.putString("Leader", entry.getValue().toString());
            list.add(e);
        }
        tag.put("Leaders", list);
        return tag;
    }

    public UUID getLeader(String teamName) { return leaderByTeam.get(teamName); }

    public void setLeader(String teamName, UUID leaderId) {
        if (teamName == null || teamName.isEmpty() || leaderId == null) return;
        // Replaces any earlier leader of the team.
        leaderByTeam.put(teamName, leaderId);
        setDirty();
    }

    public void removeTeam(String teamName) {
        if (teamName == null || teamName.isEmpty()) return;
        if (leaderByTeam.remove(teamName) != null) setDirty();
    }

    public boolean isLeader(String teamName, UUID playerId) {
        UUID leader = getLeader(teamName);
        // False when the team has no recorded leader, so a null playerId never matches.
        return leader != null && leader.equals(playerId);
    }
}

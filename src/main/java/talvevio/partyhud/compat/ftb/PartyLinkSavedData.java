/*
 * Keeps a persistent one-to-one link between vanilla team names and team UUIDs, held once per
 * server in the overworld's saved data. Two maps mirror each other so a lookup works in either
 * direction. link and both remove methods update the two maps together and mark the data dirty so
 * the game writes it out. load rebuilds both maps from the "Links" list, and save writes them back
 * from the forward map alone.
 */
package talvevio.partyhud.compat.ftb;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class PartyLinkSavedData extends SavedData {
    private static final String NAME = "partyhud_ftb_links";

    /**
     * Forward map: save iterates only this one, so each link is written exactly once.
     */
    private final Map<String, UUID> ftbIdByVanillaTeam = new HashMap<>();
    private final Map<UUID, String> vanillaTeamByFtbId = new HashMap<>();

    public static PartyLinkSavedData get(ServerLevel level) {
        // Always resolves through the overworld, so callers passing any dimension share one
        // instance; the factory builds an empty instance when nothing is stored under NAME and
        // uses load when something is.
        return level.getServer().overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(PartyLinkSavedData::new, PartyLinkSavedData::load),
                NAME
        );
    }

    public static PartyLinkSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        PartyLinkSavedData data = new PartyLinkSavedData();

        // A missing "Links" key gives an empty list, so a fresh tag loads with no links.
        ListTag list = tag.getList("Links", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            String vanillaTeam = entry.getString("VanillaTeam");
            String ftb = entry.getString("FtbTeamId");

            // Entries with an empty or whitespace-only field are dropped rather than stored.
            if (vanillaTeam.isBlank() || ftb.isBlank()) {
                continue;
            }

            // A malformed id string makes UUID.fromString throw, and only that entry is skipped.
            try {
                UUID ftbId = UUID.fromString(ftb);
                data.ftbIdByVanillaTeam.put(vanillaTeam, ftbId);
                data.vanillaTeamByFtbId.put(ftbId, vanillaTeam);
            } catch (IllegalArgumentException ignored) {
            }
        }

        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();

        for (Map.Entry<String, UUID> entry : ftbIdByVanillaTeam.entrySet()) {
            CompoundTag link = new CompoundTag();
            link.putString("VanillaTeam", entry.getKey());
            link.putString("FtbTeamId", entry.getValue().toString());
            list.add(link);
        }

        tag.put("Links", list);
        return tag;
    }

    public void link(String vanillaTeamName, UUID ftbTeamId) {
        if (vanillaTeamName == null || vanillaTeamName.isBlank() || ftbTeamId == null) {
            return;
        }

        // Replacing a team's id: with "red" linked to A, link("red", B) drops A from the reverse
        // map so A no longer points at "red".
        UUID oldFtb = ftbIdByVanillaTeam.put(vanillaTeamName, ftbTeamId);
        if (oldFtb != null && !oldFtb.equals(ftbTeamId)) {
            vanillaTeamByFtbId.remove(oldFtb);
        }

        // The mirror case: with "red" linked to A, link("blue", A) removes "red" from the forward
        // map, leaving only blue and A linked.
        String oldVanilla = vanillaTeamByFtbId.put(ftbTeamId, vanillaTeamName);
        if (oldVanilla != null && !oldVanilla.equals(vanillaTeamName)) {
            ftbIdByVanillaTeam.remove(oldVanilla);
        }

        // Marked dirty even when the same pair was already linked.
        setDirty();
    }

    public UUID getFtbIdByVanillaTeamName(String vanillaTeamName) {
        return vanillaTeamName == null ? null : ftbIdByVanillaTeam.get(vanillaTeamName);
    }

    public String getVanillaTeamNameByFtbId(UUID ftbTeamId) {
        return ftbTeamId == null ? null : vanillaTeamByFtbId.get(ftbTeamId);
    }

    public void removeByVanillaTeamName(String vanillaTeamName) {
        if (vanillaTeamName == null || vanillaTeamName.isBlank()) {
            return;
        }

        // Only a removal that actually found a link touches the reverse map and marks the data
        // dirty.
        UUID ftbId = ftbIdByVanillaTeam.remove(vanillaTeamName);
        if (ftbId != null) {
            vanillaTeamByFtbId.remove(ftbId);
            setDirty();
        }
    }

    public void removeByFtbTeamId(UUID ftbTeamId) {
        if (ftbTeamId == null) {
            return;
        }

        String vanilla = vanillaTeamByFtbId.remove(ftbTeamId);
        if (vanilla != null) {
            ftbIdByVanillaTeam.remove(vanilla);
            setDirty();
        }
    }
}

/*
 * Stores, for each owning player, a set of favorite player UUIDs and the party they were recorded
 * under, as saved data in the given level's data storage. get returns the cached instance or
 * builds one through load. Every mutator except getFavorites marks the data dirty so the game
 * later writes it with save, which emits the same "Players" list that load reads back. setFavorite
 * caps each owner at 8 favorites.
 */
package talvevio.partyhud.server;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class PartyFavoritesSavedData extends SavedData {
    private static final String NAME = "partyhud_favorites";
    /**
     * Keyed by owner UUID; entries are created on demand by getOrCreateState and dropped only by
     * clearFavorites.
     */
    private final Map<UUID, FavoriteState> favoritesByPlayer = new HashMap<>();

    public static PartyFavoritesSavedData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(PartyFavoritesSavedData::new, PartyFavoritesSavedData::load),
                NAME
        );
    }

    public static class FavoriteState {
        private UUID partyId;
        private final Set<UUID> favorites = new HashSet<>();

        public UUID getPartyId() { return partyId; }
        public void setPartyId(UUID partyId) { this.partyId = partyId; }
        public Set<UUID> getFavorites() { return favorites; }
    }

    public static PartyFavoritesSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        PartyFavoritesSavedData data = new PartyFavoritesSavedData();
        ListTag playersList = tag.getList("Players", Tag.TAG_COMPOUND);

        for (int i = 0; i < playersList.size(); i++) {
            CompoundTag pTag = playersList.getCompound(i);
            try {
                UUID ownerId = UUID.fromString(pTag.getString("Owner"));
                FavoriteState state = new FavoriteState();

                // PartyId is accepted both as the int-array UUID form that save writes and as a
                // UUID string; a blank string leaves the party null.
                if (pTag.hasUUID("PartyId")) {
                    state.setPartyId(pTag.getUUID("PartyId"));
                } else {
                    String rawParty = pTag.getString("PartyId");
                    if (!rawParty.isBlank()) {
                        state.setPartyId(UUID.fromString(rawParty));
                    }
                }

                // A favorite that fails to parse is skipped on its own, while a bad Owner string
                // (outer catch) drops the whole player entry.
                ListTag favsTag = pTag.getList("Favorites", Tag.TAG_STRING);
                for (int j = 0; j < favsTag.size(); j++) {
                    try {
                        state.getFavorites().add(UUID.fromString(favsTag.getString(j)));
                    } catch (IllegalArgumentException ignored) {}
                }
                data.favoritesByPlayer.put(ownerId, state);
            } catch (IllegalArgumentException ignored) {}
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag playersList = new ListTag();
        for (Map.Entry<UUID, FavoriteState> entry : favoritesByPlayer.entrySet()) {
            CompoundTag pTag = new CompoundTag();
            pTag.putString("Owner", entry.getKey().toString());

            FavoriteState state = entry.getValue();
            // A null party is written as no PartyId key at all, which load turns back into null.
            if (state.getPartyId() != null) {
                pTag.putUUID("PartyId", state.getPartyId());
            }

            ListTag favsTag = new ListTag();
            for (UUID favorite : state.getFavorites()) {
                favsTag.add(StringTag.valueOf(favorite.toString()));
            }
            pTag.put("Favorites", favsTag);
            playersList.add(pTag);
        }
        tag.put("Players", playersList);
        return tag;
    }

    public FavoriteState getOrCreateState(UUID owner) {
        return favoritesByPlayer.computeIfAbsent(owner, k -> new FavoriteState());
    }

    /**
     * Returns the live set and creates an empty state for unknown owners; edits made through this
     * set are written only once something calls setDirty.
     */
    public Set<UUID> getFavorites(UUID owner) { return getOrCreateState(owner).getFavorites(); }

    /**
     * Unlike getFavorites, this lookup never creates a state and returns null for unknown owners.
     */
    public UUID getPartyId(UUID owner) {
        FavoriteState state = favoritesByPlayer.get(owner);
        return state != null ? state.getPartyId() : null;
    }

    public void bindToParty(UUID owner, UUID partyId) {
        FavoriteState state = getOrCreateState(owner);
        state.setPartyId(partyId);
        setDirty();
    }

    public boolean setFavorite(UUID owner, UUID partyId, UUID target, boolean add) {
        FavoriteState state = getOrCreateState(owner);
        // The party is rebound before any check, so it updates even when the call then returns
        // false.
        state.setPartyId(partyId);

        boolean changed;
        if (add) {
            if (state.getFavorites().contains(target)) return false;
            // Cap of 8: with 7 favorites an add succeeds and makes 8, while a 9th add returns
            // false with nothing changed.
            if (state.getFavorites().size() >= 8) return false;
            changed = state.getFavorites().add(target);
        } else {
            changed = state.getFavorites().remove(target);
        }

        if (changed) setDirty();
        return changed;
    }

    public boolean removeFavorite(UUID owner, UUID target) {
        FavoriteState state = favoritesByPlayer.get(owner);
        if (state == null) return false;
        boolean changed = state.getFavorites().remove(target);
        if (changed) setDirty();
        return changed;
    }

    public void clearFavorites(UUID owner) {
        // Drops the party binding along with the favorites, and marks dirty even when the owner
        // had no entry.
        favoritesByPlayer.remove(owner);
        setDirty();
    }
}

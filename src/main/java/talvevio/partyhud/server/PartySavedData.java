/*
 * Stores parties per world as SavedData named partyhud_parties, keeping each PartyInfo keyed by
 * party id plus a reverse index from member UUID to party id, so lookups by member need no scan.
 * load rebuilds both maps from the "Parties" NBT list and save writes them back. Every mutating
 * method updates both maps and calls setDirty so the next world save persists the change. A party
 * is removed from the map as soon as its last member goes.
 */
package talvevio.partyhud.server;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;

public class PartySavedData extends SavedData {

    private static final String NAME = "partyhud_parties";

    /**
     * One party: its id, leader, display name, members in insertion order (LinkedHashSet), and a
     * profile name stored per member id.
     */
    public static class PartyInfo {
        public UUID partyId;
        public UUID leaderId;
        public String partyName;
        public final Set<UUID> members = new LinkedHashSet<>();
        public final Map<UUID, String> names = new HashMap<>();
    }

    private final Map<UUID, PartyInfo> parties = new HashMap<>();
    /**
     * Reverse index from member UUID to party id; it must agree with the members sets, which is
     * why the methods below write both.
     */
    private final Map<UUID, UUID> partyByMember = new HashMap<>();

    /**
     * New instances start empty, load reads existing NBT, and no data-fix type is given.
     */
    private static final Factory<PartySavedData> FACTORY =
            new Factory<>(PartySavedData::new, PartySavedData::load, null);

    public static PartySavedData get(ServerLevel level) {
        // Returns the instance cached in the level's data storage under NAME, loading it from disk
        // or creating an empty one on first use.
        return level.getDataStorage().computeIfAbsent(FACTORY, NAME);
    }

    public static PartySavedData load(CompoundTag tag, HolderLookup.Provider provider) {
        PartySavedData data = new PartySavedData();

        ListTag partiesTag = tag.getList("Parties", Tag.TAG_COMPOUND);
        // A party whose PartyId or Leader string does not parse is skipped whole by the outer
        // catch; bad member or name entries are skipped one at a time by the inner catches.
        for (int i = 0; i < partiesTag.size(); i++) {
            CompoundTag pTag = partiesTag.getCompound(i);
            try {
                UUID partyId = UUID.fromString(pTag.getString("PartyId"));
                UUID leaderId = UUID.fromString(pTag.getString("Leader"));
                PartyInfo info = new PartyInfo();
                info.partyId = partyId;
                info.leaderId = leaderId;

                // Name
                if (pTag.contains("PartyName", Tag.TAG_STRING)) {
                    info.partyName = pTag.getString("PartyName");
                } else {
                    // A missing name becomes "Party"; the same happens after saving a null or
                    // empty name, because save leaves the key out.
                    info.partyName = "Party";
                }

                ListTag membersTag = pTag.getList("Members", Tag.TAG_STRING);
                for (int j = 0; j < membersTag.size(); j++) {
                    String s = membersTag.getString(j);
                    try {
                        UUID memberId = UUID.fromString(s);
                        info.members.add(memberId);
                        // If the same member appears in two saved parties, the index points to
                        // whichever was loaded last, while both member sets keep them.
                        data.partyByMember.put(memberId, partyId);
                    } catch (IllegalArgumentException ignored) {}
                }

                // A save without a Names list loads with an empty names map.
                if (pTag.contains("Names", Tag.TAG_LIST)) {
                    ListTag namesTag = pTag.getList("Names", Tag.TAG_COMPOUND);
                    for (int j = 0; j < namesTag.size(); j++) {
                        CompoundTag nTag = namesTag.getCompound(j);
                        try {
                            UUID memberId = UUID.fromString(nTag.getString("Id"));
                            String name = nTag.getString("Name");
                            info.names.put(memberId, name);
                        } catch (IllegalArgumentException ignored) {}
                    }
                }

                data.parties.put(partyId, info);
            } catch (IllegalArgumentException ignored) {}
        }

        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag partiesTag = new ListTag();

        for (PartyInfo info : parties.values()) {
            CompoundTag pTag = new CompoundTag();
            pTag.putString("PartyId", info.partyId.toString());
            pTag.putString("Leader", info.leaderId.toString());

            // Left out when null or empty, so load will restore "Party" rather than an empty
            // string.
            if (info.partyName != null && !info.partyName.isEmpty()) {
                pTag.putString("PartyName", info.partyName);
            }

            ListTag membersTag = new ListTag();
            for (UUID member : info.members) {
                membersTag.add(StringTag.valueOf(member.toString()));
            }
            pTag.put("Members", membersTag);

            ListTag namesTag = new ListTag();
            for (Map.Entry<UUID, String> e : info.names.entrySet()) {
                CompoundTag nTag = new CompoundTag();
                nTag.putString("Id", e.getKey().toString());
                nTag.putString("Name", e.getValue());
                namesTag.add(nTag);
            }
            // Names is always written, even when the map is empty.
            pTag.put("Names", namesTag);

            partiesTag.add(pTag);
        }

        tag.put("Parties", partiesTag);
        return tag;
    }

    // ==== Public API ====

    public UUID getPartyIdForMember(UUID memberId) {
        return partyByMember.get(memberId);
    }

    public PartyInfo getParty(UUID partyId) {
        return parties.get(partyId);
    }

    /**
     * Null when the member is in no party, or when the index points to a party id that is no
     * longer in the map.
     */
    public PartyInfo getPartyByMember(UUID memberId) {
        UUID partyId = partyByMember.get(memberId);
        if (partyId == null) return null;
        return parties.get(partyId);
    }

    /** Creates a party with the given name. */
    public PartyInfo createNamedParty(ServerPlayer leader, String partyName) {
        PartyInfo info = new PartyInfo();
        info.partyId = UUID.randomUUID();
        info.leaderId = leader.getUUID();
        // A null or empty name falls back to "Party de " plus the leader's profile name; for
        // example, a leader named Alex gets "Party de Alex".
        info.partyName = (partyName == null || partyName.isEmpty())
                ? ("Party de " + leader.getGameProfile().getName())
                : partyName;

        // The leader becomes the first member. Any party the leader was already in is not touched;
        // only the index entry is overwritten.
        info.members.add(leader.getUUID());
        info.names.put(leader.getUUID(), leader.getGameProfile().getName());

        parties.put(info.partyId, info);
        partyByMember.put(leader.getUUID(), info.partyId);

        setDirty();
        return info;
    }

    /** Creates a party with the default name. */
    public PartyInfo createParty(ServerPlayer leader) {
        return createNamedParty(leader, null);
    }

    /**
     * Variant with no profile available: the party name is "Party" and the leader's stored name is
     * "Player".
     */
    public PartyInfo createParty(UUID leaderId) {
        PartyInfo info = new PartyInfo();
        info.partyId = UUID.randomUUID();
        info.leaderId = leaderId;
        info.partyName = "Party";

        info.members.add(leaderId);
        if (!info.names.containsKey(leaderId)) {
            info.names.put(leaderId, "Player");
        }

        parties.put(info.partyId, info);
        partyByMember.put(leaderId, info.partyId);

        setDirty();
        return info;
    }

    public void addMember(PartyInfo party, ServerPlayer player) {
        UUID memberId = player.getUUID();

        // When the member moves between parties, they are first taken out of the old party, which
        // is deleted if that leaves it empty. Adding them to the party they are already in skips
        // this, keeps their place in the member order and refreshes the stored name.
        UUID oldPartyId = partyByMember.get(memberId);
        if (oldPartyId != null && !oldPartyId.equals(party.partyId)) {
            PartyInfo old = parties.get(oldPartyId);
            if (old != null) {
                old.members.remove(memberId);
                old.names.remove(memberId);
                if (old.members.isEmpty()) {
                    parties.remove(oldPartyId);
                }
            }
        }

        party.members.add(memberId);
        party.names.put(memberId, player.getGameProfile().getName());
        partyByMember.put(memberId, party.partyId);
        setDirty();
    }

    public void addMember(PartyInfo party, UUID memberId, String name) {
        UUID oldPartyId = partyByMember.get(memberId);
        if (oldPartyId != null && !oldPartyId.equals(party.partyId)) {
            PartyInfo old = parties.get(oldPartyId);
            if (old != null) {
                old.members.remove(memberId);
                old.names.remove(memberId);
                if (old.members.isEmpty()) {
                    parties.remove(oldPartyId);
                }
            }
        }

        party.members.add(memberId);
        // A non-empty name always replaces the stored one; without one, an existing name is kept
        // and only a new member gets "Player".
        if (name != null && !name.isEmpty()) {
            party.names.put(memberId, name);
        } else if (!party.names.containsKey(memberId)) {
            party.names.put(memberId, "Player");
        }
        partyByMember.put(memberId, party.partyId);
        setDirty();
    }

    public void removeMember(UUID memberId) {
        // Removing from the index returns the party id in one step; if the player was in no party,
        // nothing changes and the data is not marked dirty.
        UUID partyId = partyByMember.remove(memberId);
        if (partyId == null) return;

        PartyInfo party = parties.get(partyId);
        if (party == null) return;

        party.members.remove(memberId);
        party.names.remove(memberId);

        // When the last member leaves, the party entry itself is deleted.
        if (party.members.isEmpty()) {
            parties.remove(partyId);
        }

        setDirty();
    }
}

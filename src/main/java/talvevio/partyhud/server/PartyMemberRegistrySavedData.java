/*
 * Keeps a one-to-one mapping between player names and UUIDs in the overworld's data storage,
 * shared by every level passed to get. remember updates both directions together so a name and a
 * UUID each point at no more than one partner. save writes only uuidByName as "Entries" name/UUID
 * pairs; load rebuilds both maps from them, skipping blank names and unparsable UUIDs. Lookups
 * return null for null or blank input and for unknown keys.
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

public class PartyMemberRegistrySavedData extends SavedData {
    private static final String NAME = "partyhud_member_registry";
    /**
     * Names are matched exactly, including case.
     */
    private final Map<String, UUID> uuidByName = new HashMap<>();
    private final Map<UUID, String> nameByUuid = new HashMap<>();

    public static PartyMemberRegistrySavedData get(ServerLevel level) {
        return level.getServer().overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(PartyMemberRegistrySavedData::new, PartyMemberRegistrySavedData::load),
                NAME
        );
    }

    public static PartyMemberRegistrySavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        PartyMemberRegistrySavedData data = new PartyMemberRegistrySavedData();
        ListTag list = tag.getList("Entries", Tag.TAG_COMPOUND);

        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            String name = entry.getString("Name");
            try {
                UUID uuid = UUID.fromString(entry.getString("UUID"));
                if (!name.isBlank()) {
                    data.uuidByName.put(name, uuid);
                    data.nameByUuid.put(uuid, name);
                }
            } catch (IllegalArgumentException ignored) {}
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Map.Entry<String, UUID> entry : uuidByName.entrySet()) {
            CompoundTag e = new CompoundTag();
            e.putString("Name", entry.getKey());
            e.putString("UUID", entry.getValue().toString());
            list.add(e);
        }
        tag.put("Entries", list);
        return tag;
    }

    public void remember(UUID uuid, String name) {
        if (uuid == null || name == null || name.isBlank()) return;

        // If this UUID had another name, that name's reverse entry is removed: remembering A as
        // Alex after Steve drops the entry for Steve.
        String oldName = nameByUuid.put(uuid, name);
        if (oldName != null && !oldName.equals(name)) uuidByName.remove(oldName);

        UUID oldUuid = uuidByName.put(name, uuid);
        // If the name belonged to another UUID, that UUID loses its name, so when Alex was B, B's
        // reverse entry is removed.
        if (oldUuid != null && !oldUuid.equals(uuid)) nameByUuid.remove(oldUuid);

        // Marked dirty even when the pair was already stored unchanged.
        setDirty();
    }

    public UUID getUuid(String name) {
        if (name == null || name.isBlank()) return null;
        return uuidByName.get(name);
    }

    public String getName(UUID uuid) {
        if (uuid == null) return null;
        return nameByUuid.get(uuid);
    }
}

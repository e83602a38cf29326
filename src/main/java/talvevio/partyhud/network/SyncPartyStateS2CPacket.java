/*
 * Sends a snapshot of one party from server to client: the party id, the leader id, the ordered
 * member UUIDs and a map from UUID to display name. Either id may be null, so each is preceded by
 * a presence boolean. Names pass through sanitizeName when the packet is built, again before
 * writing and again after reading. As a result, every name the client receives is trimmed,
 * non-empty and at most MAX_NAME_LENGTH characters. STREAM_CODEC and the static encode/decode
 * share one layout, and handle has an empty body.
 */
package talvevio.partyhud.network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class SyncPartyStateS2CPacket implements CustomPacketPayload {
    /**
     * Serves as the truncation length in sanitizeName and as the limit passed to readUtf and
     * writeUtf; truncating first keeps every write within that limit.
     */
    private static final int MAX_NAME_LENGTH = 32;
    private final UUID partyId;
    private final UUID leaderId;
    /**
     * Members and names are independent: nothing here requires every member to have a name entry,
     * or every named UUID to be a member.
     */
    private final List<UUID> members;
    private final Map<UUID, String> names;

    public SyncPartyStateS2CPacket(UUID partyId,
                                   UUID leaderId,
                                   List<UUID> members,
                                   Map<UUID, String> names) {
        this.partyId = partyId;
        this.leaderId = leaderId;
        // Unlike the other payloads, members is copied, so later changes to the caller's list do
        // not reach this packet.
        this.members = members != null ? new ArrayList<>(members) : new ArrayList<>();
        // sanitizeNames builds a new map, dropping null keys and cleaning every value.
        this.names = names != null ? sanitizeNames(names) : new HashMap<>();
    }

    public UUID partyId() { return partyId; }
    public UUID leaderId() { return leaderId; }
    public List<UUID> members() { return members; }
    public Map<UUID, String> names() { return names; }

    // ------------------------------------------------------------------
    // Custom payload wiring
    // ------------------------------------------------------------------

    public static final CustomPacketPayload.Type<SyncPartyStateS2CPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("partyhud", "sync_party_state"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SyncPartyStateS2CPacket> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public SyncPartyStateS2CPacket decode(RegistryFriendlyByteBuf buf) {
                    // Each optional id is a flag byte followed, only when the flag is true, by 16
                    // UUID bytes. A null partyId therefore costs 1 byte and a present one costs
                    // 17.
                    UUID partyId = buf.readBoolean() ? buf.readUUID() : null;
                    UUID leaderId = buf.readBoolean() ? buf.readUUID() : null;

                    int size = buf.readVarInt();
                    List<UUID> members = new ArrayList<>(size);
                    for (int i = 0; i < size; i++) {
                        members.add(buf.readUUID());
                    }

                    // Name entries follow the member list with their own count, since the map can
                    // hold a different number of UUIDs than the list.
                    int nameSize = buf.readVarInt();
                    Map<UUID, String> names = new HashMap<>(nameSize);
                    for (int i = 0; i < nameSize; i++) {
                        UUID id = buf.readUUID();
                        // readUtf rejects any name over 32 characters; sanitizeName then trims it
                        // and replaces a blank name with "Player".
                        String name = sanitizeName(buf.readUtf(MAX_NAME_LENGTH));
                        names.put(id, name);
                    }

                    return new SyncPartyStateS2CPacket(partyId, leaderId, members, names);
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, SyncPartyStateS2CPacket msg) {
                    buf.writeBoolean(msg.partyId != null);
                    if (msg.partyId != null) buf.writeUUID(msg.partyId);

                    buf.writeBoolean(msg.leaderId != null);
                    if (msg.leaderId != null) buf.writeUUID(msg.leaderId);

                    buf.writeVarInt(msg.members.size());
                    for (UUID id : msg.members) {
                        buf.writeUUID(id);
                    }

                    buf.writeVarInt(msg.names.size());
                    for (Map.Entry<UUID, String> e : msg.names.entrySet()) {
                        buf.writeUUID(e.getKey());
                        // Values in names are already clean from the constructor; sanitizing again
                        // guarantees the string fits the 32-character write limit whatever the map
                        // holds.
                        buf.writeUtf(sanitizeName(e.getValue()), MAX_NAME_LENGTH);
                    }
                }
            };

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    // Static encode/decode helpers

    public static void encode(SyncPartyStateS2CPacket msg, FriendlyByteBuf buf) {
        // Same layout as STREAM_CODEC.encode, field for field.
        buf.writeBoolean(msg.partyId != null);
        if (msg.partyId != null) buf.writeUUID(msg.partyId);

        buf.writeBoolean(msg.leaderId != null);
        if (msg.leaderId != null) buf.writeUUID(msg.leaderId);

        buf.writeVarInt(msg.members.size());
        for (UUID id : msg.members) {
            buf.writeUUID(id);
        }

        buf.writeVarInt(msg.names.size());
        for (Map.Entry<UUID, String> e : msg.names.entrySet()) {
            buf.writeUUID(e.getKey());
            buf.writeUtf(sanitizeName(e.getValue()), MAX_NAME_LENGTH);
        }
    }

    public static SyncPartyStateS2CPacket decode(FriendlyByteBuf buf) {
        // Mirror of STREAM_CODEC.decode; each flag byte must be read before deciding whether a
        // UUID follows.
        UUID partyId = buf.readBoolean() ? buf.readUUID() : null;
        UUID leaderId = buf.readBoolean() ? buf.readUUID() : null;

        int size = buf.readVarInt();
        List<UUID> members = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            members.add(buf.readUUID());
        }

        int nameSize = buf.readVarInt();
        Map<UUID, String> names = new HashMap<>(nameSize);
        for (int i = 0; i < nameSize; i++) {
            UUID id = buf.readUUID();
            String name = sanitizeName(buf.readUtf(MAX_NAME_LENGTH));
            names.put(id, name);
        }

        return new SyncPartyStateS2CPacket(partyId, leaderId, members, names);
    }

    /** Handler is intentionally empty here. */
    public static void handle(SyncPartyStateS2CPacket packet, IPayloadContext ctx) {
    }

    // ----------------------------------------------------------------------
    // Sanitization helpers
    // ----------------------------------------------------------------------

    private static Map<UUID, String> sanitizeNames(Map<UUID, String> input) {
        // Null keys are skipped so encode never has to write a null UUID; every kept value is
        // replaced by its cleaned string.
        Map<UUID, String> out = new HashMap<>(input.size());
        for (Map.Entry<UUID, String> e : input.entrySet()) {
            if (e.getKey() == null) continue;
            out.put(e.getKey(), sanitizeName(e.getValue()));
        }
        return out;
    }

    private static String sanitizeName(String name) {
        // Worked cases: null gives "Player"; "  Steve  " trims to "Steve"; "   " trims to empty
        // and becomes "Player"; a 40-character name keeps its first 32. Trimming comes before the
        // length check, so surrounding spaces never count toward the 32.
        if (name == null) return "Player";
        String s = name.trim();
        if (s.isEmpty()) s = "Player";
        if (s.length() > MAX_NAME_LENGTH) {
            s = s.substring(0, MAX_NAME_LENGTH);
        }
        return s;
    }
}

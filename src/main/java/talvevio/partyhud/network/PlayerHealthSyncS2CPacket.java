/*
 * Carries a batch of player health snapshots from server to client, one Entry per player with
 * current and maximum health, absorption and four status flags. Entry is an immutable holder read
 * through accessor methods, and the packet wraps a list of them. Both STREAM_CODEC and the static
 * encode/decode write a VarInt count followed by each entry's fields in a fixed order, and the
 * readers depend on that exact order. handle has an empty body.
 */
package talvevio.partyhud.network;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server → client packet carrying a batch of player health updates.
 */
public class PlayerHealthSyncS2CPacket implements CustomPacketPayload {
    /**
     * Never null: the constructor replaces a null argument with an empty list, so both encoders
     * can always call size().
     */
    private final List<Entry> entries;

    // ------------------------------------------------------------------
    // Data class for a single player health snapshot
    // ------------------------------------------------------------------
    public static class Entry {
        private final UUID uuid;
        /**
         * hp, maxHp and absorption each travel as 4-byte floats and are passed through with no
         * range checks or clamping.
         */
        private final float hp;
        private final float maxHp;
        private final float absorption;
        /**
         * Status flags, each sent as one byte in the order poison, regen, wither, freezing.
         */
        private final boolean poison;
        private final boolean regen;
        private final boolean wither;
        private final boolean freezing;

        /**
         * The parameter order matches the wire order, which lets both decoders pass the values
         * they read straight through.
         */
        public Entry(UUID uuid,
                     float hp,
                     float maxHp,
                     float absorption,
                     boolean poison,
                     boolean regen,
                     boolean wither,
                     boolean freezing) {
            this.uuid = uuid;
            this.hp = hp;
            this.maxHp = maxHp;
            this.absorption = absorption;
            this.poison = poison;
            this.regen = regen;
            this.wither = wither;
            this.freezing = freezing;
        }

        public UUID uuid() { return uuid; }
        public float hp() { return hp; }
        public float maxHp() { return maxHp; }
        public float absorption() { return absorption; }
        public boolean poison() { return poison; }
        public boolean regen() { return regen; }
        public boolean wither() { return wither; }
        public boolean freezing() { return freezing; }
    }

    // ------------------------------------------------------------------
    // Construction & accessors
    // ------------------------------------------------------------------
    public PlayerHealthSyncS2CPacket(List<Entry> entries) {
        // A non-null list is stored as given, not copied, so later changes by the caller show up
        // in what gets encoded.
        this.entries = entries != null ? entries : new ArrayList<>();
    }

    public List<Entry> entries() { return entries; }

    // ------------------------------------------------------------------
    // CustomPacketPayload implementation
    // ------------------------------------------------------------------

    public static final CustomPacketPayload.Type<PlayerHealthSyncS2CPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("partyhud", "health_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PlayerHealthSyncS2CPacket> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public PlayerHealthSyncS2CPacket decode(RegistryFriendlyByteBuf buf) {
                    // The count tells the loop how many 32-byte entries follow: 16 for the UUID, 3
                    // × 4 for the floats and 4 × 1 for the flags. For example, 3 entries take 1
                    // count byte plus 96 entry bytes.
                    int size = buf.readVarInt();
                    List<Entry> list = new ArrayList<>();

                    for (int i = 0; i < size; i++) {
                        UUID id = buf.readUUID();
                        float hp = buf.readFloat();
                        float maxHp = buf.readFloat();
                        float absorption = buf.readFloat();
                        boolean poison = buf.readBoolean();
                        boolean regen = buf.readBoolean();
                        boolean wither = buf.readBoolean();
                        boolean freezing = buf.readBoolean();

                        list.add(new Entry(id, hp, maxHp, absorption, poison, regen, wither, freezing));
                    }

                    return new PlayerHealthSyncS2CPacket(list);
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, PlayerHealthSyncS2CPacket msg) {
                    // Count first, then the entries in the exact field order decode reads them.
                    // Reordering any write here without the matching read shifts every field after
                    // it.
                    buf.writeVarInt(msg.entries.size());
                    for (PlayerHealthSyncS2CPacket.Entry e : msg.entries) {
                        buf.writeUUID(e.uuid());
                        buf.writeFloat(e.hp());
                        buf.writeFloat(e.maxHp());
                        buf.writeFloat(e.absorption());
                        buf.writeBoolean(e.poison());
                        buf.writeBoolean(e.regen());
                        buf.writeBoolean(e.wither());
                        buf.writeBoolean(e.freezing());
                    }
                }
            };

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    // Static encode/decode helpers

    public static void encode(PlayerHealthSyncS2CPacket msg, FriendlyByteBuf buf) {
        // Reads the fields directly instead of through the accessors but produces the same bytes
        // as STREAM_CODEC.encode.
        buf.writeVarInt(msg.entries.size());
        for (Entry e : msg.entries) {
            buf.writeUUID(e.uuid);
            buf.writeFloat(e.hp);
            buf.writeFloat(e.maxHp);
            buf.writeFloat(e.absorption);
            buf.writeBoolean(e.poison);
            buf.writeBoolean(e.regen);
            buf.writeBoolean(e.wither);
            buf.writeBoolean(e.freezing);
        }
    }

    public static PlayerHealthSyncS2CPacket decode(FriendlyByteBuf buf) {
        // Mirror of STREAM_CODEC.decode; an empty batch is a single zero count byte and yields an
        // empty list.
        int size = buf.readVarInt();
        List<Entry> list = new ArrayList<>();

        for (int i = 0; i < size; i++) {
            UUID id = buf.readUUID();
            float hp = buf.readFloat();
            float maxHp = buf.readFloat();
            float absorption = buf.readFloat();
            boolean poison = buf.readBoolean();
            boolean regen = buf.readBoolean();
            boolean wither = buf.readBoolean();
            boolean freezing = buf.readBoolean();

            list.add(new Entry(id, hp, maxHp, absorption, poison, regen, wither, freezing));
        }

        return new PlayerHealthSyncS2CPacket(list);
    }

    /** Handler is intentionally empty here. */
    public static void handle(PlayerHealthSyncS2CPacket msg, IPayloadContext ctx) {
    }
}

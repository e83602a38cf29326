/*
 * Sends a batch of per-player health readings to the client: health, max health, absorption and
 * four effect flags per player. On the client thread, the handler walks the entries in order. It
 * overwrites the existing registry record in place, stamping its update time, or builds a new
 * record when none exists, and then stores the record back under the player's UUID.
 */
package talvevio.partyhud.network.packets;

import talvevio.partyhud.client.PartyHudHealthRegistry;
import talvevio.partyhud.network.codec.PartyHudStreamCodecs;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server → Client: health updates for several players at once.
 */
public class PlayerHealthSyncS2CPacket implements CustomPacketPayload {

    /** One player's entry, with their effects */
    public static class Entry {
        /**
         * Identifies which player the readings belong to and is the key into the client health
         * registry.
         */
        public final UUID uuid;
        public final float hp;
        public final float maxHp;
        public final float absorption;
        /**
         * The four effect flags are copied one-to-one into the registry record; none of them is
         * derived from the health values.
         */
        public final boolean poison;
        public final boolean regen;
        public final boolean wither;
        public final boolean freezing;

        public Entry(UUID uuid, float hp, float maxHp, float absorption,
                     boolean poison, boolean regen, boolean wither, boolean freezing) {
            this.uuid = uuid;
            this.hp = hp;
            this.maxHp = maxHp;
            this.absorption = absorption;
            this.poison = poison;
            this.regen = regen;
            this.wither = wither;
            this.freezing = freezing;
        }
    }

    public static final Type<PlayerHealthSyncS2CPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("partyhud", "player_health_sync_s2c"));

    /**
     * The whole packet is one list, encoded by a shared entry-list codec, so the Entry layout on
     * the wire is defined in that codec, not here.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PlayerHealthSyncS2CPacket> STREAM_CODEC =
            StreamCodec.composite(
                    PartyHudStreamCodecs.HEALTH_ENTRY_LIST_CODEC, msg -> msg.entries,
                    PlayerHealthSyncS2CPacket::new
            );

    public final List<Entry> entries;

    public PlayerHealthSyncS2CPacket(List<Entry> entries) {
        // A null list becomes empty so the handler can always loop; a non-null list is stored as
        // given, without a copy.
        this.entries = entries != null ? entries : List.of();
    }

    public static void handle(PlayerHealthSyncS2CPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // If a batch holds two entries for the same UUID, they are applied in order, so the
            // later one's values end up in the registry.
            for (Entry e : msg.entries) {

                // Look up the existing data
                PartyHudHealthRegistry.PlayerHudData data = PartyHudHealthRegistry.getData(e.uuid);

                // A player seen for the first time gets a new record built from this entry alone.
                if (data == null) {
                    // Create the data if there is none
                    data = new PartyHudHealthRegistry.PlayerHudData(
                            e.hp,
                            e.maxHp,
                            e.absorption,
                            e.poison,
                            e.regen,
                            e.wither,
                            e.freezing
                    );
                } else {
                    // Update the data
                    data.hp = e.hp;
                    data.maxHp = e.maxHp;
                    data.absorption = e.absorption;
                    data.poison = e.poison;
                    data.regen = e.regen;
                    data.wither = e.wither;
                    data.freezing = e.freezing;
                    // Only the update branch sets lastUpdate, using wall-clock milliseconds from
                    // this client.
                    data.lastUpdate = System.currentTimeMillis();
                }

                // Store it in the client registry
                PartyHudHealthRegistry.setData(e.uuid, data);
            }
        });
    }

    @Override
    public Type<PlayerHealthSyncS2CPacket> type() {
        return TYPE;
    }
}

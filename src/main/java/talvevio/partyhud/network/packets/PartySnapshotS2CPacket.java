/*
 * Carries the receiver's full party picture from server to client: party id, leader, members,
 * names, favorites and display name. It uses a hand-written codec because the two ids may be null
 * and go on the wire as optionals. On the client thread, the handler replaces the party state,
 * registers each name in the global name registry, replaces the favorites and prunes health data
 * to the current members. Last, it refreshes the players screen if that screen is open. Each step
 * reads only this snapshot, so one packet fully resynchronises the HUD.
 */
package talvevio.partyhud.network.packets;

import talvevio.partyhud.client.PartyHudClientState;
import talvevio.partyhud.client.PartyHudFavoritesClient;
import talvevio.partyhud.client.PartyHudHealthRegistry;
import talvevio.partyhud.client.PartyHudPlayerRegistry;
import talvevio.partyhud.client.screen.PartyHudPlayersScreen;
import talvevio.partyhud.network.codec.PartyHudStreamCodecs;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server → Client: the receiver's party, its leader, members, names and favorites, and its display
 * name.
 */
public class PartySnapshotS2CPacket implements CustomPacketPayload {

    public static final Type<PartySnapshotS2CPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("partyhud", "party_snapshot_s2c"));

    /**
     * The encoder and decoder must keep the same field order: partyId, leaderId, members, names,
     * favorites, display name. A null id is written as an empty optional and decoded back to null.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PartySnapshotS2CPacket> STREAM_CODEC =
            StreamCodec.of(
                    (RegistryFriendlyByteBuf buf, PartySnapshotS2CPacket msg) -> {
                        ByteBufCodecs.optional(PartyHudStreamCodecs.UUID_CODEC).encode(buf, Optional.ofNullable(msg.partyId));
                        ByteBufCodecs.optional(PartyHudStreamCodecs.UUID_CODEC).encode(buf, Optional.ofNullable(msg.leaderId));
                        PartyHudStreamCodecs.UUID_LIST_CODEC.encode(buf, msg.members);
                        PartyHudStreamCodecs.UUID_STRING_MAP_CODEC.encode(buf, msg.names);
                        PartyHudStreamCodecs.UUID_LIST_CODEC.encode(buf, msg.favorites);
                        // Capped at 64 characters like other names; the constructor guarantees a
                        // non-null value here, because this codec cannot write null.
                        ByteBufCodecs.stringUtf8(64).encode(buf, msg.partyDisplayName);
                    },
                    (RegistryFriendlyByteBuf buf) -> new PartySnapshotS2CPacket(
                            ByteBufCodecs.optional(PartyHudStreamCodecs.UUID_CODEC).decode(buf).orElse(null),
                            ByteBufCodecs.optional(PartyHudStreamCodecs.UUID_CODEC).decode(buf).orElse(null),
                            PartyHudStreamCodecs.UUID_LIST_CODEC.decode(buf),
                            PartyHudStreamCodecs.UUID_STRING_MAP_CODEC.decode(buf),
                            PartyHudStreamCodecs.UUID_LIST_CODEC.decode(buf),
                            ByteBufCodecs.stringUtf8(64).decode(buf)
                    )
            );

    /**
     * Public but immutable: the collections below are unmodifiable copies, so handlers and callers
     * cannot change a snapshot after it is built.
     */
    public final UUID partyId;
    public final UUID leaderId;
    public final List<UUID> members;
    public final Map<UUID, String> names;
    public final List<UUID> favorites;
    public final String partyDisplayName;

    public PartySnapshotS2CPacket(
            UUID partyId,
            UUID leaderId,
            List<UUID> members,
            Map<UUID, String> names,
            List<UUID> favorites,
            String partyDisplayName
    ) {
        this.partyId = partyId;
        this.leaderId = leaderId;

        // A null collection becomes an empty one. List.copyOf and Map.copyOf reject null elements,
        // keys and values, so a members list containing null throws here rather than at encode
        // time.
        this.members = members != null ? List.copyOf(members) : List.of();
        this.names = names != null ? Map.copyOf(names) : Map.of();
        this.favorites = favorites != null ? List.copyOf(favorites) : List.of();

        // A null display name becomes an empty string, so the 64-character string codec always has
        // a value to write.
        this.partyDisplayName = partyDisplayName != null ? partyDisplayName : "";
    }

    public static void handle(PartySnapshotS2CPacket msg, IPayloadContext ctx) {
        // Every step touches client-only singletons and the current screen, so the work is queued
        // onto the client main thread.
        ctx.enqueueWork(() -> {
            // 1. Update the party state
            PartyHudClientState.setPartyState(
                    msg.partyId,
                    msg.partyDisplayName,
                    msg.leaderId,
                    msg.members,
                    msg.names
            );

            // 2. Register the names globally
            for (var entry : msg.names.entrySet()) {
                // Only adds or overwrites names; a player missing from this snapshot keeps
                // whatever the registry already holds for them.
                PartyHudPlayerRegistry.registerKnownName(entry.getKey(), entry.getValue());
            }

            // 3. Update the favorites
            PartyHudFavoritesClient.setFavorites(msg.favorites);

            // 4. Drop the health of non-members
            Set<UUID> partyMembers = new HashSet<>(msg.members);
            // Built from the members list alone, so an empty member list passes an empty set; the
            // leader and favorites are not added unless they appear in members.
            PartyHudHealthRegistry.retainOnly(partyMembers);

            // 5. Refresh the UI (if the screen is open)
            Minecraft mc = Minecraft.getInstance();
            Screen currentScreen = mc.screen;
            // Only an open PartyHudPlayersScreen is refreshed; any other screen, or none, leaves
            // the UI to read the updated state later.
            if (currentScreen instanceof PartyHudPlayersScreen screen) {
                screen.refresh();
            }
        });
    }

    @Override
    public Type<PartySnapshotS2CPacket> type() {
        return TYPE;
    }
}

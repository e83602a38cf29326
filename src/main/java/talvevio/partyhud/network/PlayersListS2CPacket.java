/*
 * Sends a list of players from server to client, each a PlayerEntry read through uuid() and
 * name(). Both STREAM_CODEC and the static encode/decode use a VarInt count followed by
 * UUID-then-string pairs. handle has an empty body.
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

public class PlayersListS2CPacket implements CustomPacketPayload {
    /**
     * Never null: a null constructor argument becomes an empty list, while a non-null list is kept
     * as is without copying.
     */
    private final List<PlayerEntry> players;

    public PlayersListS2CPacket(List<PlayerEntry> players) {
        this.players = players != null ? players : new ArrayList<>();
    }

    public List<PlayerEntry> players() { return players; }

    // ------------------------------------------------------------------
    // Custom payload wiring
    // ------------------------------------------------------------------

    public static final CustomPacketPayload.Type<PlayersListS2CPacket> TYPE =
            new CustomPacketPayload.Type<>(
                    ResourceLocation.fromNamespaceAndPath("partyhud", "players_list")
            );

    public static final StreamCodec<RegistryFriendlyByteBuf, PlayersListS2CPacket> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public PlayersListS2CPacket decode(RegistryFriendlyByteBuf buf) {
                    int size = buf.readVarInt();
                    List<PlayerEntry> list = new ArrayList<>();

                    for (int i = 0; i < size; i++) {
                        UUID id = buf.readUUID();
                        // A name longer than 256 characters makes readUtf throw rather than being
                        // cut, which aborts decoding of the whole packet.
                        String name = buf.readUtf(256);
                        list.add(new PlayerEntry(id, name));
                    }

                    return new PlayersListS2CPacket(list);
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, PlayersListS2CPacket msg) {
                    // The count goes first so decode knows how many UUID/name pairs to read; an
                    // empty list is one zero byte.
                    buf.writeVarInt(msg.players.size());
                    for (PlayerEntry e : msg.players) {
                        buf.writeUUID(e.uuid());
                        buf.writeUtf(e.name());
                    }
                }
            };



    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    // Static encode/decode helpers

    public static void encode(PlayersListS2CPacket msg, FriendlyByteBuf buf) {
        // Same layout as STREAM_CODEC.encode; both writers and both readers must stay in step.
        buf.writeVarInt(msg.players.size());
        for (PlayerEntry e : msg.players) {
            buf.writeUUID(e.uuid());
            buf.writeUtf(e.name());
        }
    }

    public static PlayersListS2CPacket decode(FriendlyByteBuf buf) {
        // Mirrors the codec's decode, including the 256-character read limit.
        int size = buf.readVarInt();
        List<PlayerEntry> list = new ArrayList<>();

        for (int i = 0; i < size; i++) {
            UUID id = buf.readUUID();
            String name = buf.readUtf(256);
            list.add(new PlayerEntry(id, name));
        }

        return new PlayersListS2CPacket(list);
    }

    /** Handler is intentionally empty here. */
    public static void handle(PlayersListS2CPacket packet, IPayloadContext ctx) {
    }
}

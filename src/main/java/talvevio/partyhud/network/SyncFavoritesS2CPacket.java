/*
 * Carries a player's full favorites list as UUIDs from server to client; MarkFavoriteC2SPacket
 * sends one after each change it applies. The encoding is a VarInt count followed by 16 bytes per
 * UUID, written the same way by STREAM_CODEC and the static encode/decode. handle has an empty
 * body.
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

/** Server → client: full favorites list. */
public class SyncFavoritesS2CPacket implements CustomPacketPayload {
    /**
     * Never null: a null argument becomes an empty list, while a non-null list is kept without
     * copying.
     */
    private final List<UUID> favorites;

    public SyncFavoritesS2CPacket(List<UUID> favorites) {
        this.favorites = favorites != null ? favorites : new ArrayList<>();
    }

    public List<UUID> favorites() { return favorites; }

    // ------------------------------------------------------------------
    // Custom payload wiring
    // ------------------------------------------------------------------

    public static final CustomPacketPayload.Type<SyncFavoritesS2CPacket> TYPE =
            new CustomPacketPayload.Type<>(
                    ResourceLocation.fromNamespaceAndPath("partyhud", "sync_favorites")
            );

    public static final StreamCodec<RegistryFriendlyByteBuf, SyncFavoritesS2CPacket> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public SyncFavoritesS2CPacket decode(RegistryFriendlyByteBuf buf) {
                    int size = buf.readVarInt();
                    // The count read first presizes the list; two favorites, for example, arrive
                    // as 1 count byte plus 32 UUID bytes.
                    List<UUID> list = new ArrayList<>(size);
                    for (int i = 0; i < size; i++) {
                        list.add(buf.readUUID());
                    }
                    return new SyncFavoritesS2CPacket(list);
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, SyncFavoritesS2CPacket msg) {
                    // Writes the list in its own iteration order, and decode rebuilds it in that
                    // same order, duplicates included.
                    buf.writeVarInt(msg.favorites.size());
                    for (UUID id : msg.favorites) {
                        buf.writeUUID(id);
                    }
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    // Static encode/decode helpers

    public static void encode(SyncFavoritesS2CPacket msg, FriendlyByteBuf buf) {
        // Must stay byte-for-byte identical to STREAM_CODEC.encode.
        buf.writeVarInt(msg.favorites.size());
        for (UUID id : msg.favorites) {
            buf.writeUUID(id);
        }
    }

    public static SyncFavoritesS2CPacket decode(FriendlyByteBuf buf) {
        int size = buf.readVarInt();
        List<UUID> list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            list.add(buf.readUUID());
        }
        return new SyncFavoritesS2CPacket(list);
    }

    /** Handler is intentionally empty here. */
    public static void handle(SyncFavoritesS2CPacket packet, IPayloadContext ctx) {
    }
}

/*
 * Carries a client's request to add or remove one player from the sender's favorites, encoded as a
 * UUID followed by a boolean. On the server, handle queues the work and applies the change to
 * PartyFavoritesSavedData for the sender and the sender's party id. It then replies with a
 * SyncFavoritesS2CPacket holding the sender's whole favorites list. STREAM_CODEC and the static
 * encode/decode pair write the same byte layout, so the two must change together.
 */
package talvevio.partyhud.network;

import talvevio.partyhud.server.PartyFavoritesSavedData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * targetId is the player being marked; add set to true sets the mark and set to false clears it.
 */
public record MarkFavoriteC2SPacket(UUID targetId, boolean add) implements CustomPacketPayload {
    public static final Type<MarkFavoriteC2SPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("partyhud", "mark_favorite"));

    public static final StreamCodec<RegistryFriendlyByteBuf, MarkFavoriteC2SPacket> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public MarkFavoriteC2SPacket decode(RegistryFriendlyByteBuf buf) {
                    // Read order must mirror encode: 16 UUID bytes, then one boolean byte.
                    return new MarkFavoriteC2SPacket(buf.readUUID(), buf.readBoolean());
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, MarkFavoriteC2SPacket msg) {
                    buf.writeUUID(msg.targetId);
                    buf.writeBoolean(msg.add);
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    // Static encode/decode helpers
    public static void encode(MarkFavoriteC2SPacket msg, FriendlyByteBuf buf) {
        // Same 17-byte layout as STREAM_CODEC.encode.
        buf.writeUUID(msg.targetId);
        buf.writeBoolean(msg.add);
    }

    public static MarkFavoriteC2SPacket decode(FriendlyByteBuf buf) {
        return new MarkFavoriteC2SPacket(buf.readUUID(), buf.readBoolean());
    }

    /** On the server: set or clear the favorite and sync the full favorites list back. */
    public static void handle(MarkFavoriteC2SPacket msg, IPayloadContext ctx) {
        // The change runs through enqueueWork so the saved data is touched on the server's main
        // thread rather than the network thread.
        ctx.enqueueWork(() -> {
            Player contextPlayer = ctx.player();
            // A context whose player is not a ServerPlayer is dropped with no change and no reply.
            if (contextPlayer instanceof ServerPlayer sender) {
                ServerLevel level = sender.serverLevel();
                PartyFavoritesSavedData data = PartyFavoritesSavedData.get(level);

                data.setFavorite(sender.getUUID(), data.getPartyId(sender.getUUID()), msg.targetId, msg.add);

                // Send back the full list of the sender's favorites
                List<UUID> favList = new ArrayList<>(data.getFavorites(sender.getUUID()));
                // The favorites were copied into a fresh ArrayList just above, so the outgoing
                // packet does not share the saved data's own collection.
                PacketDistributor.sendToPlayer(sender, new SyncFavoritesS2CPacket(favList));
            }
        });
    }
}

/*
 * Asks the server to push the sender's current party state out to that party's members. The
 * payload has no fields, so both codecs write nothing and the packet is recognised by its TYPE
 * alone. handle queues server-side work that looks up the sender's vanilla party and passes it,
 * together with the server, to PartyHudServerData.syncPartyToMembers.
 */
package talvevio.partyhud.network;

import talvevio.partyhud.server.PartyHudServerData;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client → server request to sync the current party state to the
 * sender's party members.
 */
public class RequestPartyStateC2SPacket implements CustomPacketPayload {

    public static final Type<RequestPartyStateC2SPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("partyhud", "request_party_state"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RequestPartyStateC2SPacket> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public RequestPartyStateC2SPacket decode(RegistryFriendlyByteBuf buf) {
                    // With nothing on the wire, decode just returns a fresh instance, and any two
                    // instances are interchangeable.
                    return new RequestPartyStateC2SPacket();
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, RequestPartyStateC2SPacket msg) {
                    // No fields to serialize
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    // Static encode/decode helpers

    public static void encode(RequestPartyStateC2SPacket msg, FriendlyByteBuf buf) {
        // No fields
    }

    public static RequestPartyStateC2SPacket decode(FriendlyByteBuf buf) {
        return new RequestPartyStateC2SPacket();
    }

    /**
     * Handle on the server: sync the party state to the sender's party members.
     */
    public static void handle(RequestPartyStateC2SPacket msg, IPayloadContext ctx) {
        // Queued so the party lookup and the sync run on the main server thread.
        ctx.enqueueWork(() -> {
            Player contextPlayer = ctx.player();
            // Only a ServerPlayer sender triggers a sync; any other context is ignored.
            if (contextPlayer instanceof ServerPlayer player) {
                // Whatever getVanillaParty returns is passed straight through, with no check here.
                PartyHudServerData.syncPartyToMembers(PartyHudServerData.getVanillaParty(player), player.getServer());
            }
        });
    }
}

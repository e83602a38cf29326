/*
 * Sends a client's request for its party state to be resent; the payload is empty, and on the
 * server thread the handler calls syncPartyStateToPlayer for the sending player.
 */
package talvevio.partyhud.network.packets;

import talvevio.partyhud.server.PartyHudServerData;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client → Server: the client asks for a full refresh of the party state.
 */
public class RequestPartyStateC2SPacket implements CustomPacketPayload {

    public static final Type<RequestPartyStateC2SPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("partyhud", "request_party_state_c2s"));

    /**
     * There are no fields, so a single shared instance stands for every request.
     */
    public static final RequestPartyStateC2SPacket INSTANCE = new RequestPartyStateC2SPacket();

    /**
     * A unit codec writes no bytes and always decodes to INSTANCE.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestPartyStateC2SPacket> STREAM_CODEC =
            StreamCodec.unit(INSTANCE);

    /**
     * Private so that INSTANCE is the only value, which keeps the unit codec correct.
     */
    private RequestPartyStateC2SPacket() {}

    public static void handle(RequestPartyStateC2SPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Requests whose context player is not a ServerPlayer get no response.
            if (ctx.player() instanceof ServerPlayer player) {
                PartyHudServerData.syncPartyStateToPlayer(player);
            }
        });
    }

    @Override
    public Type<RequestPartyStateC2SPacket> type() {
        return TYPE;
    }
}

/*
 * Sent by an invited client to accept an invitation. It names the inviter by UUID, and the server
 * passes that id together with the sending player to PartyHudServerData.acceptInvite, which
 * settles the outcome.
 */
package talvevio.partyhud.network.packets;

import talvevio.partyhud.network.codec.PartyHudStreamCodecs;
import talvevio.partyhud.server.PartyHudServerData;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class AcceptInviteC2SPacket implements CustomPacketPayload {
   public static final CustomPacketPayload.Type<AcceptInviteC2SPacket> TYPE = new CustomPacketPayload.Type(ResourceLocation.fromNamespaceAndPath("partyhud", "accept_invite_c2s"));
   /**
    * The wire form is only the inviter UUID, written by the shared UUID_CODEC; decoding rebuilds
    * the packet through the constructor.
    */
   public static final StreamCodec<RegistryFriendlyByteBuf, AcceptInviteC2SPacket> STREAM_CODEC = StreamCodec.composite(
      PartyHudStreamCodecs.UUID_CODEC, msg -> msg.inviterId, AcceptInviteC2SPacket::new
   );
   private final UUID inviterId;

   public AcceptInviteC2SPacket(UUID inviterId) {
      this.inviterId = inviterId;
   }

   public static void handle(AcceptInviteC2SPacket msg, IPayloadContext ctx) {
      // enqueueWork defers the party change to the main server thread, because the handler itself
      // may run on a network thread.
      ctx.enqueueWork(() -> {
         Player player = ctx.player();
         // A sender that is not a ServerPlayer is ignored without any reply.
         if (player instanceof ServerPlayer invited) {
            PartyHudServerData.acceptInvite(invited, msg.inviterId);
         }
      });
   }

   public CustomPacketPayload.Type<AcceptInviteC2SPacket> type() {
      return TYPE;
   }
}

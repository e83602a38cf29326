/*
 * Sent by an invited client to refuse an invitation. Its only content is the inviter's UUID, which
 * is forwarded with the refusing player to PartyHudServerData.declineInvite on the server thread.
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

public class DeclineInviteC2SPacket implements CustomPacketPayload {
   public static final CustomPacketPayload.Type<DeclineInviteC2SPacket> TYPE = new CustomPacketPayload.Type(
      ResourceLocation.fromNamespaceAndPath("partyhud", "decline_invite_c2s")
   );
   /**
    * Encoded exactly like the accept packet, a single UUID, so the two differ only in their TYPE
    * id and in the server method they reach.
    */
   public static final StreamCodec<RegistryFriendlyByteBuf, DeclineInviteC2SPacket> STREAM_CODEC = StreamCodec.composite(
      PartyHudStreamCodecs.UUID_CODEC, msg -> msg.inviterId, DeclineInviteC2SPacket::new
   );
   private final UUID inviterId;

   public DeclineInviteC2SPacket(UUID inviterId) {
      this.inviterId = inviterId;
   }

   public static void handle(DeclineInviteC2SPacket msg, IPayloadContext ctx) {
      // Work is queued to the main thread so that declining cannot change invite state while other
      // server logic is reading it.
      ctx.enqueueWork(() -> {
         Player player = ctx.player();
         if (player instanceof ServerPlayer invited) {
            PartyHudServerData.declineInvite(invited, msg.inviterId);
         }
      });
   }

   public CustomPacketPayload.Type<DeclineInviteC2SPacket> type() {
      return TYPE;
   }
}

/*
 * Asks the server to invite another player into the sender's party. The handler looks the target
 * up by UUID among online players. If the target is found, the request goes to
 * PartyHudServerData.sendInvite; if not, the inviter gets a chat message and nothing else happens.
 */
package talvevio.partyhud.network.packets;

import talvevio.partyhud.network.codec.PartyHudStreamCodecs;
import talvevio.partyhud.server.PartyHudServerData;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class InviteToPartyC2SPacket implements CustomPacketPayload {
   public static final CustomPacketPayload.Type<InviteToPartyC2SPacket> TYPE = new CustomPacketPayload.Type(
      ResourceLocation.fromNamespaceAndPath("partyhud", "invite_to_party_c2s")
   );
   /**
    * Only the target's UUID is sent; the inviter is taken from the connection, never from the
    * payload.
    */
   public static final StreamCodec<RegistryFriendlyByteBuf, InviteToPartyC2SPacket> STREAM_CODEC = StreamCodec.composite(
      PartyHudStreamCodecs.UUID_CODEC, msg -> msg.targetId, InviteToPartyC2SPacket::new
   );
   private final UUID targetId;

   public InviteToPartyC2SPacket(UUID targetId) {
      this.targetId = targetId;
   }

   public static void handle(InviteToPartyC2SPacket msg, IPayloadContext ctx) {
      ctx.enqueueWork(() -> {
         Player player = ctx.player();
         if (player instanceof ServerPlayer inviter) {
            // getPlayer searches only the online player list, so an id for a player who is offline
            // or unknown yields null.
            ServerPlayer target = inviter.server.getPlayerList().getPlayer(msg.targetId);
            if (target == null) {
               // This is a translatable key, so the client resolves the text in its own language;
               // the early return skips sendInvite.
               inviter.sendSystemMessage(Component.translatable("partyhud.chat.invite_failed_offline"));
               return;
            }

            PartyHudServerData.sendInvite(inviter, target);
         }
      });
   }

   public CustomPacketPayload.Type<InviteToPartyC2SPacket> type() {
      return TYPE;
   }
}

/*
 * Asks the server to remove a player from the sender's party. On the main thread, the handler
 * resolves the server and the online target, then calls PartyHudServerData.kickMember with both
 * players. The request is dropped silently whenever either lookup fails.
 */
package talvevio.partyhud.network.packets;

import talvevio.partyhud.network.codec.PartyHudStreamCodecs;
import talvevio.partyhud.server.PartyHudServerData;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class KickFromPartyC2SPacket implements CustomPacketPayload {
   public static final CustomPacketPayload.Type<KickFromPartyC2SPacket> TYPE = new CustomPacketPayload.Type(ResourceLocation.fromNamespaceAndPath("partyhud", "kick_from_party_c2s"));
   public static final StreamCodec<RegistryFriendlyByteBuf, KickFromPartyC2SPacket> STREAM_CODEC = StreamCodec.composite(
      PartyHudStreamCodecs.UUID_CODEC, msg -> msg.targetId, KickFromPartyC2SPacket::new
   );
   private final UUID targetId;

   public KickFromPartyC2SPacket(UUID targetId) {
      this.targetId = targetId;
   }

   public static void handle(KickFromPartyC2SPacket msg, IPayloadContext ctx) {
      ctx.enqueueWork(() -> {
         Player player = ctx.player();
         if (player instanceof ServerPlayer sender) {
            // getServer can be null, so the request ends here rather than risking a null
            // dereference further on.
            MinecraftServer server = sender.getServer();
            if (server == null) {
               return;
            }

            ServerPlayer target = server.getPlayerList().getPlayer(msg.targetId);
            // Unlike the invite packet, this gives no chat feedback. A kick aimed at an offline
            // player does nothing, which may leave that player listed until some other path
            // removes them.
            if (target == null) {
               return;
            }

            PartyHudServerData.kickMember(sender, target);
         }
      });
   }

   public CustomPacketPayload.Type<KickFromPartyC2SPacket> type() {
      return TYPE;
   }
}

/*
 * Requests that party leadership pass from the sender to the player with the given UUID. The
 * server hands both to PartyHudServerData.delegateLeader, with no checks added in this class.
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

public class DelegateLeaderC2SPacket implements CustomPacketPayload {
   public static final CustomPacketPayload.Type<DelegateLeaderC2SPacket> TYPE = new CustomPacketPayload.Type(ResourceLocation.fromNamespaceAndPath("partyhud", "delegate_leader_c2s"));
   /**
    * The whole payload is the proposed leader's UUID in the shared UUID codec.
    */
   public static final StreamCodec<RegistryFriendlyByteBuf, DelegateLeaderC2SPacket> STREAM_CODEC = StreamCodec.composite(
      PartyHudStreamCodecs.UUID_CODEC, msg -> msg.newLeaderId, DelegateLeaderC2SPacket::new
   );
   public final UUID newLeaderId;

   public DelegateLeaderC2SPacket(UUID newLeaderId) {
      this.newLeaderId = newLeaderId;
   }

   public static void handle(DelegateLeaderC2SPacket msg, IPayloadContext ctx) {
      ctx.enqueueWork(() -> {
         Player player = ctx.player();
         if (player instanceof ServerPlayer sender) {
            // The id is passed through as received. Whether the target is online, in the same
            // party, or the sender is actually leader is not checked here.
            PartyHudServerData.delegateLeader(sender, msg.newLeaderId);
         }
      });
   }

   public CustomPacketPayload.Type<DelegateLeaderC2SPacket> type() {
      return TYPE;
   }
}

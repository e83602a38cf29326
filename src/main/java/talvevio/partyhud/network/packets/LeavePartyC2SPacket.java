/*
 * Carries no data and tells the server to take the sending player out of whatever party they are
 * in, through PartyHudServerData.removeFromParty on the main server thread.
 */
package talvevio.partyhud.network.packets;

import talvevio.partyhud.server.PartyHudServerData;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class LeavePartyC2SPacket implements CustomPacketPayload {
   public static final CustomPacketPayload.Type<LeavePartyC2SPacket> TYPE = new CustomPacketPayload.Type(ResourceLocation.fromNamespaceAndPath("partyhud", "leave_party_c2s"));
   /**
    * With no fields, one shared instance is enough, and the private constructor keeps it the only
    * one.
    */
   public static final LeavePartyC2SPacket INSTANCE = new LeavePartyC2SPacket();
   /**
    * StreamCodec.unit writes no bytes and decodes every packet to INSTANCE, so the payload is
    * identified by its TYPE alone.
    */
   public static final StreamCodec<RegistryFriendlyByteBuf, LeavePartyC2SPacket> STREAM_CODEC = StreamCodec.unit(INSTANCE);

   private LeavePartyC2SPacket() {
   }

   public static void handle(LeavePartyC2SPacket msg, IPayloadContext ctx) {
      ctx.enqueueWork(() -> {
         Player player = ctx.player();
         if (player instanceof ServerPlayer sender) {
            PartyHudServerData.removeFromParty(sender);
         }
      });
   }

   public CustomPacketPayload.Type<LeavePartyC2SPacket> type() {
      return TYPE;
   }
}

/*
 * Carries a party name from a client to the server and creates a party led by the sender. The
 * handler trims the name and refuses an empty result before calling
 * PartyHudServerData.createParty, so that method only ever receives trimmed, non-blank names from
 * this packet.
 */
package talvevio.partyhud.network.packets;

import talvevio.partyhud.server.PartyHudServerData;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class CreatePartyC2SPacket implements CustomPacketPayload {
   public static final CustomPacketPayload.Type<CreatePartyC2SPacket> TYPE = new CustomPacketPayload.Type(ResourceLocation.fromNamespaceAndPath("partyhud", "create_party_c2s"));
   /**
    * stringUtf8(64) limits the name to 64 characters in both directions. A longer string fails to
    * encode or decode rather than being cut short.
    */
   public static final StreamCodec<RegistryFriendlyByteBuf, CreatePartyC2SPacket> STREAM_CODEC = StreamCodec.composite(
      ByteBufCodecs.stringUtf8(64), CreatePartyC2SPacket::partyName, CreatePartyC2SPacket::new
   );
   private final String partyName;

   public CreatePartyC2SPacket(String partyName) {
      this.partyName = partyName;
   }

   public String partyName() {
      return this.partyName;
   }

   public static void handle(CreatePartyC2SPacket msg, IPayloadContext ctx) {
      ctx.enqueueWork(() -> {
         Player player = ctx.player();
         if (player instanceof ServerPlayer sender) {
            // For example, " Red " reaches createParty as "Red", while "   " trims to "" and
            // creates nothing. A null name is treated like an empty one.
            String v = msg.partyName() != null ? msg.partyName().trim() : "";
            if (!v.isEmpty()) {
               PartyHudServerData.createParty(sender, v);
            }
         }
      });
   }

   public CustomPacketPayload.Type<CreatePartyC2SPacket> type() {
      return TYPE;
   }
}

/*
 * Lets a party leader hand leadership to another member. The client sends the new leader's UUID.
 * The server checks that the sender leads, checks that the target belongs to the sender's stored
 * party, and rewrites leaderId. It then marks the saved data dirty and syncs the party before
 * naming the new leader in chat.
 */
package talvevio.partyhud.network;

import talvevio.partyhud.server.PartyHudServerData;
import talvevio.partyhud.server.PartySavedData;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record DelegateLeaderC2SPacket(UUID newLeaderId) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<DelegateLeaderC2SPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("partyhud", "delegate_leader"));

    /**
     * The wire format is a single UUID, the same as the static encode and decode pair.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DelegateLeaderC2SPacket> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public DelegateLeaderC2SPacket decode(RegistryFriendlyByteBuf buf) {
            return new DelegateLeaderC2SPacket(buf.readUUID());
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, DelegateLeaderC2SPacket msg) {
            buf.writeUUID(msg.newLeaderId);
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void encode(DelegateLeaderC2SPacket msg, FriendlyByteBuf buf) {
        buf.writeUUID(msg.newLeaderId);
    }

    public static DelegateLeaderC2SPacket decode(FriendlyByteBuf buf) {
        return new DelegateLeaderC2SPacket(buf.readUUID());
    }

    public static void handle(DelegateLeaderC2SPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            if (!(player instanceof ServerPlayer sender)) return;

            UUID currentLeaderId = PartyHudServerData.getLeader(sender.getUUID(), sender);
            // Leadership is checked through PartyHudServerData and membership through
            // PartySavedData below, and both checks must pass. A null leader fails here too, since
            // equals(null) is false.
            if (!sender.getUUID().equals(currentLeaderId)) {
                sender.sendSystemMessage(Component.translatable("partyhud.chat.not_leader"));
                return;
            }

            PartySavedData data = PartySavedData.get(sender.serverLevel());
            PartySavedData.PartyInfo party = data.getPartyByMember(sender.getUUID());

            // A sender with no stored party, or a target UUID outside its member set, is rejected
            // before anything changes.
            if (party == null || !party.members.contains(msg.newLeaderId)) {
                sender.sendSystemMessage(Component.translatable("partyhud.chat.invalid_delegate"));
                return;
            }

            // 1. Change the party in the SavedData
            party.leaderId = msg.newLeaderId;
            // Marks the changed leaderId so the saved data is written on the next save.
            data.setDirty();

            // 2. Update and sync the state (this gives the whole party the new leaderId)
            PartyHudServerData.syncPartyToMembers(PartyHudServerData.getVanillaParty(sender), sender.getServer());

            // 3. Feedback with the resolved name
            ServerPlayer newLeaderPlayer = sender.getServer().getPlayerList().getPlayer(msg.newLeaderId);
            // The name is resolved only for an online player. An offline new leader is still set,
            // but the message names them "Unknown".
            Component nameComponent = newLeaderPlayer != null
                    ? Component.literal(newLeaderPlayer.getName().getString())
                    : Component.literal("Unknown");

            sender.sendSystemMessage(Component.translatable(
                    "partyhud.chat.delegated_leader",
                    nameComponent
            ));
        });
    }
}

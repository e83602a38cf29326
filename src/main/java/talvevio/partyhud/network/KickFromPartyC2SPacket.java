/*
 * Lets a party leader remove a member from their party. The client sends the target UUID. The
 * server confirms that the sender leads a party and that the target is online with the sender as
 * their leader. It then calls PartyHudCommands.forceLeave and tells both players.
 */
package talvevio.partyhud.network;

import talvevio.partyhud.server.PartyHudCommands;
import talvevio.partyhud.server.PartyHudServerData;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client -> Server: Kick a party member (leader only).
 */
public record KickFromPartyC2SPacket(UUID targetId) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<KickFromPartyC2SPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("partyhud", "kick_from_party"));

    public static final StreamCodec<RegistryFriendlyByteBuf, KickFromPartyC2SPacket> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public KickFromPartyC2SPacket decode(RegistryFriendlyByteBuf buf) {
                    return new KickFromPartyC2SPacket(buf.readUUID());
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, KickFromPartyC2SPacket msg) {
                    buf.writeUUID(msg.targetId);
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void encode(KickFromPartyC2SPacket msg, FriendlyByteBuf buf) {
        buf.writeUUID(msg.targetId);
    }

    public static KickFromPartyC2SPacket decode(FriendlyByteBuf buf) {
        return new KickFromPartyC2SPacket(buf.readUUID());
    }

    public static void handle(KickFromPartyC2SPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            if (!(player instanceof ServerPlayer sender)) return;

            // Verify sender is the party leader
            UUID leaderId = PartyHudServerData.getLeader(sender.getUUID(), sender);
            // Fails both for a player with no party (null leader) and for a plain member.
            if (leaderId == null || !leaderId.equals(sender.getUUID())) {
                sender.sendSystemMessage(Component.translatable("partyhud.chat.only_leader_can_kick"));
                return;
            }

            MinecraftServer server = sender.getServer();
            if (server == null) return;

            // Only online players are looked up, so an offline target cannot be kicked through
            // this packet.
            ServerPlayer kicked = server.getPlayerList().getPlayer(msg.targetId);
            if (kicked == null) return;

            // Only members of the sender's own party can be kicked
            UUID kickedLeaderId = PartyHudServerData.getLeader(kicked.getUUID(), sender);
            // Unlike the leader check, this check and the two returns above it end without any
            // message to the sender. A target in another party or in none stops here.
            if (kickedLeaderId == null || !kickedLeaderId.equals(sender.getUUID())) return;

            // Remove kicked player from party
            PartyHudCommands.forceLeave(kicked);
            // Both players are told only after forceLeave has run.
            kicked.sendSystemMessage(Component.translatable("partyhud.chat.kicked_from_party", sender.getName()));
            sender.sendSystemMessage(Component.translatable("partyhud.chat.you_kicked_player", kicked.getName()));
        });
    }
}

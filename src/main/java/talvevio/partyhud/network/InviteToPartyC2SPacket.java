/*
 * Sends a party invitation from a party leader to an online player. The handler runs a chain of
 * early-exit checks, each answering the inviter with its own chat message. It then records the
 * pending invite with addInvite. Finally it sends the target a chat line whose accept and decline
 * words run the matching partyhud command with the inviter's UUID.
 */
package talvevio.partyhud.network;

import talvevio.partyhud.server.PartyHudServerData;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record InviteToPartyC2SPacket(UUID targetId) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<InviteToPartyC2SPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("partyhud", "invite_to_party"));

    public static final StreamCodec<RegistryFriendlyByteBuf, InviteToPartyC2SPacket> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public InviteToPartyC2SPacket decode(RegistryFriendlyByteBuf buf) {
            return new InviteToPartyC2SPacket(buf.readUUID());
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, InviteToPartyC2SPacket msg) {
            buf.writeUUID(msg.targetId);
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void encode(InviteToPartyC2SPacket msg, FriendlyByteBuf buf) {
        buf.writeUUID(msg.targetId);
    }

    public static InviteToPartyC2SPacket decode(FriendlyByteBuf buf) {
        return new InviteToPartyC2SPacket(buf.readUUID());
    }

    public static void handle(InviteToPartyC2SPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            if (!(player instanceof ServerPlayer inviter)) return;

            UUID inviterId = inviter.getUUID();
            // Self-invites are rejected before any party lookup.
            if (inviterId.equals(msg.targetId)) {
                inviter.sendSystemMessage(Component.translatable("partyhud.chat.cannot_invite_self"));
                return;
            }

            UUID inviterLeaderId = PartyHudServerData.getLeader(inviterId, inviter);
            // A null leader means the inviter has no party. A leader other than the inviter means
            // a plain member, and only leaders may invite.
            if (inviterLeaderId == null) {
                inviter.sendSystemMessage(Component.translatable("partyhud.chat.must_create_party_first"));
                return;
            }
            if (!inviterLeaderId.equals(inviterId)) {
                inviter.sendSystemMessage(Component.translatable("partyhud.chat.only_leader_can_invite"));
                return;
            }

            ServerPlayer target = inviter.server.getPlayerList().getPlayer(msg.targetId);
            // Only online players can be invited, so an offline UUID stops here.
            if (target == null) {
                inviter.sendSystemMessage(Component.translatable("partyhud.chat.invite_failed_offline"));
                return;
            }

            UUID targetLeaderId = PartyHudServerData.getLeader(target.getUUID(), inviter);
            // The target's leader decides the case. Null means the target is free to invite, and
            // another player's UUID means another party. The inviter's own UUID means the target
            // is already a member. Example: if B leads a party holding T, A inviting T gets the
            // message naming T.
            if (targetLeaderId != null && !targetLeaderId.equals(inviterId)) {
                inviter.sendSystemMessage(Component.translatable("partyhud.chat.target_already_in_party", target.getName()));
                return;
            }
            if (targetLeaderId != null && targetLeaderId.equals(inviterId)) {
                inviter.sendSystemMessage(Component.translatable("partyhud.chat.target_already_in_your_party", target.getName()));
                return;
            }

            // The invite is stored before the target sees any clickable text.
            PartyHudServerData.addInvite(inviterId, target.getUUID());

            Component base = Component.translatable("partyhud.chat.invite", inviter.getName());
            // Clickable accept/decline run the matching partyhud commands
            String inviterUuidStr = inviterId.toString();
            // Accept is underlined green (0x00FF00) and decline underlined red (0xFF0000).
            Component accept = Component.translatable("partyhud.chat.accept").setStyle(
                Style.EMPTY.withUnderlined(true).withColor(0x00FF00)
                    .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/partyhud accept " + inviterUuidStr))
            );
            Component decline = Component.translatable("partyhud.chat.decline").setStyle(
                Style.EMPTY.withUnderlined(true).withColor(0xFF0000)
                    .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/partyhud decline " + inviterUuidStr))
            );

            // An empty literal roots the message, so base, accept and decline are siblings
            // separated by single spaces, each keeping its own style.
            Component full = Component.literal("")
                    .append(base)
                    .append(Component.literal(" "))
                    .append(accept)
                    .append(Component.literal(" "))
                    .append(decline);

            target.sendSystemMessage(full);

            inviter.sendSystemMessage(Component.translatable("partyhud.chat.invite_sent", target.getName()));
        });
    }
}

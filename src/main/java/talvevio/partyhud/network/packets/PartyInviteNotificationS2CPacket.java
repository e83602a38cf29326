/*
 * Tells a client that another player has sent them a party invite, carrying the inviter's UUID and
 * display name. On the client thread, the invite is recorded in the client invite state first, and
 * then a translatable chat notice with the inviter's name is shown.
 */
package talvevio.partyhud.network.packets;

import talvevio.partyhud.client.PartyHudInviteClientState;
import talvevio.partyhud.network.codec.PartyHudStreamCodecs;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class PartyInviteNotificationS2CPacket implements CustomPacketPayload {

    public static final Type<PartyInviteNotificationS2CPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("partyhud", "party_invite_notification_s2c"));

    /**
     * The inviter name is written as UTF-8 and capped at 64 characters; a longer name makes
     * encoding fail, so senders must keep names within that limit.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PartyInviteNotificationS2CPacket> STREAM_CODEC =
            StreamCodec.composite(
                    PartyHudStreamCodecs.UUID_CODEC, msg -> msg.inviterId,
                    ByteBufCodecs.stringUtf8(64), msg -> msg.inviterName,
                    PartyInviteNotificationS2CPacket::new
            );

    private final UUID inviterId;
    private final String inviterName;

    public PartyInviteNotificationS2CPacket(UUID inviterId, String inviterName) {
        this.inviterId = inviterId;
        this.inviterName = inviterName;
    }

    public static void handle(PartyInviteNotificationS2CPacket msg, IPayloadContext ctx) {
        // Runs on the client main thread, since both the invite state and the local player are
        // client-side objects.
        ctx.enqueueWork(() -> {
            // The name goes to the client state
            PartyHudInviteClientState.addInvite(msg.inviterId, msg.inviterName);

            Minecraft mc = Minecraft.getInstance();
            // With no local player (for example, outside a world), only the chat line is skipped;
            // the invite has already been stored above.
            if (mc.player != null) {
                mc.player.sendSystemMessage(Component.translatable("partyhud.chat.invite_notice", msg.inviterName));
            }
        });
    }

    /**
     * Read-only accessors; the handler itself reads the private fields directly.
     */
    public UUID getInviterId() { return inviterId; }
    public String getInviterName() { return inviterName; }

    @Override
    public Type<PartyInviteNotificationS2CPacket> type() {
        return TYPE;
    }
}

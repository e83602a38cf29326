/*
 * Carries a client's request to teleport to a party member as a single UUID, with two equivalent
 * wire paths: STREAM_CODEC for payload registration and the static encode/decode pair for a plain
 * FriendlyByteBuf. The handler runs on the server's work queue and checks three things in order:
 * the op-only config, whether the target is in the sender's party, and whether the target is
 * online. It stops with a chat message at the first failed check; otherwise it moves the sender
 * onto the target's level, position and facing.
 */
package talvevio.partyhud.network;

import talvevio.partyhud.config.CommonConfig;
import talvevio.partyhud.server.PartyHudServerData;

import java.util.Set;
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

public record TeleportToPartyMemberC2SPacket(UUID targetId) implements CustomPacketPayload {

    /**
     * Identifies the payload on the wire as partyhud:teleport_to_member.
     */
    public static final CustomPacketPayload.Type<TeleportToPartyMemberC2SPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("partyhud", "teleport_to_member"));

    /**
     * Writes and reads only the 16-byte UUID, so decode must read exactly what encode writes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TeleportToPartyMemberC2SPacket> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public TeleportToPartyMemberC2SPacket decode(RegistryFriendlyByteBuf buf) {
                    return new TeleportToPartyMemberC2SPacket(buf.readUUID());
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, TeleportToPartyMemberC2SPacket msg) {
                    buf.writeUUID(msg.targetId);
                }
            };

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Same layout as STREAM_CODEC, for callers that work with a plain FriendlyByteBuf.
     */
    public static void encode(TeleportToPartyMemberC2SPacket msg, FriendlyByteBuf buf) {
        buf.writeUUID(msg.targetId);
    }
    public static TeleportToPartyMemberC2SPacket decode(FriendlyByteBuf buf) {
        return new TeleportToPartyMemberC2SPacket(buf.readUUID());
    }

    public static void handle(TeleportToPartyMemberC2SPacket msg, IPayloadContext ctx) {
        // enqueueWork defers the checks and the teleport to the main server thread, where the
        // player list is read and entities are moved.
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            if (!(player instanceof ServerPlayer sender)) return;

            // When TP_ONLY_OPS is on, only senders with permission level 2 or above may teleport.
            if (CommonConfig.TP_ONLY_OPS.get() && !sender.hasPermissions(2)) {
                sender.sendSystemMessage(Component.translatable("partyhud.chat.insufficient_perms"));
                return;
            }

            Set<UUID> party = PartyHudServerData.getPartyOf(sender);
            // A null result means the sender has no party; otherwise the target must be listed in
            // it.
            if (party == null || !party.contains(msg.targetId)) {
                sender.sendSystemMessage(Component.translatable("partyhud.chat.not_party_member"));
                return;
            }

            ServerPlayer target = sender.getServer().getPlayerList().getPlayer(msg.targetId);
            if (target == null) {
                sender.sendSystemMessage(Component.translatable("partyhud.chat.target_offline"));
                return;
            }

            // Copies the target's level, coordinates, yaw (getYRot) and pitch (getXRot), so the
            // sender arrives in the same dimension facing the same way.
            sender.teleportTo(
                    target.serverLevel(),
                    target.getX(),
                    target.getY(),
                    target.getZ(),
                    target.getYRot(),
                    target.getXRot()
            );
            sender.sendSystemMessage(Component.translatable("partyhud.chat.tp_success", target.getName().getString()));
        });
    }
}

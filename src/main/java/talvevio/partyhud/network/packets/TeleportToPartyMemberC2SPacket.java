/*
 * Asks the server to teleport the sending player to a member of their party. On the server thread,
 * the checks run in order: operator permission when the config requires it, not targeting oneself,
 * the target being in the sender's party, the target being online, and the sender being in the
 * target's party. Each failed check ends the request, most with a translatable chat message,
 * though self-targeting and a missing server end silently. When every check passes, the sender
 * moves to the target's level, position and facing.
 */
package talvevio.partyhud.network.packets;

import talvevio.partyhud.config.CommonConfig;
import talvevio.partyhud.network.codec.PartyHudStreamCodecs;
import talvevio.partyhud.server.PartyHudServerData;

import java.util.Set;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client → Server: teleports the sender to a member of their party.
 */
public class TeleportToPartyMemberC2SPacket implements CustomPacketPayload {

    public static final Type<TeleportToPartyMemberC2SPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("partyhud", "teleport_to_party_member_c2s"));

    /**
     * Only the target UUID is sent; the sender is always taken from the connection context, never
     * from the payload.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TeleportToPartyMemberC2SPacket> STREAM_CODEC =
            StreamCodec.composite(
                    PartyHudStreamCodecs.UUID_CODEC, msg -> msg.targetId,
                    TeleportToPartyMemberC2SPacket::new
            );

    private final UUID targetId;

    public TeleportToPartyMemberC2SPacket(UUID targetId) {
        this.targetId = targetId;
    }

    public static void handle(TeleportToPartyMemberC2SPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer sender) {

                // 1. Permission check
                if (CommonConfig.TP_ONLY_OPS.get() && !sender.hasPermissions(2)) {
                    // Shown only when TP_ONLY_OPS is on and the sender lacks permission level 2;
                    // with the option off, this check always passes.
                    sender.sendSystemMessage(Component.translatable("partyhud.chat.insufficient_perms"));
                    return;
                }

                // 2. Not to yourself
                if (sender.getUUID().equals(msg.targetId)) return;

                // 3. The sender's party (through PartyHudServerData)
                Set<UUID> party = PartyHudServerData.getPartyOf(sender);
                // An empty set means the sender has no party, which is reported as "not a party
                // member" just like a target outside the party.
                if (party.isEmpty() || !party.contains(msg.targetId)) {
                    sender.sendSystemMessage(Component.translatable("partyhud.chat.not_party_member"));
                    return;
                }

                // 4. Find the target through the MinecraftServer
                MinecraftServer server = sender.getServer();
                // With no server, the request ends without any message.
                if (server == null) return;

                // Lookup by UUID among online players only, so an offline party member gives null.
                ServerPlayer target = server.getPlayerList().getPlayer(msg.targetId);
                if (target == null) {
                    sender.sendSystemMessage(Component.translatable("partyhud.chat.target_offline"));
                    return;
                }

                // 5. Check the party both ways with getPartyOf
                Set<UUID> targetParty = PartyHudServerData.getPartyOf(target);
                // The reverse check means both players' party sets must list each other; if only
                // the sender's set contains the target, the teleport is refused.
                if (targetParty.isEmpty() || !targetParty.contains(sender.getUUID())) {
                    sender.sendSystemMessage(Component.translatable("partyhud.chat.not_party_member"));
                    return;
                }

                // 6. Teleport
                sender.teleportTo(
                        target.serverLevel(),
                        target.getX(),
                        target.getY(),
                        target.getZ(),
                        target.getYRot(),
                        target.getXRot()
                );

                // Confirms with the target's name, and is sent only after teleportTo has been
                // called.
                sender.sendSystemMessage(Component.translatable("partyhud.chat.tp_success", target.getName()));
            }
        });
    }

    @Override
    public Type<TeleportToPartyMemberC2SPacket> type() {
        return TYPE;
    }
}

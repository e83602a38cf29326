/*
 * Sends one player's remaining revival tick count from server to client; on the client thread, the
 * handler stores that count in the hardcore revival client data under the player's UUID.
 */
package talvevio.partyhud.network.packets;

import talvevio.partyhud.compat.hardcorerevival.client.PartyHudHardcoreRevivalClientData;
import talvevio.partyhud.network.codec.PartyHudStreamCodecs;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class SyncHardcoreRevivalStatusS2CPacket implements CustomPacketPayload {

    public static final Type<SyncHardcoreRevivalStatusS2CPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("partyhud", "sync_hardcore_revival_status_s2c"));

    /**
     * The count is a VAR_INT, so small non-negative values take one or two bytes, while any
     * negative value always takes five.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncHardcoreRevivalStatusS2CPacket> STREAM_CODEC =
            StreamCodec.composite(
                    PartyHudStreamCodecs.UUID_CODEC, msg -> msg.playerId,
                    ByteBufCodecs.VAR_INT, msg -> msg.ticksLeft,
                    SyncHardcoreRevivalStatusS2CPacket::new
            );

    private final UUID playerId;
    private final int ticksLeft;

    public SyncHardcoreRevivalStatusS2CPacket(UUID playerId, int ticksLeft) {
        this.playerId = playerId;
        this.ticksLeft = ticksLeft;
    }

    public static void handle(SyncHardcoreRevivalStatusS2CPacket msg, IPayloadContext ctx) {
        // Stores the count as received, with no range check; interpreting zero or negative values
        // is left to the client data class.
        ctx.enqueueWork(() -> PartyHudHardcoreRevivalClientData.setTicksLeft(msg.playerId, msg.ticksLeft));
    }

    @Override
    public Type<SyncHardcoreRevivalStatusS2CPacket> type() {
        return TYPE;
    }
}

/*
 * Sends one player's revive state from server to client: whether they are fallen, plus a tick
 * count. On the client thread, the handler passes all three values to the client data.
 */
package talvevio.partyhud.network.packets;

import talvevio.partyhud.compat.reviveme.client.PartyHudReviveMeClientData;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SyncReviveMeStatusS2CPacket(UUID playerId, boolean fallen, int ticksLeft) implements CustomPacketPayload {
    public static final Type<SyncReviveMeStatusS2CPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("partyhud", "sync_reviveme_status"));


    /**
     * A private UUID codec, written as two longs through readUUID and writeUUID, so this record
     * does not depend on the shared codec class.
     */
    private static final StreamCodec<RegistryFriendlyByteBuf, UUID> UUID_CODEC = new StreamCodec<>() {
        @Override public UUID decode(RegistryFriendlyByteBuf buffer) { return buffer.readUUID(); }
        @Override public void encode(RegistryFriendlyByteBuf buffer, UUID value) { buffer.writeUUID(value); }
    };

    /**
     * Wire order is player UUID, fallen flag, tick count, matching the record's component order
     * used by the canonical constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncReviveMeStatusS2CPacket> STREAM_CODEC = StreamCodec.composite(
            UUID_CODEC, SyncReviveMeStatusS2CPacket::playerId,
            ByteBufCodecs.BOOL, SyncReviveMeStatusS2CPacket::fallen,
            ByteBufCodecs.VAR_INT, SyncReviveMeStatusS2CPacket::ticksLeft,
            SyncReviveMeStatusS2CPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SyncReviveMeStatusS2CPacket packet, IPayloadContext context) {
        // All three values go through in a single call, so the fallen flag and the tick count are
        // always updated together.
        context.enqueueWork(() -> {PartyHudReviveMeClientData.setFallen(packet.playerId(), packet.fallen(), packet.ticksLeft());});
    }
}

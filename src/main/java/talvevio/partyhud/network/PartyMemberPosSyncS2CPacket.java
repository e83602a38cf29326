package talvevio.partyhud.network;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Server → client: positions of party members, for the tracker.
 */
public record PartyMemberPosSyncS2CPacket(List<Entry> entries) implements CustomPacketPayload {

    public record Entry(UUID uuid, ResourceLocation dimension, double x, double y, double z) {
    }

    public static final CustomPacketPayload.Type<PartyMemberPosSyncS2CPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("partyhud", "party_member_pos_sync"));

    /**
     * Layout: a VarInt count, then per entry the UUID, the dimension's namespace and path, and
     * three doubles.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PartyMemberPosSyncS2CPacket> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> {
                buf.writeVarInt(msg.entries.size());
                for (Entry e : msg.entries) {
                    buf.writeUUID(e.uuid);
                    buf.writeUtf(e.dimension.getNamespace(), 64);
                    buf.writeUtf(e.dimension.getPath(), 256);
                    buf.writeDouble(e.x);
                    buf.writeDouble(e.y);
                    buf.writeDouble(e.z);
                }
            },
            buf -> {
                int size = buf.readVarInt();
                List<Entry> entries = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    entries.add(new Entry(buf.readUUID(), ResourceLocation.fromNamespaceAndPath(buf.readUtf(64), buf.readUtf(256)),
                            buf.readDouble(), buf.readDouble(), buf.readDouble()));
                }
                return new PartyMemberPosSyncS2CPacket(entries);
            }
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

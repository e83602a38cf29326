package talvevio.partyhud.network.codec;

import talvevio.partyhud.network.packets.PlayerHealthSyncS2CPacket;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/**
 * Wire forms shared by the partyhud payloads. Lists and maps are a VarInt count followed by their
 * elements; both sides must agree, so a change here needs a new protocol version in
 * PartyHudNetwork.
 */
public final class PartyHudStreamCodecs {

    /**
     * Two longs, 16 bytes in all.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, UUID> UUID_CODEC = StreamCodec.of(
            FriendlyByteBuf::writeUUID,
            FriendlyByteBuf::readUUID
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, List<UUID>> UUID_LIST_CODEC = list(UUID_CODEC);

    /**
     * Names are capped at 64 characters, like the other strings of this protocol.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Map<UUID, String>> UUID_STRING_MAP_CODEC = StreamCodec.of(
            (buf, map) -> {
                buf.writeVarInt(map.size());
                for (Map.Entry<UUID, String> e : map.entrySet()) {
                    buf.writeUUID(e.getKey());
                    buf.writeUtf(e.getValue(), 64);
                }
            },
            buf -> {
                int size = buf.readVarInt();
                Map<UUID, String> map = new LinkedHashMap<>();
                for (int i = 0; i < size; i++) map.put(buf.readUUID(), buf.readUtf(64));
                return map;
            }
    );

    /**
     * Per entry: UUID, hp, max hp, absorption, then the poison, regen, wither and freezing flags.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, List<PlayerHealthSyncS2CPacket.Entry>> HEALTH_ENTRY_LIST_CODEC = list(StreamCodec.of(
            (buf, e) -> {
                buf.writeUUID(e.uuid);
                buf.writeFloat(e.hp);
                buf.writeFloat(e.maxHp);
                buf.writeFloat(e.absorption);
                buf.writeBoolean(e.poison);
                buf.writeBoolean(e.regen);
                buf.writeBoolean(e.wither);
                buf.writeBoolean(e.freezing);
            },
            buf -> new PlayerHealthSyncS2CPacket.Entry(buf.readUUID(), buf.readFloat(), buf.readFloat(), buf.readFloat(),
                    buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean())
    ));

    private PartyHudStreamCodecs() {}

    /**
     * A VarInt count, then each element.
     */
    private static <T> StreamCodec<RegistryFriendlyByteBuf, List<T>> list(StreamCodec<RegistryFriendlyByteBuf, T> element) {
        return StreamCodec.of(
                (buf, list) -> {
                    buf.writeVarInt(list.size());
                    for (T value : list) element.encode(buf, value);
                },
                buf -> {
                    int size = buf.readVarInt();
                    List<T> list = new ArrayList<>(size);
                    for (int i = 0; i < size; i++) list.add(element.decode(buf));
                    return list;
                }
        );
    }
}

/*
 * Carries a target player's UUID and an add-or-remove flag from client to server, where the
 * sender's favorite is recorded in per-world saved data. The handler runs on the server's main
 * thread and first looks up the sender's vanilla team. With no team, it clears every favorite the
 * sender has and ignores the target and the flag. With a team, the favorite is stored under an id
 * derived from the team name. Either branch finishes by sending the sender a fresh party snapshot,
 * so the client's favorites list matches the stored state.
 */
package talvevio.partyhud.network.packets;

import talvevio.partyhud.network.codec.PartyHudStreamCodecs;
import talvevio.partyhud.server.PartyFavoritesSavedData;
import talvevio.partyhud.server.PartyHudServerData;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.PlayerTeam;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client → Server: marks or unmarks a party member as a favorite, kept in the world's saved data.
 */
public class MarkFavoriteC2SPacket implements CustomPacketPayload {

    public static final Type<MarkFavoriteC2SPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("partyhud", "mark_favorite_c2s"));

    /**
     * The wire order is the target UUID, then the boolean, and the constructor receives them in
     * that order, so both sides must change together.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MarkFavoriteC2SPacket> STREAM_CODEC =
            StreamCodec.composite(
                    PartyHudStreamCodecs.UUID_CODEC, msg -> msg.targetId,
                    ByteBufCodecs.BOOL, msg -> msg.add,
                    MarkFavoriteC2SPacket::new
            );

    private final UUID targetId;
    private final boolean add;

    public MarkFavoriteC2SPacket(UUID targetId, boolean add) {
        this.targetId = targetId;
        this.add = add;
    }

    public static void handle(MarkFavoriteC2SPacket msg, IPayloadContext ctx) {
        // Deferred to the main thread because teams and saved data are touched; the network thread
        // must not touch them.
        ctx.enqueueWork(() -> {
            // If the context player is not a ServerPlayer, the whole request is dropped without a
            // reply.
            if (ctx.player() instanceof ServerPlayer sender) {

                // 1. FIND THE PARTY TEAM
                PlayerTeam team = PartyHudServerData.getVanillaParty(sender);

                // 2. SOLO CHECK: No team = No party = Clear favorites
                if (team == null) {
                    // Clearing here does not depend on msg.add; even a request to add a favorite
                    // wipes the sender's list while they have no team.
                    PartyFavoritesSavedData.get(sender.serverLevel()).clearFavorites(sender.getUUID());
                    PartyHudServerData.sendPartySnapshotToPlayer(sender);
                    return;
                }

                // 3. Create the partyId (UUID) from the team name
                UUID partyId = UUID.nameUUIDFromBytes(team.getName().getBytes(StandardCharsets.UTF_8));

                // 4. STORE THE FAVORITE
                PartyFavoritesSavedData data = PartyFavoritesSavedData.get(sender.serverLevel());
                // partyId comes from UUID.nameUUIDFromBytes, a name-based hash, so the same team
                // name always gives the same id. A team recreated with the same name maps to the
                // same favorites, while a renamed team gets a new id.
                data.setFavorite(sender.getUUID(), partyId, msg.targetId, msg.add);

                // 5. SYNC BACK
                PartyHudServerData.sendPartySnapshotToPlayer(sender);
            }
        });
    }

    @Override
    public Type<MarkFavoriteC2SPacket> type() {
        return TYPE;
    }
}

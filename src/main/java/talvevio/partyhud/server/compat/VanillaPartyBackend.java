/*
 * Keeps parties in PartySavedData and routes membership changes through PartyHudServerData.
 * Lookups find the party that contains the player and read its leader or members. Creation refuses
 * a player who is already in a party, then records the new party and pushes it to members and to a
 * vanilla scoreboard team.
 */
package talvevio.partyhud.server.compat;

import talvevio.partyhud.server.PartyHudServerData;
import talvevio.partyhud.server.PartySavedData;
import talvevio.partyhud.server.PartyVanillaTeamSync;

import java.util.Collections;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class VanillaPartyBackend implements PartyBackend {
    @Override
    public boolean isActive(MinecraftServer server) {
        // Always active in vanilla
        return true;
    }

    @Override
    public UUID getLeader(MinecraftServer server, UUID playerId) {
        PartySavedData data = PartySavedData.get(server.overworld());
        PartySavedData.PartyInfo party = data.getPartyByMember(playerId);
        // Returns null when the player belongs to no party.
        return party != null ? party.leaderId : null;
    }

    @Override
    public Set<UUID> getPartyMembers(MinecraftServer server, UUID playerId) {
        PartySavedData data = PartySavedData.get(server.overworld());
        PartySavedData.PartyInfo party = data.getPartyByMember(playerId);
        // Callers get a read-only view of the stored members, so they cannot change the party
        // through the returned set.
        return (party == null) ? Collections.emptySet()
                : Collections.unmodifiableSet(party.members);
    }

    @Override
    public boolean createParty(ServerPlayer leader, String name) {
        PartySavedData data = PartySavedData.get(leader.serverLevel());
        if (data.getPartyByMember(leader.getUUID()) != null) {
            leader.sendSystemMessage(Component.translatable("partyhud.chat.already_in_party"));
            return false;
        }
        PartySavedData.PartyInfo info = data.createNamedParty(leader, name);
        // Both syncs run only after createNamedParty has stored the new party.
        PartyHudServerData.syncPartyToMembers(PartyHudServerData.getVanillaParty(leader), leader.getServer());
        PartyVanillaTeamSync.syncPartyTeam(leader.getServer(), info);
        leader.sendSystemMessage(Component.translatable("partyhud.chat.party_created", info.partyName));
        return true;
    }

    @Override
    public boolean addToParty(ServerPlayer leader, ServerPlayer newMember) {
        // The delegate's outcome is not checked, so this method reports true on every call.
        PartyHudServerData.createOrAddToParty(leader, newMember);
        return true;
    }

    @Override
    public boolean leaveParty(ServerPlayer member) {
        PartyHudServerData.removeFromParty(member);
        return true;
    }
}

/*
 * Party backend used when the ftbteams mod is loaded: it counts as active on that check alone, yet
 * its lookups report no leader and no members, and each party change returns false without
 * altering any state.
 */
package talvevio.partyhud.server.compat;

import java.util.Collections;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;

public class FtbTeamsBackend implements PartyBackend {
    @Override
    public boolean isActive(MinecraftServer server) {
        return ModList.get().isLoaded("ftbteams");
    }
    @Override
    public UUID getLeader(MinecraftServer server, UUID playerId) {
        // Null here matches what the vanilla backend returns for a player who is in no party.
        return null;
    }
    @Override
    public Set<UUID> getPartyMembers(MinecraftServer server, UUID playerId) {
        return Collections.emptySet();
    }

    @Override
    public boolean createParty(ServerPlayer leader, String name) {
        return false;
    }

    @Override
    public boolean addToParty(ServerPlayer leader, ServerPlayer newMember) {
        return false;
    }

    @Override
    public boolean leaveParty(ServerPlayer member) {
        return false;
    }
}

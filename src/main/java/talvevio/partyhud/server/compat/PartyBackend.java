/*
 * Contract for a party source: the loader asks isActive, then callers look up a player's leader
 * and members by UUID or change membership, with each change reporting success as a boolean.
 */
package talvevio.partyhud.server.compat;

import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public interface PartyBackend {
    boolean isActive(MinecraftServer server);

    // Leader lookup
    UUID getLeader(MinecraftServer server, UUID playerId);

    // Member lookup
    Set<UUID> getPartyMembers(MinecraftServer server, UUID playerId);

    // Party changes
    boolean createParty(ServerPlayer leader, String name);
    boolean addToParty(ServerPlayer leader, ServerPlayer newMember);
    boolean leaveParty(ServerPlayer member);
}

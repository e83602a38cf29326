package talvevio.partyhud.server.compat;

import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Lookups return null or an empty set for players without a party; mutations return false when
 * refused.
 */
public interface PartyBackend {
    boolean isActive(MinecraftServer server);

    // Consulta de líder
    UUID getLeader(MinecraftServer server, UUID playerId);

    // Consulta de miembros
    Set<UUID> getPartyMembers(MinecraftServer server, UUID playerId);

    // Mutación de party
    boolean createParty(ServerPlayer leader, String name);
    boolean addToParty(ServerPlayer leader, ServerPlayer newMember);
    boolean leaveParty(ServerPlayer member);
}

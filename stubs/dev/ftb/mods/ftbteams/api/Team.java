// Stand-in for FTB Teams' Team.
package dev.ftb.mods.ftbteams.api;

import java.util.Collection;
import java.util.Set;
import java.util.UUID;

import dev.ftb.mods.ftbteams.api.property.TeamProperty;
import net.minecraft.server.level.ServerPlayer;

public interface Team {
    UUID getId();

    UUID getOwner();

    Set<UUID> getMembers();

    Collection<ServerPlayer> getOnlineMembers();

    boolean isPartyTeam();

    <T> T getProperty(TeamProperty<T> property);

    <T> void setProperty(TeamProperty<T> property, T value);
}

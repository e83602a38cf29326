// Stand-in for FTB Teams' team base: id, owner, members and properties.
package dev.ftb.mods.ftbteams.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.event.TeamEvent;
import dev.ftb.mods.ftbteams.api.event.TeamPropertiesChangedEvent;
import dev.ftb.mods.ftbteams.api.property.TeamProperty;
import net.minecraft.server.level.ServerPlayer;

public abstract class AbstractTeam implements Team {
    protected final TeamManagerImpl manager;
    protected final Set<UUID> members = new LinkedHashSet<>();
    private final UUID id;
    /**
     * Held only in memory in this stub; FTB Teams saves team data with the world.
     */
    private final Map<TeamProperty<?>, Object> properties = new HashMap<>();
    protected UUID owner;

    protected AbstractTeam(TeamManagerImpl manager, UUID id, UUID owner) {
        this.manager = manager;
        this.id = id;
        this.owner = owner;
        members.add(owner);
    }

    @Override public UUID getId() { return id; }

    @Override public UUID getOwner() { return owner; }

    @Override public Set<UUID> getMembers() { return Set.copyOf(members); }

    @Override
    public Collection<ServerPlayer> getOnlineMembers() {
        List<ServerPlayer> online = new ArrayList<>();
        for (UUID member : members) {
            ServerPlayer p = manager.server().getPlayerList().getPlayer(member);
            if (p != null) online.add(p);
        }
        return online;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getProperty(TeamProperty<T> property) {
        return (T) properties.getOrDefault(property, property.getDefaultValue());
    }

    /** Sets a property without an event, as a new team gets its first values. */
    <T> void initProperty(TeamProperty<T> property, T value) { properties.put(property, value); }

    @Override
    public <T> void setProperty(TeamProperty<T> property, T value) {
        if (value.equals(properties.put(property, value))) return;
        TeamEvent.fire(TeamEvent.PROPERTIES_CHANGED, new TeamPropertiesChangedEvent(this));
    }
}

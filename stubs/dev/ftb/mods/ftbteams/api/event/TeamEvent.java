// Stand-in for FTB Teams' TeamEvent and its event hooks.
package dev.ftb.mods.ftbteams.api.event;

import java.util.function.Consumer;

import dev.architectury.event.Event;
import dev.ftb.mods.ftbteams.api.Team;

public class TeamEvent {
    public static final Event<Consumer<PlayerLoggedInAfterTeamEvent>> PLAYER_LOGGED_IN = new Event<>();
    public static final Event<Consumer<TeamCreatedEvent>> CREATED = new Event<>();
    public static final Event<Consumer<PlayerJoinedPartyTeamEvent>> PLAYER_JOINED_PARTY = new Event<>();
    public static final Event<Consumer<PlayerLeftPartyTeamEvent>> PLAYER_LEFT_PARTY = new Event<>();
    public static final Event<Consumer<PlayerChangedTeamEvent>> PLAYER_CHANGED = new Event<>();
    public static final Event<Consumer<PlayerTransferredTeamOwnershipEvent>> OWNERSHIP_TRANSFERRED = new Event<>();
    public static final Event<Consumer<TeamPropertiesChangedEvent>> PROPERTIES_CHANGED = new Event<>();
    public static final Event<Consumer<TeamEvent>> DELETED = new Event<>();

    private final Team team;

    public TeamEvent(Team team) {
        this.team = team;
    }

    public Team getTeam() { return team; }

    /**
     * This fire helper belongs to the stub; FTB Teams fires through the Architectury event's
     * invoker.
     */
    public static <E> void fire(Event<Consumer<E>> event, E value) {
        for (Consumer<E> listener : event.listeners()) listener.accept(value);
    }
}

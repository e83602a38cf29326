// Stand-in for FTB Teams' TeamCreatedEvent.
package dev.ftb.mods.ftbteams.api.event;

import dev.ftb.mods.ftbteams.api.Team;
import net.minecraft.server.level.ServerPlayer;

public class TeamCreatedEvent extends TeamEvent {
    private final ServerPlayer creator;

    public TeamCreatedEvent(Team team, ServerPlayer creator) {
        super(team);
        this.creator = creator;
    }

    public ServerPlayer getCreator() { return creator; }
}

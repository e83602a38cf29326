// Stand-in for FTB Teams' PlayerChangedTeamEvent.
package dev.ftb.mods.ftbteams.api.event;

import java.util.Optional;

import dev.ftb.mods.ftbteams.api.Team;
import net.minecraft.server.level.ServerPlayer;

public class PlayerChangedTeamEvent extends TeamEvent {
    private final Team previousTeam;
    private final ServerPlayer player;

    public PlayerChangedTeamEvent(Team team, Team previousTeam, ServerPlayer player) {
        super(team);
        this.previousTeam = previousTeam;
        this.player = player;
    }

    public Optional<Team> getPreviousTeam() { return Optional.ofNullable(previousTeam); }

    public ServerPlayer getPlayer() { return player; }
}

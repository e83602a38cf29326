// Stand-in for FTB Teams' PlayerLeftPartyTeamEvent.
package dev.ftb.mods.ftbteams.api.event;

import dev.ftb.mods.ftbteams.api.Team;
import net.minecraft.server.level.ServerPlayer;

public class PlayerLeftPartyTeamEvent extends TeamEvent {
    private final Team playerTeam;
    private final ServerPlayer player;

    public PlayerLeftPartyTeamEvent(Team team, Team playerTeam, ServerPlayer player) {
        super(team);
        this.playerTeam = playerTeam;
        this.player = player;
    }

    public Team getPlayerTeam() { return playerTeam; }

    public ServerPlayer getPlayer() { return player; }
}

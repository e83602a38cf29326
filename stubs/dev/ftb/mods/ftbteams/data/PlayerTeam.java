// Stand-in for FTB Teams' personal team, the one every player is in outside a party.
package dev.ftb.mods.ftbteams.data;

import java.util.UUID;

public class PlayerTeam extends AbstractTeam {
    public PlayerTeam(TeamManagerImpl manager, UUID player) {
        super(manager, player, player);
    }

    @Override public boolean isPartyTeam() { return false; }
}

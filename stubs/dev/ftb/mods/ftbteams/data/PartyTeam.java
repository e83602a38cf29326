// Stand-in for FTB Teams' PartyTeam: joining, leaving and handing over ownership, each firing
// FTB's events. An owner who leaves hands the party to the next member; the last one to leave
// deletes it.
package dev.ftb.mods.ftbteams.data;

import java.util.UUID;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.event.PlayerChangedTeamEvent;
import dev.ftb.mods.ftbteams.api.event.PlayerJoinedPartyTeamEvent;
import dev.ftb.mods.ftbteams.api.event.PlayerLeftPartyTeamEvent;
import dev.ftb.mods.ftbteams.api.event.PlayerTransferredTeamOwnershipEvent;
import dev.ftb.mods.ftbteams.api.event.TeamEvent;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class PartyTeam extends AbstractTeam {
    public PartyTeam(TeamManagerImpl manager, UUID id, UUID owner) {
        super(manager, id, owner);
    }

    @Override public boolean isPartyTeam() { return true; }

    /**
     * No invitation is checked in this stub; in FTB Teams a player joins a party only when invited
     * or when it is free to join.
     */
    public int join(ServerPlayer player) throws CommandSyntaxException {
        Team previous = manager.getTeamForPlayerID(player.getUUID()).orElseThrow();
        if (previous.isPartyTeam()) throw new CommandSyntaxException(player.getScoreboardName() + " is already in a party");
        members.add(player.getUUID());
        manager.assign(player.getUUID(), this);
        TeamEvent.fire(TeamEvent.PLAYER_CHANGED, new PlayerChangedTeamEvent(this, previous, player));
        TeamEvent.fire(TeamEvent.PLAYER_JOINED_PARTY, new PlayerJoinedPartyTeamEvent(this, previous, player));
        return 1;
    }

    public int leave(UUID playerId) throws CommandSyntaxException {
        if (!members.contains(playerId)) throw new CommandSyntaxException("Not a member of this party");
        members.remove(playerId);
        ServerPlayer previousOwner = manager.server().getPlayerList().getPlayer(owner);
        if (playerId.equals(owner) && !members.isEmpty()) {
            owner = members.iterator().next();
            TeamEvent.fire(TeamEvent.OWNERSHIP_TRANSFERRED, new PlayerTransferredTeamOwnershipEvent(this, previousOwner,
                    manager.server().getPlayerList().getPlayer(owner)));
        }
        Team personal = manager.assign(playerId, null);
        ServerPlayer player = manager.server().getPlayerList().getPlayer(playerId);
        if (members.isEmpty()) manager.delete(this);
        if (player != null) TeamEvent.fire(TeamEvent.PLAYER_CHANGED, new PlayerChangedTeamEvent(personal, this, player));
        TeamEvent.fire(TeamEvent.PLAYER_LEFT_PARTY, new PlayerLeftPartyTeamEvent(this, personal, player));
        if (members.isEmpty()) TeamEvent.fire(TeamEvent.DELETED, new TeamEvent(this));
        return 1;
    }

    /** The source must be the owner or an operator, and the new owner a member. */
    public int transferOwnership(CommandSourceStack from, GameProfile to) throws CommandSyntaxException {
        boolean allowed = from.hasPermission(2) || from.getEntity() != null && from.getEntity().getUUID().equals(owner);
        if (!allowed) throw new CommandSyntaxException("Only the owner can hand the party over");
        if (!members.contains(to.getId())) throw new CommandSyntaxException(to.getName() + " is not a member of this party");
        ServerPlayer previousOwner = manager.server().getPlayerList().getPlayer(owner);
        owner = to.getId();
        TeamEvent.fire(TeamEvent.OWNERSHIP_TRANSFERRED, new PlayerTransferredTeamOwnershipEvent(this, previousOwner,
                manager.server().getPlayerList().getPlayer(to.getId())));
        return 1;
    }
}

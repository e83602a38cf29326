// Stand-in for FTB Teams' TeamManager.
package dev.ftb.mods.ftbteams.api;

import java.util.Optional;
import java.util.UUID;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.ftb.mods.ftblibrary.icon.Color4I;
import net.minecraft.server.level.ServerPlayer;

public interface TeamManager {
    Optional<Team> getTeamForPlayerID(UUID playerId);

    Optional<Team> getTeamForPlayer(ServerPlayer player);

    Optional<Team> getTeamByID(UUID teamId);

    Team createPartyTeam(ServerPlayer player, String name, String description, Color4I color) throws CommandSyntaxException;
}

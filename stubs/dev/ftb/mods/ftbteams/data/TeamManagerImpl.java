// Stand-in for FTB Teams' team manager: every player's personal team and the parties, the
// /ftbteams party create|join|info|leave|transfer commands, and the after-login event.
package dev.ftb.mods.ftbteams.data;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.ftb.mods.ftblibrary.icon.Color4I;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.TeamManager;
import dev.ftb.mods.ftbteams.api.event.PlayerChangedTeamEvent;
import dev.ftb.mods.ftbteams.api.event.PlayerLoggedInAfterTeamEvent;
import dev.ftb.mods.ftbteams.api.event.TeamCreatedEvent;
import dev.ftb.mods.ftbteams.api.event.TeamEvent;
import dev.ftb.mods.ftbteams.api.property.TeamProperties;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class TeamManagerImpl implements TeamManager {
    public static final TeamManagerImpl INSTANCE = new TeamManagerImpl();
    private final Map<UUID, AbstractTeam> teamsById = new HashMap<>();
    private final Map<UUID, AbstractTeam> teamByPlayer = new HashMap<>();
    private MinecraftServer server;

    /** Starts FTB Teams on a server: its commands and its login hook. */
    public static void init(MinecraftServer server) {
        INSTANCE.server = server;
        NeoForge.EVENT_BUS.addListener(INSTANCE::onRegisterCommands);
        NeoForge.EVENT_BUS.addListener(INSTANCE::onPlayerLoggedIn);
    }

    MinecraftServer server() { return server; }

    @Override
    public Optional<Team> getTeamForPlayerID(UUID playerId) {
        // Creates a personal team for any unknown id, unlike FTB Teams, whose lookup gives an
        // empty Optional for a player it has no team for.
        return Optional.of(teamByPlayer.computeIfAbsent(playerId, id -> {
            PlayerTeam personal = new PlayerTeam(this, id);
            teamsById.put(id, personal);
            return personal;
        }));
    }

    @Override
    public Optional<Team> getTeamForPlayer(ServerPlayer player) { return getTeamForPlayerID(player.getUUID()); }

    @Override
    public Optional<Team> getTeamByID(UUID teamId) { return Optional.ofNullable(teamsById.get(teamId)); }

    @Override
    public Team createPartyTeam(ServerPlayer player, String name, String description, Color4I color) throws CommandSyntaxException {
        Team previous = getTeamForPlayer(player).orElseThrow();
        if (previous.isPartyTeam()) throw new CommandSyntaxException(player.getScoreboardName() + " is already in a party");
        PartyTeam party = new PartyTeam(this, UUID.randomUUID(), player.getUUID());
        teamsById.put(party.getId(), party);
        assign(player.getUUID(), party);
        // The description and color arguments are ignored in this stub; FTB Teams stores both on
        // the new party.
        party.initProperty(TeamProperties.DISPLAY_NAME, name != null ? name : player.getScoreboardName() + "'s Party");
        TeamEvent.fire(TeamEvent.CREATED, new TeamCreatedEvent(party, player));
        TeamEvent.fire(TeamEvent.PLAYER_CHANGED, new PlayerChangedTeamEvent(party, previous, player));
        return party;
    }

    /** Puts a player in a party, or with null back in their personal team, which is returned. */
    Team assign(UUID playerId, AbstractTeam party) {
        if (party != null) {
            teamByPlayer.put(playerId, party);
            return party;
        }
        teamByPlayer.remove(playerId);
        return getTeamForPlayerID(playerId).orElseThrow();
    }

    void delete(PartyTeam party) { teamsById.remove(party.getId()); }

    private void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            TeamEvent.fire(TeamEvent.PLAYER_LOGGED_IN, new PlayerLoggedInAfterTeamEvent(getTeamForPlayer(player).orElseThrow(), player));
        }
    }

    private void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("ftbteams").then(Commands.literal("party")
                .then(Commands.literal("create").then(Commands.argument("name", StringArgumentType.string())
                        .executes(ctx -> run(ctx.getSource(), p -> createPartyTeam(p, StringArgumentType.getString(ctx, "name"), null, null)))))
                .then(Commands.literal("join").then(Commands.argument("owner", StringArgumentType.string())
                        .executes(ctx -> run(ctx.getSource(), p -> partyOf(StringArgumentType.getString(ctx, "owner")).join(p)))))
                .then(Commands.literal("info").executes(ctx -> run(ctx.getSource(), p -> {})))
                .then(Commands.literal("leave")
                        .executes(ctx -> run(ctx.getSource(), p -> partyOf(p.getScoreboardName()).leave(p.getUUID()))))
                .then(Commands.literal("transfer").then(Commands.argument("player", StringArgumentType.string())
                        .executes(ctx -> run(ctx.getSource(), p -> partyOf(p.getScoreboardName()).transferOwnership(ctx.getSource(),
                                online(StringArgumentType.getString(ctx, "player")).getGameProfile())))))));
    }

    private String name(UUID id) {
        return server.getProfileCache().get(id).map(p -> p.getName()).orElse(id.toString());
    }

    private PartyTeam partyOf(String playerName) throws CommandSyntaxException {
        if (getTeamForPlayer(online(playerName)).orElseThrow() instanceof PartyTeam party) return party;
        throw new CommandSyntaxException(playerName + " is not in a party");
    }

    private ServerPlayer online(String playerName) throws CommandSyntaxException {
        ServerPlayer player = server.getPlayerList().getPlayerByName(playerName);
        if (player == null) throw new CommandSyntaxException("No player named " + playerName + " is online");
        return player;
    }

    private int run(CommandSourceStack source, PlayerAction action) {
        if (!(source.getEntity() instanceof ServerPlayer player)) return 0;
        try {
            action.run(player);
            Team team = getTeamForPlayer(player).orElseThrow();
            player.sendSystemMessage(Component.literal(team.isPartyTeam()
                    ? "FTB party: " + team.getProperty(TeamProperties.DISPLAY_NAME) + ", owner " + name(team.getOwner()) + ", members "
                    + String.join(", ", team.getMembers().stream().map(this::name).sorted().toList())
                    : "FTB party: none"));
            return 1;
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
            return 0;
        }
    }

    @FunctionalInterface
    private interface PlayerAction {
        void run(ServerPlayer player) throws CommandSyntaxException;
    }
}

/*
 * Listens to FTB Teams events and, for each one, reconciles the affected online players' vanilla
 * parties with FTB, then pushes party state to their HUDs. register installs the listeners once,
 * guarded by a static flag, and every handler returns at once while PartyHudFtbCompat.isEnabled is
 * false. Handlers reconcile the player named by the event, then every online member and owner of
 * the teams involved. When a ServerPlayer is known, the leave and team-change handlers first drop
 * him from his vanilla party.
 */
package talvevio.partyhud.compat.ftb;

import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.event.PlayerChangedTeamEvent;
import dev.ftb.mods.ftbteams.api.event.PlayerJoinedPartyTeamEvent;
import dev.ftb.mods.ftbteams.api.event.PlayerLeftPartyTeamEvent;
import dev.ftb.mods.ftbteams.api.event.PlayerLoggedInAfterTeamEvent;
import dev.ftb.mods.ftbteams.api.event.PlayerTransferredTeamOwnershipEvent;
import dev.ftb.mods.ftbteams.api.event.TeamCreatedEvent;
import dev.ftb.mods.ftbteams.api.event.TeamEvent;
import dev.ftb.mods.ftbteams.api.event.TeamPropertiesChangedEvent;

import talvevio.partyhud.server.PartyHudCommands;
import talvevio.partyhud.server.PartyHudServerData;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * FTB Teams event hooks.
 *
 * <p>These listeners keep vanilla party data in sync when FTB team state changes.
 */
public final class PartyHudFtbEvents {

    /**
     * Set on the first register call so that later calls add no second set of listeners.
     */
    private static boolean registered = false;

    private PartyHudFtbEvents() {
    }

    public static void register() {
        if (registered) {
            return;
        }
        registered = true;

        TeamEvent.PLAYER_LOGGED_IN.register((Consumer<PlayerLoggedInAfterTeamEvent>) PartyHudFtbEvents::onPlayerLoggedInAfterTeam);
        TeamEvent.CREATED.register((Consumer<TeamCreatedEvent>) PartyHudFtbEvents::onTeamCreated);
        TeamEvent.PLAYER_JOINED_PARTY.register((Consumer<PlayerJoinedPartyTeamEvent>) PartyHudFtbEvents::onPlayerJoinedParty);
        TeamEvent.PLAYER_LEFT_PARTY.register((Consumer<PlayerLeftPartyTeamEvent>) PartyHudFtbEvents::onPlayerLeftParty);
        TeamEvent.PLAYER_CHANGED.register((Consumer<PlayerChangedTeamEvent>) PartyHudFtbEvents::onPlayerChangedTeam);
        TeamEvent.OWNERSHIP_TRANSFERRED.register((Consumer<PlayerTransferredTeamOwnershipEvent>) PartyHudFtbEvents::onOwnershipTransferred);
        TeamEvent.PROPERTIES_CHANGED.register((Consumer<TeamPropertiesChangedEvent>) PartyHudFtbEvents::onPropertiesChanged);
        TeamEvent.DELETED.register((Consumer<TeamEvent>) PartyHudFtbEvents::onTeamDeleted);
    }

    private static void onPlayerLoggedInAfterTeam(PlayerLoggedInAfterTeamEvent event) {
        if (!PartyHudFtbCompat.isEnabled()) return;

        ServerPlayer player = event.getPlayer();
        if (player == null) return;

        reconcileAndSync(player);
        reconcileAndSyncMembers(player.getServer(), event.getTeam());
    }

    private static void onTeamCreated(TeamCreatedEvent event) {
        if (!PartyHudFtbCompat.isEnabled()) return;

        Team team = event.getTeam();
        // Teams that are not parties are ignored, as are parties created without a creator player.
        if (team == null || !team.isPartyTeam()) return;

        ServerPlayer creator = event.getCreator();
        if (creator != null) {
            reconcileAndSync(creator);
            reconcileAndSyncMembers(creator.getServer(), team);
        }
    }

    private static void onPlayerJoinedParty(PlayerJoinedPartyTeamEvent event) {
        if (!PartyHudFtbCompat.isEnabled()) return;

        ServerPlayer player = event.getPlayer();
        if (player == null) return;

        reconcileAndSync(player);
        reconcileAndSyncMembers(player.getServer(), event.getTeam());
        // Members of the team the player came from are reconciled too, so the party he left also
        // loses him on the vanilla side.
        reconcileAndSyncMembers(player.getServer(), event.getPreviousTeam());
    }

    private static void onPlayerLeftParty(PlayerLeftPartyTeamEvent event) {
        if (!PartyHudFtbCompat.isEnabled()) return;

        ServerPlayer player = event.getPlayer();
        if (player != null) {
            leaveVanillaPartyWithFtb(player, event.getTeam(), event.getPlayerTeam());
            reconcileAndSync(player);
            reconcileAndSyncMembers(player.getServer(), event.getTeam());
            reconcileAndSyncMembers(player.getServer(), event.getPlayerTeam());
            return;
        }

        // Without a ServerPlayer the leaver himself cannot be reconciled, so only the former
        // party's online members are.
        Team formerParty = event.getTeam();
        if (formerParty == null) return;

        for (ServerPlayer onlineMember : formerParty.getOnlineMembers()) {
            reconcileAndSync(onlineMember);
        }
    }

    private static void onPlayerChangedTeam(PlayerChangedTeamEvent event) {
        if (!PartyHudFtbCompat.isEnabled()) return;

        ServerPlayer player = event.getPlayer();
        if (player == null) return;

        // An absent previous team means no FTB party was left, so the vanilla party is left alone.
        leaveVanillaPartyWithFtb(player, event.getPreviousTeam().orElse(null), event.getTeam());
        reconcileAndSync(player);
        MinecraftServer server = player.getServer();
        reconcileAndSyncMembers(server, event.getTeam());
        event.getPreviousTeam().ifPresent(prev -> reconcileAndSyncMembers(server, prev));
    }

    private static void onOwnershipTransferred(PlayerTransferredTeamOwnershipEvent event) {
        if (!PartyHudFtbCompat.isEnabled()) return;

        Team team = event.getTeam();
        if (team == null || !team.isPartyTeam()) return;

        ServerPlayer from = event.getFrom();
        ServerPlayer to = event.getTo();

        // The server comes from whichever of from and to is online, with to taking precedence;
        // with neither online, only the team's online members are reconciled.
        MinecraftServer server = null;
        if (from != null) {
            server = from.getServer();
            reconcileAndSync(from);
        }
        if (to != null) {
            server = to.getServer();
            reconcileAndSync(to);
        }

        if (server != null) {
            reconcileAndSyncMembers(server, team);
        } else {
            for (ServerPlayer onlineMember : team.getOnlineMembers()) {
                reconcileAndSync(onlineMember);
            }
        }
    }

    private static void onPropertiesChanged(TeamPropertiesChangedEvent event) {
        if (!PartyHudFtbCompat.isEnabled()) return;

        Team team = event.getTeam();
        if (team == null || !team.isPartyTeam()) return;

        // Each online member is reconciled, so a changed FTB property such as the display name can
        // reach the vanilla team.
        for (ServerPlayer onlineMember : team.getOnlineMembers()) {
            reconcileAndSync(onlineMember);
        }
    }

    private static void onTeamDeleted(TeamEvent event) {
        if (!PartyHudFtbCompat.isEnabled()) return;

        Team team = event.getTeam();
        if (team == null || !team.isPartyTeam()) return;

        // Online members are reconciled after the delete, each against whatever FTB team he then
        // belongs to.
        for (ServerPlayer onlineMember : team.getOnlineMembers()) {
            reconcileAndSync(onlineMember);
        }
    }

    /**
     * A player who left an FTB party for a team that is no party leaves the vanilla party too, the
     * way /partyhud leave removes him, before reconciliation would push that party back to FTB.
     */
    private static void leaveVanillaPartyWithFtb(ServerPlayer player, Team previousTeam, Team team) {
        if (previousTeam != null && previousTeam.isPartyTeam() && (team == null || !team.isPartyTeam())) {
            PartyHudCommands.forceLeave(player);
        }
    }

    /**
     * Reconcile runs before the HUD sync, so the state pushed to the player is the reconciled one.
     */
    private static void reconcileAndSync(ServerPlayer player) {
        if (!PartyHudFtbCompat.isEnabled() || player == null) return;

        PartyHudFtbCompat.reconcilePlayer(player);
        PartyHudServerData.syncPartyStateToPlayer(player);
    }

    /**
     * Covers every member plus the owner, without duplicates; offline players are skipped.
     */
    private static void reconcileAndSyncMembers(MinecraftServer server, Team team) {
        if (!PartyHudFtbCompat.isEnabled() || server == null || team == null) return;

        Set<UUID> ids = new LinkedHashSet<>(team.getMembers());
        UUID ownerId = team.getOwner();
        if (ownerId != null) {
            ids.add(ownerId);
        }

        for (UUID id : ids) {
            ServerPlayer player = server.getPlayerList().getPlayer(id);
            if (player != null) {
                reconcileAndSync(player);
            }
        }
    }
}

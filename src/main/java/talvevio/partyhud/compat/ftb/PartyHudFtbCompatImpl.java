/*
 * Keeps a vanilla scoreboard party and an FTB Teams party matched, in both directions.
 * Vanilla-side hooks push the actor's vanilla party to FTB. reconcilePlayer picks a direction for
 * one player and prefers FTB when both sides hold a party. Both mirror paths find their
 * counterpart through PartyLinkSavedData, which maps a vanilla team name to an FTB team id and is
 * written whenever a counterpart is created. Each hook first enters PartyHudFtbSyncGuard, keyed by
 * player UUID for vanilla-to-FTB work and by FTB team id for FTB-to-vanilla work, and does nothing
 * when entry is refused.
 */
package talvevio.partyhud.compat.ftb;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.property.TeamProperties;
import dev.ftb.mods.ftbteams.data.PartyTeam;

import talvevio.partyhud.server.PartyHudServerData;
import talvevio.partyhud.server.PartyLeaderSavedData;

import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.PlayerTeam;

/**
 * FTB-specific implementation details.
 */
public final class PartyHudFtbCompatImpl {

    private PartyHudFtbCompatImpl() {}

    /**
     * Registers the FTB listeners; PartyHudFtbEvents.register returns early on repeat calls, so
     * calling init again does not add them twice.
     */
    public static void init() {
        PartyHudFtbEvents.register();
    }

    // --- Vanilla -> FTB hooks ---------------------------------------------------------------

    public static void onVanillaPartyCreated(ServerPlayer owner, PlayerTeam vanillaTeam) {
        if (owner == null || vanillaTeam == null) {
            return;
        }

        // When the guard refuses entry for this UUID the hook returns without mirroring; the
        // matching exit sits in the finally block, so the guard is released even if mirroring
        // throws.
        if (!PartyHudFtbSyncGuard.enterVanilla(owner.getUUID())) {
            return;
        }

        try {
            // The creator is passed as leader. If getPartyOf yields an empty set,
            // mirrorVanillaPartyToFtb returns without touching FTB.
            mirrorVanillaPartyToFtb(owner.getServer(), vanillaTeam, owner.getUUID(), PartyHudServerData.getPartyOf(owner));
        } finally {
            PartyHudFtbSyncGuard.exitVanilla(owner.getUUID());
        }
    }

    public static void onVanillaMemberAdded(ServerPlayer leader, ServerPlayer member) {
        if (leader == null || member == null) {
            return;
        }

        // Without a vanilla party there is nothing to push, so the guard is never entered.
        PlayerTeam vanillaTeam = PartyHudServerData.getVanillaParty(leader);
        if (vanillaTeam == null) {
            return;
        }

        if (!PartyHudFtbSyncGuard.enterVanilla(leader.getUUID())) {
            return;
        }

        try {
            // The recorded leader may differ from the player who added the member; when none is
            // recorded, that player stands in as leader.
            UUID leaderId = PartyHudServerData.getLeader(leader.getUUID(), leader);
            if (leaderId == null) {
                leaderId = leader.getUUID();
            }
            mirrorVanillaPartyToFtb(leader.getServer(), vanillaTeam, leaderId, PartyHudServerData.getPartyOf(leader));
        } finally {
            PartyHudFtbSyncGuard.exitVanilla(leader.getUUID());
        }
    }

    /**
     * If the actor still has a vanilla party, that party is pushed to FTB. Otherwise a member who
     * removed himself leaves the FTB party he still belongs to, and any other actor's FTB party is
     * pulled back into vanilla.
     */
    public static void onVanillaMemberRemoved(ServerPlayer actor, UUID removedMemberId) {
        if (actor == null || removedMemberId == null) {
            return;
        }

        if (!PartyHudFtbSyncGuard.enterVanilla(actor.getUUID())) {
            return;
        }

        try {
            MinecraftServer server = actor.getServer();
            if (server == null) {
                return;
            }

            // The actor still has a vanilla party, so the removal has already happened there and
            // what remains is pushed to FTB.
            PlayerTeam vanillaTeam = PartyHudServerData.getVanillaParty(actor);
            if (vanillaTeam != null) {
                UUID leaderId = PartyHudServerData.getLeader(actor.getUUID(), actor);
                if (leaderId == null) {
                    leaderId = actor.getUUID();
                }
                mirrorVanillaPartyToFtb(server, vanillaTeam, leaderId, PartyHudServerData.getPartyOf(actor));
                return;
            }

            // No vanilla party is left for the actor, so the FTB side decides; a non-party FTB
            // team means nothing is changed.
            Optional<Team> ftbTeamOpt = FTBTeamsAPI.api().getManager().getTeamForPlayerID(actor.getUUID());
            if (ftbTeamOpt.isPresent() && ftbTeamOpt.get().isPartyTeam()) {
                // Example: A leaves on his own, so actor and removed id are both A, and A is
                // pulled out of his FTB party. If B removed A instead, B's FTB party is copied
                // into vanilla.
                if (actor.getUUID().equals(removedMemberId)) {
                    forceLeaveFtbParty(server, removedMemberId);
                } else {
                    mirrorFtbPartyToVanilla(server, ftbTeamOpt.get(), actor.getUUID());
                }
            }
        } finally {
            PartyHudFtbSyncGuard.exitVanilla(actor.getUUID());
        }
    }

    public static void onVanillaLeaderChanged(ServerPlayer actor, UUID newLeaderId) {
        if (actor == null || newLeaderId == null) {
            return;
        }

        if (!PartyHudFtbSyncGuard.enterVanilla(actor.getUUID())) {
            return;
        }

        try {
            PlayerTeam vanillaTeam = PartyHudServerData.getVanillaParty(actor);
            // The new leader is handed on as leaderId; mirrorVanillaPartyToFtb returns early if he
            // is offline, and otherwise FTB ownership is transferred to him when he is not already
            // owner.
            if (vanillaTeam != null) {
                mirrorVanillaPartyToFtb(actor.getServer(), vanillaTeam, newLeaderId, PartyHudServerData.getPartyOf(actor));
            }
        } finally {
            PartyHudFtbSyncGuard.exitVanilla(actor.getUUID());
        }
    }

    // --- Reconciliation ---------------------------------------------------------------------

    public static void onPlayerLogin(ServerPlayer player) {
        if (player == null) {
            return;
        }
        reconcilePlayer(player);
    }

    /**
     * Compares the player's FTB team with his vanilla party and copies whichever side exists onto
     * the other. Example: FTB party but no vanilla party goes through mirrorFtbPartyToVanilla;
     * vanilla party but no FTB party goes through mirrorVanillaPartyToFtb; neither does nothing.
     */
    public static void reconcilePlayer(ServerPlayer player) {
        if (player == null || player.getServer() == null) {
            return;
        }

        MinecraftServer server = player.getServer();
        UUID playerId = player.getUUID();

        Optional<Team> ftbTeamOpt = FTBTeamsAPI.api().getManager().getTeamForPlayer(player);
        PlayerTeam vanillaTeam = PartyHudServerData.getVanillaParty(player);

        // A non-party FTB team, which is not a party, counts as no party.
        boolean hasFtbParty = ftbTeamOpt.isPresent() && ftbTeamOpt.get().isPartyTeam();
        boolean hasVanillaParty = vanillaTeam != null;

        if (hasFtbParty && !hasVanillaParty) {
            Team ftbTeam = ftbTeamOpt.get();
            // FTB-to-vanilla work is guarded by the FTB team id, not by the player UUID as the
            // vanilla paths are.
            if (!PartyHudFtbSyncGuard.enterFtb(ftbTeam.getId())) {
                return;
            }

            try {
                mirrorFtbPartyToVanilla(server, ftbTeam, playerId);
            } finally {
                PartyHudFtbSyncGuard.exitFtb(ftbTeam.getId());
            }
            return;
        }

        if (!hasFtbParty && hasVanillaParty) {
            if (!PartyHudFtbSyncGuard.enterVanilla(playerId)) {
                return;
            }

            try {
                UUID leaderId = PartyHudServerData.getLeader(playerId, player);
                if (leaderId == null) {
                    leaderId = playerId;
                }
                mirrorVanillaPartyToFtb(server, vanillaTeam, leaderId, PartyHudServerData.getPartyOf(player));
            } finally {
                PartyHudFtbSyncGuard.exitVanilla(playerId);
            }
            return;
        }

        // Both exist: prefer FTB membership as canonical, then mirror back to vanilla.
        if (hasFtbParty) {
            Team ftbTeam = ftbTeamOpt.get();
            if (!PartyHudFtbSyncGuard.enterFtb(ftbTeam.getId())) {
                return;
            }

            try {
                mirrorFtbPartyToVanilla(server, ftbTeam, playerId);
            } finally {
                PartyHudFtbSyncGuard.exitFtb(ftbTeam.getId());
            }
        }
    }

    // --- Mirror paths -----------------------------------------------------------------------

    public static void mirrorVanillaPartyToFtb(MinecraftServer server, PlayerTeam vanillaTeam, UUID leaderId, Set<UUID> vanillaMembers) {
        // Needs the leader online, because party creation and ownership transfer below work on his
        // ServerPlayer; an empty member set also ends the call.
        if (server == null || vanillaTeam == null || leaderId == null || vanillaMembers == null || vanillaMembers.isEmpty()) {
            return;
        }

        ServerPlayer leaderPlayer = server.getPlayerList().getPlayer(leaderId);
        if (leaderPlayer == null) {
            return;
        }

        PartyLinkSavedData links = PartyLinkSavedData.get(server.overworld());
        // A link whose FTB team no longer exists resolves to null, so a new FTB party is created
        // below and links.link records its id for this vanilla team name.
        UUID ftbTeamId = links.getFtbIdByVanillaTeamName(vanillaTeam.getName());
        Team ftbTeam = ftbTeamId == null
            ? null
            : FTBTeamsAPI.api().getManager().getTeamByID(ftbTeamId).orElse(null);

        // Falls back to the scoreboard team's internal name when the team has no display name.
        String vanillaDisplayName = vanillaTeam.getDisplayName() != null
            ? vanillaTeam.getDisplayName().getString()
            : vanillaTeam.getName();

        if (ftbTeam == null) {
            Team created;
            try {
                // A CommandSyntaxException is only logged and ends the mirror, so neither side is
                // changed.
                created = FTBTeamsAPI.api().getManager().createPartyTeam(leaderPlayer, vanillaDisplayName, null, null);
            } catch (CommandSyntaxException e) {
                System.err.println("[PartyHud FTB Compat] Failed to create FTB party: " + e.getMessage());
                return;
            }

            if (created == null) {
                return;
            }
            links.link(vanillaTeam.getName(), created.getId());
            ftbTeam = created;
        }

        // The name is synced before the members, and ownership is transferred after the joins
        // inside syncMembersVanillaToFtb.
        syncNameVanillaToFtb(ftbTeam, vanillaDisplayName);
        syncMembersVanillaToFtb(server, ftbTeam, leaderId, vanillaMembers);
    }

    /**
     * Copies an FTB party's name, members and owner into the linked vanilla team, then pushes
     * party state to every online player on that team. The vanilla team is created when no link
     * exists or the linked team is gone from the scoreboard. The trigger player must be online and
     * stands in as vanilla leader when the FTB owner is offline.
     */
    public static void mirrorFtbPartyToVanilla(MinecraftServer server, Team ftbTeam, UUID triggerPlayerId) {
        if (server == null || ftbTeam == null || !ftbTeam.isPartyTeam()) {
            return;
        }

        ServerPlayer triggerPlayer = server.getPlayerList().getPlayer(triggerPlayerId);
        if (triggerPlayer == null) {
            return;
        }

        // The set lists members plus the owner in insertion order; adding the owner does nothing
        // if getMembers already lists him.
        Set<UUID> ftbMembers = new LinkedHashSet<>(ftbTeam.getMembers());
        UUID leaderId = ftbTeam.getOwner();
        if (leaderId != null) {
            ftbMembers.add(leaderId);
        }

        if (ftbMembers.isEmpty()) {
            return;
        }

        ServerPlayer leaderPlayer = leaderId != null ? server.getPlayerList().getPlayer(leaderId) : null;
        if (leaderPlayer == null) {
            leaderPlayer = triggerPlayer;
        }

        PartyLinkSavedData links = PartyLinkSavedData.get(server.overworld());
        String vanillaTeamName = links.getVanillaTeamNameByFtbId(ftbTeam.getId());
        PlayerTeam vanillaTeam = vanillaTeamName == null ? null : server.getScoreboard().getPlayerTeam(vanillaTeamName);

        String displayName = ftbTeam.getProperty(TeamProperties.DISPLAY_NAME);
        if (displayName == null || displayName.isBlank()) {
            // Example: a party with a blank FTB name owned by Alex becomes "Party of Alex"; if the
            // owner is offline, the trigger player's name is used instead.
            displayName = "Party of " + leaderPlayer.getGameProfile().getName();
        }

        if (vanillaTeam == null) {
            // The vanilla party is created for leaderPlayer and then read back; if no team
            // results, nothing is linked and the mirror stops.
            PartyHudServerData.createParty(leaderPlayer, displayName);
            vanillaTeam = PartyHudServerData.getVanillaParty(leaderPlayer);
            if (vanillaTeam == null) {
                return;
            }

            links.link(vanillaTeam.getName(), ftbTeam.getId());
        }

        vanillaTeam.setDisplayName(Component.literal(displayName));
        syncMembersFtbToVanilla(server, vanillaTeam, leaderPlayer, ftbMembers);

        if (leaderId != null) {
            PartyLeaderSavedData.get(server.overworld()).setLeader(vanillaTeam.getName(), leaderId);
        }

        syncVanillaHudForMembers(server, vanillaTeam);
    }

    /**
     * Writes the FTB display name only when it differs, so an unchanged name is not written again.
     */
    private static void syncNameVanillaToFtb(Team ftbTeam, String vanillaName) {
        if (ftbTeam == null || vanillaName == null) {
            return;
        }

        String current = ftbTeam.getProperty(TeamProperties.DISPLAY_NAME);
        if (!vanillaName.equals(current)) {
            ftbTeam.setProperty(TeamProperties.DISPLAY_NAME, vanillaName);
        }
    }

    private static void syncMembersVanillaToFtb(MinecraftServer server, Team ftbTeam, UUID leaderId, Set<UUID> vanillaMembers) {
        // The snapshot is taken before any join, so players joined in the loop below are not in it
        // and the leave loop never considers them.
        Set<UUID> ftbMembers = new LinkedHashSet<>(ftbTeam.getMembers());
        UUID ownerId = ftbTeam.getOwner();
        if (ownerId != null) {
            ftbMembers.add(ownerId);
        }

        for (UUID memberId : vanillaMembers) {
            // Example: vanilla {A leader, B, C} and FTB owner A with {A, B, D}: C joins, ownership
            // stays with A, and D leaves. The leader is never joined here; the transfer below
            // covers him.
            if (!ftbMembers.contains(memberId) && !memberId.equals(leaderId)) {
                forceJoinFtbParty(server, ftbTeam, memberId);
            }
        }

        // Ownership moves before the leaves below, since FTB lets no owner leave a party that
        // still has members.
        if (!leaderId.equals(ftbTeam.getOwner())) {
            transferFtbOwnership(server, ftbTeam, leaderId);
        }

        // The leader is kept even if missing from vanillaMembers, since he now owns the FTB party.
        for (UUID memberId : Set.copyOf(ftbMembers)) {
            if (!vanillaMembers.contains(memberId) && !memberId.equals(leaderId)) {
                forceLeaveFtbParty(server, memberId);
            }
        }
    }

    private static void syncMembersFtbToVanilla(MinecraftServer server, PlayerTeam vanillaTeam, ServerPlayer leaderPlayer, Set<UUID> ftbMembers) {
        // Only online players on the vanilla team are resolved, so offline vanilla members are
        // never removed by the second loop.
        Set<UUID> vanillaMembers = resolveVanillaMembers(server, vanillaTeam);

        for (UUID memberId : ftbMembers) {
            if (!vanillaMembers.contains(memberId)) {
                ServerPlayer member = server.getPlayerList().getPlayer(memberId);
                // Offline FTB members cannot be added, and the leader is not added to his own
                // party.
                if (member != null && !memberId.equals(leaderPlayer.getUUID())) {
                    PartyHudServerData.createOrAddToParty(leaderPlayer, member);
                }
            }
        }

        for (UUID memberId : Set.copyOf(vanillaMembers)) {
            if (!ftbMembers.contains(memberId)) {
                ServerPlayer member = server.getPlayerList().getPlayer(memberId);
                if (member != null) {
                    PartyHudServerData.removeFromParty(member);
                }
            }
        }
    }

    /**
     * Joins only online players, and only into PartyTeam instances. Any exception from join is
     * swallowed, which leaves the FTB party without that member.
     */
    private static void forceJoinFtbParty(MinecraftServer server, Team team, UUID memberId) {
        if (server == null || team == null || memberId == null || !team.isPartyTeam()) {
            return;
        }

        ServerPlayer member = server.getPlayerList().getPlayer(memberId);
        if (member == null) {
            return;
        }

        if (team instanceof PartyTeam partyTeam) {
            try {
                partyTeam.join(member);
            } catch (Exception ignored) {
                // Compatibility best effort
            }
        }
    }

    /**
     * Leaves whatever FTB team the member is in right now, not a given party; a team that is not a
     * PartyTeam is left alone.
     */
    private static void forceLeaveFtbParty(MinecraftServer server, UUID memberId) {
        if (server == null || memberId == null) {
            return;
        }

        FTBTeamsAPI.api().getManager().getTeamForPlayerID(memberId).ifPresent(team -> {
            if (team instanceof PartyTeam partyTeam) {
                try {
                    partyTeam.leave(memberId);
                } catch (Exception ignored) {
                    // Compatibility best effort
                }
            }
        });
    }

    /**
     * Needs the new leader online. The command source belongs to the current owner when he is
     * online; otherwise it is a silent server source at permission level 4, so the transfer still
     * runs while the owner is offline.
     */
    private static void transferFtbOwnership(MinecraftServer server, Team team, UUID newLeaderId) {
        if (server == null || team == null || newLeaderId == null || !(team instanceof PartyTeam partyTeam)) {
            return;
        }

        ServerPlayer currentOwner = server.getPlayerList().getPlayer(team.getOwner());
        ServerPlayer newLeader = server.getPlayerList().getPlayer(newLeaderId);
        if (newLeader == null) {
            return;
        }

        CommandSourceStack source = currentOwner != null
            ? currentOwner.createCommandSourceStack()
            : server.createCommandSourceStack().withSuppressedOutput().withPermission(4);

        try {
            partyTeam.transferOwnership(source, newLeader.getGameProfile());
        } catch (Exception ignored) {
            // Compatibility best effort
        }
    }

    /**
     * Vanilla teams hold player names, so each is looked up among online players; offline names
     * are dropped from the result.
     */
    private static Set<UUID> resolveVanillaMembers(MinecraftServer server, PlayerTeam vanillaTeam) {
        Set<UUID> result = new LinkedHashSet<>();
        if (server == null || vanillaTeam == null) {
            return result;
        }

        for (String name : vanillaTeam.getPlayers()) {
            ServerPlayer player = server.getPlayerList().getPlayerByName(name);
            if (player != null) {
                result.add(player.getUUID());
            }
        }
        return result;
    }

    /**
     * Pushes party state to each online player on the vanilla team, so their HUD matches the
     * mirrored party.
     */
    private static void syncVanillaHudForMembers(MinecraftServer server, PlayerTeam vanillaTeam) {
        if (server == null || vanillaTeam == null) {
            return;
        }

        for (String name : vanillaTeam.getPlayers()) {
            ServerPlayer player = server.getPlayerList().getPlayerByName(name);
            if (player != null) {
                PartyHudServerData.syncPartyStateToPlayer(player);
            }
        }
    }
}

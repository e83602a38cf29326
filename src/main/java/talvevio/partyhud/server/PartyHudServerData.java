/*
 * Runs player parties on top of vanilla scoreboard teams, whose names carry a fixed prefix plus a
 * UUID, and keeps each team's leader in PartyLeaderSavedData under the team name. Pending invites
 * and the last health state sent to each viewer live only in static in-memory maps. Each change to
 * a party (create, join, delegate, kick, leave) updates the scoreboard and the leader record
 * first. Then syncPartyToMembers pushes snapshots and revive statuses to the online members, and
 * cleanupOrphanVanillaParties drops prefixed teams with no resolvable members. Team entries are
 * scoreboard names, so most lookups turn names into UUIDs through online players, the server
 * profile cache and a saved name registry that rememberPlayer fills.
 */
package talvevio.partyhud.server;

import com.mojang.authlib.GameProfile;

import talvevio.partyhud.compat.ftb.PartyHudFtbCompat;
import talvevio.partyhud.compat.hardcorerevival.server.PartyHudHardcoreRevivalCompat;
import talvevio.partyhud.compat.reviveme.server.PartyHudReviveMeCompat;
import talvevio.partyhud.network.packets.PartyInviteNotificationS2CPacket;
import talvevio.partyhud.network.packets.PartySnapshotS2CPacket;
import talvevio.partyhud.network.packets.SyncHardcoreRevivalStatusS2CPacket;
import talvevio.partyhud.network.packets.SyncReviveMeStatusS2CPacket;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.scores.PlayerTeam;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Every member is static, so the invite and health maps are shared by all callers on the server
 * and are empty again after a restart, while the saved-data objects are fetched from a level on
 * each call.
 */
public class PartyHudServerData {

    /**
     * Marks teams made by this code: buildTeamName puts it before a UUID string, and
     * cleanupOrphanVanillaParties only looks at teams whose name starts with it.
     */
    private static final String TEAM_PREFIX = "partyhud_";
    /**
     * A trimmed name of 40 characters is cut by sanitizePartyName to its first 32; shorter names
     * pass unchanged.
     */
    private static final int MAX_PARTY_NAME_LENGTH = 32;

    /**
     * Keyed by the invited player with the inviter as value, so a player holds at most one pending
     * invite while one inviter may appear under many keys.
     */
    private static final Map<UUID, UUID> PENDING_INVITES = new HashMap<>();

    /**
     * Snapshot of one target's health numbers and four status flags, kept per viewer so a new
     * state can be compared with the one last sent.
     */
    public record HealthState(
            float hp,
            float maxHp,
            float absorption,
            boolean poison,
            boolean regen,
            boolean wither,
            boolean freezing
    ) {
        /**
         * Floats are compared by raw bits, so a NaN matches a NaN with the same bits, while 0.0
         * against -0.0 counts as a change; a null other means nothing was sent yet and also counts
         * as a change. For example, hp 20.0 against 20.0 matches, and the result then rests on
         * maxHp, absorption and the flags.
         */
        public boolean hasChanged(HealthState other) {
            if (other == null) return true;
            if (Float.floatToRawIntBits(this.hp) != Float.floatToRawIntBits(other.hp)) return true;
            if (Float.floatToRawIntBits(this.maxHp) != Float.floatToRawIntBits(other.maxHp)) return true;
            if (Float.floatToRawIntBits(this.absorption) != Float.floatToRawIntBits(other.absorption)) return true;
            if (this.poison != other.poison) return true;
            if (this.regen != other.regen) return true;
            if (this.wither != other.wither) return true;
            return this.freezing != other.freezing;
        }
    }

    /**
     * Outer key is the viewer, inner key the target, so two viewers of one target each keep their
     * own last-sent state.
     */
    private static final Map<UUID, Map<UUID, HealthState>> LAST_HEALTH_STATE_SENT = new HashMap<>();

    public static Map<UUID, HealthState> getLastHealthStateForViewer(UUID viewerId) {
        // On first use an empty inner map is created and stored, and the returned map is the live
        // one, so writes to it change the cache directly.
        return LAST_HEALTH_STATE_SENT.computeIfAbsent(viewerId, k -> new HashMap<>());
    }

    public static void updateLastHealthState(UUID viewerId, UUID targetId, HealthState state) {
        Map<UUID, HealthState> map = getLastHealthStateForViewer(viewerId);
        // Passing null drops the target's entry, so the next comparison is against null and
        // hasChanged reports a change.
        if (state == null) {
            map.remove(targetId);
        } else {
            map.put(targetId, state);
        }
    }

    /**
     * Removes only the maps where this player is the viewer; entries for this player as a target
     * in other viewers' maps remain.
     */
    public static void clearHealthStateCacheForPlayer(UUID playerId) {
        LAST_HEALTH_STATE_SENT.remove(playerId);
    }

    public static void addInvite(UUID inviterId, UUID invitedId) {
        // Null ids are ignored; otherwise any earlier invite to the same player is replaced, since
        // the invited id is the key.
        if (inviterId == null || invitedId == null) {
            return;
        }
        PENDING_INVITES.put(invitedId, inviterId);
    }

    /**
     * Returns the stored inviter and removes the entry only when it equals expectedInviterId. A
     * mismatch, including a null expected id, returns null and leaves the stored invite in place.
     */
    public static UUID consumeInvite(UUID invitedId, UUID expectedInviterId) {
        UUID stored = PENDING_INVITES.get(invitedId);
        if (stored == null) {
            return null;
        }
        if (!stored.equals(expectedInviterId)) {
            return null;
        }
        PENDING_INVITES.remove(invitedId);
        return stored;
    }

    public static void cancelInvitesFrom(UUID inviterId) {
        if (inviterId == null) {
            return;
        }
        // Scans the whole map and removes every invite this player sent, whoever received it.
        PENDING_INVITES.entrySet().removeIf(e -> e.getValue().equals(inviterId));
    }

    public static void cancelInvitesTo(UUID invitedId) {
        if (invitedId == null) {
            return;
        }
        PENDING_INVITES.remove(invitedId);
    }

    /**
     * Resolves only when the target player is online, because their team comes from their live
     * player object; an offline member yields null even if their team has a leader record.
     */
    public static UUID getLeader(UUID playerId, ServerPlayer anyPlayerOnServer) {
        if (playerId == null || anyPlayerOnServer == null || anyPlayerOnServer.getServer() == null) {
            return null;
        }

        ServerPlayer targetPlayer = anyPlayerOnServer.getServer().getPlayerList().getPlayer(playerId);
        if (targetPlayer == null) {
            return null;
        }

        PlayerTeam team = getVanillaParty(targetPlayer);
        if (team == null) {
            return null;
        }

        // The leader record is read through the level of anyPlayerOnServer, not of the target
        // player.
        PartyLeaderSavedData leaders = PartyLeaderSavedData.get(anyPlayerOnServer.serverLevel());
        return leaders.getLeader(team.getName());
    }

    public static boolean isLeader(ServerPlayer player) {
        if (player == null) {
            return false;
        }
        // Any scoreboard team the player is on counts here, prefixed or not.
        PlayerTeam team = getVanillaParty(player);
        if (team == null) {
            return false;
        }

        PartyLeaderSavedData leaders = PartyLeaderSavedData.get(player.serverLevel());
        return leaders.isLeader(team.getName(), player.getUUID());
    }

    /**
     * The result holds every team entry that resolves to a UUID, the player included and offline
     * members too. A player with no team, or whose team's names all fail to resolve, gets an empty
     * set.
     */
    public static Set<UUID> getPartyOf(ServerPlayer player) {
        if (player == null || player.getServer() == null) {
            return Collections.emptySet();
        }

        PlayerTeam team = getVanillaParty(player);
        if (team == null) {
            return Collections.emptySet();
        }

        Set<UUID> members = resolveAllMemberUuids(team, player.getServer());
        // The returned set cannot be changed by callers.
        return members.isEmpty() ? Collections.emptySet() : Collections.unmodifiableSet(members);
    }

    /**
     * Makes the creator leader of a new team and tells its members. It refuses when the creator
     * already has a team, and then resends their snapshot so their client view matches the server
     * again.
     */
    public static boolean createParty(ServerPlayer creator, String partyDisplayName) {
        if (creator == null) {
            return false;
        }

        MinecraftServer server = creator.getServer();
        if (server == null) {
            return false;
        }

        if (getVanillaParty(creator) != null) {
            creator.sendSystemMessage(Component.translatable("partyhud.chat.already_in_party"));
            sendPartySnapshotToPlayer(creator);
            return false;
        }

        // Records the creator's name and UUID before the team is built, so later name lookups for
        // this member can fall back on the registry.
        rememberPlayer(creator);

        ServerScoreboard scoreboard = server.getScoreboard();
        PartyLeaderSavedData leaders = PartyLeaderSavedData.get(creator.serverLevel());

        String visibleName = sanitizePartyName(partyDisplayName, creator);

        PlayerTeam team = createVanillaParty(scoreboard, creator, visibleName);
        // The leader is stored before syncing so the snapshots sent next already carry the leader
        // id.
        leaders.setLeader(team.getName(), creator.getUUID());

        syncPartyToMembers(team, server);

        if (PartyHudFtbCompat.isEnabled()) {
            PartyHudFtbCompat.onVanillaPartyCreated(creator, team);
        }

        cleanupOrphanVanillaParties(server);
        return true;
    }

    /**
     * Checks run in this order: self-invite, auto-create a party, leadership, target already in a
     * party, pending invite. A self-invite returns before any party is made.
     */
    public static boolean sendInvite(ServerPlayer inviter, ServerPlayer invited) {
        if (inviter == null || invited == null) {
            return false;
        }
        if (inviter.getServer() == null || invited.getServer() == null) {
            return false;
        }
        rememberPlayer(inviter);
        rememberPlayer(invited);

        if (inviter.getUUID().equals(invited.getUUID())) {
            inviter.sendSystemMessage(Component.translatable("partyhud.chat.cannot_invite_self"));
            return false;
        }

        PlayerTeam inviterTeam = getVanillaParty(inviter);
        if (inviterTeam == null) {
            // An inviter without a party gets one named "Party of <name>" and leads it, so the
            // leader check below passes for a fresh party.
            String fallbackPartyName = defaultPartyName(inviter);
            if (!createParty(inviter, fallbackPartyName)) {
                return false;
            }
            inviterTeam = getVanillaParty(inviter);
            if (inviterTeam == null) {
                return false;
            }
        }

        if (!isLeader(inviter)) {
            inviter.sendSystemMessage(Component.translatable("partyhud.chat.not_leader"));
            return false;
        }

        if (getVanillaParty(invited) != null) {
            inviter.sendSystemMessage(Component.translatable("partyhud.chat.target_in_party"));
            return false;
        }

        // Any pending invite to the target blocks this one, whoever sent it, because the map has
        // one slot per invited player.
        if (PENDING_INVITES.containsKey(invited.getUUID())) {
            inviter.sendSystemMessage(Component.translatable("partyhud.chat.invite_already_pending"));
            return false;
        }

        addInvite(inviter.getUUID(), invited.getUUID());

        // The packet carries the inviter's UUID; acceptInvite and declineInvite match the id they
        // receive against the stored entry.
        PacketDistributor.sendToPlayer(invited, new PartyInviteNotificationS2CPacket(
                inviter.getUUID(),
                inviter.getGameProfile().getName()
        ));

        inviter.sendSystemMessage(Component.translatable("partyhud.chat.invite_sent", invited.getName()));
        return true;
    }

    /**
     * Adds newMember to the leader's team without looking at invites; acceptInvite consumes the
     * invite before calling this. A leader with no team gets a new one with the default name and
     * is stored as its leader.
     */
    public static void createOrAddToParty(ServerPlayer leader, ServerPlayer newMember) {
        if (leader == null || newMember == null) {
            return;
        }

        rememberPlayer(leader);
        rememberPlayer(newMember);

        MinecraftServer server = leader.getServer();
        if (server == null) {
            return;
        }

        ServerScoreboard scoreboard = server.getScoreboard();
        PartyLeaderSavedData leaders = PartyLeaderSavedData.get(leader.serverLevel());

        PlayerTeam leaderTeam = getVanillaParty(leader);
        PlayerTeam memberTeam = getVanillaParty(newMember);

        if (leaderTeam == null) {
            leaderTeam = createVanillaParty(scoreboard, leader, defaultPartyName(leader));
            leaders.setLeader(leaderTeam.getName(), leader.getUUID());
        }

        // A member who is not the stored leader of their team cannot add anyone.
        if (!leaders.isLeader(leaderTeam.getName(), leader.getUUID())) {
            leader.sendSystemMessage(Component.translatable("partyhud.chat.not_leader"));
            return;
        }

        if (memberTeam != null) {
            leader.sendSystemMessage(Component.translatable("partyhud.chat.target_in_party"));
            return;
        }

        // The member is added by scoreboard name, which is how resolveAllMemberUuids later finds
        // them.
        scoreboard.addPlayerToTeam(newMember.getScoreboardName(), leaderTeam);
        // Drops any invite still stored for the new member, which matters when this is called
        // without going through acceptInvite.
        cancelInvitesTo(newMember.getUUID());

        syncPartyToMembers(leaderTeam, server);
        sendPartySnapshotToPlayer(newMember);

        if (PartyHudFtbCompat.isEnabled()) {
            PartyHudFtbCompat.onVanillaMemberAdded(leader, newMember);
        }

        cleanupOrphanVanillaParties(server);
    }

    /**
     * A player already on a team has their pending invite dropped and their snapshot resent.
     * Otherwise the invite must match inviterId, the inviter must be online, and they must still
     * lead a party before the join happens.
     */
    public static void acceptInvite(ServerPlayer invited, UUID inviterId) {
        if (invited == null) {
            return;
        }
        rememberPlayer(invited);

        if (getVanillaParty(invited) != null) {
            cancelInvitesTo(invited.getUUID());
            invited.sendSystemMessage(Component.translatable("partyhud.chat.already_in_party"));
            sendPartySnapshotToPlayer(invited);
            return;
        }

        // A missing invite and an invite from a different inviter both report as expired, and the
        // mismatching invite stays stored.
        UUID storedInviter = consumeInvite(invited.getUUID(), inviterId);
        if (storedInviter == null) {
            invited.sendSystemMessage(Component.translatable("partyhud.chat.invite_expired"));
            return;
        }

        MinecraftServer server = invited.getServer();
        if (server == null) {
            return;
        }

        ServerPlayer inviter = server.getPlayerList().getPlayer(storedInviter);
        if (inviter == null) {
            invited.sendSystemMessage(Component.translatable("partyhud.chat.inviter_offline"));
            return;
        }

        // An inviter who left their party or handed over its lead since inviting is treated as
        // expired; otherwise createOrAddToParty would build a new party for them or refuse.
        if (!isLeader(inviter)) {
            invited.sendSystemMessage(Component.translatable("partyhud.chat.invite_expired"));
            return;
        }

        createOrAddToParty(inviter, invited);

        inviter.sendSystemMessage(Component.translatable("partyhud.chat.invite_accepted", invited.getName()));
        invited.sendSystemMessage(Component.translatable("partyhud.chat.joined_party", inviter.getName()));
    }

    /**
     * The stored invite is removed only when it came from inviterId. The named inviter, if online,
     * is told of the decline even when no matching invite was stored.
     */
    public static void declineInvite(ServerPlayer invited, UUID inviterId) {
        if (invited == null) {
            return;
        }

        UUID stored = PENDING_INVITES.get(invited.getUUID());
        if (stored != null && stored.equals(inviterId)) {
            PENDING_INVITES.remove(invited.getUUID());
        }

        MinecraftServer server = invited.getServer();
        if (server == null) {
            return;
        }

        ServerPlayer inviter = server.getPlayerList().getPlayer(inviterId);
        if (inviter != null) {
            inviter.sendSystemMessage(Component.translatable("partyhud.chat.invite_declined", invited.getName()));
        }

        invited.sendSystemMessage(Component.translatable("partyhud.chat.you_declined"));
    }

    /**
     * Leadership is checked against the stored leader record. The new leader must be in
     * getPartyOf, which includes offline members whose names resolve; naming the actor themselves
     * passes and stores the same leader again.
     */
    public static boolean delegateLeader(ServerPlayer actor, UUID newLeaderId) {
        if (actor == null) {
            return false;
        }

        PlayerTeam team = getVanillaParty(actor);
        if (team == null) {
            actor.sendSystemMessage(Component.translatable("partyhud.chat.no_party"));
            return false;
        }

        PartyLeaderSavedData leaders = PartyLeaderSavedData.get(actor.serverLevel());
        String teamName = team.getName();
        UUID currentLeaderId = leaders.getLeader(teamName);

        if (currentLeaderId == null || !currentLeaderId.equals(actor.getUUID())) {
            actor.sendSystemMessage(Component.translatable("partyhud.chat.not_leader"));
            return false;
        }

        Set<UUID> members = getPartyOf(actor);
        if (!members.contains(newLeaderId)) {
            actor.sendSystemMessage(Component.translatable("partyhud.chat.invalid_delegate"));
            return false;
        }

        leaders.setLeader(teamName, newLeaderId);
        syncPartyToMembers(team, actor.getServer());

        if (PartyHudFtbCompat.isEnabled()) {
            PartyHudFtbCompat.onVanillaLeaderChanged(actor, newLeaderId);
        }

        // When no name can be found online, in the registry or in the profile cache, the message
        // shows "Unknown".
        String newLeaderName = resolveNameByUuid(actor.getServer(), newLeaderId);
        actor.sendSystemMessage(Component.translatable(
                "partyhud.chat.delegated_leader",
                Component.literal(newLeaderName != null ? newLeaderName : "Unknown")
        ));

        cleanupOrphanVanillaParties(actor.getServer());
        return true;
    }

    /**
     * Checks run in this order: same team, actor leads it, target is not the actor. Teams are
     * compared by reference, since both come from the same scoreboard.
     */
    public static boolean kickMember(ServerPlayer actor, ServerPlayer target) {
        if (actor == null || target == null) {
            return false;
        }

        rememberPlayer(actor);
        rememberPlayer(target);

        PlayerTeam actorTeam = getVanillaParty(actor);
        PlayerTeam targetTeam = getVanillaParty(target);

        if (actorTeam == null || targetTeam == null || actorTeam != targetTeam) {
            actor.sendSystemMessage(Component.translatable("partyhud.chat.not_in_same_party"));
            return false;
        }

        PartyLeaderSavedData leaders = PartyLeaderSavedData.get(actor.serverLevel());
        if (!leaders.isLeader(actorTeam.getName(), actor.getUUID())) {
            actor.sendSystemMessage(Component.translatable("partyhud.chat.not_leader"));
            return false;
        }

        if (actor.getUUID().equals(target.getUUID())) {
            actor.sendSystemMessage(Component.translatable("partyhud.chat.cannot_kick_self"));
            return false;
        }

        MinecraftServer server = actor.getServer();
        if (server == null) {
            return false;
        }

        ServerScoreboard scoreboard = server.getScoreboard();

        // The target leaves the team first, so the following steps see the team without them.
        scoreboard.removePlayerFromTeam(target.getScoreboardName(), actorTeam);

        cancelInvitesTo(target.getUUID());
        // Invites in both directions are dropped: ones to the kicked player and ones they sent.
        cancelInvitesFrom(target.getUUID());
        purgeRemovedMemberFromPartyFavorites(server, actorTeam, target.getUUID());

        // Remaining online members get a new snapshot; the kicked player is no longer on the team,
        // so they are sent an empty one instead.
        syncPartyToMembers(actorTeam, server);
        clearPartyState(target);

        if (PartyHudFtbCompat.isEnabled()) {
            PartyHudFtbCompat.onVanillaMemberRemoved(actor, target.getUUID());
        }

        cleanupOrphanVanillaParties(server);

        actor.sendSystemMessage(Component.translatable("partyhud.chat.kicked_player", target.getName()));
        target.sendSystemMessage(Component.translatable("partyhud.chat.you_were_kicked", actor.getName()));
        return true;
    }

    /**
     * Takes the player out of their team. An emptied team is deleted with its leader record; a
     * departing leader is succeeded by the first remaining member.
     */
    public static void removeFromParty(ServerPlayer member) {
        if (member == null) {
            return;
        }

        rememberPlayer(member);

        PlayerTeam team = getVanillaParty(member);
        if (team == null) {
            return;
        }

        MinecraftServer server = member.getServer();
        if (server == null) {
            return;
        }

        ServerScoreboard scoreboard = server.getScoreboard();
        PartyLeaderSavedData leaders = PartyLeaderSavedData.get(member.serverLevel());

        String teamName = team.getName();
        // Leadership is read before removal, while the player is still on the team.
        boolean wasLeader = leaders.isLeader(teamName, member.getUUID());

        scoreboard.removePlayerFromTeam(member.getScoreboardName(), team);
        cancelInvitesTo(member.getUUID());
        cancelInvitesFrom(member.getUUID());
        purgeRemovedMemberFromPartyFavorites(server, team, member.getUUID());

        Set<UUID> remainingMembers = resolveAllMemberUuids(team, server);

        // No name on the team resolves any more, so the leader record and the scoreboard team are
        // both removed and no one is left to sync.
        if (remainingMembers.isEmpty()) {
            leaders.removeTeam(teamName);
            scoreboard.removePlayerTeam(team);
            clearPartyState(member);

            if (PartyHudFtbCompat.isEnabled()) {
                PartyHudFtbCompat.onVanillaMemberRemoved(member, member.getUUID());
            }

            cleanupOrphanVanillaParties(server);
            return;
        }

        if (wasLeader) {
            // The successor is the first UUID in the order the team's scoreboard names yield,
            // because resolveAllMemberUuids keeps that order. For example, with members A and B
            // left in that order, A becomes leader.
            UUID nextLeaderId = remainingMembers.iterator().next();
            leaders.setLeader(teamName, nextLeaderId);

            if (PartyHudFtbCompat.isEnabled()) {
                PartyHudFtbCompat.onVanillaLeaderChanged(member, nextLeaderId);
            }
        }

        // Sync runs after any change of leader so the snapshots show the successor.
        syncPartyToMembers(team, server);
        clearPartyState(member);

        if (PartyHudFtbCompat.isEnabled()) {
            PartyHudFtbCompat.onVanillaMemberRemoved(member, member.getUUID());
        }

        cleanupOrphanVanillaParties(server);
    }

    /**
     * Sends the player their team's id, leader, members, names, their own favorites and display
     * name. It sends an all-empty snapshot when they have no team or none of its names resolve.
     */
    public static void sendPartySnapshotToPlayer(ServerPlayer player) {
        if (player == null || player.getServer() == null) {
            return;
        }

        rememberPlayer(player);

        PlayerTeam team = getVanillaParty(player);
        if (team == null) {
            PacketDistributor.sendToPlayer(player, new PartySnapshotS2CPacket(
                    null,
                    null,
                    List.of(),
                    Map.of(),
                    List.of(),
                    ""
            ));
            return;
        }

        // Offline members whose names resolve are included, so the list is not limited to online
        // players.
        Set<UUID> partyMembers = resolveAllMemberUuids(team, player.getServer());
        if (partyMembers.isEmpty()) {
            PacketDistributor.sendToPlayer(player, new PartySnapshotS2CPacket(
                    null,
                    null,
                    List.of(),
                    Map.of(),
                    List.of(),
                    ""
            ));
            return;
        }

        List<UUID> list = new ArrayList<>(partyMembers);
        Map<UUID, String> names = resolveAllMemberNames(team, player.getServer());
        PartyLeaderSavedData leaders = PartyLeaderSavedData.get(player.serverLevel());
        UUID leaderId = leaders.getLeader(team.getName());
        // The party id comes from the team name, so one team always maps to the same id across
        // snapshots.
        UUID partyId = uuidFromTeam(team);
        String partyDisplayName = getPartyDisplayName(team);

        PartyFavoritesSavedData favData = PartyFavoritesSavedData.get(player.serverLevel());
        // Favorites are per receiving player, so members of one party get different lists.
        List<UUID> favList = new ArrayList<>(favData.getFavorites(player.getUUID()));

        PacketDistributor.sendToPlayer(player, new PartySnapshotS2CPacket(
                partyId,
                leaderId,
                list,
                names,
                favList,
                partyDisplayName
        ));
    }

    @Deprecated
    public static void syncPartyStateToPlayer(ServerPlayer player) {
        sendPartySnapshotToPlayer(player);
    }

    /**
     * For each online member, sends a snapshot and both revive statuses for all the other members.
     * Offline members get nothing, and a team whose names all fail to resolve is skipped.
     */
    public static void syncPartyToMembers(PlayerTeam team, MinecraftServer server) {
        if (team == null || server == null) {
            return;
        }

        Set<UUID> allMembers = resolveAllMemberUuids(team, server);
        if (allMembers.isEmpty()) {
            return;
        }

        Set<UUID> onlineMemberIds = resolveOnlineMemberUuids(team, server);

        for (UUID onlineMemberId : onlineMemberIds) {
            ServerPlayer sp = server.getPlayerList().getPlayer(onlineMemberId);
            if (sp == null) {
                continue;
            }

            sendPartySnapshotToPlayer(sp);
            syncHardcoreRevivalStatesToViewer(sp, allMembers);
            syncReviveMeStatesToViewer(sp, allMembers);
        }
    }

    /**
     * For every online player in a party, resends the hardcore revival status of each other
     * member.
     */
    public static void syncHardcoreRevivalStates(MinecraftServer server) {
        if (server == null) {
            return;
        }

        for (ServerPlayer viewer : server.getPlayerList().getPlayers()) {
            Set<UUID> partyMembers = getPartyOf(viewer);
            if (partyMembers.isEmpty()) {
                continue;
            }

            syncHardcoreRevivalStatesToViewer(viewer, partyMembers);
        }
    }

    /**
     * For every online player in a party, resends the revive status of each other online member.
     */
    public static void syncReviveMeStates(MinecraftServer server) {
        if (server == null) {
            return;
        }

        for (ServerPlayer viewer : server.getPlayerList().getPlayers()) {
            Set<UUID> partyMembers = getPartyOf(viewer);
            if (partyMembers.isEmpty()) {
                continue;
            }

            syncReviveMeStatesToViewer(viewer, partyMembers);
        }
    }

    public static PlayerTeam getVanillaParty(ServerPlayer player) {
        // Returns the player's scoreboard team when it is a PlayerTeam and null otherwise; the
        // prefix is not checked.
        return player != null && player.getTeam() instanceof PlayerTeam team ? team : null;
    }

    /**
     * Sends the same all-empty snapshot as the no-team case: null ids, empty lists and map, and an
     * empty name.
     */
    public static void clearPartyState(ServerPlayer player) {
        if (player == null) {
            return;
        }

        PacketDistributor.sendToPlayer(player, new PartySnapshotS2CPacket(
                null,
                null,
                List.of(),
                Map.of(),
                List.of(),
                ""
        ));
    }

    /**
     * Stores the player's UUID and profile name in the registry, which name and UUID lookups fall
     * back on when the player is offline.
     */
    public static void rememberPlayer(ServerPlayer player) {
        if (player == null || player.getServer() == null) {
            return;
        }

        PartyMemberRegistrySavedData.get(player.serverLevel()).remember(
                player.getUUID(),
                player.getGameProfile().getName()
        );
    }

    /**
     * Deletes every prefixed team whose names no longer resolve to any UUID, along with its leader
     * record. Teams without the prefix are left alone.
     */
    public static void cleanupOrphanVanillaParties(MinecraftServer server) {
        if (server == null) {
            return;
        }

        ServerScoreboard scoreboard = server.getScoreboard();
        PartyLeaderSavedData leaders = PartyLeaderSavedData.get(server.overworld());

        List<PlayerTeam> toRemove = new ArrayList<>();

        for (PlayerTeam team : scoreboard.getPlayerTeams()) {
            if (team == null) {
                continue;
            }

            String name = team.getName();
            if (name == null || !name.startsWith(TEAM_PREFIX)) {
                continue;
            }

            Set<UUID> members = resolveAllMemberUuids(team, server);
            if (members.isEmpty()) {
                toRemove.add(team);
            }
        }

        // Removal happens in a second loop, so the scoreboard's team collection is not changed
        // while the first loop walks it.
        for (PlayerTeam team : toRemove) {
            leaders.removeTeam(team.getName());
            scoreboard.removePlayerTeam(team);
        }
    }

    /**
     * Takes the removed player out of the favorites of each other member; the removed player's own
     * favorites are not touched.
     */
    private static void purgeRemovedMemberFromPartyFavorites(MinecraftServer server, PlayerTeam team, UUID removedMemberId) {
        if (server == null || team == null || removedMemberId == null) {
            return;
        }

        PartyFavoritesSavedData favData = PartyFavoritesSavedData.get(server.overworld());
        // resolveAllMemberUuids returns a new mutable set, so removing from it here does not touch
        // any shared state.
        Set<UUID> remainingMembers = resolveAllMemberUuids(team, server);
        remainingMembers.remove(removedMemberId);

        for (UUID ownerId : remainingMembers) {
            favData.removeFavorite(ownerId, removedMemberId);
        }
    }

    @Deprecated
    private static void syncFavoritesToPlayer(MinecraftServer server, UUID ownerId) {
    }

    private static void syncHardcoreRevivalStatesToViewer(ServerPlayer viewer, Set<UUID> partyMembers) {
        if (viewer == null || partyMembers == null || partyMembers.isEmpty()) {
            return;
        }

        MinecraftServer server = viewer.getServer();
        if (server == null) {
            return;
        }

        // Each other member gets a packet. An offline member, or one not needing help, is sent 0
        // ticks, which gives the viewer a status for every member.
        for (UUID memberId : partyMembers) {
            if (memberId == null || memberId.equals(viewer.getUUID())) {
                continue;
            }

            ServerPlayer targetPlayer = server.getPlayerList().getPlayer(memberId);
            int ticksLeft = 0;

            if (targetPlayer != null && PartyHudHardcoreRevivalCompat.needsHelp(targetPlayer)) {
                ticksLeft = PartyHudHardcoreRevivalCompat.ticksLeft(targetPlayer);
            }

            PacketDistributor.sendToPlayer(viewer, new SyncHardcoreRevivalStatusS2CPacket(memberId, ticksLeft));
        }
    }

    private static void syncReviveMeStatesToViewer(ServerPlayer viewer, Set<UUID> partyMembers) {
        if (viewer == null || partyMembers == null || partyMembers.isEmpty()) {
            return;
        }

        MinecraftServer server = viewer.getServer();
        if (server == null) {
            return;
        }

        // Unlike the hardcore revival sync, offline members are skipped, so no packet updates
        // their status.
        for (UUID memberId : partyMembers) {
            if (memberId == null || memberId.equals(viewer.getUUID())) {
                continue;
            }

            ServerPlayer targetPlayer = server.getPlayerList().getPlayer(memberId);
            boolean fallen = false;
            int ticksLeft = 0;

            // The online check comes before the compat query, which is only ever given a live
            // player.
            if (targetPlayer == null) {
                continue;
            }

            if (PartyHudReviveMeCompat.needsHelp(targetPlayer)) {
                fallen = true;
                ticksLeft = PartyHudReviveMeCompat.ticksLeft(targetPlayer);
            }

            PacketDistributor.sendToPlayer(viewer, new SyncReviveMeStatusS2CPacket(memberId, fallen, ticksLeft));
        }
    }

    /**
     * The team name comes from the leader's UUID. A team with that name that still has members is
     * a party its founder has left, and the new party takes a random UUID's name instead; an empty
     * one is dropped, along with its leader record, before a fresh one is added.
     */
    private static PlayerTeam createVanillaParty(ServerScoreboard scoreboard, ServerPlayer leader, String partyDisplayName) {
        String teamName = buildTeamName(leader.getUUID());

        PlayerTeam existing = scoreboard.getPlayerTeam(teamName);
        if (existing != null && !resolveAllMemberUuids(existing, leader.getServer()).isEmpty()) {
            teamName = buildTeamName(UUID.randomUUID());
        } else if (existing != null) {
            PartyLeaderSavedData.get(leader.serverLevel()).removeTeam(existing.getName());
            scoreboard.removePlayerTeam(existing);
        }

        PlayerTeam team = scoreboard.addPlayerTeam(teamName);
        // The display name is cleaned again here, so it is trimmed and at most 32 characters
        // whatever the caller passes.
        team.setDisplayName(Component.literal(sanitizePartyName(partyDisplayName, leader)));

        // The leader joins by scoreboard name, which later lookups resolve back to their UUID.
        scoreboard.addPlayerToTeam(leader.getScoreboardName(), team);
        return team;
    }

    /**
     * A team with no display name, or a name whose text is null, gives an empty string.
     */
    private static String getPartyDisplayName(PlayerTeam team) {
        if (team == null || team.getDisplayName() == null) {
            return "";
        }
        String value = team.getDisplayName().getString();
        return value == null ? "" : value;
    }

    /**
     * Trims the text and cuts it to 32 characters. For example, "  Raiders  " becomes "Raiders",
     * while null or an all-space name becomes "Party of " plus the creator's profile name, which
     * is not cut.
     */
    private static String sanitizePartyName(String rawName, ServerPlayer creator) {
        if (rawName == null) {
            return defaultPartyName(creator);
        }

        String cleaned = rawName.trim();
        if (cleaned.isEmpty()) {
            return defaultPartyName(creator);
        }

        if (cleaned.length() > MAX_PARTY_NAME_LENGTH) {
            cleaned = cleaned.substring(0, MAX_PARTY_NAME_LENGTH);
        }

        return cleaned;
    }

    private static String defaultPartyName(ServerPlayer creator) {
        return "Party of " + creator.getGameProfile().getName();
    }

    /**
     * Keeps the order of the team's scoreboard names and silently drops names that resolve to no
     * UUID. It always returns a new mutable set, empty for a null team or server.
     */
    private static Set<UUID> resolveAllMemberUuids(PlayerTeam team, MinecraftServer server) {
        LinkedHashSet<UUID> result = new LinkedHashSet<>();
        if (team == null || server == null) {
            return result;
        }

        for (String playerName : team.getPlayers()) {
            UUID resolved = resolveUuidByScoreboardName(server, playerName);
            if (resolved != null) {
                result.add(resolved);
            }
        }

        return result;
    }

    /**
     * Each value is the scoreboard entry itself, not a fresh profile name, so the client sees the
     * names as stored on the team.
     */
    private static Map<UUID, String> resolveAllMemberNames(PlayerTeam team, MinecraftServer server) {
        LinkedHashMap<UUID, String> result = new LinkedHashMap<>();
        if (team == null || server == null) {
            return result;
        }

        for (String playerName : team.getPlayers()) {
            UUID uuid = resolveUuidByScoreboardName(server, playerName);
            if (uuid != null) {
                result.put(uuid, playerName);
            }
        }

        return result;
    }

    /**
     * Tries an online player first (re-registering them), then the server profile cache (storing
     * any hit in the registry), then the registry alone. A blank or null name returns null.
     */
    private static UUID resolveUuidByScoreboardName(MinecraftServer server, String name) {
        if (server == null || name == null || name.isBlank()) {
            return null;
        }

        ServerPlayer online = server.getPlayerList().getPlayerByName(name);
        if (online != null) {
            rememberPlayer(online);
            return online.getUUID();
        }

        Optional<GameProfile> cached = server.getProfileCache().get(name);
        if (cached.isPresent() && cached.get().getId() != null) {
            PartyMemberRegistrySavedData.get(server.overworld()).remember(cached.get().getId(), name);
            return cached.get().getId();
        }

        return PartyMemberRegistrySavedData.get(server.overworld()).getUuid(name);
    }

    /**
     * Lookup order differs from the name-to-UUID direction: online player, then the registry, then
     * the profile cache, whose hit is stored in the registry. It returns null when all three fail.
     */
    private static String resolveNameByUuid(MinecraftServer server, UUID uuid) {
        if (server == null || uuid == null) {
            return null;
        }

        ServerPlayer online = server.getPlayerList().getPlayer(uuid);
        if (online != null) {
            rememberPlayer(online);
            return online.getGameProfile().getName();
        }

        PartyMemberRegistrySavedData registry = PartyMemberRegistrySavedData.get(server.overworld());
        String cachedName = registry.getName(uuid);
        if (cachedName != null && !cachedName.isBlank()) {
            return cachedName;
        }

        Optional<GameProfile> cached = server.getProfileCache().get(uuid);
        if (cached.isPresent() && cached.get().getName() != null && !cached.get().getName().isBlank()) {
            registry.remember(uuid, cached.get().getName());
            return cached.get().getName();
        }

        return null;
    }

    private static Set<UUID> resolveOnlineMemberUuids(PlayerTeam team, MinecraftServer server) {
        // Only names of online players survive, and each one is remembered as a side effect of the
        // stream.
        return team.getPlayers().stream()
                .map(server.getPlayerList()::getPlayerByName)
                .filter(Objects::nonNull)
                .peek(PartyHudServerData::rememberPlayer)
                .map(Entity::getUUID)
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    private static UUID uuidFromTeam(PlayerTeam team) {
        // A name-based UUID of the team name's UTF-8 bytes, so the same team name always yields
        // the same party id.
        return UUID.nameUUIDFromBytes(team.getName().getBytes(StandardCharsets.UTF_8));
    }

    private static String buildTeamName(UUID creatorId) {
        // For example, a creator UUID gives the prefix followed directly by that UUID's standard
        // 36-character string.
        return TEAM_PREFIX + creatorId;
    }
}

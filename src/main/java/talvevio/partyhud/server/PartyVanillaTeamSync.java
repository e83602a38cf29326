/*
 * Mirrors a party onto a vanilla scoreboard team whose name comes from the party id, so members
 * share a team with friendly fire off. syncPartyTeam creates or updates the team and rebuilds its
 * entries from the online members, or removes the team when the party has no members.
 * deletePartyTeam removes the team by party id.
 */
package talvevio.partyhud.server;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

public class PartyVanillaTeamSync {

    private static final String TEAM_PREFIX = "partyhud_party_";

    public static void syncPartyTeam(MinecraftServer server, PartySavedData.PartyInfo party) {
        if (server == null || party == null) return;

        Scoreboard scoreboard = server.getScoreboard();
        String teamName = buildTeamName(party.partyId);

        if (party.members == null || party.members.isEmpty()) {
            PlayerTeam existing = scoreboard.getPlayerTeam(teamName);
            if (existing != null) {
                scoreboard.removePlayerTeam(existing);
            }
            return;
        }

        PlayerTeam team = scoreboard.getPlayerTeam(teamName);
        if (team == null) {
            team = scoreboard.addPlayerTeam(teamName);
        }

        if (party.partyName != null && !party.partyName.isBlank()) {
            team.setDisplayName(Component.literal(party.partyName));
        } else {
            team.setDisplayName(Component.literal("Party"));
        }

        team.setAllowFriendlyFire(false);

        // Entries are copied before removal so the team's player collection is not changed while
        // iterating it. Every entry is then cleared, so only currently online members are added
        // back; offline members drop out of the team until the next sync.
        List<String> currentEntries = new ArrayList<>(team.getPlayers());
        for (String entry : currentEntries) {
            scoreboard.removePlayerFromTeam(entry, team);
        }

        for (UUID memberId : party.members) {
            ServerPlayer sp = server.getPlayerList().getPlayer(memberId);
            // An offline member is skipped, since there is no scoreboard name to add.
            if (sp == null) continue;

            String name = sp.getScoreboardName();
            PlayerTeam currentTeam = scoreboard.getPlayersTeam(name);
            // A scoreboard name can be on only one vanilla team, so any other team is left first.
            if (currentTeam != null && currentTeam != team) {
                scoreboard.removePlayerFromTeam(name, currentTeam);
            }

            if (scoreboard.getPlayersTeam(name) != team) {
                scoreboard.addPlayerToTeam(name, team);
            }
        }
    }

    public static void deletePartyTeam(MinecraftServer server, UUID partyId) {
        if (server == null || partyId == null) return;

        Scoreboard scoreboard = server.getScoreboard();
        String teamName = buildTeamName(partyId);

        PlayerTeam existing = scoreboard.getPlayerTeam(teamName);
        if (existing != null) {
            scoreboard.removePlayerTeam(existing);
        }
    }

    private static String buildTeamName(UUID partyId) {
        // Drops the hyphens and keeps the first 12 hex digits; for example, id
        // 123e4567-e89b-12d3-a456-426614174000 gives partyhud_party_123e4567e89b. Two ids that
        // share those 12 digits map to the same team.
        String shortId = partyId.toString().replace("-", "");
        if (shortId.length() > 12) {
            shortId = shortId.substring(0, 12);
        }
        return TEAM_PREFIX + shortId;
    }
}

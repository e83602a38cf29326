// Stand-in for Minecraft's Scoreboard: teams and which team each player name is on.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;

public class Scoreboard {
    private final Map<String, PlayerTeam> teamsByName = new LinkedHashMap<>();
    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();

    public PlayerTeam getPlayerTeam(String name) { return teamsByName.get(name); }

    public PlayerTeam addPlayerTeam(String name) {
        if (teamsByName.containsKey(name)) throw new IllegalArgumentException("A team with the name '" + name + "' already exists");
        PlayerTeam team = new PlayerTeam(name);
        teamsByName.put(name, team);
        return team;
    }

    /**
     * Sends no removal notices, unlike Minecraft, which tells listeners and clients.
     */
    public void removePlayerTeam(PlayerTeam team) {
        teamsByName.remove(team.getName());
        for (String player : team.getPlayers()) teamsByPlayer.remove(player);
    }

    public Collection<PlayerTeam> getPlayerTeams() { return teamsByName.values(); }

    public PlayerTeam getPlayersTeam(String playerName) { return teamsByPlayer.get(playerName); }

    /** A player leaves any other team first. */
    public boolean addPlayerToTeam(String playerName, PlayerTeam team) {
        PlayerTeam current = getPlayersTeam(playerName);
        if (current != null) removePlayerFromTeam(playerName, current);
        teamsByPlayer.put(playerName, team);
        return team.getPlayers().add(playerName);
    }

    public void removePlayerFromTeam(String playerName, PlayerTeam team) {
        if (getPlayersTeam(playerName) != team) {
            throw new IllegalStateException("Player is either on another team or not on any team. Cannot remove from team '" + team.getName() + "'.");
        }
        teamsByPlayer.remove(playerName);
        team.getPlayers().remove(playerName);
    }

    /**
     * Keeps only each team's name, display text and players, while Minecraft's saved scoreboard
     * data also stores colours, prefixes, team options, objectives and scores, and display names
     * as JSON.
     */
    public CompoundTag save() {
        ListTag teams = new ListTag();
        for (PlayerTeam team : teamsByName.values()) {
            CompoundTag t = new CompoundTag();
            t.putString("Name", team.getName());
            t.putString("DisplayName", team.getDisplayName() == null ? team.getName() : team.getDisplayName().getString());
            ListTag players = new ListTag();
            for (String player : team.getPlayers()) players.add(StringTag.valueOf(player));
            t.put("Players", players);
            teams.add(t);
        }
        CompoundTag tag = new CompoundTag();
        tag.put("Teams", teams);
        return tag;
    }

    public void load(CompoundTag tag) {
        ListTag teams = tag.getList("Teams", Tag.TAG_COMPOUND);
        for (int i = 0; i < teams.size(); i++) {
            CompoundTag t = teams.getCompound(i);
            PlayerTeam team = addPlayerTeam(t.getString("Name"));
            team.setDisplayName(Component.literal(t.getString("DisplayName")));
            ListTag players = t.getList("Players", Tag.TAG_STRING);
            for (int j = 0; j < players.size(); j++) addPlayerToTeam(players.getString(j), team);
        }
    }
}

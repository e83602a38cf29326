// Stand-in for Minecraft's PlayerTeam: a named scoreboard team holding player names.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.network.chat.Component;

public class PlayerTeam extends Team {
    private final String name;
    private final Set<String> players = new LinkedHashSet<>();
    private Component displayName;

    public PlayerTeam(String name) {
        this.name = name;
        this.displayName = Component.literal(name);
    }

    @Override
    public String getName() { return name; }

    public Component getDisplayName() { return displayName; }

    public void setDisplayName(Component displayName) { this.displayName = displayName; }

    public Collection<String> getPlayers() { return players; }

    /** Players do not fight in the stand-in host. */
    public void setAllowFriendlyFire(boolean allow) {}
}

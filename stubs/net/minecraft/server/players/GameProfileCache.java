// Stand-in for Minecraft's GameProfileCache: profiles of the players this server has seen.
package net.minecraft.server.players;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

public class GameProfileCache {
    private final Map<UUID, GameProfile> byId = new LinkedHashMap<>();

    public void add(GameProfile profile) { byId.put(profile.getId(), profile); }

    public Optional<GameProfile> get(UUID id) { return Optional.ofNullable(byId.get(id)); }

    /** Names match ignoring case, as in the game. */
    public Optional<GameProfile> get(String name) {
        return byId.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst();
    }
}

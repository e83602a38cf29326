// Stand-in for Minecraft's ClientPacketListener: the client's connection to the integrated server,
// with the tab list of the players online there.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ClientPacketListener {
    private final MinecraftServer server;
    private final UUID localPlayer;

    public ClientPacketListener(MinecraftServer server, UUID localPlayer) {
        this.server = server;
        this.localPlayer = localPlayer;
    }

    public Collection<PlayerInfo> getOnlinePlayers() {
        List<PlayerInfo> list = new ArrayList<>();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) list.add(new PlayerInfo(p.getGameProfile()));
        return list;
    }

    public PlayerInfo getPlayerInfo(UUID id) {
        ServerPlayer p = server.getPlayerList().getPlayer(id);
        return p == null ? null : new PlayerInfo(p.getGameProfile());
    }

    /** Runs a command on the server as the local player, on the server's next tick. */
    public boolean sendUnsignedCommand(String command) {
        server.execute(() -> {
            ServerPlayer p = server.getPlayerList().getPlayer(localPlayer);
            if (p != null) server.getCommands().performPrefixedCommand(p.createCommandSourceStack(), command);
        });
        return true;
    }
}

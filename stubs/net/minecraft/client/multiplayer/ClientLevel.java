// Stand-in for Minecraft's ClientLevel. The players loaded in it are the integrated server's,
// looked up in this same process; its game time counts client ticks.
package net.minecraft.client.multiplayer;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.Scoreboard;

public class ClientLevel extends Level {
    private final MinecraftServer server;
    private final Scoreboard scoreboard = new Scoreboard();
    private long gameTime;

    public ClientLevel(MinecraftServer server) {
        this.server = server;
    }

    public Player getPlayerByUUID(UUID id) { return server.getPlayerList().getPlayer(id); }

    public long getGameTime() { return gameTime; }

    public void tick() { gameTime++; }

    @Override
    public Scoreboard getScoreboard() { return scoreboard; }
}

// Stand-in for Minecraft's integrated server: one world, its scoreboard and saved data under
// <world>/, the player list, operators, commands and the tick loop.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final Path scoreboardFile;
    private final PlayerList playerList = new PlayerList(this);
    private final ServerScoreboard scoreboard = new ServerScoreboard();
    private final GameProfileCache profileCache = new GameProfileCache();
    private final Commands commands = new Commands();
    private final ServerLevel overworld;
    private final Map<UUID, Integer> operators = new HashMap<>();
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    public MinecraftServer(Path worldFolder) {
        this.overworld = new ServerLevel(this, worldFolder.resolve("data"));
        this.scoreboardFile = worldFolder.resolve("data").resolve("scoreboard.dat");
        try {
            if (Files.exists(scoreboardFile)) scoreboard.load(NbtIo.readCompressed(scoreboardFile).getCompound("data"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public PlayerList getPlayerList() { return playerList; }

    public ServerScoreboard getScoreboard() { return scoreboard; }

    public ServerLevel overworld() { return overworld; }

    public GameProfileCache getProfileCache() { return profileCache; }

    public Commands getCommands() { return commands; }

    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(this, null, 4, false); }

    public int getProfilePermissions(GameProfile profile) { return operators.getOrDefault(profile.getId(), 0); }

    public void setOperator(UUID id, int level) { operators.put(id, level); }

    /** Queues work for the start of the next tick. */
    public void execute(Runnable task) { tasks.add(task); }

    public void tickServer() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        for (ServerPlayer player : new ArrayList<>(playerList.getPlayers())) player.tick();
        // Only the Post tick event is posted; NeoForge also posts ServerTickEvent.Pre before the
        // tick.
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    public void saveAll() {
        overworld.getDataStorage().save();
        net.minecraft.nbt.CompoundTag root = new net.minecraft.nbt.CompoundTag();
        root.put("data", scoreboard.save());
        try {
            NbtIo.writeCompressed(root, scoreboardFile);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

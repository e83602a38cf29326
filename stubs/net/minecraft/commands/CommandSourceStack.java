// Stand-in for Minecraft's CommandSourceStack: who runs a command, with what permission.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final Entity entity;
    private final int permissionLevel;
    private final boolean silent;

    public CommandSourceStack(MinecraftServer server, Entity entity, int permissionLevel, boolean silent) {
        this.server = server;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
        this.silent = silent;
    }

    public Entity getEntity() { return entity; }

    public MinecraftServer getServer() { return server; }

    public boolean hasPermission(int level) { return permissionLevel >= level; }

    public CommandSourceStack withSuppressedOutput() { return new CommandSourceStack(server, entity, permissionLevel, true); }

    public CommandSourceStack withPermission(int level) { return new CommandSourceStack(server, entity, level, silent); }

    public void sendFailure(Component message) {
        // Minecraft colours failure messages red and lets the source refuse them; here the message
        // is passed on unstyled.
        if (silent) return;
        if (entity instanceof Player player) player.sendSystemMessage(message);
        else host.Game.print("[Server] " + message.getString());
    }
}

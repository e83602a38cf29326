// Stand-in for Minecraft's LocalPlayer: this client's player; messages shown in its chat are
// printed as [NAME] text.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;

public class LocalPlayer extends AbstractClientPlayer {
    public final ClientPacketListener connection;

    public LocalPlayer(ClientLevel level, GameProfile profile, ClientPacketListener connection) {
        super(level, profile);
        this.connection = connection;
    }

    @Override
    public void sendSystemMessage(Component message) {
        host.Game.print("[" + getScoreboardName() + "] " + message.getString());
    }
}
